/*
 * Checks that adjustprice is only allowed on a stored price list with enable 1 and status C;
 * getting either value wrong produces the same single message.
 */
package kd.scmc.pms.validation.price;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

import kd.scmc.PluginTestBase;

class SalesPriceAdjustValidatorTest extends PluginTestBase {

	@Test
	void onlyAuditedEnabledListsAreAdjusted() {
		String msg = "数据状态为“已审核”且使用状态为“可用”的价目表才允许调价。";
		assertEquals(Arrays.asList(), adjust("1", "C"));
		assertEquals(Arrays.asList(msg), adjust("1", "B"));
		assertEquals(Arrays.asList(msg), adjust("0", "C"));
	}

	/** The bill handed over carries only its id: the stored state decides. */
	private static List<String> adjust(String enable, String status) {
		// Every call saves under id 1, so each case in the test stores its values on the same list
		// that run then looks up.
		save(obj("sm_salepricelist", "id", 1L, "enable", enable, "status", status));
		return messages(run("adjustprice", obj("sm_salepricelist", "id", 1L), SalesPriceAdjustValidator.class, null));
	}
}
