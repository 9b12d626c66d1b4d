// Stand-in for the Cosmic platform (kd.bos), which cannot be had here.
package kd.bos.exception;

/**
 * Stand-in for the Cosmic platform's business exception.
 */
public class KDBizException extends KDException {

	private static final long serialVersionUID = 1L;

	public KDBizException(String message) {
		super(message);
	}
}
