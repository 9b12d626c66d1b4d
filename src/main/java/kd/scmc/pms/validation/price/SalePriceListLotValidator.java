/*
 * Stops a sale price list from carrying a lot number on price rows whose material is not
 * lot-managed. For each bill that has an org and a non-null apply-material mode,
 * LotCacheHelper.checkLot is called once with the whole price entry collection. It returns a map
 * that validate reads by zero-based row index. Rows with no material or no master material are
 * skipped. A row that has a lot number but is not marked true in the map gets one error naming the
 * row and the material number.
 */
package kd.scmc.pms.validation.price;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.entity.validate.ErrorLevel;
import kd.mpscmm.msbd.common.utils.CommonUtils;
import kd.scmc.sm.business.helper.LotCacheHelper;

/**
 * 销售价目表-物料批号校验器
 */
public class SalePriceListLotValidator extends AbstractValidator {

    /**
     * Field keys: masterid links a sales info record to its master material, and number is the
     * code shown in messages.
     */
    private static final String MASTERID = "masterid";
    private static final String NUMBER = "number";
    private static final String PRICEENTRYENTITY = "priceentryentity";

    @Override
    public Set<String> preparePropertys() {
        Set<String> prepareProperties = super.preparePropertys();
        if (CommonUtils.isNull(prepareProperties)) {
            prepareProperties = new HashSet<>(8);
        }
        // org and applymaterial only decide whether a bill is checked; material and lotnumber are
        // read per row.
        prepareProperties.add("org");
        prepareProperties.add("applymaterial");
        prepareProperties.add("material");
        prepareProperties.add("lotnumber");
        return prepareProperties;
    }

    @Override
    public void validate() {
        ExtendedDataEntity[] dataEntities = this.getDataEntities();
        if (dataEntities == null || dataEntities.length == 0) {
            return;
        }
        for (ExtendedDataEntity entity : dataEntities) {
            DynamicObject bill = entity.getDataEntity();
            if (bill == null) {
                continue;
            }
            // A bill without an org is skipped before checkLot is called, so no lot lookup is made
            // for it.
            DynamicObject org = bill.getDynamicObject("org");
            if (org == null) {
                continue;
            }
            String applyMaterial = bill.getString("applymaterial");
            // Only the presence of a mode is checked here; its value is not compared to anything
            // in this validator.
            if (applyMaterial == null) {
                continue;
            }
            DynamicObjectCollection priceEntryEntity = bill.getDynamicObjectCollection(PRICEENTRYENTITY);
            if (!priceEntryEntity.isEmpty()) {
                // The keys of resultMap must match positions in priceEntryEntity, because validate
                // looks rows up by the same zero-based index it loops with.
                Map<Integer, Boolean> resultMap = LotCacheHelper.checkLot(bill, priceEntryEntity);
                for (int row = 0; row < priceEntryEntity.size(); row++) {
                    DynamicObject entry = priceEntryEntity.get(row);
                    DynamicObject materialSalInfo = entry.getDynamicObject("material");
                    if (materialSalInfo == null) {
                        continue;
                    }
                    // The master material is what the error message names, through its number
                    // field.
                    DynamicObject material = materialSalInfo.getDynamicObject(MASTERID);
                    if (material == null) {
                        continue;
                    }
                    String lotNumber = entry.getString("lotnumber");
                    // A null or empty map disables the check for the whole bill. A row with a null
                    // or empty lot number has nothing to flag.
                    if (resultMap != null && resultMap.size() > 0 && lotNumber != null && !lotNumber.isEmpty()) {
                        Boolean isLot = resultMap.get(row);
                        // A missing key counts the same as false. For example, with map {0=true}
                        // and a lot number on index 1, the error reads "row 2".
                        if (isLot == null || !isLot) {
                            String tipMsg = String.format(ResManager.loadKDString("价格明细第%1$s行物料“%2$s”未开启批号管理，不需要录入批号。",
                                    "SalePriceListLotValidator_0", "scmc-sm-opplugin"),
                                    row + 1, material.getString(NUMBER));
                            this.addMessage(entity, tipMsg, ErrorLevel.Error);
                        }
                    }
                }
            }
        }
    }
}
