package kd.sdk.scmc.sm.extpoint;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 销售订单变更生效扩展点
 */
public interface IXSalOrderCasePlugin {

	/**
	 * 取消生效校验：QTYCHECKCANCEL 取消数量检查，AMOUNTCHECKCANCEL 取消关联应收检查；null 为不取消
	 */
	default Map<String, Boolean> cancelCheck() {
		// The default cancels nothing, so both checks run.
		return null;
	}

	/**
	 * 生效后同步源销售订单的状态
	 * @param bill 源销售订单
	 * @return 源销售订单
	 */
	default DynamicObject activeSynOrderBillStatus(DynamicObject bill) {
		// The default returns the bill unchanged.
		return bill;
	}
}
