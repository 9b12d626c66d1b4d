// Stand-in for the Cosmic platform (kd.bos), which cannot be had here.
package kd.bos.dataentity.utils;

import java.util.Collection;
import java.util.Map;

/**
 * Stand-in for the Cosmic platform's object utilities.
 */
public class ObjectUtils {

	public static boolean isEmpty(Object value) {
		if (value instanceof Collection) {
			return ((Collection<?>) value).isEmpty();
		}
		if (value instanceof Map) {
			return ((Map<?, ?>) value).isEmpty();
		}
		return value == null;
	}
}
