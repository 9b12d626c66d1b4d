/*
 * Maps each entry change type to the code stored in a change row's entrychangetype field.
 */
package kd.scmc.sm.enums;

/**
 * 分录变更类型
 */
public enum ChangeTypeEnum {

	ADDNEW("A"), UPDATE("B"), CANCEL("C");

	private final String value;

	ChangeTypeEnum(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}
}
