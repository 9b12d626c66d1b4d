/*
 * For each bill, walks the "billentry" rows and checks that the configured code is filled exactly
 * when the material master's configproperties equals "2". Rows without a material are skipped, and
 * each message names the row's 1-based position.
 */
package kd.scmc.sm.validator.tpl;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.entity.validate.ErrorLevel;

/**
 * 物料配置属性为“2”时，配置号必填，否则须清空配置号
 */
public class ConfiguredCodeValidator extends AbstractValidator {

    @Override
    public void validate() {

        for (ExtendedDataEntity extend : this.dataEntities) {

            DynamicObject entity = extend.getDataEntity();
            DynamicObjectCollection entry = entity.getDynamicObjectCollection("billentry");

            if (entry.size() > 0) {
                // i counts every row, including those skipped for having no material, so the
                // message shows the row's real position; the third row reports as row 3.
                int i = 0;
                for (DynamicObject row : entry) {
                    i++;

                    DynamicObject material = row.getDynamicObject("material");
                    if (material != null) {
                        // configproperties is read from the material's master record, not from the
                        // row or the material itself.
                        String configproperties = material.getDynamicObject("masterid").getString("configproperties");
                        DynamicObject configuredcode = row.getDynamicObject("configuredcode");
                        // The two conditions exclude each other, so a row gets at most one
                        // message. A null configproperties counts as not "2", so a filled
                        // configured code is then flagged for clearing.
                        if(configuredcode == null && "2".equals(configproperties)){
                            this.addMessage(extend, String.format(ResManager.loadKDString(
                                "请填写“物料明细”第%1$s行的“配置号”。", "ConfiguredCodeValidator_0",
                                "scmc-sm-opplugin", new Object[0]), i), ErrorLevel.Error);
                        }
                        if(configuredcode != null && !"2".equals(configproperties)){
                            this.addMessage(extend, String.format(ResManager.loadKDString(
                                "请清空“物料明细”第%1$s行的“配置号”。", "ConfiguredCodeValidator_1",
                                "scmc-sm-opplugin", new Object[0]), i), ErrorLevel.Error);
                        }
                    }
                }
            }
        }
    }
}
