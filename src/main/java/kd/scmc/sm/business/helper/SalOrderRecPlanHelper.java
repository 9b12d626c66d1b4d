/*
 * Builds an AmountPlanValidator for sales order receipt plans by mapping the validator's
 * plan-entry, plan-amount and bill-total keys to this bill's field names.
 */
package kd.scmc.sm.business.helper;

import java.util.HashMap;
import java.util.Map;

import kd.mpscmm.msbd.opplugin.AmountPlanValidator;

/**
 * 销售订单收款计划帮助类
 */
public class SalOrderRecPlanHelper {

	/**
	 * 收款计划校验参数：收款计划分录、收款金额、价税合计
	 */
	public static Map<String, Object> getParaMap() {
		Map<String, Object> paraMap = new HashMap<>(4);
		paraMap.put(AmountPlanValidator.PLAN_ENTRY, "recplanentry");
		paraMap.put(AmountPlanValidator.PLAN_AMOUNT, "r_recadvanceamount");
		paraMap.put(AmountPlanValidator.BILL_TOTAL, "totalallamount");
		return paraMap;
	}

	/**
	 * 收款计划金额校验器
	 */
	public static AmountPlanValidator getRecAmountValidator() {
		// Each call creates a new validator with a new parameter map, so separate callers never
		// share an instance.
		AmountPlanValidator validator = new AmountPlanValidator();
		validator.setValidation(getParaMap());
		return validator;
	}
}
