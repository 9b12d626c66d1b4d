/*
 * Reads the price-model switch from the cached supply-chain parameter; a missing parameter record
 * means the switch is off, as SalQuoteScmcParamValidatorTest depends on.
 */
package kd.scmc.sm.business.helper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * 销售价格帮助类
 */
public class SalPriceHelper {

	/**
	 * 供应链参数：销售价格启用价格模型
	 */
	public static boolean isNewMode() {
		DynamicObject param = BusinessDataServiceHelper.loadSingleFromCache("scmc_parameter", "salpricemodel",
				new QFilter[0]);
		return param != null && param.getBoolean("salpricemodel");
	}
}
