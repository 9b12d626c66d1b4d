/*
 * Code of a closed row; XSalOrderSynOrderStatusImpl compares each row's rowclosestatus with it.
 */
package kd.scmc.sm.enums;

/**
 * 行关闭状态
 */
public enum RowCloseStatusEnum {

	ROWCLOSE("B");

	private final String value;

	RowCloseStatusEnum(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}
}
