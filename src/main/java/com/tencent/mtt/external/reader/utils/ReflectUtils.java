package com.tencent.mtt.external.reader.utils;

import java.lang.reflect.Method;

/**
 * Reflection helpers.
 */
public final class ReflectUtils {
    private ReflectUtils() {
    }

    /** Calls a static method, declared or inherited; its exceptions are thrown on. */
    public static Object invokeStatic(Class<?> cls, String name, Class<?>[] paramTypes, Object[] args) throws Exception {
        Method method = null;
        // Walks from cls up through its superclasses, so a static declared in an ancestor is
        // found; the nearest declaration wins.
        for (Class<?> c = cls; c != null && method == null; c = c.getSuperclass()) {
            try {
                method = c.getDeclaredMethod(name, paramTypes);
            } catch (NoSuchMethodException e) {
                // look in the super class
            }
        }
        if (method == null) {
            throw new NoSuchMethodException(cls.getName() + "." + name);
        }
        // getDeclaredMethod also finds non-public methods, which invoke refuses without this.
        method.setAccessible(true);
        return method.invoke(null, args);
    }
}
