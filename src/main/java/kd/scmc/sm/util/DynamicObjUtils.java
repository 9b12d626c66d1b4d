/*
 * Renumbers the seq field of entry rows, and optionally of one sub-entry under each row, so the
 * numbers run 1, 2, 3 in collection order.
 */
package kd.scmc.sm.util;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

/**
 * 单据数据包工具
 */
public class DynamicObjUtils {

	/**
	 * 重排分录及子分录的序号，从1开始
	 * @param bill 单据
	 * @param entryMap 分录标识 -> 子分录标识（无子分录为空）
	 */
	public static void resetSeq(DynamicObject bill, Map<String, String> entryMap) {
		for (Map.Entry<String, String> entry : entryMap.entrySet()) {
			DynamicObjectCollection rows = bill.getDynamicObjectCollection(entry.getKey());
			resetSeq(rows);
			// A null or empty sub-entry key means no sub-entry is renumbered; KitSalesHelper
			// passes an empty string to renumber billentry alone.
			if (entry.getValue() != null && !entry.getValue().isEmpty()) {
				for (DynamicObject row : rows) {
					resetSeq(row.getDynamicObjectCollection(entry.getValue()));
				}
			}
		}
	}

	private static void resetSeq(DynamicObjectCollection rows) {
		for (int i = 0; i < rows.size(); i++) {
			// seq follows each row's current position, so rows must already be in their final
			// order; three rows get 1, 2 and 3.
			rows.get(i).set("seq", i + 1);
		}
	}
}
