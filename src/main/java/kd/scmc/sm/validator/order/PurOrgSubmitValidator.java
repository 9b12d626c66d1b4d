/*
 * Rejects an order whose material detail rows are flagged supplytrans but have no purchasing
 * organization, adding one error for each such row.
 */
package kd.scmc.sm.validator.order;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.entity.validate.ErrorLevel;

/**
 * Every entity is checked, and all failing rows are reported, not just the first.
 */
public class PurOrgSubmitValidator extends AbstractValidator {

	@Override
	public void validate() {
		for (ExtendedDataEntity extend : dataEntities) {
			DynamicObject entity = extend.getDataEntity();
			DynamicObjectCollection entrys =entity.getDynamicObjectCollection("billentry");
			if (entrys.size()>0) {
				for(int i = 0;i<entrys.size();i++) {
					DynamicObject entryDy = entrys.get(i);
					Boolean supplytrans = entryDy.getBoolean("supplytrans");
				    DynamicObject pur 	 = entryDy.getDynamicObject("purorg");
				    // supplytrans is unboxed here. Rows where it is false pass whatever purorg
				    // holds.
				    if(supplytrans&&pur==null){
				    	String msg = ResManager.loadKDString("请填写“物料明细”第%1$s行的“采购组织”。",
				    			   "PurOrgSubmitValidator_0", "scmc-sm-opplugin", new Object[]{});
				    	// Row numbers are 1-based, so index 2 is reported as row 3.
				    	addMessage(extend, String.format(msg,i+1) ,  ErrorLevel.Error);
				    }
				}
			}
		 }
	}

}
