// Replacement for the master-data module kd.mpscmm.msbd, which cannot be had here.
package kd.mpscmm.msbd.common.enums;

/**
 * Replacement for the master-data module's (kd.mpscmm.msbd) pay mode: cash sale.
 */
public enum PayModeEnum {

	CASH("CASH");

	private final String value;

	PayModeEnum(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}
}
