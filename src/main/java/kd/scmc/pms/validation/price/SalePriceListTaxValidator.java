/*
 * Rejects price detail rows whose tax rate is not in effect at the bill's creation time.
 * getTaxRateIdMap first gathers the distinct tax rate ids from every row of every bill and loads
 * those records in one cached query, keyed by primary key. validate then compares each row's tax
 * rate active and expiry dates with the bill's creation time. If no row references a tax rate, the
 * map is empty and validation stops early.
 */
package kd.scmc.pms.validation.price;

import java.util.Collections;
import java.util.Date;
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
import kd.mpscmm.msbd.common.utils.CommonUtils;

/**
 * @see 销售价目表保存校验：创建时间未在税率的有效日期范围内<br>
 */
public class SalePriceListTaxValidator extends AbstractValidator {

	private static final String ID = "id";
	private static final String NUMBER = "number";

	@Override
	public Set<String> preparePropertys() {
		Set<String> prepareProperties = super.preparePropertys();
		if (CommonUtils.isNull(prepareProperties)) {
			prepareProperties = new HashSet<>(8);
		}
		prepareProperties.add("createtime");
		prepareProperties.add("taxrate");
		prepareProperties.add("taxrateid");
		return prepareProperties;
	}

	@Override
	public void validate() {
		if (getDataEntities() == null || getDataEntities().length == 0) {
			return;
		}

		// The map is loaded once for the whole batch, so each row lookup is a map read instead of
		// a query per row.
		Map<Object, DynamicObject> taxRateIdMap = getTaxRateIdMap();
		if (ObjectUtils.isEmpty(taxRateIdMap)) {
			return;
		}
		for (ExtendedDataEntity entity : getDataEntities()) {
			DynamicObject bill = entity.getDataEntity();
			if (bill == null) {
				continue;
			}

			Date createTime = bill.getDate("createtime");
			// Bills without a creation time cannot be compared, so they are skipped.
			if (createTime == null) {
				continue;
			}

			DynamicObjectCollection priceEntryEntity = bill.getDynamicObjectCollection("priceentryentity");
			if (priceEntryEntity.isEmpty()) {
				continue;
			}

			for (int row = 0; row < priceEntryEntity.size(); row++) {
				DynamicObject entry = priceEntryEntity.get(row);
				DynamicObject taxRateId = entry.getDynamicObject("taxrateid");
				if (taxRateId == null) {
					continue;
				}

				// Swaps the row's reference for the loaded record, which carries the number and
				// date fields; a tax rate id that the query did not return is skipped.
				taxRateId = taxRateIdMap.get(taxRateId.getPkValue());
				if (taxRateId == null) {
					continue;
				}

				Date activeDate = taxRateId.getDate("activedate");
				Date expDate = taxRateId.getDate("expdate");
				// Either bound may be absent. A creation time equal to a bound passes, since only
				// an active date strictly after it or an expiry strictly before it is reported.
				if ((activeDate != null && activeDate.compareTo(createTime) > 0)
						|| (expDate != null && expDate.compareTo(createTime) < 0)) {
					this.addMessage(entity,
							String.format(
									ResManager.loadKDString("价格明细第%1$s行，“创建时间”未在税率“%2$s”的有效日期范围内。",
											"SalePriceListTaxValidator_0", "scmc-sm-opplugin", new Object[0]),
									row + 1, taxRateId.getString(NUMBER)),
							ErrorLevel.Error);
				}
			}
		}

	}

	private Map<Object, DynamicObject> getTaxRateIdMap() {
		Set<Long> idSet = new HashSet<>(8);
		for (ExtendedDataEntity entity : getDataEntities()) {
			DynamicObject bill = entity.getDataEntity();
			if (bill == null) {
				continue;
			}

			DynamicObjectCollection priceEntryEntity = bill.getDynamicObjectCollection("priceentryentity");
			if (ObjectUtils.isEmpty(priceEntryEntity)) {
				continue;
			}

			for (int row = 0; row < priceEntryEntity.size(); row++) {
				DynamicObject entry = priceEntryEntity.get(row);
				DynamicObject taxRateId = entry.getDynamicObject("taxrateid");
				if (taxRateId == null) {
					continue;
				}

				// Ids are collected into a set, so a tax rate used on many rows is queried only
				// once.
				idSet.add((Long) taxRateId.getPkValue());
			}
		}// for

		if (ObjectUtils.isEmpty(idSet)) {
			return Collections.emptyMap();
		}

		return BusinessDataServiceHelper.loadFromCache("bd_taxrate",
				ID + "," + NUMBER + ", taxrate,activedate,expdate", new QFilter[] { new QFilter("id", "in", idSet) });
	}

}
