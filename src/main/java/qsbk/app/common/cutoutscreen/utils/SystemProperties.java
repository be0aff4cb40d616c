/*
 * Reads a system property by reflection.
 */
package qsbk.app.common.cutoutscreen.utils;

import java.lang.reflect.Method;

/**
 * Reads a system property (android.os.SystemProperties is hidden from apps).
 */
public final class SystemProperties {

    public static String get(String key, String def) {
        try {
            Class<?> clazz = Class.forName("android.os.SystemProperties");
            Method get = clazz.getMethod("get", String.class, String.class);
            // The method is static, so the target passed to invoke is null.
            return (String) get.invoke(null, key, def);
        } catch (Exception e) {
            // If the class or method can't be reached or the call fails, the call returns def.
            return def;
        }
    }

    private SystemProperties() {
    }
}
