/*
 * Checks a sales order change request before it takes effect, rejecting changes that conflict with
 * what the order has already done downstream. Detail rows marked as updated have their new
 * quantities compared with the order's linked quantities, and detail rows marked as cancelled are
 * refused while any linked quantity is positive. Cancelled delivery-plan and collection-plan rows
 * are refused while they still carry shipped quantity or linked amount. validate first asks the
 * cancel-check scenario plugins for a flag map, and that map decides whether the quantity check,
 * the amount check, or both are skipped. Rule failures are recorded per row at error level, so one
 * request can gather many messages; only a plugin failure aborts with an exception.
 */
package kd.scmc.sm.validator.order;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.entity.validate.ErrorLevel;
import kd.bos.exception.KDBizException;
import kd.bos.extplugin.PluginProxy;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.trace.TraceSpan;
import kd.bos.trace.Tracer;
import kd.scmc.sm.enums.ChangeTypeEnum;
import kd.sdk.scmc.sm.extpoint.IXSalOrderCasePlugin;

/**
 * @description 校验变更生效申请单数据合法性
 */
public class XSSalOrderValidator extends AbstractValidator{

	/**
	 * Used only to log a plugin failure just before it is rethrown.
	 */
	private static final Log LOG = LogFactory.getLog(XSSalOrderValidator.class);

	@Override
    public void validate() {
        // The span is closed in the finally block, so tracing ends even when the plugin failure
        // exception escapes.
        TraceSpan span = Tracer.create("XSSalModelActiveValidator", "validate");
        try {
        	// Stays null when no plugin returns anything, and the flag tests below treat null as
        	// "run both checks".
        	Map<String, Boolean> cancelResult = null;
        	try {
            	// 客户化场景插件执行
    			PluginProxy<IXSalOrderCasePlugin> pluginProxy = PluginProxy.create(null,IXSalOrderCasePlugin.class, "SCMC_SM_XSSALORDERBILL_ACTIVE_CANCELCHECK",null);
    			// The call returns one result map per plugin, collected in a list.
    			List<Map<String, Boolean>> cancelResults = pluginProxy.callReplace(plugin -> plugin.cancelCheck());
    			if (cancelResults != null && cancelResults.size() > 0) {
    				// Only the last plugin's map is kept, so flags from earlier plugins have no
    				// effect.
    				cancelResult = cancelResults.get(cancelResults.size() - 1);	// 取最后一个结果
    			}
            	
            } catch (Exception ex) {
	        	// The localized template gets the scenario name, and the exception text is
	        	// appended after it.
	        	String msg = ResManager.loadKDString("客户化场景[%1$s]插件执行异常，请检查客户化插件。", "BillTplHelper_0", "scmc-sm-business", new Object[0]);
	    		msg = String.format(msg, "SCMC_SM_XSSALORDERBILL_ACTIVE_CANCELCHECK");
	    		String msgTotal = new StringBuilder(msg).append(ex).toString();
	        	LOG.info(msgTotal);
	    		// Rethrowing ends validation for every entity in the batch, not just the current
	    		// one.
	    		throw new KDBizException(msgTotal);
	        }
        	
            // 物料明细
        	if (cancelResult == null || cancelResult.get("QTYCHECKCANCEL") == null ||
        		!cancelResult.get("QTYCHECKCANCEL")) {
            	// A check is skipped only when its flag is present and true; a missing key or
            	// false keeps it, so {"QTYCHECKCANCEL": true} skips this loop while the amount
            	// loop below still runs.
            	for (ExtendedDataEntity extend : dataEntities) {
            		checkEntryQty(extend);
            	}
        	}
        	
            // 收款计划
        	if (cancelResult == null || cancelResult.get("AMOUNTCHECKCANCEL") == null ||
            	!cancelResult.get("AMOUNTCHECKCANCEL")) {
            	for (ExtendedDataEntity extend : dataEntities) {
            		checkEntryAmount(extend);
            	}
        	}
        } finally {
            if (span != null) {
            	span.close();
            }
        }
    }
    
