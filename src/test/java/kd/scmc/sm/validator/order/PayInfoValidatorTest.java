/*
 * Runs the payment validator on sales order save, covering the bill type, the payment mode and the
 * receipt plan rows. bill() gives every bill a tax-inclusive total of 9, so plan sums can be
 * compared with it.
 */
package kd.scmc.sm.validator.order;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.scmc.PluginTestBase;

class PayInfoValidatorTest extends PluginTestBase {

	private static DynamicObject bill(String billType, String payMode) {
		return obj("sm_salorder", "billtype", obj("bos_billtype", "number", billType), "paymode", payMode, "totalallamount", 9);
	}

	@Test
	void unlinkedAmountNotAboveRowAmount() {
		DynamicObject bill = bill("sm_SalesOrder_STD_BT_S", "CASH");
		// Row 1 passes because an unlinked amount equal to the row amount (5 against 5) is
		// allowed; only row 2 (6 against 5) is reported. This bill's plan sum is 10, not 9, yet no
		// total message appears with no parameters, so the total check is off by default.
		row(bill, "recplanentry", "r_recadvanceamount", 5, "r_unremainamount", 5);
		row(bill, "recplanentry", "r_recadvanceamount", 5, "r_unremainamount", 6);
		assertEquals(Arrays.asList("收款计划第2行，“未关联收款金额”必须小于等于“收款金额”。"),
				messages(run("save", bill, PayInfoValidator.class, null)));
	}

	@Test
	void serviceAndAgencyOrdersRefuseCashSale() {
		// Service and agency bill types refuse cash payment, each with its own message; agency on
		// credit passes.
		assertEquals(Arrays.asList("服务类销售订单，付款方式应为“赊销”。"),
				messages(run("save", bill("sm_SalesOrder_SERV_BT_S", "CASH"), PayInfoValidator.class, null)));
		assertEquals(Arrays.asList("委托代销订单，付款方式应为“赊销”。"),
				messages(run("save", bill("sm_SalesOrder_Agency_BT_S", "CASH"), PayInfoValidator.class, null)));
		assertEquals(Arrays.asList(), messages(run("save", bill("sm_SalesOrder_Agency_BT_S", "CREDIT"), PayInfoValidator.class, null)));
	}

	@Test
	void planTotalCheckedOnlyWhenSwitchedOn() {
		DynamicObject bill = bill("sm_SalesOrder_STD_BT_S", "CREDIT");
		row(bill, "recplanentry", "r_recadvanceamount", 5);
		row(bill, "recplanentry", "r_recadvanceamount", 5);
		// Two plan rows of 5 sum to 10 against a total of 9. The message appears only while
		// ischeckamountplan is true.
		assertEquals(Arrays.asList("计划金额合计10不等于单据价税合计9。"), messages(run("save", bill, PayInfoValidator.class,
				"[{\"name\":\"ischeckamountplan\",\"val\":\"true\"}]")));
		assertEquals(Arrays.asList(), messages(run("save", bill, PayInfoValidator.class,
				"[{\"name\":\"ischeckamountplan\",\"val\":\"false\"}]")));
	}
}
