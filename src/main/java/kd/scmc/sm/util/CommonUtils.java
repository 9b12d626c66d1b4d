/*
 * Treats null and empty the same for arrays and collections, so callers need one check instead of
 * two.
 */
package kd.scmc.sm.util;

import java.util.Collection;

/**
 * 通用判空
 */
public class CommonUtils {

	public static boolean isNull(Object[] values) {
		return values == null || values.length == 0;
	}

	public static boolean isNull(Collection<?> values) {
		return values == null || values.isEmpty();
	}
}
