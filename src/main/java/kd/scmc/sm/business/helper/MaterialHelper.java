/*
 * Both checks read directly from the material object without touching the store; the caller's
 * default applies only to a null material.
 */
package kd.scmc.sm.business.helper;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 物料帮助类
 */
public class MaterialHelper {

	/**
	 * 物料的物料类型是否为物资（1）；物料为空时返回默认值
	 */
	public static boolean isMaterialType(DynamicObject material, boolean dflt) {
		if (material == null) {
			return dflt;
		}
		DynamicObject master = material.getDynamicObject("masterid");
		// A material whose master is null gives false, not the default.
		return master != null && "1".equals(master.getString("materialtype"));
	}

	/**
	 * 物料是否可寄售；物料为空时返回默认值
	 */
	public static boolean isEnableConsign(DynamicObject material, boolean dflt) {
		if (material == null) {
			return dflt;
		}
		return material.getBoolean("enableconsign");
	}
}
