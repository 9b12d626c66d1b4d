/*
 * Field paths to load when reading executed base quantities: the order id, each billentry row id
 * and the four quantity fields under billentry.
 */
package kd.scmc.sm.consts;

import java.util.Arrays;
import java.util.List;

/**
 * 销售订单物料明细字段
 */
public class SalesOrderEntryConst {

	/**
	 * 订单及其明细的已执行基本数量字段：关联数量、关联采购数量、已调拨申请数量、关联已确认数量
	 */
	public static List<String> getJoinQtyFields() {
		return Arrays.asList("id", "billentry.id", "billentry.associatedbaseqty", "billentry.basepurjoinqty",
				"billentry.transapplybaseqty", "billentry.cfmjoinbaseqty");
	}
}
