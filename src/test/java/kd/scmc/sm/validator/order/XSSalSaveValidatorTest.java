/*
 * Saving a change bill reads its source order through sourcebillid: a source with billstatus C
 * passes, and one with billstatus B is refused as not audited.
 */
package kd.scmc.sm.validator.order;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

import kd.scmc.PluginTestBase;

class XSSalSaveValidatorTest extends PluginTestBase {

	@Test
	void sourceOrderMustBeAudited() {
		save(obj("sm_salorder", "id", 1L, "billstatus", "C"), obj("sm_salorder", "id", 2L, "billstatus", "B"));
		assertEquals(Arrays.asList(), messages(run("save", obj("sm_xsalorder", "sourcebillid", 1L), XSSalSaveValidator.class, null)));
		assertEquals(Arrays.asList("销售订单未审核，无法保存。"),
				messages(run("save", obj("sm_xsalorder", "sourcebillid", 2L), XSSalSaveValidator.class, null)));
	}
}
