// Replacement for the receivables (AR) services, which cannot be had here.
package kd.fi.ar.service;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * Replacement for the receivables app's pre-invoicing parameter service: each settle org's style is stored as
 * ar_preoriginalparam (org, prestyle: "onlytax" or "allamount"); an org with none is "noprestyle".
 */
public class PreOriginalParamService {

	public Map<Long, String> getPreOriginalParam(List<Long> orgIds) {
		Map<Long, String> styles = new HashMap<>();
		for (Long orgId : orgIds) {
			styles.put(orgId, "noprestyle");
		}
		for (DynamicObject param : BusinessDataServiceHelper.load("ar_preoriginalparam", "org,prestyle",
				new QFilter[] {new QFilter("org", "in", orgIds)})) {
			styles.put((Long) param.getDynamicObject("org").getPkValue(), param.getString("prestyle"));
		}
		return styles;
	}
}
