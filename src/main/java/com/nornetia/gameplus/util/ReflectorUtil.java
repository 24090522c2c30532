package com.nornetia.gameplus.util;

import com.nornetia.gameplus.log.LogDebugger;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ReflectorUtil {
	/**
	 * Calls the static method of that name and argument count. An Error thrown by the method (such
	 * as UnsatisfiedLinkError) reaches the caller; a missing class or method is logged and gives null.
	 */
	public static Object invoke(String className, String methodName, Object... args) {
		try {
			for (Method m : Class.forName(className).getMethods()) {
				if (m.getName().equals(methodName) && m.getParameterTypes().length == args.length) {
					return m.invoke(null, args);
				}
			}
			LogDebugger.println("no method " + className + "." + methodName);
		} catch (InvocationTargetException e) {
			if (e.getCause() instanceof Error) {
				throw (Error) e.getCause();
			}
			LogDebugger.println(className + "." + methodName + ": " + e.getCause());
		} catch (ReflectiveOperationException e) {
			LogDebugger.println(className + "." + methodName + ": " + e);
		}
		return null;
	}
}
