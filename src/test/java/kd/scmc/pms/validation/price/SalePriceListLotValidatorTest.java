/*
 * Checks that a lot number is rejected only on rows whose material has lot management off. Lot
 * settings are saved as inventory info keyed by master. The three rows are a lot-managed material
 * with a lot, a non-lot material with a lot (row 2, the only error) and a non-lot material without
 * one.
 */
package kd.scmc.pms.validation.price;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.scmc.PluginTestBase;

class SalePriceListLotValidatorTest extends PluginTestBase {

	@Test
	void lotNumberOnlyForLotManagedMaterials() {
		DynamicObject lot = obj("bd_material", "id", 1L, "number", "M1");
		DynamicObject noLot = obj("bd_material", "id", 2L, "number", "M2");
		save(obj("bd_materialinventoryinfo", "masterid", lot, "enablelot", true),
				obj("bd_materialinventoryinfo", "masterid", noLot, "enablelot", false));
		DynamicObject bill = obj("sm_salepricelist", "org", obj("bos_org", "id", 9L), "applymaterial", "A");
		row(bill, "priceentryentity", "material", obj("bd_materialsalinfo", "masterid", lot), "lotnumber", "L1");
		row(bill, "priceentryentity", "material", obj("bd_materialsalinfo", "masterid", noLot), "lotnumber", "L2");
		row(bill, "priceentryentity", "material", obj("bd_materialsalinfo", "masterid", noLot));

		assertEquals(Arrays.asList("价格明细第2行物料“M2”未开启批号管理，不需要录入批号。"),
				messages(run("save", bill, SalePriceListLotValidator.class, null)));
	}
}
