/*
 * Builds a sales order with one entry row (quantity 10, price 100) and saves it, then saves a
 * change order whose single row points at that row with an update change type and quantity 12. It
 * binds XSalOrderBillActiveOp to the change order's active operation and runs it, then prints
 * success or the failure message. Last it reloads the sales order from the store and prints its
 * quantity, version and change status. The order must be saved first, because the change order
 * copies its bill number and primary key.
 */
import java.math.BigDecimal;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.scmc.sm.enums.ChangeTypeEnum;
import kd.scmc.sm.opplugin.order.XSalOrderBillActiveOp;

/**
 * The host's part for the change order's "active": save a sales order and its change order, run "active",
 * and print the sales order as stored afterwards.
 */
public class Example {

	public static void main(String[] args) {
		DynamicObject org = BusinessDataServiceHelper.newDynamicObject("bos_org");
		org.set("id", 1L);

		DynamicObject order = BusinessDataServiceHelper.newDynamicObject("sm_salorder");
		order.set("org", org);
		order.set("billno", "SO-0001");
		// The value C here is the one StatusEnum.AUDIT holds.
		order.set("billstatus", "C");
		DynamicObject row = order.getDynamicObjectCollection("billentry").addNew();
		row.set("id", 11L);
		row.set("qty", new BigDecimal("10"));
		row.set("price", new BigDecimal("100"));
		OperationServiceHelper.executeOperate("save", "sm_salorder", new DynamicObject[] {order}, null);

		DynamicObject change = BusinessDataServiceHelper.newDynamicObject("sm_xsalorder");
		change.set("org", org);
		change.set("billno", "XSO-0001");
		change.set("srcbillno", order.getString("billno"));
		change.set("srcid", order.getPkValue());
		DynamicObject changedRow = change.getDynamicObjectCollection("billentry").addNew();
		// A change row is tied to one source row by that row's primary key, and the update change
		// type, as opposed to ADDNEW or CANCEL, marks it as a change to an existing row.
		changedRow.set("srcbillentryid", row.getPkValue());
		changedRow.set("entrychangetype", ChangeTypeEnum.UPDATE.getValue());
		changedRow.set("qty", new BigDecimal("12"));
		changedRow.set("price", new BigDecimal("100"));
		OperationServiceHelper.executeOperate("save", "sm_xsalorder", new DynamicObject[] {change}, null);

		// The binding must come before executeOperate so that active runs this class; the trailing
		// null is the custom parameter.
		EntityMetadataCache.bind("sm_xsalorder", "active", XSalOrderBillActiveOp.class, null);
		OperationResult result = OperationServiceHelper.executeOperate("active", "sm_xsalorder",
				new DynamicObject[] {change}, null);
		System.out.println("active: " + (result.isSuccess() ? "success" : "failed: " + result.getMessage()));

		// The order is read back by primary key so that the output shows what is stored after
		// active, not the object built in memory; get(0) relies on the single row added above.
		DynamicObject stored = BusinessDataServiceHelper.loadSingle(order.getPkValue(), "sm_salorder");
		System.out.println("sales order " + stored.getString("billno") + ": qty "
				+ stored.getDynamicObjectCollection("billentry").get(0).getBigDecimal("qty") + ", version "
				+ stored.getString("version") + ", change status " + stored.getString("changestatus"));
	}
}
