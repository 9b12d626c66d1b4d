/*
 * Validates the stair rows of a price entry and turns a failure code into a localized message.
 * getCheckStairPrice walks the rows once and stops at the first broken rule, returning its code,
 * or 0 when every rule holds. getDetailMsg maps that code to text, so callers test for a non-zero
 * code before asking for the message.
 */
package kd.scmc.pms.business.helper;

import java.math.BigDecimal;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.mpscmm.msbd.common.utils.BigDecimalUtil;

/**
 * 阶梯价格帮助类
 */
public class SalesStairPriceHelper {

	/**
	 * 校验阶梯价格子分录
	 * @return 0 为正确，否则为第一个不满足的规则编码，见 {@link #getDetailMsg(int)}
	 */
	public static int getCheckStairPrice(BigDecimal minPrice, BigDecimal maxPrice, DynamicObjectCollection stairRows) {
		// A null, empty or single-row collection fails with code 1 before any row is read.
		if (stairRows == null || stairRows.size() <= 1) {
			return 1;
		}
		// Carries the previous row's end so each later start can be compared with it; row 0 is
		// checked against zero directly, so this initial zero is never compared.
		BigDecimal preStairQtyEnd = BigDecimal.ZERO;
		for (int i = 0; i < stairRows.size(); i++) {
			DynamicObject row = stairRows.get(i);
			BigDecimal stairQtyStart = row.getBigDecimal("stairqtystart");
			BigDecimal stairQtyEnd = row.getBigDecimal("stairqtyend");
			BigDecimal stairPrice = row.getBigDecimal("stairprice");
			// Rules are tried in code order for each row, so a row that breaks several rules
			// reports the lowest code; for example, stairs 0–10 then 11–20 with valid prices
			// return 4 on the second row.
			if (!BigDecimalUtil.largeThan(stairQtyEnd, stairQtyStart)) {
				return 2;
			}
			if (i == 0 && BigDecimalUtil.isNotZero(stairQtyStart)) {
				return 3;
			}
			if (i > 0 && BigDecimalUtil.notEquals(stairQtyStart, preStairQtyEnd)) {
				return 4;
			}
			preStairQtyEnd = stairQtyEnd;
			if (BigDecimalUtil.isBlank(stairPrice)) {
				return 5;
			}
			// The ceiling is only applied when maxPrice is not blank; with floor 2 and ceiling 10,
			// a stair price of 11 returns 6 and a stair price of 1 returns 7.
			if (BigDecimalUtil.isNotBlank(maxPrice) && BigDecimalUtil.largeThan(stairPrice, maxPrice)) {
				return 6;
			}
			if (BigDecimalUtil.lessThan(stairPrice, minPrice)) {
				return 7;
			}
		}
		return 0;
	}

	/**
	 * 阶梯价格校验编码对应的明细信息
	 */
	public static String getDetailMsg(int code) {
		switch (code) {
			case 1:
				return ResManager.loadKDString("阶梯价格子分录至少需要两行。", "SalesStairPriceHelper_1", "scmc-pms-business");
			case 2:
				return ResManager.loadKDString("最终数量止必须大于最终数量起。", "SalesStairPriceHelper_2", "scmc-pms-business");
			case 3:
				return ResManager.loadKDString("第一行的最终数量起必须为0。", "SalesStairPriceHelper_3", "scmc-pms-business");
			case 4:
				return ResManager.loadKDString("最终数量起必须等于上一行的最终数量止。", "SalesStairPriceHelper_4", "scmc-pms-business");
			case 5:
				return ResManager.loadKDString("阶梯价格不能为空。", "SalesStairPriceHelper_5", "scmc-pms-business");
			case 6:
				return ResManager.loadKDString("阶梯价格不能大于最高限价。", "SalesStairPriceHelper_6", "scmc-pms-business");
			case 7:
				return ResManager.loadKDString("阶梯价格不能小于最低限价。", "SalesStairPriceHelper_7", "scmc-pms-business");
			// Any code outside 1–7, including the success code 0, yields an empty string.
			default:
				return "";
		}
	}
}
