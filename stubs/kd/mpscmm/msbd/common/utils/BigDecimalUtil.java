// Replacement for the master-data module kd.mpscmm.msbd, which cannot be had here.
package kd.mpscmm.msbd.common.utils;

import java.math.BigDecimal;

/**
 * Replacement for the master-data module's (kd.mpscmm.msbd) decimal utilities: null counts as zero,
 * values compare by value, not by scale.
 */
public class BigDecimalUtil {

	public static final BigDecimal ONE = BigDecimal.ONE;

	private static final BigDecimal HUNDRED = new BigDecimal(100);

	public static BigDecimal div100(BigDecimal value) {
		return zeroIfNull(value).divide(HUNDRED);
	}

	public static boolean isBlank(BigDecimal value) {
		return zeroIfNull(value).signum() == 0;
	}

	public static boolean isNotBlank(BigDecimal value) {
		return !isBlank(value);
	}

	public static boolean isNotZero(BigDecimal value) {
		return !isBlank(value);
	}

	public static boolean notEquals(BigDecimal left, BigDecimal right) {
		return zeroIfNull(left).compareTo(zeroIfNull(right)) != 0;
	}

	public static boolean lessThan(BigDecimal left, BigDecimal right) {
		return zeroIfNull(left).compareTo(zeroIfNull(right)) < 0;
	}

	public static boolean largeThan(BigDecimal left, BigDecimal right) {
		return zeroIfNull(left).compareTo(zeroIfNull(right)) > 0;
	}

	private static BigDecimal zeroIfNull(BigDecimal value) {
		return value == null ? BigDecimal.ZERO : value;
	}
}
