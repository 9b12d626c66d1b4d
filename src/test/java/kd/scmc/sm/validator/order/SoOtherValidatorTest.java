/*
 * Runs the extra sales order save checks: consignment customer and material rules for one business
 * type, and price list date, customer and organization coverage. Two switch parameters each turn
 * one consignment check off, and each is passed as "false" through param().
 */
package kd.scmc.sm.validator.order;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.Date;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.scmc.PluginTestBase;

class SoOtherValidatorTest extends PluginTestBase {

	// a material is its type and + (consignable) or -
	private static DynamicObject order(boolean consignCustomer, String... materials) {
		// Every order uses org 3, biztype 230 and customer C1, whose consignment flag is the
		// argument.
		DynamicObject bill = obj("sm_salorder", "org", obj("bos_org", "id", 3L), "biztype", obj("bd_biztype", "number", "230"),
				"customer", obj("bd_customer", "id", 1L, "number", "C1", "consignment", consignCustomer));
		for (String m : materials) {
			// enableconsign comes from the + suffix, and materialtype is the first character, set
			// on the master material.
			row(bill, "billentry", "material", obj("bd_material", "enableconsign", m.endsWith("+"),
					"masterid", obj("bd_material", "materialtype", m.substring(0, 1))));
		}
		return bill;
	}

	private static String param(String name) {
		return "[{\"name\":\"" + name + "\",\"val\":\"false\"}]";
	}

	@Test
	void consignmentRowsNeedConsignableGoods() {
		// Under biztype 230 only row 1 (type 1, consignable) passes. Row 2 fails on type 2 and row
		// 3 fails on not being consignable, with the same message. Changing to biztype 210 turns
		// both checks off.
		DynamicObject bill = order(true, "1+", "2+", "1-");
		assertEquals(Arrays.asList("物料明细第2行“物料”需为可寄售物资类物料。", "物料明细第3行“物料”需为可寄售物资类物料。"),
				messages(run("save", bill, SoOtherValidator.class, null)));
		bill.set("biztype", obj("bd_biztype", "number", "210"));
		assertEquals(Arrays.asList(), messages(run("save", bill, SoOtherValidator.class, null)));
	}

	@Test
	void priceListMustCoverDateCustomerAndOrg() {
		DynamicObject customer = obj("bd_customer", "id", 1L), group = obj("bd_customergroup", "id", 2L);
		save(obj("bd_customergroupdetail", "customer", customer, "group", group));
		DynamicObject list = obj("sm_salepricelist", "org", obj("bos_org", "id", 3L), "effectdate", new Date(1), "expirydate", new Date(9));
		row(list, "customerentryentity", "customergroup", group);
		save(list);
		DynamicObject bill = obj("sm_salorder", "org", obj("bos_org", "id", 3L), "customer", customer, "pricelist", list, "bizdate", new Date(5));
		assertEquals(Arrays.asList(), messages(run("save", bill, SoOtherValidator.class, null)));
		// Org 4, customer 5 outside the group and date 10 after expiry 9 break all three rules;
		// the messages come in date, customer, organization order.
		bill = obj("sm_salorder", "org", obj("bos_org", "id", 4L), "customer", obj("bd_customer", "id", 5L), "pricelist", list, "bizdate", new Date(10));
		assertEquals(Arrays.asList("“订单日期”不在“价目表”生效日期和失效日期范围内。", "“价目表”客户或客户分类与“订货客户”不一致。",
				"“价目表”销售组织与单据“销售组织”不一致。"), messages(run("save", bill, SoOtherValidator.class, null)));
	}

	@Test
	void switchesTurnCustomerAndMaterialChecksOff() {
		// A customer that is not consignable, with a type-1 row that is not consignable, gives
		// both messages, and each switch removes only its own message.
		DynamicObject bill = order(false, "1-");
		String customer = "客户“C1”不是可寄售客户。", material = "物料明细第1行“物料”需为可寄售物资类物料。";
		assertEquals(Arrays.asList(customer, material), messages(run("save", bill, SoOtherValidator.class, null)));
		assertEquals(Arrays.asList(material), messages(run("save", bill, SoOtherValidator.class, param("ischeckcustomer"))));
		assertEquals(Arrays.asList(customer), messages(run("save", bill, SoOtherValidator.class, param("ischeckmaterialtype"))));
	}
}
