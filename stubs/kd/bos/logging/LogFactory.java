// Stand-in for the Cosmic platform (kd.bos), which cannot be had here.
package kd.bos.logging;

/**
 * Stand-in for the Cosmic platform's log factory.
 */
public class LogFactory {

	public static Log getLog(Class<?> cls) {
		return new Log(cls.getName());
	}
}
