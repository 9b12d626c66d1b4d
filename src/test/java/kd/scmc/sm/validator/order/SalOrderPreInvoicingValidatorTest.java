/*
 * Runs the pre-invoicing validator, which reads the stored pre-invoicing style of each material
 * row's settlement organization and then the verification setting for that style. style() stores
 * one style per organization, and order() adds one material row per organization id.
 */
package kd.scmc.sm.validator.order;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.scmc.PluginTestBase;

class SalOrderPreInvoicingValidatorTest extends PluginTestBase {

	private static DynamicObject order(Long... orgs) {
		DynamicObject bill = obj("sm_salorder");
		for (Long org : orgs) {
			row(bill, "billentry", "entrysettleorg", obj("bos_org", "id", org));
		}
		return bill;
	}

	private static void style(Long org, String style) {
		save(obj("ar_preoriginalparam", "org", obj("bos_org", "id", org), "prestyle", style));
	}

	@Test
	void everySettleOrgNeedsTheSameStyle() {
		// Org 3 has no stored style, so order(1, 3) gets the missing-style message; orgs 1 and 2
		// have different styles, so order(1, 2) gets the mismatch message.
		style(1L, "onlytax");
		style(2L, "allamount");
		save(obj("ar_verifysetting", "prestyle", "onlytax", "enable", true));
		assertEquals(Arrays.asList("物料明细行“结算组织”无预开票方式，请联系财务人员。"),
				messages(run("preinvoice", order(1L, 3L), SalOrderPreInvoicingValidator.class, null)));
		assertEquals(Arrays.asList("物料明细行“结算组织”的预开票方式不一致，请联系财务人员。"),
				messages(run("preinvoice", order(1L, 2L), SalOrderPreInvoicingValidator.class, null)));
	}

	@Test
	void verifySettingRefusesOrPassesTheStyle() {
		style(1L, "onlytax");
		// The style is found, but no verification setting is stored for it yet, so the validator
		// reports it as not enabled.
		assertEquals(Arrays.asList("预开票方式“onlytax”的核销配置未启用，请联系财务人员。"),
				messages(run("preinvoice", order(1L, 1L), SalOrderPreInvoicingValidator.class, null)));
		save(obj("ar_verifysetting", "prestyle", "onlytax", "enable", true));
		OperateOption option = OperateOption.create(); // validator bound by run() above
		// executeOperate is called directly so that the test holds the option; a passing check
		// leaves the style it found in the PreOriginalParam variable.
		assertEquals(Arrays.asList(), messages(OperationServiceHelper.executeOperate("preinvoice", "sm_salorder",
				new DynamicObject[] {order(1L, 1L)}, option)));
		assertEquals("onlytax", option.getVariableValue("PreOriginalParam"));
	}
}
