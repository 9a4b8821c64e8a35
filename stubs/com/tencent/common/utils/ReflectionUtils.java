// Stand-in for the host browser's ReflectionUtils.
package com.tencent.common.utils;

import java.lang.reflect.Method;

public final class ReflectionUtils {
    private ReflectionUtils() {
    }

    /** Calls a method of instance, declared or inherited; null when it is missing or fails. */
    public static Object invokeInstance(Object instance, String name, Class<?>[] paramTypes, Object[] args) {
        if (instance == null) {
            return null;
        }
        for (Class<?> c = instance.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Method method = c.getDeclaredMethod(name, paramTypes);
                method.setAccessible(true);
                return method.invoke(instance, args);
            } catch (NoSuchMethodException e) {
                // look in the super class
            } catch (Exception e) {
                return null;
            }
        }
        return null;
    }
}
