// Stand-in for the Cosmic platform (kd.bos), which cannot be had here.
package kd.bos.util;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Stand-in for the Cosmic platform's exception utilities.
 */
public class ExceptionUtils {

	public static String getExceptionStackTraceMessage(Throwable e) {
		StringWriter text = new StringWriter();
		e.printStackTrace(new PrintWriter(text));
		return text.toString();
	}
}
