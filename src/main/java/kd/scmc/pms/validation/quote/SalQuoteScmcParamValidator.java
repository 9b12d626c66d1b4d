/*
 * Rejects bills whose own isnewmode flag disagrees with the mode reported by
 * SalPriceHelper.isNewMode(). When the helper reports new mode, each bill with the flag false gets
 * an Error-level message naming the supply chain parameter. Otherwise, each bill with the flag
 * true gets such a message. Only bills matching the current mode pass.
 */
package kd.scmc.pms.validation.quote;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.entity.validate.ErrorLevel;
import kd.scmc.sm.business.helper.SalPriceHelper;

public class SalQuoteScmcParamValidator extends AbstractValidator {

	@Override
	public void validate() {
		// The mode is read once per call, so every bill in the batch is judged against the same
		// setting.
		if (SalPriceHelper.isNewMode()) {
			for (ExtendedDataEntity entity : dataEntities) {
				DynamicObject dynamicObject = entity.getDataEntity();
				if (!isDimensionMode(dynamicObject)) {
					String errorMessage = ResManager.loadKDString("请先禁用供应链参数“销售价格启用价格模型”。",
							"SalQuoteScmcParamValidator_0", "scmc-sm-opplugin");
					addMessage(entity, errorMessage, ErrorLevel.Error);
				}
			}
		} else {
			for (ExtendedDataEntity entity : dataEntities) {
				DynamicObject dynamicObject = entity.getDataEntity();
				if (isDimensionMode(dynamicObject)) {
					String errorMessage = ResManager.loadKDString("请先启用供应链参数“销售价格启用价格模型”。",
							"SalQuoteScmcParamValidator_1", "scmc-sm-opplugin");
					addMessage(entity, errorMessage, ErrorLevel.Error);
				}
			}
		}
	}

	private boolean isDimensionMode(DynamicObject dynamicObject) {
		return dynamicObject.getBoolean("isnewmode");
	}

}
