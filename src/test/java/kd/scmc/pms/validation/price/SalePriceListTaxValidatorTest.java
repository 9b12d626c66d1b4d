/*
 * Checks that the bill's create time must fall within the active and expiry dates of each row's
 * tax rate. At time 100, T1 (0 to 200) passes, T2 expired at 50 and T3 starts at 150. Rows 2 and 3
 * are therefore reported, even though each of those rates has only one date set.
 */
package kd.scmc.pms.validation.price;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.Date;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.scmc.PluginTestBase;

class SalePriceListTaxValidatorTest extends PluginTestBase {

	@Test
	void createTimeWithinTheTaxRateDates() {
		save(obj("bd_taxrate", "id", 1L, "number", "T1", "activedate", new Date(0L), "expdate", new Date(200L)),
				obj("bd_taxrate", "id", 2L, "number", "T2", "expdate", new Date(50L)),
				obj("bd_taxrate", "id", 3L, "number", "T3", "activedate", new Date(150L)));
		DynamicObject bill = obj("sm_salepricelist", "createtime", new Date(100L));
		for (long id = 1L; id <= 3L; id++) {
			row(bill, "priceentryentity", "taxrateid", obj("bd_taxrate", "id", id));
		}

		assertEquals(Arrays.asList("价格明细第2行，“创建时间”未在税率“T2”的有效日期范围内。",
				"价格明细第3行，“创建时间”未在税率“T3”的有效日期范围内。"),
				messages(run("save", bill, SalePriceListTaxValidator.class, null)));
	}
}
