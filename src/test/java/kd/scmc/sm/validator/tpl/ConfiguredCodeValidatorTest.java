/*
 * A material row needs a configured code exactly when its material's configproperties is "2". Row
 * 1 is correct, row 2 must fill one in, and row 3 (property "1") must clear it.
 */
package kd.scmc.sm.validator.tpl;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.scmc.PluginTestBase;

class ConfiguredCodeValidatorTest extends PluginTestBase {

	@Test
	void configuredCodeOnlyForConfiguredMaterial() {
		DynamicObject code = obj("bd_configuredcode", "id", 1L);
		DynamicObject bill = obj("sm_salorder");
		row(bill, "billentry", "material", material("2"), "configuredcode", code);
		row(bill, "billentry", "material", material("2"));
		row(bill, "billentry", "material", material("1"), "configuredcode", code);
		assertEquals(Arrays.asList("请填写“物料明细”第2行的“配置号”。", "请清空“物料明细”第3行的“配置号”。"),
				messages(run("submit", bill, ConfiguredCodeValidator.class, null)));
	}

	/**
	 * The property is read from the master material that the sales info points to.
	 */
	private static DynamicObject material(String configProperties) {
		return obj("bd_materialsalinfo", "masterid", obj("bd_material", "configproperties", configProperties));
	}
}
