/*
 * Runs the activation validator, which compares each type-B change row with the source row named
 * by its srcbillentryid, and checks that its tax-inclusive amount is not below its receivable
 * amount.
 */
package kd.scmc.sm.validator.order;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.Collections;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.scmc.PluginTestBase;

class XSalActiveValidatorTest extends PluginTestBase {

	@Test
	void updatedRowsCoverSourceExecutionAndReceivable() {
		DynamicObject src = obj("sm_salorder", "id", 1L);
		// Source rows 11 to 13 each have 5 already executed.
		for (long i = 0; i < 3; i++) {
			row(src, "billentry", "id", 11L + i, "associatedbaseqty", 5);
		}
		save(src);
		DynamicObject bill = obj("sm_xsalorder", "srcid", 1L);
		// Row 1 passes: 5 and 5 are not below 5, and amountandtax 2 equals aramount 2.
		row(bill, "billentry", "srcbillentryid", 11L, "entrychangetype", "B", "baseqty", 5, "deliverbaseqtyup", 5,
				"amountandtax", 2, "aramount", 2);
		// deliverbaseqtyup 4 is below the 5 executed, so row 2 is reported even though baseqty 5
		// is not.
		row(bill, "billentry", "srcbillentryid", 12L, "entrychangetype", "B", "baseqty", 5, "deliverbaseqtyup", 4);
		// Quantities pass, but amountandtax 1 is below aramount 2, which gives the amount message
		// for row 3.
		row(bill, "billentry", "srcbillentryid", 13L, "entrychangetype", "B", "baseqty", 5, "deliverbaseqtyup", 5,
				"amountandtax", 1, "aramount", 2);
		// A type-A row with aramount 2 and amountandtax 0 is not reported, so rows of that type
		// skip both checks.
		row(bill, "billentry", "entrychangetype", "A", "aramount", 2);
		assertEquals(Arrays.asList("物料明细第2行数量必须大于订单已执行数量。", "分录第3行价税合计小于应收金额，不能生效。"),
				messages(run("audit", bill, XSalActiveValidator.class, null)));
	}

	@Test
	void updatedRowIsComparedWithItsOwnSourceRowWhereverItStands() {
		// Source row 12 has no executed quantity (0), so 4 passes there, while the same 4 fails
		// against row 11's 5.
		DynamicObject src = obj("sm_salorder", "id", 1L);
		row(src, "billentry", "id", 11L, "associatedbaseqty", 5);
		row(src, "billentry", "id", 12L);
		save(src);
		DynamicObject bill = obj("sm_xsalorder", "srcid", 1L);
		row(bill, "billentry", "entrychangetype", "A");
		row(bill, "billentry", "srcbillentryid", 12L, "entrychangetype", "B", "baseqty", 4, "deliverbaseqtyup", 4);
		// Bill row 3 points at source row 11 and is the row reported, which shows rows are matched
		// by key and not by position.
		row(bill, "billentry", "srcbillentryid", 11L, "entrychangetype", "B", "baseqty", 4, "deliverbaseqtyup", 4);
		assertEquals(Collections.singletonList("物料明细第3行数量必须大于订单已执行数量。"),
				messages(run("audit", bill, XSalActiveValidator.class, null)));
	}
}
