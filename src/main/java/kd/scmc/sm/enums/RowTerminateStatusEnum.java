/*
 * Holds the stored code of a terminated row, returned as a string by getValue.
 */
package kd.scmc.sm.enums;

/**
 * 行终止状态
 */
public enum RowTerminateStatusEnum {

	ROWTERMINATE("B");

	private final String value;

	RowTerminateStatusEnum(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}
}
