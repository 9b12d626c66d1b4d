/*
 * Validates a sales order's payment terms. It runs the inherited amount-plan checks only when a
 * custom parameter enables them. It then rejects cash payment for two specific bill types and
 * checks each receipt plan row. Both preparePropertys and validate replace the validation settings
 * with a fresh copy of the helper's parameter map before the parent class is called. As a result,
 * the parent works from that map.
 */
package kd.scmc.sm.validator.order;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.ErrorLevel;
import kd.mpscmm.msbd.common.enums.PayModeEnum;
import kd.mpscmm.msbd.common.utils.MethodParameterUtil;
import kd.mpscmm.msbd.opplugin.AmountPlanValidator;
import kd.scmc.sm.business.helper.SalOrderRecPlanHelper;

/**
 * @Description 收款条件校验器
 */
public class PayInfoValidator extends AmountPlanValidator {
	
	/** 是否校验收款条件 */
	public static String PARA_ISCHECKAMOUNTPLAN = "ischeckamountplan";
	
	@Override
	public Set<String> preparePropertys() {
		// The helper's parameters are installed before the parent builds its property list.
		// paymode is added because validate reads it below.
		super.setValidation(new HashMap<>(SalOrderRecPlanHelper.getParaMap()));
		Set<String> preparePropertys = super.preparePropertys();
		preparePropertys.add("biztype");
		preparePropertys.add("paymode");
		return preparePropertys;
	}
	
	@Override
	public void validate() {
		
		// customparameter has to be read now, from the configured map, because the next line swaps
		// that map for the helper's copy.
		String customparameter = (String)getValidation().get("customparameter");
		super.setValidation(new HashMap<>(SalOrderRecPlanHelper.getParaMap()));
		//如果不校验收款条件，则不执行父类的校验规则
		if("true".equalsIgnoreCase(MethodParameterUtil.getValue(customparameter, PARA_ISCHECKAMOUNTPLAN))){
			// Parent checks run only when the parameter's value is the text true, in any case. A
			// missing parameter skips them.
			super.validate();
		}
		
		for (ExtendedDataEntity extend : dataEntities) {
			DynamicObject bill = extend.getDataEntity();
			String payMode = bill.getString("paymode");
			DynamicObject billType = bill.getDynamicObject("billtype");
			// Orders without a bill type skip every check below, including the receipt plan rows.
			if(billType == null){
				continue;
			}
			
			//服务类销售订单，付款方式为现销，给出提示信息
			if("sm_SalesOrder_SERV_BT_S".equals(billType.getString("number")) && PayModeEnum.CASH.getValue().equals(payMode)){
				// The service and agency rules are independent. Each compares the bill type number
				// and the payment mode to the cash enum value, and the loop keeps going after
				// adding an error.
				addMessage(extend, ResManager.loadKDString("服务类销售订单，付款方式应为“赊销”。", "PayInfoValidator_0", "scmc-sm-opplugin", new Object[]{}), ErrorLevel.Error);
			}
			
			//委托代销订单，付款方式为现销，给出提示信息
			if("sm_SalesOrder_Agency_BT_S".equals(billType.getString("number")) && PayModeEnum.CASH.getValue().equals(payMode)){
				addMessage(extend, ResManager.loadKDString("委托代销订单，付款方式应为“赊销”。", "PayInfoValidator_1", "scmc-sm-opplugin", new Object[]{}), ErrorLevel.Error);
			}
			
			//校验单据上的收款计划，未关联收款金额》收款金额 给出错误提示信息
			DynamicObjectCollection payEntrys = bill.getDynamicObjectCollection("recplanentry");
			// An order with no receipt plan rows has nothing more to check.
			if(payEntrys == null || payEntrys.size() <= 0){
				continue;
			}
			for(int i = 0; i < payEntrys.size(); i++){
				DynamicObject entry = payEntrys.get(i);
				BigDecimal unRemainAmount = entry.getBigDecimal("r_unremainamount");//未关联收款
				BigDecimal recAmount = entry.getBigDecimal("r_recadvanceamount");//收款金额
				// A row fails only when both amounts are present and the unlinked amount exceeds
				// the received amount. For example, 500 against 300 fails, 300 against 300 passes,
				// and a null on either side passes. The message shows a 1-based row, so index 0
				// appears as row 1.
				if(unRemainAmount != null && recAmount != null && unRemainAmount.compareTo(recAmount) > 0 ){
					String tipMsg = String.format(ResManager.loadKDString("收款计划第%1$s行，“未关联收款金额”必须小于等于“收款金额”。", "PayInfoValidator_2", "scmc-sm-opplugin", new Object[]{}), i + 1);
					addMessage(extend, tipMsg, ErrorLevel.Error);
				}
			}
			
		}
		
	}
	
}
