// Replacement for the master-data module kd.mpscmm.msbd, which cannot be had here.
package kd.mpscmm.msbd.common.enums;

/**
 * Replacement for the master-data module's (kd.mpscmm.msbd) kit transfer model: transferred as a kit.
 */
public enum KitTransferModelEnum {

	KIT("KIT");

	private final String value;

	KitTransferModelEnum(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}
}
