// Replacement for the master-data module kd.mpscmm.msbd, which cannot be had here.
package kd.mpscmm.msbd.common.utils;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import kd.bos.exception.KDException;

/**
 * Replacement for the master-data module's (kd.mpscmm.msbd) validator parameter utilities: a customparameter
 * is JSON, [{"name":"ischeckcustomer","val":"false"}].
 */
public class MethodParameterUtil {

	private static final ObjectMapper MAPPER = new ObjectMapper();

	public static List<Map<String, String>> fromJsonString(String customParameter) {
		if (customParameter == null || customParameter.trim().isEmpty()) {
			return null;
		}
		try {
			return MAPPER.readValue(customParameter, new TypeReference<List<Map<String, String>>>() {
			});
		} catch (IOException e) {
			throw new KDException(e);
		}
	}

	public static String getValue(String customParameter, String name) {
		List<Map<String, String>> params = fromJsonString(customParameter);
		if (params != null) {
			for (Map<String, String> param : params) {
				if (name.equals(param.get("name"))) {
					return param.get("val");
				}
			}
		}
		return null;
	}
}
