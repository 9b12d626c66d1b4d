/*
 * Sets the source sales order's closestatus from its entry rows and returns that same object, so
 * the extension-point caller can keep working with the returned bill.
 */
package kd.scmc.sm.business.custom.ext.bizextplugin;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.scmc.sm.enums.RowCloseStatusEnum;
import kd.sdk.scmc.sm.extpoint.IXSalOrderCasePlugin;

/**
 * 变更生效后同步源销售订单状态的默认实现：全部分录行关闭时，订单关闭，否则正常
 */
public class XSalOrderSynOrderStatusImpl implements IXSalOrderCasePlugin {

	@Override
	public DynamicObject activeSynOrderBillStatus(DynamicObject bill) {
		DynamicObjectCollection entrys = bill.getDynamicObjectCollection("billentry");
		// Starting from !isEmpty makes an order with no rows come out as A, not B; once any row is
		// not closed, the flag stays false.
		boolean allClosed = !entrys.isEmpty();
		for (DynamicObject entry : entrys) {
			allClosed = allClosed && RowCloseStatusEnum.ROWCLOSE.getValue().equals(entry.getString("rowclosestatus"));
		}
		bill.set("closestatus", allClosed ? "B" : "A");
		return bill;
	}
}
