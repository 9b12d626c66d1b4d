/*
 * Values of a row's producttype field; KitSalesHelper uses them to place kit children after their
 * parents.
 */
package kd.scmc.sm.enums;

/**
 * 产品类型
 */
public enum ProductTypeEnum {

	KITPARENT("kitparent"), KITCHILD("kitchild");

	private final String value;

	ProductTypeEnum(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}
}
