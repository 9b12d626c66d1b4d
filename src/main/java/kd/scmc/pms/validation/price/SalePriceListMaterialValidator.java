/*
 * Validates the header dates and each price row of a sale price list. It checks material or
 * material-group fields against the apply-material mode, unit presence and convertibility, row
 * date order, consistency between price and tax-inclusive price, and price floor and ceiling
 * limits. validate first calls getMaterialMap once. That method batch-loads from cache every
 * material sales info referenced by any bill and maps each sales info id to its master material.
 * validate uses this map for the base-unit check. Then, for each row, validate runs the field
 * rules and hands the price checks to handlePriceAndTax. Every fault becomes its own error
 * message, so one row can report several.
 */
package kd.scmc.pms.validation.price;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.entity.validate.ErrorLevel;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.mpscmm.msbd.business.helper.MaterialHelper;
import kd.mpscmm.msbd.common.utils.BigDecimalUtil;
import kd.mpscmm.msbd.common.utils.CommonUtils;

/**
 * 销售价目表-物料信息校验器
 */
public class SalePriceListMaterialValidator extends AbstractValidator {

	/**
	 * Mode value where each price row names a specific material and a unit.
	 */
	private static final String APPLY_MATERIAL = "A";

	/**
	 * Mode value where each price row names a material group and leaves material and unit empty.
	 */
	private static final String APPLY_MATERIAL_GROUP = "B";

    private static final String MASTERID = "masterid";
    private static final String ID = "id";
    private static final String NUMBER = "number";

    @Override
    public Set<String> preparePropertys() {
        Set<String> prepareProperties = super.preparePropertys();
        if (CommonUtils.isNull(prepareProperties)) {
            prepareProperties = new HashSet<>(8);
        }
        prepareProperties.add("istax");
        prepareProperties.add("applymaterial");
        prepareProperties.add("material");
        prepareProperties.add("taxrate");
        prepareProperties.add("materialgroup");
        prepareProperties.add("unit");
        prepareProperties.add("baseunit");
        prepareProperties.add("effectdate");
        prepareProperties.add("expirydate");
        prepareProperties.add("priceeffectdate");
        prepareProperties.add("priceexpirydate");
        prepareProperties.add("price");
        prepareProperties.add("priceandtax");
        prepareProperties.add("pricefloor");
        prepareProperties.add("priceceiling");
        return prepareProperties;
    }

