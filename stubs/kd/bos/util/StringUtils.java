package kd.bos.util;

/**
 * Stand-in for the Cosmic platform's string utilities.
 */
public class StringUtils {

	public static boolean isNotEmpty(String text) {
		return text != null && !text.isEmpty();
	}
}