    /**
     * Walks the detail rows in order and reports 1-based row numbers. Updated rows compare new
     * quantities with linked quantities, cancelled rows must have no positive linked quantity, and
     * every row's delivery sub-rows are then checked whatever the row's own change type.
     */
    private void checkEntryQty(ExtendedDataEntity extend) {
		DynamicObjectCollection entrys = extend.getDataEntity().getDynamicObjectCollection("billentry");
		
    	for (int i = 0; i < entrys.size(); i++) {
			DynamicObject billEntry = entrys.get(i);
			
			if (ChangeTypeEnum.UPDATE.getValue().equals(billEntry.getString("entrychangetype"))) {
				BigDecimal baseUpQty = billEntry.getBigDecimal("deliverbaseqtyup");		// 发货上限数量
				BigDecimal baseQty = billEntry.getBigDecimal("baseqty");				// 物料基本单位数量
				BigDecimal associatedBaseQty = billEntry.getBigDecimal("associatedbaseqty");	// 关联数量
				BigDecimal baseArJoinQty = billEntry.getBigDecimal("basearjoinqty");	// 关联应收数量
				BigDecimal basePurJoinQty = billEntry.getBigDecimal("basepurjoinqty");	// 关联采购数量
				BigDecimal transApplyBaseQty = billEntry.getBigDecimal("transapplybaseqty");	// 已调拨申请数量
				BigDecimal cfmJoinBaseQty = billEntry.getBigDecimal("cfmjoinbaseqty");	// 关联已确认数量
				
				
				// 变更后的“发货上限数量” >= 订单的“关联数量”
				if (baseUpQty.compareTo(associatedBaseQty) < 0) {
					// Example: deliverbaseqtyup 80 against associatedbaseqty 100 gives compareTo
					// -1, so the row at index 2 is reported as row 3.
					int row = i + 1;
					addMessage(extend,
							String.format(ResManager.loadKDString("物料明细第%s行变更后的“发货上限数量”必须大于等于订单的“关联数量”。", "XSSalModelActiveValidator_4", "scmc-sm-opplugin", new Object[0]), row),
							ErrorLevel.Error);
				}
				
				// 变更后的“数量” >= 订单的“关联应收数量”
				if (baseQty.compareTo(baseArJoinQty) < 0) {
					int row = i + 1;
					addMessage(extend,
							String.format(ResManager.loadKDString("物料明细第%s行变更后的“数量”必须大于等于订单的“关联应收数量”。", "XSSalModelActiveValidator_5", "scmc-sm-opplugin", new Object[0]), row),
							ErrorLevel.Error);
				}
				
				// 变更后的“数量” >= 订单的“关联采购数量”
				if (baseQty.compareTo(basePurJoinQty) < 0) {
					int row = i + 1;
					addMessage(extend,
							String.format(ResManager.loadKDString("物料明细第%s行变更后的“数量”必须大于等于订单的“关联采购数量”。", "XSSalModelActiveValidator_6", "scmc-sm-opplugin", new Object[0]), row),
							ErrorLevel.Error);
				}
				
				// 变更后的“发货上限数量” >= 订单的“已调拨申请数量”
				if (baseUpQty.compareTo(transApplyBaseQty) < 0) {
					int row = i + 1;
					addMessage(extend,
							String.format(ResManager.loadKDString("物料明细第%s行变更后的“发货上限数量”必须大于等于订单的“已调拨申请数量”。", "XSSalModelActiveValidator_7", "scmc-sm-opplugin", new Object[0]), row),
							ErrorLevel.Error);
				}
				
				// 变更后的“数量” >= 订单的“关联确认数量”
				if (baseQty.compareTo(cfmJoinBaseQty) < 0) {
					int row = i + 1;
					addMessage(extend,
							String.format(ResManager.loadKDString("物料明细第%s行变更后的“数量”必须大于等于订单的“关联确认数量”。", "XSSalModelActiveValidator_9", "scmc-sm-opplugin", new Object[0]), row),
							ErrorLevel.Error);
				}
				
			} else if (ChangeTypeEnum.CANCEL.getValue().equals(billEntry.getString("entrychangetype"))) {
				BigDecimal associatedBaseQty = billEntry.getBigDecimal("associatedbaseqty");	// 关联数量
				BigDecimal baseArJoinQty = billEntry.getBigDecimal("basearjoinqty");	// 关联应收数量
				BigDecimal basePurJoinQty = billEntry.getBigDecimal("basepurjoinqty");	// 关联采购数量
				BigDecimal transApplyBaseQty = billEntry.getBigDecimal("transapplybaseqty");	// 已调拨申请数量
				BigDecimal baseBackQty = billEntry.getBigDecimal("basebackqty");	// 已退库数量
				BigDecimal cfmJoinBaseQty = billEntry.getBigDecimal("cfmjoinbaseqty");	// 关联已确认数量

				// 订单的“关联数量”、“关联应收数量”、“关联确认数量”、“关联采购数量”、“已调拨申请数量”、“已退库数量”
				// 任一大于0，不能删除该行物料
				if (associatedBaseQty.compareTo(BigDecimal.ZERO) > 0 ||
					baseArJoinQty.compareTo(BigDecimal.ZERO) > 0 ||
					basePurJoinQty.compareTo(BigDecimal.ZERO) > 0 ||
					transApplyBaseQty.compareTo(BigDecimal.ZERO) > 0 ||
					baseBackQty.compareTo(BigDecimal.ZERO) > 0 ||
					cfmJoinBaseQty.compareTo(BigDecimal.ZERO) > 0) {
					// Zero in all six quantities lets the row be removed; a single value such as
					// 0.5 in basebackqty blocks it with one combined message.
					int row = i + 1;
					addMessage(extend,
							String.format(ResManager.loadKDString("物料明细第%s行的“关联数量”或“关联应收数量”或“关联确认数量”或“关联采购数量”或“已调拨申请数量”或“已退库数量”大于0，不能删除。", "XSSalModelActiveValidator_1", "scmc-sm-opplugin", new Object[0]), row),
							ErrorLevel.Error);
				}
			}
			
			// 校验发货子分录
			DynamicObjectCollection deliverEntrys = billEntry.getDynamicObjectCollection("orderdeliverentry");
			// A row without delivery sub-rows skips to the next detail row.
			if (deliverEntrys.isEmpty()) {
				continue;
			}
			for (int j = 0; j < deliverEntrys.size(); j++) {
				// Only sub-rows marked cancelled are checked; updated or unchanged delivery rows
				// pass here.
				if (ChangeTypeEnum.CANCEL.getValue().equals(deliverEntrys.get(j).getString("delentrychangetype"))) {
					BigDecimal actQty = deliverEntrys.get(j).getBigDecimal("d_actqty");
					
					if (actQty.compareTo(BigDecimal.ZERO) > 0) {
						// The message names both the detail row (i + 1) and the delivery row (j +
						// 1), e.g. "row 2, delivery row 1" for i = 1, j = 0.
						addMessage(extend,
								String.format(ResManager.loadKDString("物料明细第%1$s行的发货计划第%2$s行的“实际发货数量”大于0，不能删除。", "XSSalModelActiveValidator_2", "scmc-sm-opplugin", new Object[0]), i + 1, j + 1),
								ErrorLevel.Error);
					}
				}
			}
		}
	}
    
    /**
     * Only cancelled collection-plan rows are checked, and a positive r_remainamount blocks their
     * removal; zero passes.
     */
    private void checkEntryAmount(ExtendedDataEntity extend) {
		DynamicObjectCollection entrys = extend.getDataEntity().getDynamicObjectCollection("recplanentry");
		
		for (int i = 0; i < entrys.size(); i++) {
			DynamicObject billEntry = entrys.get(i);
			if (ChangeTypeEnum.CANCEL.getValue().equals(billEntry.getString("recentrychangetype"))) {
				BigDecimal remainAmount = billEntry.getBigDecimal("r_remainamount");	// 关联收款金额
				if (remainAmount.compareTo(BigDecimal.ZERO) > 0) {
					addMessage(extend,
							String.format(ResManager.loadKDString("收款计划第%1$s行的“关联收款金额”大于0，不能删除。", "XSSalModelActiveValidator_3", "scmc-sm-opplugin", new Object[0]), i + 1),
							ErrorLevel.Error);
				}
			}
		}
	}
}