    @Override
    public void validate() {
        ExtendedDataEntity[] dataEntities = this.getDataEntities();
        if (dataEntities == null || dataEntities.length == 0) {
            return;
        }
        // Loading every referenced material once for all bills avoids a query per row. The map is
        // empty, not null, when no row has a material.
        Map<Object, DynamicObject> materialMap = getMaterialMap();
        for (ExtendedDataEntity entity : dataEntities) {
            DynamicObject bill = entity.getDataEntity();
            if (bill == null) {
                continue;
            }

            String applyMaterial = bill.getString("applymaterial");
            // A null or empty mode skips the whole bill, including the header date check below.
            if (applyMaterial == null || applyMaterial.isEmpty()) {
				continue;
            }

            Date effectDate = bill.getDate("effectdate");
            Date expiryDate = bill.getDate("expirydate");
            // The check runs only when both dates are set. Equal dates pass because after is
            // strict.
            if (expiryDate != null && effectDate != null && effectDate.after(expiryDate)) {
                this.addMessage(entity,
                        String.format(ResManager.loadKDString("价目生效日期需小于等于价目失效日期。",
                                "SalePriceListMaterialValidator_0", "scmc-sm-opplugin"),
                        ErrorLevel.Error));
            }

            // istax decides which of price and priceandtax must be entered and which one the other
            // is checked against.
            boolean isTax = bill.getBoolean("istax");

            DynamicObjectCollection priceEntryEntity = bill.getDynamicObjectCollection("priceentryentity");
            if (!priceEntryEntity.isEmpty()) {
                for (int row = 0; row < priceEntryEntity.size(); row++) {
                    DynamicObject entry = priceEntryEntity.get(row);
                    DynamicObject materialSalInfo = entry.getDynamicObject("material");
                    DynamicObject material = null;
                    // material stays null when the row has no sales info or the sales info was not
                    // found in the loaded map. In that case the unit convertibility check below is
                    // skipped.
                    if (materialSalInfo != null && materialMap != null) {
                        material = materialMap.get(materialSalInfo.getPkValue());
                    }
                    DynamicObject materialGroup = entry.getDynamicObject("materialgroup");
                    BigDecimal taxRate = entry.getBigDecimal("taxrate");
					if (APPLY_MATERIAL.equals(applyMaterial)
							&& (materialSalInfo == null || materialGroup != null)) {
						this.addMessage(entity,
								String.format(ResManager
										.loadKDString(
												"适用物料方式为“物料”时，价格明细第%1$s行的物料编码必须填写，物料分类编码无需填写。",
                                                "SalePriceListMaterialValidator_1", "scmc-sm-opplugin"), row + 1,
								ErrorLevel.Error));
                    }
					if (APPLY_MATERIAL_GROUP.equals(applyMaterial)
							&& (materialSalInfo != null || materialGroup == null)) {
						this.addMessage(entity,
								String.format(ResManager
										.loadKDString(
												"适用物料方式为“物料分类”时，价格明细第%1$s行的物料分类编码必须填写，物料编码不需要填写。",
                                                "SalePriceListMaterialValidator_2", "scmc-sm-opplugin"), row + 1,
								ErrorLevel.Error));
                    }

                    DynamicObject unit = entry.getDynamicObject("unit");
					// The unit is required only in mode "A". In mode "B" it must be empty, as the
					// next rule checks.
					if (unit == null && APPLY_MATERIAL.equals(applyMaterial)) {
						this.addMessage(entity,
								String.format(ResManager
										.loadKDString("适用物料方式为“物料”时，价格明细第%1$s行的计量单位必须填写。",
                                                "SalePriceListMaterialValidator_3", "scmc-sm-opplugin"), row + 1,
								ErrorLevel.Error));
                    }
					if (unit != null && APPLY_MATERIAL_GROUP.equals(applyMaterial)) {
						this.addMessage(entity,
								String.format(ResManager
										.loadKDString("适用物料方式为“物料分类”时，价格明细第%1$s行的计量单位不需要填写。",
                                                "SalePriceListMaterialValidator_4", "scmc-sm-opplugin"), row + 1,
								ErrorLevel.Error));
                    }

                    if (material != null) {
                        DynamicObject baseUnit = material.getDynamicObject("baseunit");
						// A unit equal to the base unit always passes. Otherwise
						// MaterialHelper.checkUnit is given the material id, the base unit id and
						// the row unit id, with both unit keys cast to Long.
						if (unit != null && baseUnit != null
								&& !unit.getPkValue().equals(baseUnit.getPkValue())) {
							boolean checkUnit = MaterialHelper.checkUnit(material.getLong(ID), (Long) baseUnit.getPkValue(),
									(Long) unit.getPkValue());
							if (!checkUnit) {
								this.addMessage(entity,
										String.format(ResManager
												.loadKDString("价格明细第%1$s行计量单位编码“%2$s”不是物料“%3$s”的可用计量单位。",
														"SalePriceListMaterialValidator_5", "scmc-sm-opplugin"), row + 1,
												unit.getString(NUMBER), material.getString(NUMBER)),
										ErrorLevel.Error);
                            }
                        }
                    }

                    Date priceEffectDate = entry.getDate("priceeffectdate");
                    Date priceExpiryDate = entry.getDate("priceexpirydate");
					// Same rule as the header dates: a missing date on either side skips the
					// check, and equal dates pass.
					if (priceExpiryDate != null && priceEffectDate != null
							&& priceEffectDate.after(priceExpiryDate)) {
						this.addMessage(entity,
								String
										.format(ResManager
												.loadKDString("价格明细第%1$s行价格生效日期必须小于等于价格失效日期。",
                                                "SalePriceListMaterialValidator_6", "scmc-sm-opplugin"), row + 1,
								ErrorLevel.Error));
                    }

                    //检验含税单价
                    handlePriceAndTax(entry, entity, isTax, taxRate, row);
                }
            }
        }
    }

    /**
     * Collects the distinct sales info ids from the price rows of every bill and returns an empty
     * map when there are none, so no query is made with an empty "in" filter. Only the id and the
     * masterid fields id, number and baseunit are loaded. Each result is keyed by sales info id,
     * matching the materialSalInfo.getPkValue() lookup in validate. The value is the masterid
     * object rather than the sales info itself.
     */
    private Map<Object, DynamicObject> getMaterialMap() {
        Set<Object> materialSalInfoIdSet = new HashSet<>(8);
        for (ExtendedDataEntity entity : this.getDataEntities()) {
            DynamicObject bill = entity.getDataEntity();
            if (bill == null) {
                continue;
            }

            DynamicObjectCollection priceEntryEntity = bill.getDynamicObjectCollection("priceentryentity");
            if (!ObjectUtils.isEmpty(priceEntryEntity)) {
                for (int row = 0; row < priceEntryEntity.size(); row++) {
                    DynamicObject entry = priceEntryEntity.get(row);
                    DynamicObject materialSalInfo = entry.getDynamicObject("material");
                    if (materialSalInfo != null) {
                        materialSalInfoIdSet.add(materialSalInfo.getPkValue());
                    }
                }
            }
        }
        if (ObjectUtils.isEmpty(materialSalInfoIdSet)) {
            return Collections.emptyMap();
        }
        Map<Object, DynamicObject> idAndMaterialSalInfoMap = BusinessDataServiceHelper.loadFromCache("bd_materialsalinfo",
                "id,masterid.id,masterid.number,masterid.baseunit",
                new QFilter[] { new QFilter(ID, "in", materialSalInfoIdSet) });

        // The map is sized to the loaded result so the copy loop never needs to resize it.
        Map<Object, DynamicObject> resMap = new HashMap<>(idAndMaterialSalInfoMap.size());
        for (Map.Entry<Object, DynamicObject> entry : idAndMaterialSalInfoMap.entrySet()) {
            resMap.put(entry.getKey(), entry.getValue().getDynamicObject(MASTERID));
        }
        return resMap;
    }

