/*
 * Runs SalesPriceSubmitValidator on submit and compares its messages with the expected text. One
 * test shows that a material-priced row without a unit is reported by its seq. The other builds
 * one valid stair row, then one row per broken stair rule. Each of those messages must end with
 * the text SalesStairPriceHelper.getDetailMsg returns for codes 1 to 7.
 */
package kd.scmc.pms.validation.price;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.scmc.PluginTestBase;

class SalesPriceSubmitValidatorTest extends PluginTestBase {

	@Test
	void materialRowsNeedAUnit() {
		DynamicObject bill = obj("sm_salepricelist", "applymaterial", "A", "istax", true);
		DynamicObject material = obj("bd_materialsalinfo", "id", 1L);
		row(bill, "priceentryentity", "seq", 1, "material", material, "unit", obj("bd_measureunits", "id", 2L),
				"priceandtax", BigDecimal.TEN);
		row(bill, "priceentryentity", "seq", 2, "material", material, "priceandtax", BigDecimal.TEN);

		assertEquals(Arrays.asList("请填写“价格明细单据体”第2行“计量单位”。"),
				messages(run("submit", bill, SalesPriceSubmitValidator.class, null)));
	}

	@Test
	void eachBrokenStairRuleIsDetailed() {
		DynamicObject bill = obj("sm_salepricelist", "istax", true);
		stairRow(bill, 0, 10, 5, 10, 20, 4);
		stairRow(bill, 0, 10, 5);
		stairRow(bill, 0, 10, 5, 10, 10, 4);
		stairRow(bill, 1, 10, 5, 10, 20, 4);
		stairRow(bill, 0, 10, 5, 11, 20, 4);
		stairRow(bill, 0, 10, 5, 10, 20, 0);
		stairRow(bill, 0, 10, 11, 10, 20, 4);
		stairRow(bill, 0, 10, 5, 10, 20, 1);

		String wrong = "行价格明细对应的阶梯价格子分录数据错误，请修改。";
		// Row 4's stair starting at 1 passes code 2 but fails code 3; row 7's 11 exceeds ceiling
		// 10 (code 6), row 8's 1 is below floor 2 (code 7), and the zero price on row 6 is
		// expected as code 5.
		assertEquals(Arrays.asList("第2" + wrong + "阶梯价格子分录至少需要两行。", "第3" + wrong + "最终数量止必须大于最终数量起。",
				"第4" + wrong + "第一行的最终数量起必须为0。", "第5" + wrong + "最终数量起必须等于上一行的最终数量止。",
				"第6" + wrong + "阶梯价格不能为空。", "第7" + wrong + "阶梯价格不能大于最高限价。", "第8" + wrong + "阶梯价格不能小于最低限价。"),
				messages(run("submit", bill, SalesPriceSubmitValidator.class, null)));
	}

	/** A stair-priced row at 5, priced 2 to 10, with stairs {start, end, price}. */
	private static void stairRow(DynamicObject bill, int... stairs) {
		// seq comes from the current row count, so rows are numbered 1, 2, and so on in call
		// order, which is the number the messages quote.
		DynamicObject row = row(bill, "priceentryentity", "seq", bill.getDynamicObjectCollection("priceentryentity").size() + 1,
				"isstairprice", true, "priceandtax", new BigDecimal(5), "pricefloor", new BigDecimal(2), "priceceiling",
				BigDecimal.TEN);
		for (int i = 0; i < stairs.length; i += 3) {
			row(row, "salstairprice", "stairqtystart", new BigDecimal(stairs[i]), "stairqtyend",
					new BigDecimal(stairs[i + 1]), "stairprice", new BigDecimal(stairs[i + 2]));
		}
	}
}
