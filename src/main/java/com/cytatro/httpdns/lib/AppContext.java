/*
 * Reaches the running Application by reflection on ActivityThread.currentApplication and caches
 * its application context in a volatile static, or the Application itself when that context is
 * null. Any reflection failure is swallowed and leaves null, so the lookup is retried on the next
 * call.
 */
package com.cytatro.httpdns.lib;

import android.content.Context;

/**
 * The process's application context, looked up once from the running ActivityThread.
 */
public class AppContext {
    private static volatile Context sContext;

    public static Context getContext() {
        if (sContext == null) {
            try {
                Object app = Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
                if (app != null) {
                    Context context = ((Context) app).getApplicationContext();
                    sContext = context != null ? context : (Context) app;
                }
            } catch (Exception ignored) {
            }
        }
        return sContext;
    }
}
