// Stand-in for the Cosmic platform (kd.bos), which cannot be had here.
package kd.bos.dataentity.resource;

/**
 * Stand-in for the Cosmic platform's resource manager: one language, the text is returned as written.
 */
public class ResManager {

	public static String loadKDString(String text, String key, String project, Object... args) {
		return text;
	}
}
