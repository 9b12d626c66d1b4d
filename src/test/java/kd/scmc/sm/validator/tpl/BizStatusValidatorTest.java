/*
 * Runs the business status validator for sales orders, where each operation checks its own
 * statuses. bill() sets closestatus and billstatus. Unaudit also looks at row close and terminate
 * statuses, and change-bill entities are not checked at all.
 */
package kd.scmc.sm.validator.tpl;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.Collections;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.scmc.PluginTestBase;

class BizStatusValidatorTest extends PluginTestBase {

	@Test
	void closedRowBlocksUnaudit() {
		// The header is open and audited, so only row 2's close status of B blocks unaudit.
		DynamicObject bill = bill("sm_salorder", "A", "C");
		row(bill, "billentry", "rowclosestatus", "A");
		row(bill, "billentry", "rowclosestatus", "B");
		assertEquals(Arrays.asList("存在已关闭状态的行分录，不能反审核。"), messages(run("unaudit", bill, BizStatusValidator.class, null)));
	}

	@Test
	void eachOperationChecksItsStatus() {
		DynamicObject closed = bill("sm_salorder", "B", "C");
		DynamicObject open = bill("sm_salorder", "A", "C");
		// The terminated row is reported for unaudit, together with the header close status, but
		// does not stop bizunclose on the same bill, so row statuses are only checked for unaudit.
		row(closed, "billentry", "rowterminatestatus", "B");
		assertEquals(Arrays.asList("关闭状态必须为“正常”才能反审核。", "存在已终止状态的行分录，不能反审核。"), messages(run("unaudit", closed, BizStatusValidator.class, null)));
		assertEquals(Arrays.asList("关闭状态必须为“正常”才能关闭。"), messages(run("bizclose", closed, BizStatusValidator.class, null)));
		// An open bill with billstatus B is refused for bizclose, while an open bill with
		// billstatus C passes.
		assertEquals(Arrays.asList("单据状态必须为“已审核”才能关闭。"), messages(run("bizclose", bill("sm_salorder", "A", "B"), BizStatusValidator.class, null)));
		assertEquals(Collections.emptyList(), messages(run("bizclose", open, BizStatusValidator.class, null)));
		assertEquals(Arrays.asList("关闭状态必须为“已关闭”才能反关闭。"), messages(run("bizunclose", open, BizStatusValidator.class, null)));
		assertEquals(Collections.emptyList(), messages(run("bizunclose", closed, BizStatusValidator.class, null)));
	}

	@Test
	void changeOrdersAreSkipped() {
		for (String entity : new String[] {"sm_xsalorder", "sm_xssalorder"}) {
			// The same open bill that bizunclose refuses for sm_salorder passes for both change
			// entities.
			assertEquals(Collections.emptyList(), messages(run("bizunclose", bill(entity, "A", "C"), BizStatusValidator.class, null)));
		}
	}

	private static DynamicObject bill(String entity, String closeStatus, String billStatus) {
		return obj(entity, "closestatus", closeStatus, "billstatus", billStatus);
	}
}
