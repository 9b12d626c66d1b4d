/*
 * With kit sales on, a kit child row whose owner differs from its settlement organization is
 * refused on submit: row 2 is reported, while row 1 has equal organizations and passes.
 */
package kd.scmc.sm.validator.tpl;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.scmc.PluginTestBase;

class KitSalesOwnerValidatorTest extends PluginTestBase {

	@Test
	void kitRowsNeedTheSettleOrgAsOwner() {
		save(obj("scmc_parameter", "iskitsale", true));
		DynamicObject org = obj("bos_org", "id", 1L);
		DynamicObject other = obj("bos_org", "id", 2L);
		DynamicObject material = obj("bd_materialsalinfo", "masterid", obj("bd_material", "number", "C", "name", "子件"));
		DynamicObject bill = obj("sm_salorder");
		row(bill, "billentry", "producttype", "kitparent", "entrysettleorg", org, "owner", org);
		// The message names the child by the number of the master material behind its sales info.
		row(bill, "billentry", "producttype", "kitchild", "material", material, "entrysettleorg", org, "owner", other);
		assertEquals(Arrays.asList("物料明细第2行，子件（C），套件销售业务暂不支持组织间结算，“结算组织”和“货主”请保持一致。"),
				messages(run("submit", bill, KitSalesOwnerValidator.class, null)));
	}
}
