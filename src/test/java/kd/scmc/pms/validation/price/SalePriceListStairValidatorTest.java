/*
 * Runs SalePriceListStairValidator on save against rows built by stairRow. Each row has floor 2,
 * ceiling 10, and stairs given as start, end and price triples. One test turns stair pricing off
 * on the bill. The other turns it on, with one valid row first and then one row for each broken
 * rule.
 */
package kd.scmc.pms.validation.price;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.scmc.PluginTestBase;

class SalePriceListStairValidatorTest extends PluginTestBase {

	@Test
	void stairsOffAllowNoStairRows() {
		DynamicObject bill = obj("sm_salepricelist", "org", obj("bos_org", "id", 1L), "isstair", false);
		stairRow(bill, false);
		stairRow(bill, false, 0, 10, 5, 10, 20, 4);
		stairRow(bill, true, 0, 10, 5, 10, 20, 4);

		// With stairs off, row 2 holds a single stair, so it is reported both for having stairs
		// and for a malformed stair entry; row 3's two valid stairs only raise the flag and
		// non-empty messages.
		assertEquals(Arrays.asList("启用阶梯为“否”，价格明细第2行对应的阶梯价格子分录不能有值。", "价格明细第2行对应的阶梯价格子分录维护有误，请检查。",
				"启用阶梯为“否”，价格明细第3行的阶梯价格不能为“是”。", "启用阶梯为“否”，价格明细第3行对应的阶梯价格子分录不能有值。"), check(bill));
	}

	@Test
	void eachBrokenStairRuleFlagsItsRow() {
		DynamicObject bill = obj("sm_salepricelist", "org", obj("bos_org", "id", 1L), "isstair", true);
		stairRow(bill, true, 0, 10, 5, 10, 20, 4);
		stairRow(bill, true, 0, 10, 5);
		stairRow(bill, true, 0, 10, 5, 10, 10, 4);
		stairRow(bill, true, 1, 10, 5, 10, 20, 4);
		stairRow(bill, true, 0, 10, 5, 11, 20, 4);
		stairRow(bill, true, 0, 10, 5, 10, 20, 0);
		stairRow(bill, true, 0, 10, 11, 10, 20, 4);
		stairRow(bill, true, 0, 10, 5, 10, 20, 1);

		String wrong = "行对应的阶梯价格子分录维护有误，请检查。";
		// Rows 2 to 5 break stair codes 1 to 4 and share the generic message; row 6's zero stair
		// price gets the empty-stairs message; rows 7 and 8 report the ceiling 10 and the floor 2.
		assertEquals(Arrays.asList("价格明细第2" + wrong, "价格明细第3" + wrong, "价格明细第4" + wrong, "价格明细第5" + wrong,
				"价格明细第6行的阶梯价格为“是”时，对应的阶梯价格子分录不能为空。", "价格明细第7行的阶梯价格子分录维护有误：阶梯价格不能大于最高限价。",
				"价格明细第8行的阶梯价格子分录维护有误：阶梯价格不能小于最低限价。"), check(bill));
	}

	/** A row priced 2 to 10, with stairs {start, end, price}. */
	private static void stairRow(DynamicObject bill, boolean isStairPrice, int... stairs) {
		DynamicObject row = row(bill, "priceentryentity", "isstairprice", isStairPrice, "pricefloor", new BigDecimal(2),
				"priceceiling", BigDecimal.TEN);
		for (int i = 0; i < stairs.length; i += 3) {
			row(row, "salstairprice", "stairqtystart", new BigDecimal(stairs[i]), "stairqtyend",
					new BigDecimal(stairs[i + 1]), "stairprice", new BigDecimal(stairs[i + 2]));
		}
	}

	private static List<String> check(DynamicObject bill) {
		return messages(run("save", bill, SalePriceListStairValidator.class, null));
	}
}
