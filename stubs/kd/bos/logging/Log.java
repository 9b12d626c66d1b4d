// Stand-in for the Cosmic platform (kd.bos), which cannot be had here.
package kd.bos.logging;

/**
 * Stand-in for the Cosmic platform's log: errors go to standard error, information is dropped.
 */
public class Log {

	private final String name;

	Log(String name) {
		this.name = name;
	}

	public void info(String message) {
	}

	public void error(String message, Object... args) {
		System.err.println(name + ": " + message);
	}
}
