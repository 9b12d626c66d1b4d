/*
 * Checks a single sales order before pre-invoicing. It collects the distinct settlement
 * organizations from the material rows and asks the receivables service for each one's
 * pre-invoicing mode. Those modes must agree, and a second receivables service is then asked
 * whether the agreed mode is enabled. When that check reports success, the mode is stored on the
 * operation option as PreOriginalParam. Most other outcomes, including service exceptions, become
 * an error on the order.
 */
package kd.scmc.sm.validator.order;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.entity.validate.ErrorLevel;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.util.ExceptionUtils;
import kd.bos.util.StringUtils;

/**
 * 销售订单预开票校验
 */
public class SalOrderPreInvoicingValidator extends AbstractValidator {

	public static Log logger = LogFactory.getLog(SalOrderPreInvoicingValidator.class);


	public void validate() {
		if (dataEntities != null ) {
			// A batch of two or more is refused as a whole. The error is attached to the first
			// entity only, and no entity is checked further.
			if (dataEntities.length > 1){
				String singlePreTip = String.format(ResManager.loadKDString("仅支持单张单据预开票操作。", "SalOrderPreInvoicingValidator_3", "scmc-sm-opplugin", new Object[]{}));
				addMessage(dataEntities[0], singlePreTip, ErrorLevel.Error);
				return;
			}
			for (ExtendedDataEntity extend : dataEntities) {
				checkAndGetPreOriginalParamAndWfSet(extend);
			}
		}
	}


