/*
 * Checks that a quotation's isnewmode must match the saved price-model parameter. With the
 * parameter off, only false passes; after saving it as on under the same id, only true passes.
 * Each mismatch asks the user to enable or disable the parameter.
 */
package kd.scmc.pms.validation.quote;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

import kd.scmc.PluginTestBase;

class SalQuoteScmcParamValidatorTest extends PluginTestBase {

	@Test
	void quoteModeFollowsThePriceModelParameter() {
		save(obj("scmc_parameter", "id", 1L, "salpricemodel", false));
		assertEquals(Arrays.asList(), quote(false));
		assertEquals(Arrays.asList("请先启用供应链参数“销售价格启用价格模型”。"), quote(true));
		save(obj("scmc_parameter", "id", 1L, "salpricemodel", true));
		assertEquals(Arrays.asList(), quote(true));
		assertEquals(Arrays.asList("请先禁用供应链参数“销售价格启用价格模型”。"), quote(false));
	}

	private static List<String> quote(boolean newMode) {
		return messages(run("save", obj("sm_quotation", "isnewmode", newMode), SalQuoteScmcParamValidator.class, null));
	}
}
