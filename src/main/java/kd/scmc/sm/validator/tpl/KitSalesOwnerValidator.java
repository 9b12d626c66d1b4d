/*
 * When kit sales is on, checks that every kit parent or child row in "billentry" has the same
 * entry settlement org and owner, comparing their primary keys. It reports the 1-based row number
 * with the material name and code. For the entity keys "sm_xsalorder" and "sm_xssalorder", rows
 * whose entrychangetype is the cancel value are not checked.
 */
package kd.scmc.sm.validator.tpl;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.entity.validate.ErrorLevel;
import kd.scmc.sm.business.helper.KitSalesHelper;
import kd.scmc.sm.enums.ChangeTypeEnum;
import kd.scmc.sm.enums.ProductTypeEnum;

/**
 *套件业务中，父项和子项分录的结算组织和货主必须一致
 */
public class KitSalesOwnerValidator extends AbstractValidator {

    @Override
    public void validate() {

        Boolean kitEnable = KitSalesHelper.isKitSale();
        if(!kitEnable){
            return;
        }

        for (ExtendedDataEntity extend : this.dataEntities) {

            DynamicObject entity = extend.getDataEntity();
            DynamicObjectCollection entry = entity.getDynamicObjectCollection("billentry");

            if (entry.size() > 0) {
                int i = 0;
                for (DynamicObject row : entry) {
                    // i counts every row, including rows that are not kit rows, so the message
                    // shows the row's real position in the entry.
                    i++;

                    String productType = row.getString("producttype");

                    DynamicObject material = row.getDynamicObject("material");
                    // The material code and name are fetched for every row, before the product
                    // type test, but are used only in the message.
                    String materialCode = KitSalesHelper.getMaterialCode(material);
                    String materialName = KitSalesHelper.getMaterialName(material);

                    // 分录类型为父项或子项
                    if (ProductTypeEnum.KITPARENT.getValue().equals(productType) ||
                        ProductTypeEnum.KITCHILD.getValue().equals(productType)) {

                        Boolean isValidate = Boolean.TRUE;

                        // 新版销售订单和星空版销售订单中，变更类型为取消的分录不做校验
                        if(getEntityKey().equals("sm_xsalorder") || getEntityKey().equals("sm_xssalorder")){
                            String changeType = row.getString("entrychangetype");
                            if(ChangeTypeEnum.CANCEL.getValue().equals(changeType))
                                isValidate = Boolean.FALSE;
                        }

                        if(isValidate){
                            DynamicObject entrySettleOrg = row.getDynamicObject("entrysettleorg");
                            DynamicObject owner = row.getDynamicObject("owner");
                            // A row with no settlement org or no owner passes without a message.
                            if(entrySettleOrg != null && owner != null){
                                // The keys are cast to Long and compared by value. A settlement
                                // org with key 100 and an owner with key 200 give a message, while
                                // equal keys pass.
                                if(((Long)entrySettleOrg.getPkValue()).longValue() != ((Long)owner.getPkValue()).longValue()){

                                    this.addMessage(extend, String.format(ResManager.loadKDString(
                                        "物料明细第%1$s行，%2$s（%3$s），套件销售业务暂不支持组织间结算，“结算组织”和“货主”请保持一致。", "KitSalesOwnerValidator_0",
                                        "scmc-sm-opplugin", new Object[0]), i, materialName, materialCode), ErrorLevel.Error);
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
