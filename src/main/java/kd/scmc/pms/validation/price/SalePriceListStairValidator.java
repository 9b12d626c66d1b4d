/*
 * Checks on save that each sale price list's stair (tiered) pricing is consistent across its price
 * detail rows and their tier sub-entries. Rows may not carry a stair flag or tiers when stairs are
 * off for the bill. A tiered row needs at least two gapless tiers that start at zero, each priced
 * within the row's limits. Errors name rows numbered from one.
 */
package kd.scmc.pms.validation.price;

import java.math.BigDecimal;
import java.util.HashSet;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.entity.validate.ErrorLevel;
import kd.mpscmm.msbd.common.utils.BigDecimalUtil;
import kd.mpscmm.msbd.common.utils.CommonUtils;

/**
 * @see 销售价目表保存校验：如果启用阶梯为“否”，则阶梯价格不能为“是”<br>
 */
public class SalePriceListStairValidator extends AbstractValidator {

	@Override
	public Set<String> preparePropertys() {
		// Falls back to a new set when CommonUtils.isNull reports the parent's set as missing, so
		// the field names below always have a set to go into.
		Set<String> prepareProperties = super.preparePropertys();
		if (CommonUtils.isNull(prepareProperties)) {
			prepareProperties = new HashSet<>(8);
		}
		prepareProperties.add("org");
		prepareProperties.add("isstair");
		prepareProperties.add("isstairprice");
		prepareProperties.add("pricefloor");
		prepareProperties.add("priceceiling");
		prepareProperties.add("stairprice");
		prepareProperties.add("stairqtystart");
		prepareProperties.add("stairqtyend");
		return prepareProperties;
	}