    /**
     * Checks one row's prices. The tax flag picks the entered value: priceandtax when
     * tax-inclusive, price otherwise. The other value is derived from the entered one and
     * taxRate/100 at scale 10 with HALF_UP, and compared with what the row holds. If the entered
     * value is blank, one error is added and the method returns early, which also skips the floor
     * and ceiling checks. Otherwise it checks priceandtax against pricefloor and priceceiling.
     */
    private void handlePriceAndTax(DynamicObject entry, ExtendedDataEntity entity, boolean isTax, BigDecimal taxRate, int row) {
        BigDecimal priceAndTax = entry.getBigDecimal("priceandtax");
        BigDecimal price = entry.getBigDecimal("price");
        BigDecimal minPrice = entry.getBigDecimal("pricefloor");
        BigDecimal maxPrice = entry.getBigDecimal("priceceiling");

        // For example, priceandtax 113 with taxRate 13 gives a divisor of 1.13 and an expected
        // price of 100.0000000000. The row fails when BigDecimalUtil.notEquals reports that the
        // row's price differs from this value.
        if (isTax) {
			if (BigDecimalUtil.isBlank(priceAndTax)) {
				this.addMessage(entity,
						String.format(ResManager
								.loadKDString("价格明细第%1$s行含税为“是”，请录入含税单价。",
                                        "SalePriceListMaterialValidator_7", "scmc-sm-opplugin"), row + 1,
						ErrorLevel.Error));
                return;
            }
			// 单价 = 含税单价/（1+税率／100）
			BigDecimal expectPrice = priceAndTax.divide(BigDecimalUtil.ONE.add(BigDecimalUtil.div100(taxRate)), 10,
					RoundingMode.HALF_UP);
			if (BigDecimalUtil.notEquals(price, expectPrice)) {
				this.addMessage(entity,
						String.format(ResManager.loadKDString("价格明细第%1$s行单价*（1+税率）不等于含税单价。",
                                "SalePriceListMaterialValidator_12", "scmc-sm-opplugin"), row + 1,
						ErrorLevel.Error));
            }
        } else {
			// For example, price 100 with taxRate 13 gives an expected priceandtax of
			// 113.0000000000. The row fails when notEquals reports that the stored priceandtax
			// differs from it.
			if (BigDecimalUtil.isBlank(price)) {
				this.addMessage(entity,
						String.format(ResManager.loadKDString("价格明细第%1$s行“含税”为“否”，请录入单价。",
                                "SalePriceListMaterialValidator_8", "scmc-sm-opplugin"), row + 1,
						ErrorLevel.Error));
                return;
            }
			// 含税单价 = 单价*（1+税率／100）
			BigDecimal expectPriceAndTax = price
					.multiply(BigDecimalUtil.ONE.add(BigDecimalUtil.div100(taxRate)))
					.setScale(10, RoundingMode.HALF_UP);
			if (BigDecimalUtil.notEquals(priceAndTax, expectPriceAndTax)) {
				this.addMessage(entity,
						String.format(ResManager.loadKDString("价格明细第%1$s行单价*（1+税率）不等于含税单价。",
                                "SalePriceListMaterialValidator_12", "scmc-sm-opplugin"), row + 1,
						ErrorLevel.Error));
            }
        }

        // 含税单价与最低限价的校验
		if (BigDecimalUtil.isNotBlank(priceAndTax) && BigDecimalUtil.lessThan(priceAndTax, minPrice)) {
			this.addMessage(entity,
					String.format(ResManager.loadKDString("价格明细第%1$s行含税单价必须大于等于最低限价。",
                            "SalePriceListMaterialValidator_9", "scmc-sm-opplugin"), row + 1,
					ErrorLevel.Error));
        }

        // 含税单价与最高限价的校验
        if (BigDecimalUtil.isNotBlank(maxPrice)) {
			if (BigDecimalUtil.lessThan(maxPrice, minPrice)) {
				this.addMessage(entity,
						String.format(ResManager.loadKDString("价格明细第%1$s行最高限价必须大于等于最低限价。",
                                "SalePriceListMaterialValidator_10", "scmc-sm-opplugin"), row + 1,
						ErrorLevel.Error));
            }
			if (BigDecimalUtil.largeThan(priceAndTax, maxPrice)) {
				this.addMessage(entity,
						String.format(ResManager.loadKDString("价格明细第%1$s行含税单价必须小于等于最高限价。",
                                "SalePriceListMaterialValidator_11", "scmc-sm-opplugin"), row + 1,
						ErrorLevel.Error));
			}
		}

    }

}
