/*
 * Allows a price adjustment only on price lists that are audited and enabled. Each bill's stored
 * enable and status values are reloaded by id rather than read from the bill being validated.
 */
package kd.scmc.pms.validation.price;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.entity.validate.ErrorLevel;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class SalesPriceAdjustValidator extends AbstractValidator {

    @Override
    public void validate() {
        for (ExtendedDataEntity data : this.dataEntities) {
            DynamicObject bill = data.getDataEntity();
            QFilter billIDFilter = new QFilter("id", "=", bill.getPkValue());
            DynamicObject dynamicObject = BusinessDataServiceHelper.loadSingleFromCache(
                    bill.getDataEntityType().getName(), "enable,status",
                    new QFilter[] {billIDFilter});
            // When no stored record matches the id, the bill is skipped without a message.
            if(dynamicObject == null){
                continue;
            }
            Object enable = dynamicObject.get("enable");
            Object status = dynamicObject.get("status");
            // Both conditions must hold: the status code is C and the enable code is 1. Failing
            // either one raises the same error.
            if(!status.equals("C") || !enable.equals("1")){
                this.addMessage(data, ResManager.loadKDString("数据状态为“已审核”且使用状态为“可用”的价目表才允许调价。",
                        "SalesPriceAdjustValidator_1", "scmc-pms-opplugin", new Object[0]),
                        ErrorLevel.Error);
            }
        }
    }
}