	/**
	 *	校验并获取预开票方式
	 * @param extend 销售订单
	 */
	private void checkAndGetPreOriginalParamAndWfSet(ExtendedDataEntity extend) {
		DynamicObject bill = extend.getDataEntity();
		DynamicObjectCollection matEntrys = bill.getDynamicObjectCollection("billentry");
		// 未找到预开票方式,请联系人员
		String noParamTip = String.format(ResManager.loadKDString("物料明细行“结算组织”无预开票方式，请联系财务人员。", "SalOrderPreInvoicingValidator_0", "scmc-sm-opplugin", new Object[]{}));
		// A missing detail collection is reported with the same tip as having no pre-invoicing
		// mode.
		if (matEntrys == null) {
			addMessage(extend, noParamTip, ErrorLevel.Error);
			return;
		}
		// 2000 rows is the upper limit. 2001 or more stops the check before any service call.
		if (matEntrys.size() > 2000) {
			addMessage(extend, ResManager.loadKDString("预开票时，物料明细行不允许超过2000行，请调整后再试。", "SalOrderPreInvoicingValidator_4", "scmc-sm-opplugin", new Object[]{}), ErrorLevel.Error);
			return;
		}
		//收集物料明细行结算组织获取结算组织预开票参数
		List<Long> orgIdList = new ArrayList<>(16);
		for (DynamicObject row : matEntrys) {
			if (row != null && row.getDynamicObject("entrysettleorg") != null){
				DynamicObject settleOrg = row.getDynamicObject("entrysettleorg");
				// The list keeps first-seen order and skips repeats, so rows settled by orgs 7, 9
				// and 7 send [7, 9].
				if (settleOrg != null && !orgIdList.contains(settleOrg.getLong("id"))){
					orgIdList.add(settleOrg.getLong("id"));
				}
			}
		}
		// If every row lacks a settlement org, the else branch reports the no-mode tip.
		if(orgIdList.size()>0){
			try {
				//获取预开票方式
				Map<Long, String> paramMap = (Map<Long, String>) DispatchServiceHelper
						.invokeBizService("fi", "ar", "PreOriginalParamService", "getPreOriginalParam",
								new Object[] {orgIdList});
				// A null or empty result is treated the same as having no mode at all.
				if(paramMap != null && paramMap.size()>0){
					//存在不预开票的结算组织
					if(paramMap.containsValue("noprestyle")){
						String containsNotPreInvoiceTip = String.format(ResManager.loadKDString("物料明细行“结算组织”无预开票方式，请联系财务人员。", "SalOrderPreInvoicingValidator_2", "scmc-sm-opplugin", new Object[]{}));
						addMessage(extend, containsNotPreInvoiceTip, ErrorLevel.Error);
					}else{
						//物料明细行的结算组织预开票参数不统一
						if(paramMap.containsValue("onlytax") && paramMap.containsValue("allamount")){
							String paramNotSameTip = String.format(ResManager.loadKDString("物料明细行“结算组织”的预开票方式不一致，请联系财务人员。", "SalOrderPreInvoicingValidator_1", "scmc-sm-opplugin", new Object[]{}));
							addMessage(extend, paramNotSameTip, ErrorLevel.Error);
						}else{
							//预开票参数
							String preInvoiceParam = "";
							// Exactly one of the two known modes must appear. For example, {7:
							// onlytax, 9: onlytax} gives onlytax. Organizations absent from the
							// map are not considered.
							if(paramMap.containsValue("onlytax") && !paramMap.containsValue("allamount")){
								preInvoiceParam = "onlytax";
							}else if (!paramMap.containsValue("onlytax") && paramMap.containsValue("allamount")){
								preInvoiceParam = "allamount";
							}else{
								// When neither known mode is present, preInvoiceParam stays empty
								// and the enable check below is skipped.
								addMessage(extend, noParamTip, ErrorLevel.Error);
							}
							if(StringUtils.isNotEmpty(preInvoiceParam)){
								try {
									Map<String, Object> verifyIsEnable = (Map<String, Object>) DispatchServiceHelper
											.invokeBizService("fi", "ar", "PreOriginalVerifyEnableService", "verifyIsEnalbeValidator",
													new Object[] {preInvoiceParam});
									if(verifyIsEnable != null){
										// success must be Boolean TRUE. A missing success key, or
										// a failure with an empty or missing message, adds
										// nothing.
										if(Boolean.TRUE.equals(verifyIsEnable.get("success"))){
											//通过预开票校验，记录预开票方式
											getOption().setVariableValue("PreOriginalParam", preInvoiceParam);
										}else if(Boolean.FALSE.equals(verifyIsEnable.get("success")) && StringUtils.isNotEmpty((String)verifyIsEnable.get("message"))){
											addMessage(extend, (String)verifyIsEnable.get("message"), ErrorLevel.Error);
										}
									}
								}catch (KDException ke1){
									// The exception's stack trace text becomes the error shown on
									// the order. KDException is logged at info level and anything
									// else at error level.
									String kdExcMsg1 = ExceptionUtils.getExceptionStackTraceMessage(ke1);
									logger.info("调用 应收 PreOriginalVerifyEnableService接口校验核销配置异常，返回为：" + kdExcMsg1);
									addMessage(extend, kdExcMsg1, ErrorLevel.Error);
								}catch (Exception e1){
									String eMsg1 = ExceptionUtils.getExceptionStackTraceMessage(e1);
									logger.error("调用 应收 PreOriginalVerifyEnableService接口校验核销配置异常，返回为：",eMsg1);
									addMessage(extend, eMsg1, ErrorLevel.Error);
								}
							}
						}
					}
				}else{
					addMessage(extend, noParamTip, ErrorLevel.Error);
				}

			}catch (KDException ke){
				// Failures of the mode lookup are handled the same way as failures of the enable
				// check.
				String kdExcMsg = ExceptionUtils.getExceptionStackTraceMessage(ke);
				logger.info("调用 应收 PreOriginalParamService接口获取参数异常，返回为：" +kdExcMsg);
				addMessage(extend, kdExcMsg, ErrorLevel.Error);
			}catch (Exception e){
				String eMsg = ExceptionUtils.getExceptionStackTraceMessage(e);
				logger.error("调用 应收 PreOriginalParamService接口获取参数异常，返回为：",eMsg);
				addMessage(extend, eMsg, ErrorLevel.Error);
			}
		}else{
			addMessage(extend, noParamTip, ErrorLevel.Error);
		}
	}

}
