/*
 * Runs the submit validator for change bills of sales orders: changed material rows against the
 * order's executed quantities, and removed rows of three kinds that must be unexecuted. executed()
 * builds a row whose baseqty and deliverbaseqtyup equal bound, and whose five executed quantities
 * equal done.
 */
package kd.scmc.sm.validator.order;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.scmc.PluginTestBase;

class XSSalOrderValidatorTest extends PluginTestBase {

	private static Object[] executed(String type, int bound, int done) {
		return new Object[] {"entrychangetype", type, "baseqty", bound, "deliverbaseqtyup", bound, "associatedbaseqty", done,
				"basearjoinqty", done, "basepurjoinqty", done, "transapplybaseqty", done, "cfmjoinbaseqty", done};
	}

	@Test
	void updatedRowsNotBelowExecutedQuantities() {
		DynamicObject bill = obj("sm_xsalorder");
		// Row 1 (1 against 1) passes, so equal is allowed. Row 2 (0 against 1) fails five checks,
		// reported in this order: deliverbaseqtyup against associatedbaseqty, baseqty against
		// basearjoinqty, baseqty against basepurjoinqty, deliverbaseqtyup against
		// transapplybaseqty, and baseqty against cfmjoinbaseqty.
		row(bill, "billentry", executed("B", 1, 1));
		row(bill, "billentry", executed("B", 0, 1));
		assertEquals(Arrays.asList("物料明细第2行变更后的“发货上限数量”必须大于等于订单的“关联数量”。",
				"物料明细第2行变更后的“数量”必须大于等于订单的“关联应收数量”。", "物料明细第2行变更后的“数量”必须大于等于订单的“关联采购数量”。",
				"物料明细第2行变更后的“发货上限数量”必须大于等于订单的“已调拨申请数量”。", "物料明细第2行变更后的“数量”必须大于等于订单的“关联确认数量”。"),
				messages(run("submit", bill, XSSalOrderValidator.class, null)));
	}

	@Test
	void cancelledRowsMustBeUnexecuted() {
		DynamicObject bill = obj("sm_xsalorder");
		// Row 1 is type C with all quantities 0, so only its delivery rows can fail. There, only
		// the type-C row with an actual quantity of 1 (row 3) is reported, and the type-B row with
		// 1 is not.
		DynamicObject entry = row(bill, "billentry", executed("C", 0, 0));
		row(entry, "orderdeliverentry", "delentrychangetype", "B", "d_actqty", 1);
		row(entry, "orderdeliverentry", "delentrychangetype", "C", "d_actqty", 0);
		row(entry, "orderdeliverentry", "delentrychangetype", "C", "d_actqty", 1);
		// Only basebackqty is set, and at 1 it alone triggers the combined message for row 2.
		row(bill, "billentry", "entrychangetype", "C", "basebackqty", 1);
		// As with the delivery rows, only the type-C receipt plan row with a remaining amount
		// above 0 (row 3) is reported.
		row(bill, "recplanentry", "recentrychangetype", "B", "r_remainamount", 1);
		row(bill, "recplanentry", "recentrychangetype", "C", "r_remainamount", 0);
		row(bill, "recplanentry", "recentrychangetype", "C", "r_remainamount", 1);
		assertEquals(Arrays.asList("物料明细第1行的发货计划第3行的“实际发货数量”大于0，不能删除。",
				"物料明细第2行的“关联数量”或“关联应收数量”或“关联确认数量”或“关联采购数量”或“已调拨申请数量”或“已退库数量”大于0，不能删除。",
				"收款计划第3行的“关联收款金额”大于0，不能删除。"), messages(run("submit", bill, XSSalOrderValidator.class, null)));
	}
}
