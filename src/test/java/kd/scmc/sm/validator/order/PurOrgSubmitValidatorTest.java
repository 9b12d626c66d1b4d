/*
 * A supplytrans row needs a purchase organization on submit: row 1 has one, row 2 lacks it and is
 * the only one reported, and row 3 is not supplytrans and passes.
 */
package kd.scmc.sm.validator.order;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.scmc.PluginTestBase;

class PurOrgSubmitValidatorTest extends PluginTestBase {

	@Test
	void supplyTransRowsNeedPurOrg() {
		DynamicObject bill = obj("sm_salorder");
		row(bill, "billentry", "supplytrans", true, "purorg", obj("bos_org", "id", 1L));
		row(bill, "billentry", "supplytrans", true);
		row(bill, "billentry", "supplytrans", false);
		assertEquals(Arrays.asList("请填写“物料明细”第2行的“采购组织”。"),
				messages(run("submit", bill, PurOrgSubmitValidator.class, null)));
	}
}
