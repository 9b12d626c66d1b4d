/*
 * Reads the kit-sale parameter, material master fields and unit rounding settings, and reorders a
 * bill's entry rows so kit children follow their parent. BillTplHelper uses getUnitPrecision and
 * getUnitRoundingMode together to round converted quantities. resetSeq4KitSale does nothing unless
 * isKitSale is true, and leaves the renumbering to DynamicObjUtils.resetSeq.
 */
package kd.scmc.sm.business.helper;

import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.scmc.sm.enums.ProductTypeEnum;
import kd.scmc.sm.util.DynamicObjUtils;

/**
 * 套件销售业务帮助类
 */
public class KitSalesHelper {

	/**
	 * 供应链参数：是否启用套件销售
	 */
	public static Boolean isKitSale() {
		// The cached parameter is read with no filter; a missing record counts as false.
		DynamicObject param = BusinessDataServiceHelper.loadSingleFromCache("scmc_parameter", "iskitsale",
				new QFilter[0]);
		return param != null && param.getBoolean("iskitsale");
	}

	public static String getMaterialCode(DynamicObject material) {
		return getMasterValue(material, "number");
	}

	public static String getMaterialName(DynamicObject material) {
		return getMasterValue(material, "name");
	}

	/**
	 * A null material, a null master or a null value all give an empty string, so callers never
	 * receive null.
	 */
	private static String getMasterValue(DynamicObject material, String field) {
		DynamicObject master = material == null ? null : material.getDynamicObject("masterid");
		String value = master == null ? null : master.getString(field);
		return value == null ? "" : value;
	}

	/**
	 * 计量单位精度
	 */
	public static int getUnitPrecision(DynamicObject unit) {
		return unit.getInt("precision");
	}

	/**
	 * 计量单位舍入方式：1 四舍五入，2 舍位，3 进位
	 */
	public static RoundingMode getUnitRoundingMode(DynamicObject unit) {
		// Any other value, including null, gives HALF_UP: 2.345 at precision 2 becomes 2.35, while
		// code 2 gives 2.34 and code 3 gives 2.35.
		String precisionAccount = unit.getString("precisionaccount");
		if ("2".equals(precisionAccount)) {
			return RoundingMode.DOWN;
		}
		if ("3".equals(precisionAccount)) {
			return RoundingMode.UP;
		}
		return RoundingMode.HALF_UP;
	}

	/**
	 * 启用套件销售时，套件子项紧随其父项，再重排序号
	 */
	public static void resetSeq4KitSale(DynamicObject bill) {
		if (!isKitSale()) {
			return;
		}
		DynamicObjectCollection entrys = bill.getDynamicObjectCollection("billentry");
		List<DynamicObject> ordered = new ArrayList<>(entrys.size());
		for (DynamicObject row : entrys) {
			// Each parent is followed by every kit child whose kitpid equals its own; the whole
			// collection is scanned, so children are pulled up from anywhere in the list.
			if (ProductTypeEnum.KITPARENT.getValue().equals(row.getString("producttype"))) {
				ordered.add(row);
				for (DynamicObject child : entrys) {
					if (ProductTypeEnum.KITCHILD.getValue().equals(child.getString("producttype"))
							&& child.getLong("kitpid") == row.getLong("kitpid")) {
						ordered.add(child);
					}
				}
			} else if (!ProductTypeEnum.KITCHILD.getValue().equals(row.getString("producttype"))) {
				ordered.add(row);
			}
		}
		// Children with no matching parent would be lost when the collection is cleared, so they
		// are appended at the end in their original order.
		for (DynamicObject row : entrys) {
			if (!ordered.contains(row)) {
				ordered.add(row);
			}
		}
		// The rows are replaced inside the same collection, then seq is renumbered from 1 for
		// billentry alone, with no sub-entry.
		entrys.clear();
		entrys.addAll(ordered);
		DynamicObjUtils.resetSeq(bill, Collections.singletonMap("billentry", ""));
	}
}
