// Stand-in for the Cosmic platform (kd.bos), which cannot be had here.
package kd.bos.trace;

/**
 * Stand-in for the Cosmic platform's tracer: no tracing.
 */
public class Tracer {

	public static TraceSpan create(String type, String name) {
		return new TraceSpan();
	}
}
