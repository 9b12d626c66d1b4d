/*
 * Runs extra checks on sales orders that have a sales organization. When a price list is set, it
 * is reloaded from cache, and three checks follow. The order date must fall within the list's
 * effective range, the customer or one of its customer groups must be among the list's customers,
 * and both must share the organization. For the agency business type it also checks that the
 * customer can take consignment and that each material row is a consignable goods material. Each
 * of those two checks can be turned off by a custom parameter.
 */
package kd.scmc.sm.validator.order;

import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.entity.validate.ErrorLevel;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.mpscmm.msbd.common.utils.CommonUtils;
import kd.mpscmm.msbd.common.utils.MethodParameterUtil;
import kd.scmc.sm.business.helper.MaterialHelper;

/**
 * 销售订单其他校验器
 */
public class SoOtherValidator extends AbstractValidator {
	/**
	 * These keys are read from the custom parameter JSON. Only the literal value false turns a
	 * check off, so a missing key leaves the check on.
	 */
	private static final String IS_CHECK_CUSTOMER = "ischeckcustomer";
	private static final String IS_CHECK_MATERIAL_TYPE = "ischeckmaterialtype";

	@Override
	public Set<String> preparePropertys() {
		// If the parent returns no set, it is replaced so the fields below can still be added.
		Set<String> prepareProperties = super.preparePropertys();
		if (CommonUtils.isNull(prepareProperties)) {
			prepareProperties = new HashSet<>();
		}
		prepareProperties.add("org");
		prepareProperties.add("biztype");
		prepareProperties.add("customer");
		prepareProperties.add("pricelist");
		prepareProperties.add("bizdate");
		prepareProperties.add("material");
		return prepareProperties;
	}

	@Override
	public void validate() {
		// The parameters are parsed once and shared by every entity in the batch.
		Map<String, String> validParams = getValidParams();
		for (ExtendedDataEntity extend : dataEntities) {
			DynamicObject bill = extend.getDataEntity();
			DynamicObject org = bill.getDynamicObject("org");
			// Orders without an organization skip every check, including the consignment ones.
			if(org == null){
				continue;
			}
			// 价目表
			DynamicObject priceList = bill.getDynamicObject("pricelist");
			Date bizdate = bill.getDate("bizdate");
			// 单据头客户
			DynamicObject customer = bill.getDynamicObject("customer");
			// 价目表
			if (priceList != null) {
				// The price list is reloaded by primary key with just the org, date and
				// customer-entry fields read below.
				priceList = BusinessDataServiceHelper.loadSingleFromCache(priceList.getPkValue(), "sm_salepricelist", "org,effectdate,expirydate,customerentryentity.customer,customerentryentity.customergroup");
				// 订单上的订单日期不在这个日期范围内，报错
				if (null != bizdate) {
					// The range check runs only when both dates are set. Bounds are inclusive, so
					// a bizdate equal to effectdate or expirydate passes.
					if(!(priceList.getDate("effectdate") == null || priceList.getDate("expirydate") == null) && (bizdate.compareTo(priceList.getDate("effectdate")) < 0 || bizdate.compareTo(priceList.getDate("expirydate")) > 0)) {
						String msg = ResManager.loadKDString("“订单日期”不在“价目表”生效日期和失效日期范围内。", "SoOtherValidator_0", "scmc-sm-opplugin", new Object[]{});
						addMessage(extend, msg, ErrorLevel.Error);
					}
				}
				// 确认 订单上的客户或客户分类是否是在价目表的客户和客户分类范围内。如果不在则报错
				if (customer != null) {
					// cusSet mixes the customer's id with its customer group ids, so a match on
					// either one satisfies the list.
					Set<Long> cusSet = new HashSet<Long>(8);
					cusSet.add((Long)customer.getPkValue());
					//单据的客户所属客户分类
					Map<Object, DynamicObject> objectMap = BusinessDataServiceHelper.loadFromCache("bd_customergroupdetail", "group", new QFilter[] {new QFilter("customer", "=", customer.getPkValue())});
					for (DynamicObject groupDetail : objectMap.values()) {
						DynamicObject group = groupDetail.getDynamicObject("group");
						if (group != null) {
							cusSet.add((Long)group.getPkValue());
						}
					}
					Set<Long> priceCusSet = new HashSet<Long>(8);
					DynamicObjectCollection cusEntrys = priceList.getDynamicObjectCollection("customerentryentity");
					for (DynamicObject entry : cusEntrys) { 
						DynamicObject priceCustomer = entry.getDynamicObject("customer");
						if (priceCustomer != null) {
							priceCusSet.add((Long)priceCustomer.getPkValue());
						}
						DynamicObject customergroup = entry.getDynamicObject("customergroup");
						if (customergroup != null) {
							priceCusSet.add((Long)customergroup.getPkValue());
						}
					}
					if (priceCusSet.size() > 0) {
						// A list with no customer or group entries applies to everyone. Otherwise
						// the intersection must be non-empty: {customer 5, group 20} against {20,
						// 31} keeps 20 and passes.
						cusSet.retainAll(priceCusSet);
						if (cusSet.isEmpty()) {
							//“价目表”客户或客户分类与“订货客户”不一致。
							String msg = ResManager.loadKDString("“价目表”客户或客户分类与“订货客户”不一致。", "SoOtherValidator_1", "scmc-sm-opplugin", new Object[]{});
							addMessage(extend, msg, ErrorLevel.Error);
						}
					}
				}
				//“价目表”销售组织] 与单据的[销售组织]不一致。
				if (!org.getPkValue().equals(priceList.getDynamicObject("org").getPkValue())) {
					// The order's org and the price list's org are compared by primary key.
					String msg = ResManager.loadKDString("“价目表”销售组织与单据“销售组织”不一致。", "SoOtherValidator_4", "scmc-sm-opplugin", new Object[]{});
					addMessage(extend, msg, ErrorLevel.Error);
				}
			}
			// This is the same field as customer above, read again for the consignment checks.
			DynamicObject headCustomer = bill.getDynamicObject("customer");
			if (isAgencyType(bill.getDynamicObject("biztype"))) {
				//校验订货客户可寄售
				if (headCustomer != null && !"false".equals(validParams.get(IS_CHECK_CUSTOMER)) && !isEnableConsignCustomer(headCustomer)) {
					// The error is reported only when a customer exists, the check is not turned
					// off, and the customer's consignment flag is false. The message names the
					// customer by number.
					addErrorMessage(extend, String.format(ResManager.loadKDString("客户“%1$s”不是可寄售客户。", "SoOtherValidator_2", "scmc-sm-opplugin", new Object[]{}),
							headCustomer.getString("number")));
				}
				//校验物料
				if (!"false".equals(validParams.get(IS_CHECK_MATERIAL_TYPE))) {
					// Material rows are still checked when the customer check has failed.
					validateMaterial(extend);
				}
			}
		}
	}

