/*
 * Checks a sales order change when it is activated. The new quantities of each updated detail row
 * are compared with the execution quantities stored on the source sales order, and each updated
 * row's tax-inclusive total is compared with its receivable amount. A cancel-check scenario plugin
 * can turn off either check: the last map it returns is read, and a check is skipped only when its
 * flag is true. For the quantity check, all source orders of the batch are loaded in one query and
 * matched to requests by srcid.
 */
package kd.scmc.sm.validator.order;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.exception.KDBizException;
import kd.bos.extplugin.PluginProxy;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.trace.TraceSpan;
import kd.bos.trace.Tracer;
import kd.scmc.sm.consts.SalesOrderEntryConst;
import kd.scmc.sm.consts.SalesOrderRecPlanConst;
import kd.scmc.sm.enums.ChangeTypeEnum;
import kd.sdk.scmc.sm.extpoint.IXSalOrderCasePlugin;

/**
 * @description 销售订单变更生效校验
 */
public class XSalActiveValidator extends AbstractValidator {
	
	/**
	 * Written to only when the plugin call fails, just before the exception is rethrown.
	 */
	private static final Log LOG = LogFactory.getLog(XSalActiveValidator.class);
	
	@Override
	public void validate() {
        TraceSpan span = Tracer.create("XSSalActiveValidator", "validate");
        try {
        	Map<String, Boolean> cancelResult = null;
        	try {
            	// 客户化场景插件执行
    			PluginProxy<IXSalOrderCasePlugin> pluginProxy = PluginProxy.create(null,IXSalOrderCasePlugin.class, "SCMC_SM_XSSALORDERBILL_ACTIVE_CANCELCHECK",null);
    			List<Map<String, Boolean>> cancelResults = pluginProxy.callReplace(plugin -> plugin.cancelCheck());
    			if (cancelResults != null && cancelResults.size() > 0) {
    				// Only the last plugin's map counts; earlier results are ignored.
    				cancelResult = cancelResults.get(cancelResults.size() - 1);	// 取最后一个结果
    			}
            	
            } catch (Exception ex) {
	        	String msg = ResManager.loadKDString("客户化场景[%1$s]插件执行异常，请检查客户化插件。", "BillTplHelper_0", "scmc-sm-business", new Object[0]);
	    		msg = String.format(msg, "SCMC_SM_XSSALORDERBILL_ACTIVE_CANCELCHECK");
	    		String msgTotal = new StringBuilder(msg).append(ex).toString();
	        	LOG.info(msgTotal);
	    		// Plugin failure aborts the whole validation instead of adding a per-row message.
	    		throw new KDBizException(msgTotal);
	        }
        	
        	// 数量检查
        	if (cancelResult == null || cancelResult.get("QTYCHECKCANCEL") == null ||
        		!cancelResult.get("QTYCHECKCANCEL")) {
        		// Load fetches only the selected properties, so every source field read in
        		// checkEntryQty has to come from these two lists.
        		List<String> amountFields = SalesOrderRecPlanConst.getJoinAmountFields();
        		List<String> qtyFields = SalesOrderEntryConst.getJoinQtyFields();
        		List<String> totalFields = new ArrayList<>();
        		totalFields.addAll(amountFields);
        		totalFields.addAll(qtyFields);
        		String selectStr = String.join(",", totalFields);
        		
        		// The set removes duplicates when several requests point at the same source order,
        		// so each order is fetched once.
        		Set<Long> srcBillIDs = new HashSet<>(dataEntities.length);
        		for (ExtendedDataEntity extend : dataEntities) {
        			DynamicObject entity = extend.getDataEntity();
        			Long srcBillID = entity.getLong("srcid");
        			srcBillIDs.add(srcBillID);
        		}
        		
        		// One query for the whole batch, filtered by id in the collected set.
        		DynamicObject[] srcBills = BusinessDataServiceHelper.load("sm_salorder",
        				selectStr, new QFilter[] {new QFilter("id", "in", srcBillIDs)});
        		// Keyed by order id so each request can find its source by srcid in constant time.
        		Map<Long, DynamicObject> srcBillMap = new HashMap<>(srcBills.length);
        		for (DynamicObject srcBill : srcBills) {
        			srcBillMap.put(srcBill.getLong("id"), srcBill);
        		}
        		
        		for (ExtendedDataEntity extend : dataEntities) {
        			DynamicObject entity = extend.getDataEntity();
        			Long srcBillID = entity.getLong("srcid");
        			DynamicObject srcBill = srcBillMap.get(srcBillID);
        			
        			checkEntryQty(extend, srcBill);
        		}
        	}
        	
        	// 关联应收
        	if (cancelResult == null || cancelResult.get("AMOUNTCHECKCANCEL") == null ||
            	!cancelResult.get("AMOUNTCHECKCANCEL")) {
            	for (ExtendedDataEntity extend : dataEntities) {
            		checkReceiptAmount(extend);
            	}
        	}
        } finally {
            if (span != null) {
            	span.close();
            }
        }
    }
    
