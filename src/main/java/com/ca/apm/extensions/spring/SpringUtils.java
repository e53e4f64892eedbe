package com.ca.apm.extensions.spring;

import java.lang.reflect.InvocationTargetException;

import com.ca.apm.extensions.springws.SpringWsUtils;

/**
 * Helpers shared by the Spring name formatters.
 */
public final class SpringUtils {

	private static final String CONNECTION_URL_ENABLED_KEY = "extension.spring.connectionUrl.enabled";

	/**
	 * Invokes a public method of the given object by reflection, see
	 * {@link SpringWsUtils#invokeMethodOnObject(Object, String, Class[], Object[])}.
	 */
	public static Object invokeMethodOnObject(Object object, String methodName,
			Class<?>[] parameterTypes, Object[] args)
			throws NoSuchMethodException, IllegalAccessException, InvocationTargetException {
		return SpringWsUtils.invokeMethodOnObject(object, methodName, parameterTypes, args);
	}

	/**
	 * @return true when client SOAP calls are named from the connection (parameter 0) instead of
	 *         the message (parameter 1); off unless the system property is "true"
	 */
	public static boolean connectionUrlEnabled() {
		return Boolean.getBoolean(CONNECTION_URL_ENABLED_KEY);
	}
}
