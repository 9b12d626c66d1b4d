/*
 * Runs when a change request is saved, loading the billstatus of each request's source sales order
 * and adding an error unless it equals the audited status value. Each entity triggers its own
 * single-record load by sourcebillid, so a batch of N requests makes N lookups.
 */
package kd.scmc.sm.validator.order;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.trace.TraceSpan;
import kd.bos.trace.Tracer;
import kd.scmc.sm.enums.StatusEnum;

/**
 * @description 变更申请单保存校验，这里只负责校验源销售订单的状态。
 *
 */
public class XSSalSaveValidator extends AbstractValidator {
	
	@Override
    public void validate() {
        // The finally block closes the span even if a load throws.
        TraceSpan span = Tracer.create("XSalSaveValidator", "validate");
        try {
        	for (ExtendedDataEntity extend : dataEntities) {
	        	DynamicObject entity = extend.getDataEntity();
	    		Long srcBillID = entity.getLong("sourcebillid");
	    		
	    		// Only billstatus is requested, which is the sole field read from the loaded
	    		// order.
	    		DynamicObject srcBill = BusinessDataServiceHelper.loadSingle(srcBillID, "sm_salorder", "billstatus");
	    		// 源订单未审核，不可保存
	    		if (!StatusEnum.AUDIT.getValue().equals(srcBill.getString("billstatus"))) {
	    			addErrorMessage(extend,
	    					ResManager.loadKDString("销售订单未审核，无法保存。", "XSSalSaveValidator_0", "scmc-sm-opplugin", new Object[0]));
	    		}
        	}
        	
        } finally {
            if (span != null) {
            	span.close();
            }
        }
    }
}
