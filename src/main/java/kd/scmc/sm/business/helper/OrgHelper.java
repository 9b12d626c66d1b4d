/*
 * Collects the ids of the organizations that appear in the stored organization structure under one
 * view type.
 */
package kd.scmc.sm.business.helper;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * 组织帮助类
 */
public class OrgHelper {

	/**
	 * 当前用户在单据上有权限的某视图组织（bos_org_structure：org、viewtype）；当前用户可见全部组织
	 */
	public static List<Long> getHasPermissionOrg(String entityNumber, String viewType) {
		List<Long> orgIds = new ArrayList<>();
		for (DynamicObject structure : BusinessDataServiceHelper.load("bos_org_structure", "org",
				new QFilter[] {new QFilter("viewtype", "=", viewType)})) {
			// The cast requires the organization primary key to be a Long; the list keeps load
			// order and any repeated ids.
			orgIds.add((Long) structure.getDynamicObject("org").getPkValue());
		}
		return orgIds;
	}
}