	/**
	 * Each row is checked on its own, and errors carry 1-based row numbers.
	 */
	private void validateMaterial(ExtendedDataEntity extend) {
		DynamicObject bill = extend.getDataEntity();
		DynamicObjectCollection entry = bill.getDynamicObjectCollection("billentry");
		if (entry == null) {
			return;
		}
		for (int i = 0; i < entry.size(); i++) {
			DynamicObject row = entry.get(i);
			DynamicObject material = row.getDynamicObject("material");
			// A row fails when either MaterialHelper test returns false for its material.
			if (!MaterialHelper.isMaterialType(material, false) || !MaterialHelper.isEnableConsign(material, false)) {
				addErrorMessage(extend, String.format(ResManager.loadKDString("物料明细第%1$s行“物料”需为可寄售物资类物料。", "SoOtherValidator_3", "scmc-sm-opplugin", new Object[]{}),
						i + 1));
			}
		}
	}

	/**
	 * 是否是寄售业务类型
	 */
	private boolean isAgencyType(DynamicObject bizType) {
		// Matches only a business type whose number is 230, ignoring case. A null type never
		// matches.
		return bizType != null && "230".equalsIgnoreCase(bizType.getString("number"));
	}

	/**
	 * 获取其他校验参数
	 */
	private Map<String, String> getValidParams() {
		// Each parsed entry contributes its name and val pair, and a repeated name keeps the last
		// val. A null parse result yields an empty map, which leaves every check on.
		Map<String, String> validParams = new HashMap<>(16);
		String customParameter = (String) getValidation().get("customparameter");
		List<Map<String, String>> params = MethodParameterUtil.fromJsonString(customParameter);
		if (params != null) {
			for (Map<String, String> map : params) {
				validParams.put(map.get("name"), map.get("val"));
			}
		}
		return validParams;
	}


	/**
	 * 是否 可寄售客户
	 */
	private boolean isEnableConsignCustomer(DynamicObject customer) {
		// Reads the consignment flag as it is loaded on the order's customer.
		return customer.getBoolean("consignment");
	}
}
