/*
 * Holds the stored code of the changed status, returned as a string by getValue.
 */
package kd.scmc.sm.enums;

/**
 * 变更状态
 */
public enum ChangeStatusEnum {

	CHANGED("C");

	private final String value;

	ChangeStatusEnum(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}
}