	@Override
	public void validate() {
		if (getDataEntities() == null || getDataEntities().length == 0) {
			return;
		}
		for (ExtendedDataEntity entity : getDataEntities()) {
			DynamicObject bill = entity.getDataEntity();
			if (bill == null) {
				continue;
			}
			DynamicObject org = bill.getDynamicObject("org");
			if (org == null) {
				continue;
			}
			Boolean isStair = bill.getBoolean("isstair"); // 启用阶梯
			DynamicObjectCollection priceEntryEntity = bill.getDynamicObjectCollection("priceentryentity");
			if (priceEntryEntity.isEmpty()) {
				continue;
			}
			for (int row = 0; row < priceEntryEntity.size(); row++) {
				DynamicObject entry = priceEntryEntity.get(row);
				Boolean isStairPrice = entry.getBoolean("isstairprice"); // 阶梯价格
				BigDecimal minPrice = entry.getBigDecimal("pricefloor"); // 最低限价
				BigDecimal maxPrice = entry.getBigDecimal("priceceiling"); // 最高限价

				DynamicObjectCollection salStairPriceEntity = entry.getDynamicObjectCollection("salstairprice");
				// 如果启用阶梯为“否”，则阶梯价格不能为“是”
				if (!isStair) {
					// Stairs are off for the bill here, so a stair-flagged row and a row holding
					// tiers each get their own error.
					if (isStairPrice == true) {
						this.addMessage(entity, String.format(
								ResManager.loadKDString("启用阶梯为“否”，价格明细第%1$s行的阶梯价格不能为“是”。", "SalePriceListStairValidator_0",
										"scmc-sm-opplugin", new Object[0]),
								row + 1, ErrorLevel.Error));
					}
					if (salStairPriceEntity.size() > 0) {
						this.addMessage(entity, String.format(ResManager.loadKDString(
								"启用阶梯为“否”，价格明细第%1$s行对应的阶梯价格子分录不能有值。", "SalePriceListStairValidator_1",
								"scmc-sm-opplugin", new Object[0]), row + 1, ErrorLevel.Error));
					}
				}
				//阶梯价格为“是”时，阶梯价格子分录数量必须>1
				if (isStairPrice == true) {
					// With fewer than two tiers, the row gets one general error and the per-tier
					// checks are skipped.
					if (salStairPriceEntity.size() <= 1) {
						addStairPriceEntityErrorMessage(entity, row);
					}else {
						BigDecimal preStairQtyEnd = BigDecimal.ZERO;
						for (int i=0;i<salStairPriceEntity.size();i++) {
							DynamicObject stairEntry = salStairPriceEntity.get(i);
							BigDecimal stairQtyStart = (BigDecimal) stairEntry.get("stairqtystart");
							// Tiers must chain. For example, [0,10] then [10,50] passes, while
							// [0,10] then [12,50] fails because 12 differs from the previous end
							// of 10. A first tier starting at 5 fails because the first start must
							// be zero, and each end must also exceed its start. Each failed check
							// adds the general error again, so one row can show it several times.
							BigDecimal stairQtyEnd = (BigDecimal) stairEntry.get("stairqtyend");
							//①当前行：最终数量止>最终数量起
							if (!BigDecimalUtil.largeThan(stairQtyEnd, stairQtyStart)) {
								addStairPriceEntityErrorMessage(entity, row);
							}
							//②从第二行起，最终数量起不等于上一行的最终数量止，则报错
							if (i==0) {
								//第一行的最终数量起必须为0
								if (BigDecimalUtil.isNotZero(stairQtyStart)) addStairPriceEntityErrorMessage(entity, row);
							} else if (BigDecimalUtil.notEquals(stairQtyStart, preStairQtyEnd)) {
								addStairPriceEntityErrorMessage(entity, row);
							}
							preStairQtyEnd = stairQtyEnd;
							//③阶梯价格不能大于最高限价（最高限价存在的情况下），不能小于最低限价
							BigDecimal stairPrice = (BigDecimal) stairEntry.get("stairprice");
							// A tier without a price gets its own error and skips the limit
							// comparisons.
							if (BigDecimalUtil.isBlank(stairPrice)) {	//阶梯价格为空,报错。
								addMessage(entity, String.format(
										ResManager.loadKDString("价格明细第%1$s行的阶梯价格为“是”时，对应的阶梯价格子分录不能为空。", "SalePriceListStairValidator_3",
												"scmc-sm-opplugin", new Object[0]), row + 1,	ErrorLevel.Error));
							} else {	//阶梯价格填写了，则比较最高最低限价
								// The ceiling is compared only when it is filled in; the floor
								// check below has no such guard.
								if (BigDecimalUtil.isNotBlank(maxPrice)  && BigDecimalUtil.largeThan(stairPrice, maxPrice)) {
									addMessage(entity, String.format(ResManager
											.loadKDString("价格明细第%1$s行的阶梯价格子分录维护有误：阶梯价格不能大于最高限价。", "SalePriceListStairValidator_4",
													"scmc-sm-opplugin", new Object[0]), row + 1,	ErrorLevel.Error));
								}
								if (BigDecimalUtil.lessThan(stairPrice, minPrice) ) {
									addMessage(entity, String.format(ResManager
											.loadKDString("价格明细第%1$s行的阶梯价格子分录维护有误：阶梯价格不能小于最低限价。", "SalePriceListStairValidator_5",
													"scmc-sm-opplugin", new Object[0]), row + 1,	ErrorLevel.Error));
								}
							}
						}
					}
				} else {
					// A row not flagged as stair price may not hold tiers; if stairs are also off
					// for the bill, this message adds to the errors raised above for the same row.
					if(salStairPriceEntity.size()>0) addStairPriceEntityErrorMessage(entity, row);
				}
			}
		}

	}

	/**
	 * Converts the zero-based row index to the one-based row number shown in the message.
	 */
	private void addStairPriceEntityErrorMessage(ExtendedDataEntity entity,int row) {
		addMessage(entity, String
				.format(ResManager.loadKDString("价格明细第%1$s行对应的阶梯价格子分录维护有误，请检查。",
						"SalePriceListStairValidator_2", "scmc-sm-opplugin",
						new Object[0]), row + 1,
				ErrorLevel.Error));
	}

}
