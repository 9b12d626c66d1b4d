/*
 * Checks sales price bills before submit, adding a message for each broken rule instead of
 * stopping at the first failure. For each bill it compares the header effective and expiry dates.
 * It then walks every price detail row, checking the references required by the applymaterial
 * scope, the tax-inclusive or tax-exclusive price, the floor and ceiling limits, the row dates,
 * the quantity range and the stair-price sub-rows. Last, it checks the customer rows against the
 * applycustomer scope.
 */
package kd.scmc.pms.validation.price;

import java.math.BigDecimal;
import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.scmc.pms.business.helper.SalesStairPriceHelper;

/**
 * Works on the dataEntities supplied by the validation framework and reports only through
 * addMessage; no field of the bills is written here.
 */
public class SalesPriceSubmitValidator extends AbstractValidator {

	@Override
	public void validate() {
		for (ExtendedDataEntity extendedDataEntity : this.dataEntities) {
			DynamicObject dataEntity = extendedDataEntity.getDataEntity();
			DynamicObjectCollection priceentryentitys = dataEntity.getDynamicObjectCollection("priceentryentity");
			Date effectDate = (Date) dataEntity.get("effectdate");
			Date expDate = (Date) dataEntity.get("expirydate");
			// The check runs only when both dates are set, and Date.after is strict, so equal
			// effective and expiry dates pass.
			if (effectDate != null && expDate != null && effectDate.after(expDate)) {
				addMessage(extendedDataEntity, ResManager.loadKDString("价目生效日期应小于等于价目失效日期。",
						"SalesPriceSubmitValidator_6", "scmc-sm-opplugin"));
			}
			// Chooses below which unit price must be nonzero: the tax-inclusive one when true, the
			// tax-exclusive one otherwise.
			Boolean istax = dataEntity.getBoolean("istax");
			if (null != priceentryentitys && priceentryentitys.size() > 0) {
				for (final DynamicObject dynamicObject : priceentryentitys) {
					Object object = dataEntity.get("applymaterial");

					// Scope A requires a material and a unit on every row, and scope B a material
					// group; any other scope value skips these reference checks.
					if ("A".equals(object)) {
						final DynamicObject material = dynamicObject.getDynamicObject("material");
						if (null == material) {
							addMessage(extendedDataEntity, String.format(ResManager.loadKDString(
									"请填写“价格明细单据体”第%s行“物料编码”。", "SalesPriceSubmitValidator_2", "scmc-sm-opplugin"),
									dynamicObject.getInt("seq")));
						}

						final DynamicObject unit = dynamicObject.getDynamicObject("unit");
						if (null == unit) {
							addMessage(extendedDataEntity, String.format(ResManager.loadKDString(
									"请填写“价格明细单据体”第%s行“计量单位”。", "SalesPriceSubmitValidator_12", "scmc-sm-opplugin"),
									dynamicObject.getInt("seq")));
						}
					}

					if ("B".equals(object)) {
						final DynamicObject materialgroup = dynamicObject.getDynamicObject("materialgroup");
						if (null == materialgroup) {
							addMessage(extendedDataEntity, String.format(ResManager.loadKDString(
									"请填写“价格明细单据体”第%s行“物料分类编码”。", "SalesPriceSubmitValidator_3", "scmc-sm-opplugin"),
									dynamicObject.getInt("seq")));
						}

					}

					BigDecimal priceandtax = dynamicObject.getBigDecimal("priceandtax");
					BigDecimal price = dynamicObject.getBigDecimal("price");
					// A zero price counts as not filled in, and only the price matching istax is
					// checked, so the other one may stay zero.
					if (istax) {

						if (BigDecimal.ZERO.compareTo(priceandtax) == 0) {
							addMessage(extendedDataEntity, String.format(ResManager.loadKDString(
									"请填写“价格明细单据体”第%s行“含税单价”。", "SalesPriceSubmitValidator_4", "scmc-sm-opplugin"),
									dynamicObject.getInt("seq")));
						}
					} else {
						if (BigDecimal.ZERO.compareTo(price) == 0) {
							addMessage(extendedDataEntity, String.format(ResManager.loadKDString(
									"请填写“价格明细单据体”第%s行“单价”。", "SalesPriceSubmitValidator_5", "scmc-sm-opplugin"),
									dynamicObject.getInt("seq")));
						}
					}

					BigDecimal pricefloor = dynamicObject.getBigDecimal("pricefloor");// 最低限价
					BigDecimal priceceiling = dynamicObject.getBigDecimal("priceceiling");// 最高限价
					// A zero ceiling or floor means no limit. With floor 10 and ceiling 8, 10
					// exceeds 8 and the row is reported; with ceiling 0 this check is skipped.
					if (priceceiling.compareTo(BigDecimal.ZERO) > 0 && pricefloor.compareTo(priceceiling) > 0) {
						addMessage(extendedDataEntity, String.format(ResManager.loadKDString(
								"价格明细第%s行最高限价应大于等于最低限价。", "SalesPriceSubmitValidator_7", "scmc-sm-opplugin"),
								dynamicObject.getInt("seq")));
					}
					// Limits are compared with the tax-inclusive price even when istax is false.
					// For example, priceandtax 12 with ceiling 10 is reported here, and with floor
					// 15 it is reported by the next check as below the floor.
					if (priceceiling.compareTo(BigDecimal.ZERO) > 0 && priceandtax.compareTo(priceceiling) > 0) {
						addMessage(extendedDataEntity, String.format(ResManager.loadKDString(
								"价格明细第%s行含税单价应小于等于最高限价。", "SalesPriceSubmitValidator_8", "scmc-sm-opplugin"),
								dynamicObject.getInt("seq")));
					}
					if (pricefloor.compareTo(BigDecimal.ZERO) > 0 && priceandtax.compareTo(pricefloor) < 0) {
						addMessage(extendedDataEntity, String.format(ResManager.loadKDString(
								"价格明细第%s行含税单价应大于等于最低限价。", "SalesPriceSubmitValidator_9", "scmc-sm-opplugin"),
								dynamicObject.getInt("seq")));
					}

					Date priceeffectdate = dynamicObject.getDate("priceeffectdate");
					Date priceexpirydate = dynamicObject.getDate("priceexpirydate");
					// Row dates are compared only when both are set, and equal dates pass.
					if (null != priceexpirydate && null != priceeffectdate && priceeffectdate.after(priceexpirydate)) {
						addMessage(extendedDataEntity, String.format(ResManager.loadKDString(
								"价格明细第%s行价格生效日期应小于等于价格失效日期。", "SalesPriceSubmitValidator_10", "scmc-sm-opplugin"),
								dynamicObject.getInt("seq")));
					}

					BigDecimal qtyfrom = dynamicObject.getBigDecimal("qtyfrom");// 销售数量（自）
					BigDecimal qtyto = dynamicObject.getBigDecimal("qtyto");// 销售数量（至）
					// A zero upper quantity is treated as open-ended and skipped. Otherwise
					// qtyfrom 5 and qtyto 3 give 3 - 5 = -2, below zero, so the row is reported;
					// equal quantities pass.
					if (qtyto.compareTo(BigDecimal.ZERO) != 0 && qtyto.subtract(qtyfrom).compareTo(BigDecimal.ZERO) < 0) {
						addMessage(extendedDataEntity, String.format(ResManager.loadKDString(
								"价格明细第%s行销售数量（从）应小于等于销售数量（至）。", "SalesPriceSubmitValidator_11", "scmc-sm-opplugin"),
								dynamicObject.getInt("seq")));
					}
					Boolean isstairprice = dynamicObject.getBoolean("isstairprice");

					if (isstairprice) {
						DynamicObjectCollection salstairpricecollection = (DynamicObjectCollection) dynamicObject
								.get("salstairprice");
						// The helper checks the stair-price sub-rows against this row's floor and
						// ceiling and returns zero when they pass. Any other result is turned into
						// detail text by getDetailMsg, which is appended after the row-number
						// message.
						int resultcount = SalesStairPriceHelper.getCheckStairPrice(pricefloor, priceceiling,
								salstairpricecollection);
						if (resultcount != 0) {
							// 阶梯价格子分录数据存在问题，请修改。
							final String errormsg = ResManager.loadKDString("第%1$s行价格明细对应的阶梯价格子分录数据错误，请修改。",
									"SalesPriceSubmitValidator_1", "scmc-sm-opplugin");
							String detailmsg = SalesStairPriceHelper.getDetailMsg(resultcount);
							StringBuilder msg = (new StringBuilder(
									String.format(errormsg, dynamicObject.getInt("seq")))).append(detailmsg);
							addMessage(extendedDataEntity, msg.toString());
						}
					}

				}
			}

			DynamicObjectCollection customerentryentitys = dataEntity
					.getDynamicObjectCollection("customerentryentity");

			// A bill without customer rows has nothing left to check, so the loop moves on to the
			// next bill.
			if (null == customerentryentitys || customerentryentitys.size() <= 0)
				continue;

			Object object = dataEntity.get("applycustomer");
			for (DynamicObject dynamicObject : customerentryentitys) {
				// Scope B needs a customer on each row and scope C a customer group; other scope
				// values add no message.
				if ("B".equals(object)) {
					DynamicObject customer = dynamicObject.getDynamicObject("customer");
					if (null == customer) {
						addMessage(extendedDataEntity, String.format(
								ResManager.loadKDString("请填写“客户明细单据体”第%s行“客户编码”。",
										"SalesPriceAdjustSubmitValidator_9", "scmc-sm-opplugin"),
								dynamicObject.getInt("seq")));
					}
				}
				if ("C".equals(object)) {
					DynamicObject customergroup = dynamicObject.getDynamicObject("customergroup");
					if (null == customergroup) {
						addMessage(extendedDataEntity, String.format(ResManager.loadKDString(
								"请填写“客户明细单据体”第%s行：“客户分类编码”。", "SalesPriceAdjustSubmitValidator_10",
								"scmc-sm-opplugin"), dynamicObject.getInt("seq")));
					}
				}
			}
		}

	}

}
