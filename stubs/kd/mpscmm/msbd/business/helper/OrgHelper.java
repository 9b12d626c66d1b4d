// Replacement for the master-data module kd.mpscmm.msbd, which cannot be had here.
package kd.mpscmm.msbd.business.helper;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * Replacement for the master-data module's (kd.mpscmm.msbd) org helper. Org relations are stored as
 * bos_org_relation (fromorg, fromviewtype, toorg, toviewtype); the orgs of a view as bos_org_structure
 * (org, viewtype).
 */
public class OrgHelper {

	/** The orgs related to the org from one view to another (an empty from-view matches any), and the org itself when it is of the target view. */
	public static List<Long> getOrgRelationIncludeSelf(Long orgId, String fromViewType, String toViewType,
			String orgField) {
		List<QFilter> filters = new ArrayList<>();
		filters.add(new QFilter("fromorg", "=", orgId));
		filters.add(new QFilter("toviewtype", "=", toViewType));
		if (fromViewType != null && !fromViewType.isEmpty()) {
			filters.add(new QFilter("fromviewtype", "=", fromViewType));
		}
		List<Long> orgIds = new ArrayList<>();
		for (DynamicObject relation : BusinessDataServiceHelper.load("bos_org_relation", orgField,
				filters.toArray(new QFilter[0]))) {
			orgIds.add((Long) relation.getDynamicObject(orgField).getPkValue());
		}
		if (!orgIds.contains(orgId) && BusinessDataServiceHelper.load("bos_org_structure", "org", new QFilter[] {
				new QFilter("org", "=", orgId), new QFilter("viewtype", "=", toViewType)}).length > 0) {
			orgIds.add(orgId);
		}
		return orgIds;
	}
}
