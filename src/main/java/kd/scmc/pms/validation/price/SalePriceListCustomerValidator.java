/*
 * Checks each sale price list's customer detail rows against the bill's apply-customer mode. In
 * mode "B", every row must have a customer and no customer group; in mode "C", the reverse.
 * preparePropertys declares the fields that validate reads. validate walks every bill and row and
 * adds one error for each broken row rule, using a 1-based row number. Bills with no data or no
 * mode are skipped, and any other mode value adds no message.
 */
package kd.scmc.pms.validation.price;

import java.util.HashSet;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.entity.validate.ErrorLevel;
import kd.mpscmm.msbd.common.utils.CommonUtils;

/**
 * 销售价目表-客户校验器
 */
public class SalePriceListCustomerValidator extends AbstractValidator {

	/**
	 * 适用客户方式-客户
	 */
	public static final String APPLY_CUSTOMER = "B";
	/**
	 * 适用客户方式-客户分类
	 */
	public static final String APPLY_CUSTOMER_GROUP = "C";

    @Override
    public Set<String> preparePropertys() {
        // The base class's property set is extended rather than replaced, so fields it already
        // declares stay included.
        Set<String> prepareProperties = super.preparePropertys();
        // When the base class gives no set, a fresh one is made so the adds below have something
        // to add to.
        if (CommonUtils.isNull(prepareProperties)) {
            prepareProperties = new HashSet<>(8);
        }
        prepareProperties.add("applycustomer");
        prepareProperties.add("customer");
        prepareProperties.add("customergroup");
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

            String applyCustomer = bill.getString("applycustomer");
            // A null mode skips the whole bill, while an unknown non-null mode runs the row loop
            // but matches neither rule.
            if (applyCustomer == null) {
                continue;
            }

            DynamicObjectCollection customerEntryEntity = bill.getDynamicObjectCollection("customerentryentity");
            if (!customerEntryEntity.isEmpty()) {
                for (int row = 0; row < customerEntryEntity.size(); row++) {
                    DynamicObject entry = customerEntryEntity.get(row);
                    DynamicObject customer = entry.getDynamicObject("customer");
                    DynamicObject customerGroup = entry.getDynamicObject("customergroup");
                    // Both faults (customer missing, or customer group filled) share one message,
                    // and row + 1 turns index 0 into "row 1" for the user.
                    if (APPLY_CUSTOMER.equals(applyCustomer) && (customer == null || customerGroup != null)) {
                        this.addMessage(entity,
                                String.format(ResManager.loadKDString("适用客户方式为“客户”时，客户明细第%1$s行的客户编码必须填写，客户分类编码不需要填写。",
                                        "SalePriceListCustomerValidator_0", "scmc-sm-opplugin"),
                                        row + 1,
                                ErrorLevel.Error));
                    }
                    // This mirrors the rule above for mode "C". Because applyCustomer holds one
                    // value, at most one of the two rules can fire for a row.
                    if (APPLY_CUSTOMER_GROUP.equals(applyCustomer) && (customer != null || customerGroup == null)) {
                        this.addMessage(entity,
                                String.format(ResManager.loadKDString("适用客户方式为“客户分类”时，客户明细第%1$s行的客户分类编码必须填写，客户编码无需填写。",
                                        "SalePriceListCustomerValidator_1", "scmc-sm-opplugin"), row + 1,
                                ErrorLevel.Error));
                    }
                }
            }
        }
    }
}
