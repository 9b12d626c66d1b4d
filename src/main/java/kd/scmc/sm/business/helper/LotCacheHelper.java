/*
 * Works out for each entry row whether its material uses lot management, using one batched query.
 * It gathers the master ids of all row materials and loads their inventory info in a single call.
 * It then maps each row index to the loaded flag.
 */
package kd.scmc.sm.business.helper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * 物料批号管理帮助类
 */
public class LotCacheHelper {

	/**
	 * 各行物料是否启用批号管理（库存信息 bd_materialinventoryinfo 的 enablelot），一次读取
	 * @return 行号（从0开始） -> 是否启用批号
	 */
	public static Map<Integer, Boolean> checkLot(DynamicObject bill, DynamicObjectCollection entrys) {
		// The set removes duplicates, so a material used on several rows is queried only once.
		Set<Object> masterIds = new HashSet<>(16);
		for (DynamicObject entry : entrys) {
			DynamicObject master = getMaster(entry);
			if (master != null) {
				masterIds.add(master.getPkValue());
			}
		}
		Map<Object, Boolean> lotMap = new HashMap<>(16);
		for (DynamicObject info : BusinessDataServiceHelper.load("bd_materialinventoryinfo", "masterid,enablelot",
				new QFilter[] {new QFilter("masterid", "in", masterIds)})) {
			// Keyed by master primary key so that each row can look up its flag in the final loop.
			lotMap.put(info.getDynamicObject("masterid").getPkValue(), info.getBoolean("enablelot"));
		}
		Map<Integer, Boolean> result = new HashMap<>(16);
		for (int row = 0; row < entrys.size(); row++) {
			DynamicObject master = getMaster(entrys.get(row));
			// A row without a material or master gets no key at all, so callers must treat a
			// missing index apart from false; a master with no inventory info maps to false.
			if (master != null) {
				result.put(row, Boolean.TRUE.equals(lotMap.get(master.getPkValue())));
			}
		}
		return result;
	}

	private static DynamicObject getMaster(DynamicObject entry) {
		DynamicObject material = entry.getDynamicObject("material");
		return material == null ? null : material.getDynamicObject("masterid");
	}
}
