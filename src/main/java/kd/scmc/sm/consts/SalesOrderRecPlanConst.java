/*
 * Field paths that load each receipt-plan row's id and remaining amount under the recplanentry
 * entry.
 */
package kd.scmc.sm.consts;

import java.util.Arrays;
import java.util.List;

/**
 * 销售订单收款计划字段
 */
public class SalesOrderRecPlanConst {

	/**
	 * 收款计划的关联金额字段：关联收款金额
	 */
	public static List<String> getJoinAmountFields() {
		return Arrays.asList("recplanentry.id", "recplanentry.r_remainamount");
	}
}