    /**
     * Returns early when the source order has no detail rows. Otherwise it indexes source rows by
     * id, finds the source row of each updated request row through srcbillentryid, and flags the
     * row when an executed quantity exceeds the new limit. Example: source associatedbaseqty 50
     * with new deliverbaseqtyup 40 gives 50 > 40, so a message is added for that row.
     */
    private void checkEntryQty(ExtendedDataEntity extend, DynamicObject srcBill) {
    	DynamicObjectCollection srcEntrys = srcBill.getDynamicObjectCollection("billentry");
    	if (srcEntrys == null || srcEntrys.size() == 0) {
    		return;
    	}
		Map<Long, DynamicObject> srcEntryMap = new HashMap<>(srcEntrys.size());
		for (DynamicObject srcEntry : srcEntrys) {
			srcEntryMap.put(srcEntry.getLong("id"), srcEntry);
		}
		DynamicObjectCollection entrys = extend.getDataEntity().getDynamicObjectCollection("billentry");
    	for (int i = 0; i < entrys.size(); i++) {
			DynamicObject billEntry = entrys.get(i);
			if (ChangeTypeEnum.UPDATE.getValue().equals(billEntry.getString("entrychangetype"))) {
				DynamicObject srcEntry = srcEntryMap.get(billEntry.getLong("srcbillentryid"));
				BigDecimal baseQty = billEntry.getBigDecimal("baseqty");
				BigDecimal baseUpQty = billEntry.getBigDecimal("deliverbaseqtyup");
				// 明细的已发货数量>行变更后的发货上限数量，错误
				// 明细的关联采购数量>行变更后的物料换算数量，错误
				// 明细的已请调数量>行变更后的发货上限数量，错误
				// 明细的已确认数量>行变更后的物料换算数量，错误
				if (srcEntry.getBigDecimal("associatedbaseqty").compareTo(baseUpQty) > 0 ||
					srcEntry.getBigDecimal("basepurjoinqty").compareTo(baseQty) > 0 ||
					srcEntry.getBigDecimal("transapplybaseqty").compareTo(baseUpQty) > 0 ||
					srcEntry.getBigDecimal("cfmjoinbaseqty").compareTo(baseQty) > 0) {
					// Because the tests are joined with ||, a row gets one message however many
					// rules it breaks.
					int row = i + 1;
					addMessage(extend,
							String.format(ResManager.loadKDString("物料明细第%s行数量必须大于订单已执行数量。", "XSalActiveValidator_3", "scmc-sm-opplugin", new Object[0]), row));
				}
			}
    	}
    }
    
    /**
     * Reads the request's detail rows, not the collection plan, and compares the change type
     * without regard to case.
     */
    private void checkReceiptAmount(ExtendedDataEntity extend) {
		DynamicObjectCollection entrys = extend.getDataEntity().getDynamicObjectCollection("billentry");
		
		for (int i = 0; i < entrys.size(); i++) {
			DynamicObject billEntry = entrys.get(i);
			if (ChangeTypeEnum.UPDATE.getValue().equalsIgnoreCase(billEntry.getString("entrychangetype"))) {
				BigDecimal amountAndTax = billEntry.getBigDecimal("amountandtax");
				BigDecimal arAmount = billEntry.getBigDecimal("aramount");
				// A null total or receivable amount skips the row instead of failing it.
				if (amountAndTax != null && arAmount != null) {
					// Example: amountandtax 900 with aramount 1000 gives compareTo -1, so the row
					// is reported as unable to take effect.
					if (amountAndTax.compareTo(arAmount) < 0) {
						int row = i + 1;
						String tips = String.format(ResManager.loadKDString("分录第%s行价税合计小于应收金额，不能生效。", "XSalActiveValidator_7", "scmc-sm-opplugin", new Object[0]), row);
						addMessage(extend, tips);
					}
				}
			}
		}
    }
}
