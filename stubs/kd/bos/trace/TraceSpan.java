// Stand-in for the Cosmic platform (kd.bos), which cannot be had here.
package kd.bos.trace;

/**
 * Stand-in for the Cosmic platform's trace span: records nothing.
 */
public class TraceSpan implements AutoCloseable {

	@Override
	public void close() {
	}
}
