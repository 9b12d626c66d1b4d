/*
 * Runs the activate operation of a sales order change bill against a stored source sales order.
 * saveOrderAndChange() stores a source order with two material rows, a delivery plan row, a
 * receipt plan row and a sub-entry row. It then stores a change bill that updates, cancels and
 * adds material rows and updates the delivery and receipt plans, with each change row pointing
 * back to its source row by key. One test reloads the order after a successful activation and
 * checks the copied values and header statuses. The other checks that a failing validator, and
 * then a failing save of the source order, leave the stored order as it was.
 */
package kd.scmc.sm.opplugin.order;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.scmc.PluginTestBase;
import kd.scmc.sm.enums.ChangeTypeEnum;
import kd.scmc.sm.validator.order.PurOrgSubmitValidator;

class XSalOrderBillActiveOpTest extends PluginTestBase {

	/**
	 * Change-type value for the updated material, delivery and receipt plan rows; the added row is
	 * also expected to carry it once activation has stored it.
	 */
	private static final String UPDATE = ChangeTypeEnum.UPDATE.getValue();
	private final DynamicObject org = obj("bos_org", "id", 1L);
	/**
	 * Bill status C is the one the change-bill save validator test accepts as audited.
	 */
	private final DynamicObject order = obj("sm_salorder", "org", org, "billno", "SO-1", "billstatus", "C");
	/**
	 * The comment value "changed" is expected on the source order's header after activation.
	 */
	private final DynamicObject change = obj("sm_xsalorder", "org", org, "billno", "XSO-1", "srcbillno", "SO-1",
			"comment", "changed");

	/**
	 * The order is saved before any change row is built, because the change rows copy the source
	 * rows' getPkValue(), which the tests expect save(order) to have filled. Returns the kept row
	 * so a test can alter it and save the order again.
	 */
	private DynamicObject saveOrderAndChange() {
		DynamicObject kept = row(order, "billentry", "seq", 1, "qty", BigDecimal.TEN);
		DynamicObject cancelled = row(order, "billentry", "seq", 2, "qty", BigDecimal.ONE);
		DynamicObject delivery = row(kept, "orderdeliverentry", "seq", 1, "d_planqty", BigDecimal.TEN);
		DynamicObject plan = row(order, "recplanentry", "seq", 1, "r_itemname", "plan");
		// A sub-entry row on the kept source row, so the activation has existing sub-entry data to
		// work on.
		row(kept, "subentryentity", "sub", "order");
		save(order);
		// Set only after the order is saved, because the order's key is read from the saved
		// object.
		change.set("srcid", order.getPkValue());
		// No baseqty or deliverbaseqtyup is set, so both read as 0 in the activation check that
		// the failure test relies on.
		DynamicObject updated = row(change, "billentry", "srcbillentryid", kept.getPkValue(), "entrychangetype", UPDATE,
				"qty", new BigDecimal("12"));
		row(updated, "orderdeliverentry", "srcbilldeliverentryid", delivery.getPkValue(), "delentrychangetype", UPDATE,
				"d_planqty", new BigDecimal("12"));
		// Cancelling the second source row, together with one added row, keeps the stored order at
		// 2 material rows (2 - 1 + 1).
		row(change, "billentry", "srcbillentryid", cancelled.getPkValue(), "entrychangetype",
				ChangeTypeEnum.CANCEL.getValue());
		// The added row has no srcbillentryid, so it has no source row; after activation it
		// becomes the order's second row with qty 3.
		DynamicObject added = row(change, "billentry", "entrychangetype", ChangeTypeEnum.ADDNEW.getValue(), "qty",
				new BigDecimal("3"));
		// The success test expects this sub-entry row not to reach the stored order: the added
		// row's subentryentity comes back empty.
		row(added, "subentryentity", "sub", "change");
		row(change, "recplanentry", "srcbillrecentryid", plan.getPkValue(), "recentrychangetype", UPDATE,
				"r_itemname", "deposit");
		save(change);
		return kept;
	}

	@Test
	void activeCopiesTheChangesOntoTheSourceOrder() {
		saveOrderAndChange();
		assertTrue(run("active", change, XSalOrderBillActiveOp.class, null).isSuccess());

		DynamicObject stored = BusinessDataServiceHelper.loadSingle(order.getPkValue(), "sm_salorder");
		DynamicObjectCollection rows = stored.getDynamicObjectCollection("billentry");
		assertEquals(2, rows.size());
		assertEquals(new BigDecimal("12"), rows.get(0).getBigDecimal("qty"));
		assertEquals(new BigDecimal("12"), rows.get(0).getDynamicObjectCollection("orderdeliverentry").get(0)
				.getBigDecimal("d_planqty"));
		assertEquals(new BigDecimal("3"), rows.get(1).getBigDecimal("qty"));
		// The added row gets seq 2, the place left after the cancelled row, even though the change
		// row itself sets no seq.
		assertEquals(2, rows.get(1).getInt("seq"));
		assertEquals(UPDATE, rows.get(1).getString("entrychangetype"));
		assertTrue(rows.get(1).getDynamicObjectCollection("subentryentity").isEmpty());
		assertEquals("deposit", stored.getDynamicObjectCollection("recplanentry").get(0).getString("r_itemname"));
		assertEquals("changed", stored.getString("comment"));
		// The failure test shows no version before any activation (null), and one successful
		// activation leaves version 2.
		assertEquals(2, stored.getInt("version"));
		assertEquals("C", stored.getString("changestatus"));
		assertEquals("A", stored.getString("closestatus"));
	}

	@Test
	void aFailedCheckOrSaveLeavesTheSourceOrderUnchanged() {
		DynamicObject kept = saveOrderAndChange();
		// The change row's baseqty reads as 0, and 0 is below this executed quantity of 8, so the
		// activation validator stops with the row-1 message before anything is written.
		kept.set("associatedbaseqty", new BigDecimal("8"));
		save(order);
		OperationResult result = run("active", change, XSalOrderBillActiveOp.class, null);
		assertEquals("物料明细第1行数量必须大于订单已执行数量。", result.getMessage());

		// With 0 executed the quantity check passes (0 is not below 0). supplytrans without a
		// purorg is set up to fail the next step instead.
		kept.set("associatedbaseqty", BigDecimal.ZERO);
		kept.set("supplytrans", true);
		save(order);
		// Binding the purchase-org validator to the order's save makes the second run fail when
		// the changed source order is saved. Its message is prefixed with the order's entity name
		// and bill number.
		EntityMetadataCache.bind("sm_salorder", "save", PurOrgSubmitValidator.class, null);
		result = run("active", change, XSalOrderBillActiveOp.class, null);
		assertFalse(result.isSuccess());
		assertEquals("sm_salorderSO-1 请填写“物料明细”第1行的“采购组织”。", result.getMessage());

		// After both failures the order still has qty 10 on row 1, both original rows and no
		// version.
		DynamicObject stored = BusinessDataServiceHelper.loadSingle(order.getPkValue(), "sm_salorder");
		assertEquals(BigDecimal.TEN, stored.getDynamicObjectCollection("billentry").get(0).getBigDecimal("qty"));
		assertEquals(2, stored.getDynamicObjectCollection("billentry").size());
		assertNull(stored.get("version"));
	}
}
