// Stand-in for the Cosmic platform (kd.bos), which cannot be had here.
package kd.bos.servicehelper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import kd.bos.exception.KDException;

/**
 * Stand-in for the Cosmic platform's service dispatcher: calls the stand-in service class
 * kd.{cloud}.{app}.service.{serviceName} in this process.
 */
public class DispatchServiceHelper {

	public static Object invokeBizService(String cloudId, String appId, String serviceName, String methodName,
			Object... params) {
		try {
			Class<?> service = Class.forName("kd." + cloudId + "." + appId + ".service." + serviceName);
			for (Method method : service.getMethods()) {
				if (method.getName().equals(methodName) && method.getParameterCount() == params.length) {
					return method.invoke(service.getDeclaredConstructor().newInstance(), params);
				}
			}
			throw new KDException(serviceName + "." + methodName + " not found");
		} catch (InvocationTargetException e) {
			throw e.getCause() instanceof KDException ? (KDException) e.getCause() : new KDException(e.getCause());
		} catch (ReflectiveOperationException e) {
			throw new KDException(e);
		}
	}
}
