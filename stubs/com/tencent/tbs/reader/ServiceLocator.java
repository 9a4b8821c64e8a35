// Stand-in for the reader SDK's ServiceLocator: the registry in which each side puts the services
// it offers, by interface.
package com.tencent.tbs.reader;

import java.util.concurrent.ConcurrentHashMap;

public final class ServiceLocator {
    private static final ConcurrentHashMap<Class<?>, Object> SERVICES = new ConcurrentHashMap<>();

    private ServiceLocator() {
    }

    public static <T> void register(Class<T> type, T service) {
        SERVICES.put(type, service);
    }

    /** The service registered for type, or null. */
    public static <T> T get(Class<T> type) {
        return type.cast(SERVICES.get(type));
    }
}
