/*
 * Each call looks up the hidden class's get method by reflection again, and nothing is cached.
 */
package qsbk.app.core.utils;

import java.lang.reflect.Method;

/**
 * Reads system properties through the platform's hidden android.os.SystemProperties.
 */
public class SystemProperties {

    public static String get(String key, String def) {
        try {
            Class<?> clazz = Class.forName("android.os.SystemProperties");
            Method get = clazz.getMethod("get", String.class, String.class);
            Object value = get.invoke(null, key, def);
            return value != null ? value.toString() : def;
        } catch (Throwable e) {
            return def;
        }
    }
}
