// Replacement for the master-data module kd.mpscmm.msbd, which cannot be had here.
package kd.mpscmm.msbd.opplugin;

import java.math.BigDecimal;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;

/**
 * Replacement for the master-data module's (kd.mpscmm.msbd) receipt/payment plan validator. Its validation map
 * names the plan entry ("planentry"), the plan's amount field ("planamount") and the bill's total ("billtotal");
 * the plan rows, when there are any, must add up to the total.
 */
public class AmountPlanValidator extends AbstractValidator {

	public static final String PLAN_ENTRY = "planentry";
	public static final String PLAN_AMOUNT = "planamount";
	public static final String BILL_TOTAL = "billtotal";

	@Override
	public Set<String> preparePropertys() {
		Set<String> properties = super.preparePropertys();
		properties.add((String) getValidation().get(PLAN_ENTRY));
		properties.add((String) getValidation().get(PLAN_AMOUNT));
		properties.add((String) getValidation().get(BILL_TOTAL));
		return properties;
	}

	@Override
	public void validate() {
		String amountField = (String) getValidation().get(PLAN_AMOUNT);
		for (ExtendedDataEntity extend : dataEntities) {
			DynamicObject bill = extend.getDataEntity();
			DynamicObjectCollection planRows = bill.getDynamicObjectCollection((String) getValidation().get(PLAN_ENTRY));
			if (planRows.isEmpty()) {
				continue;
			}
			BigDecimal planTotal = BigDecimal.ZERO;
			for (DynamicObject row : planRows) {
				planTotal = planTotal.add(row.getBigDecimal(amountField));
			}
			BigDecimal billTotal = bill.getBigDecimal((String) getValidation().get(BILL_TOTAL));
			if (planTotal.compareTo(billTotal) != 0) {
				addErrorMessage(extend, String.format(ResManager.loadKDString("计划金额合计%1$s不等于单据价税合计%2$s。",
						"AmountPlanValidator_0", "mpscmm-msbd-opplugin"), planTotal.toPlainString(), billTotal.toPlainString()));
			}
		}
	}
}
