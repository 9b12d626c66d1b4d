// Replacement for the master-data module kd.mpscmm.msbd, which cannot be had here.
package kd.mpscmm.msbd.business.helper;

import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * Replacement for the master-data module's (kd.mpscmm.msbd) material helper. Unit conversions are stored as
 * bd_measureunitconv: material, unit, baseunit (1 unit = numerator / denominator baseunit).
 */
public class MaterialHelper {

	/** Whether a stored unit conversion of the material joins the unit to the base unit. */
	public static boolean checkUnit(long materialId, Long baseUnitId, Long unitId) {
		return BusinessDataServiceHelper.load("bd_measureunitconv", "id", new QFilter[] {
				new QFilter("material", "=", materialId), new QFilter("unit", "=", unitId),
				new QFilter("baseunit", "=", baseUnitId)}).length > 0;
	}
}
