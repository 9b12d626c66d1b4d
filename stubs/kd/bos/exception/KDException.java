// Stand-in for the Cosmic platform (kd.bos), which cannot be had here.
package kd.bos.exception;

/**
 * Stand-in for the Cosmic platform's base exception.
 */
public class KDException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public KDException(String message) {
		super(message);
	}

	public KDException(Throwable cause) {
		super(cause);
	}
}
