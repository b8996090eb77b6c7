/*
 * Calls a method declared directly on the given class, private ones included, by its name and
 * parameter types; inherited methods are not found.
 */
package com.netease.ntunisdk.ngplugin.utils;

import java.lang.reflect.Method;

public class ReflectUtil {
    public static Object invokeMethod(Class<?> clazz, Object target, String name, Class<?>[] parameterTypes, Object... args) throws Exception {
        Method method = clazz.getDeclaredMethod(name, parameterTypes);
        method.setAccessible(true);
        return method.invoke(target, args);
    }
}
