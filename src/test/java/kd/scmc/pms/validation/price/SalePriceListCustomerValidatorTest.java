/*
 * Checks that SalePriceListCustomerValidator, run on save, flags customer rows that do not fit the
 * apply-customer mode. In mode B a row needs a customer and no group; in mode C it needs a group
 * and no customer. The first row of each bill is valid, so each bill should report only its second
 * row.
 */
package kd.scmc.pms.validation.price;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.scmc.PluginTestBase;

class SalePriceListCustomerValidatorTest extends PluginTestBase {

	@Test
	void customerRowsFollowTheApplyCustomerMode() {
		DynamicObject customer = obj("bd_customer", "id", 1L);
		DynamicObject group = obj("bd_customergroup", "id", 2L);
		DynamicObject byCustomer = obj("sm_salepricelist", "applycustomer", "B");
		row(byCustomer, "customerentryentity", "customer", customer);
		row(byCustomer, "customerentryentity", "customer", customer, "customergroup", group);
		DynamicObject byGroup = obj("sm_salepricelist", "applycustomer", "C");
		row(byGroup, "customerentryentity", "customergroup", group);
		row(byGroup, "customerentryentity", "customer", customer);

		assertEquals(Arrays.asList("适用客户方式为“客户”时，客户明细第2行的客户编码必须填写，客户分类编码不需要填写。"),
				messages(run("save", byCustomer, SalePriceListCustomerValidator.class, null)));
		assertEquals(Arrays.asList("适用客户方式为“客户分类”时，客户明细第2行的客户分类编码必须填写，客户编码无需填写。"),
				messages(run("save", byGroup, SalePriceListCustomerValidator.class, null)));
	}
}
