/*
 * Runs the other checks on a sales return request: VMI and kit settings of materials, whether the
 * delivery, settlement and inventory organizations are available to the sales organization, and
 * the product type. orgs() stores organization relations before each test. bill() then gives a
 * valid row 1 and a row 2 that fails every check, and five switches each turn one check off.
 */
package kd.scmc.sm.validator.returnap;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.scmc.PluginTestBase;

class SaleReturnApplyOtherValidatorTest extends PluginTestBase {

	/**
	 * Row 2's six messages in reported order; the organization numbers come from org().
	 */
	private static final List<String> ROW2 = Arrays.asList("物料明细第2行业务类型领域为VMI,物料编码“M2”不是可VMI的物料。",
			"物料明细第2行N（M2）物料的套件为“否”时，物料销售信息中定价方式、套件发货方式、套件退货方式、单据套件结构控制都必须为空。",
			"物料明细第2行发货组织“O6”，不是销售组织可用的发货组织。", "物料明细第2行结算组织“O7”不是销售组织可用的结算组织。",
			"物料明细第2行库存组织“O3”不是销售组织可用的库存组织。", "物料明细第2行产品类别不能是套件父项或套件子项。");
	/**
	 * Switch k turns off the check whose message is at ROW2 index k + 1; the first switch also
	 * turns off the VMI message at index 0.
	 */
	private static final String[] KEYS = {"ischeckmaterial", "ischeckinspectorg", "ischeckentrysettleorg",
			"ischeckentryinvorg", "ischeckproducttype"};

	@BeforeEach
	void orgs() {
		// Sales org 1 reaches org 2 as an inventory org (view 05) and org 4 as a settlement org
		// (view 10), and org 5 has structure view 06. These are the organizations row 1 uses.
		save(relation(2, "05"), relation(4, "10"), obj("bos_org_structure", "org", org(5), "viewtype", "06"));
	}

	@Test
	void wrongRowIsReportedForEachCheck() {
		assertEquals(ROW2, messages(run("submit", bill(), SaleReturnApplyOtherValidator.class, null)));
	}

	@Test
	void eachSwitchTurnsItsCheckOff() {
		for (int k = 0; k < KEYS.length; k++) {
			List<String> expected = new ArrayList<>(ROW2);
			// Example: k = 0 removes the kit message at index 1, then the VMI message at index 0;
			// k = 2 removes the settlement message at index 3.
			expected.remove(k + 1);
			if (k == 0) {
				expected.remove(0);
			}
			assertEquals(expected, messages(run("submit", bill(), SaleReturnApplyOtherValidator.class,
					"[{\"name\":\"" + KEYS[k] + "\",\"val\":\"false\"}]")), KEYS[k]);
		}
	}

	@Test
	void salesOrgAsInventoryOrgIsCheckedAgainstInventoryOrgs() {
		// With org 1 stored under view 05, the sales organization counts as its own inventory
		// organization, so a row using org 1 as inventory org passes with no relation stored.
		save(obj("bos_org_structure", "org", org(1), "viewtype", "05"));
		DynamicObject bill = obj("sm_returnapply", "org", org(1));
		row(bill, "billentry", "entryinvorg", org(1), "inspectorg", org(5), "entrysettleorg", org(4));
		assertEquals(Arrays.asList(), messages(run("submit", bill, SaleReturnApplyOtherValidator.class, null)));
	}

	private static DynamicObject bill() {
		// The business type domain under which the VMI material check is applied here.
		DynamicObject bill = obj("sm_returnapply", "biztype", obj("bd_biztype", "domain", "6"), "org", org(1));
		row(bill, "billentry", "material", material("M1", true, false), "entryinvorg", org(2), "inspectorg", org(5),
				"entrysettleorg", org(4));
		// M2 is not VMI-enabled and is a kit, and its organizations 3, 6 and 7 have no stored
		// relation; kitchild is a refused product type.
		row(bill, "billentry", "material", material("M2", false, true), "entryinvorg", org(3), "inspectorg", org(6),
				"entrysettleorg", org(7), "producttype", "kitchild");
		return bill;
	}

	private static DynamicObject material(String number, boolean vmi, boolean suite) {
		return obj("bd_materialsalinfo", "masterid",
				obj("bd_material", "number", number, "name", "N", "enablevmi", vmi, "suite", suite));
	}

	private static DynamicObject relation(long to, String toView) {
		return obj("bos_org_relation", "fromorg", org(1), "fromviewtype", "03", "toorg", org(to), "toviewtype", toView);
	}

	/**
	 * The number "O" + id is what the messages quote, such as O3, O6 and O7.
	 */
	private static DynamicObject org(long id) {
		return obj("bos_org", "id", id, "number", "O" + id);
	}
}
