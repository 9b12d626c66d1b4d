/*
 * Runs SalePriceListMaterialValidator on save for bills priced by material (mode A) or by material
 * group (mode B), and compares the collected messages in order. It covers unit conversion to the
 * material's base unit, agreement between price, tax rate and price with tax, and the floor and
 * ceiling on the price with tax. The check helper builds group-priced rows from five integers
 * each.
 */
package kd.scmc.pms.validation.price;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.scmc.PluginTestBase;

class SalePriceListMaterialValidatorTest extends PluginTestBase {

	@Test
	void unitMustConvertToTheMaterialBaseUnit() {
		DynamicObject base = obj("bd_measureunits", "id", 20L);
		DynamicObject box = obj("bd_measureunits", "id", 21L, "number", "box");
		DynamicObject master = obj("bd_material", "id", 1L, "number", "M1", "baseunit", base);
		DynamicObject material = obj("bd_materialsalinfo", "id", 11L, "masterid", master);
		// Only box has a conversion record to the base unit, so the kg row is the one reported.
		save(material, obj("bd_measureunitconv", "material", master, "unit", box, "baseunit", base));
		DynamicObject bill = obj("sm_salepricelist", "applymaterial", "A");
		row(bill, "priceentryentity", "material", material, "unit", box, "price", BigDecimal.ONE, "priceandtax", BigDecimal.ONE);
		row(bill, "priceentryentity", "material", material, "unit", obj("bd_measureunits", "id", 22L, "number", "kg"), "price",
				BigDecimal.ONE, "priceandtax", BigDecimal.ONE);

		assertEquals(Arrays.asList("价格明细第2行计量单位编码“kg”不是物料“M1”的可用计量单位。"),
				messages(run("save", bill, SalePriceListMaterialValidator.class, null)));
	}

	@Test
	void priceAndPriceWithTaxMatchTheTaxRate() {
		// Row 2 fails because 99 × 1.13 = 111.87, not 113, and row 3 with tax on has no price with
		// tax; in the second case 100 × 1.13 = 113, not 112, and row 3 with tax off has no price.
		assertEquals(Arrays.asList("价格明细第2行单价*（1+税率）不等于含税单价。", "价格明细第3行含税为“是”，请录入含税单价。"),
				check(true, new int[] {13, 100, 113, 0, 0}, new int[] {13, 99, 113, 0, 0}, new int[] {13, 100, 0, 0, 0}));
		assertEquals(Arrays.asList("价格明细第2行单价*（1+税率）不等于含税单价。", "价格明细第3行“含税”为“否”，请录入单价。"),
				check(false, new int[] {13, 100, 113, 0, 0}, new int[] {13, 100, 112, 0, 0}, new int[] {13, 0, 113, 0, 0}));
	}

	@Test
	void priceWithTaxWithinFloorAndCeiling() {
		// Row 3's 4 is below floor 5, row 4's 30 is above ceiling 20, and row 5 has ceiling 5
		// below floor 10 while its 10 also exceeds that ceiling, so that row yields two messages;
		// row 2 passes because zero limits set no bound.
		assertEquals(Arrays.asList("价格明细第3行含税单价必须大于等于最低限价。", "价格明细第4行含税单价必须小于等于最高限价。",
				"价格明细第5行最高限价必须大于等于最低限价。", "价格明细第5行含税单价必须小于等于最高限价。"),
				check(true, new int[] {0, 10, 10, 5, 20}, new int[] {0, 30, 30, 0, 0}, new int[] {0, 4, 4, 5, 20},
						new int[] {0, 30, 30, 5, 20}, new int[] {0, 10, 10, 10, 5}));
	}

	/** Rows by material group: {taxrate, price, priceandtax, pricefloor, priceceiling}. */
	private static List<String> check(boolean isTax, int[]... rows) {
		DynamicObject bill = obj("sm_salepricelist", "applymaterial", "B", "istax", isTax);
		for (int[] r : rows) {
			row(bill, "priceentryentity", "materialgroup", obj("bd_materialgroup", "id", 1L), "taxrate", new BigDecimal(r[0]),
					"price", new BigDecimal(r[1]), "priceandtax", new BigDecimal(r[2]), "pricefloor", new BigDecimal(r[3]),
					"priceceiling", new BigDecimal(r[4]));
		}
		return messages(run("save", bill, SalePriceListMaterialValidator.class, null));
	}
}
