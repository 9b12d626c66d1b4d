// Replacement for the master-data module kd.mpscmm.msbd, which cannot be had here.
package kd.mpscmm.msbd.common.utils;

import java.util.Collection;

/**
 * Replacement for the master-data module's (kd.mpscmm.msbd) common utilities.
 */
public class CommonUtils {

	public static boolean isNull(Collection<?> values) {
		return values == null || values.isEmpty();
	}
}
