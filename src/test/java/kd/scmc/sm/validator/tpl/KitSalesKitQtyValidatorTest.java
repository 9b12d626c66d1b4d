/*
 * Runs the kit quantity validator on a delivery notice whose kit rows come from a stored source
 * sales order. The validator uses the source kit's child count and per-parent quantity, converts
 * each child's quantity into the base unit, and matches children to parents by kitpid. Nothing is
 * checked when the stored kit-sale parameter is off.
 */
package kd.scmc.sm.validator.tpl;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.Collections;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.scmc.PluginTestBase;

class KitSalesKitQtyValidatorTest extends PluginTestBase {

	private static final DynamicObject PCS = obj("bd_measureunit", "id", 30L, "precision", 0);
	private static final DynamicObject BOX = obj("bd_measureunit", "id", 31L, "precision", 2);
	private static final DynamicObject CHILD = obj("bd_material", "id", 20L, "number", "C", "name", "子件");
	private static final String UNMATCHED = "物料明细第%s行套件父项物料套件（P）和对应的子项不成套，请调整。";

	@Test
	void childQtyFollowsTheSourceKitInItsUnit() {
		// The parent has baseqty 2, so the child needs 2 × 2 = 4 pcs, which is 1 box. Kit 1's 1
		// box passes, and kit 2's 4 boxes (16 pcs) fail, reported on kit 2's parent row 3.
		DynamicObject bill = bill(true);
		parent(bill, 1L);
		child(bill, 1L, 1);
		parent(bill, 2L);
		child(bill, 2L, 4);
		assertEquals(Arrays.asList(String.format(UNMATCHED, 3)), check(bill));
	}

	@Test
	void childCountMustMatchTheSource() {
		DynamicObject bill = bill(true);
		parent(bill, 1L);
		child(bill, 1L, 1);
		// Kit 1 has two children where the source kit has one, so its parent row 1 is reported;
		// kit 2 is correct.
		child(bill, 1L, 1);
		parent(bill, 2L);
		child(bill, 2L, 1);
		assertEquals(Arrays.asList(String.format(UNMATCHED, 1)), check(bill));
	}

	@Test
	void childNeedsItsParent() {
		DynamicObject bill = bill(true);
		parent(bill, 1L);
		child(bill, 1L, 1);
		// kitpid 3 has no parent row in the bill, so child row 3 is reported.
		child(bill, 3L, 1);
		assertEquals(Arrays.asList("物料明细第3行子件（C）缺少对应的父项，提交失败。"), check(bill));
	}

	@Test
	void nothingCheckedWhenKitSalesOff() {
		DynamicObject bill = bill(false);
		parent(bill, 1L);
		child(bill, 1L, 4);
		// With the parameter off, neither the 4-box child nor the orphan row is reported.
		child(bill, 3L, 1);
		assertEquals(Collections.emptyList(), check(bill));
	}

	/** Stores the parameter, a source order with one kit of one child (2 per parent) and 1 box = 4 pcs. */
	private static DynamicObject bill(boolean kitSale) {
		DynamicObject order = obj("sm_salorder", "id", 10L);
		row(order, "billentry", "id", 11L, "producttype", "kitparent", "kitpid", 1L);
		// A source child row with kitqty 2 and parentqty 1 means 2 children per parent.
		row(order, "billentry", "id", 12L, "producttype", "kitchild", "kitpid", 1L, "kitqty", 2, "parentqty", 1);
		save(obj("scmc_parameter", "iskitsale", kitSale), order,
				obj("bd_measureunitconv", "material", CHILD, "unit", BOX, "baseunit", PCS, "numerator", 4, "denominator", 1));
		// The delivery notice starts empty, and parent() and child() add its rows.
		return obj("sm_delivernotice");
	}

	private static void parent(DynamicObject bill, long pid) {
		// Every parent row points at source row 11 of order 10 and has baseqty 2.
		row(bill, "billentry", "producttype", "kitparent", "kittransfermodel", "KIT", "kitpid", pid, "srcbillentity", "sm_salorder",
				"srcbillid", 10L, "srcbillentryid", 11L, "baseqty", 2,
				"material", obj("bd_materialsalinfo", "masterid", obj("bd_material", "number", "P", "name", "套件")));
	}

	private static void child(DynamicObject bill, long pid, int boxes) {
		// Children point at source row 12, and their qty is in BOX, which the stored conversion
		// turns into 4 PCS per box.
		row(bill, "billentry", "producttype", "kitchild", "kittransfermodel", "KIT", "kitpid", pid, "srcbillentity", "sm_salorder",
				"srcbillid", 10L, "srcbillentryid", 12L, "material", obj("bd_materialsalinfo", "masterid", CHILD),
				"baseunit", PCS, "unit", BOX, "qty", boxes);
	}

	private static Object check(DynamicObject bill) {
		return messages(run("submit", bill, KitSalesKitQtyValidator.class, null));
	}
}
