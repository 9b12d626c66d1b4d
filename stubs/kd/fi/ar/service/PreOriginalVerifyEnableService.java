// Replacement for the receivables (AR) services, which cannot be had here.
package kd.fi.ar.service;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * Replacement for the receivables app's check of the write-off setting that a pre-invoicing style needs:
 * stored as ar_verifysetting (prestyle, enable).
 */
public class PreOriginalVerifyEnableService {

	public Map<String, Object> verifyIsEnalbeValidator(String preStyle) {
		Map<String, Object> result = new HashMap<>();
		boolean enabled = BusinessDataServiceHelper.load("ar_verifysetting", "enable", new QFilter[] {
				new QFilter("prestyle", "=", preStyle), new QFilter("enable", "=", Boolean.TRUE)}).length > 0;
		result.put("success", enabled);
		if (!enabled) {
			result.put("message", String.format(ResManager.loadKDString("预开票方式“%1$s”的核销配置未启用，请联系财务人员。",
					"PreOriginalVerifyEnableService_0", "fi-ar-mservice"), preStyle));
		}
		return result;
	}
}
