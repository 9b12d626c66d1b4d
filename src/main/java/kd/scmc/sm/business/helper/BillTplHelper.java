/*
 * Converts a base-unit quantity into another unit of the same material. The rate comes from stored
 * unit-conversion records, and the precision and rounding mode come from KitSalesHelper.
 */
package kd.scmc.sm.business.helper;

import java.math.BigDecimal;
import java.math.RoundingMode;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * 单据模板帮助类
 */
public class BillTplHelper {

	/**
	 * 基本单位数量按物料的单位换算（bd_measureunitconv：1 单位 = numerator / denominator 基本单位）折成目标单位数量，按目标单位精度舍入
	 */
	public static BigDecimal getDesQtyConv(DynamicObject material, DynamicObject baseUnit, BigDecimal baseQty,
			DynamicObject unit) {
		// When the target unit is the base unit, the quantity is returned as given, without the
		// precision rounding applied below.
		if (unit.getPkValue().equals(baseUnit.getPkValue())) {
			return baseQty;
		}
		DynamicObject conv = BusinessDataServiceHelper.loadSingle("bd_measureunitconv", "numerator,denominator",
				new QFilter[] {new QFilter("material", "=", material.getPkValue()),
						new QFilter("unit", "=", unit.getPkValue()), new QFilter("baseunit", "=", baseUnit.getPkValue())});
		int precision = KitSalesHelper.getUnitPrecision(unit);
		RoundingMode roundingMode = KitSalesHelper.getUnitRoundingMode(unit);
		// With no conversion record, the quantity is only rounded to the target unit's precision.
		if (conv == null) {
			return baseQty.setScale(precision, roundingMode);
		}
		// Example: numerator 12, denominator 1, precision 2 turns 30 base units into 30 × 1 / 12 =
		// 2.50; a zero numerator makes divide throw ArithmeticException.
		return baseQty.multiply(conv.getBigDecimal("denominator")).divide(conv.getBigDecimal("numerator"), precision,
				roundingMode);
	}
}
