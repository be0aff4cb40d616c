package qsbk.app.core.utils;

import android.content.Context;

public class PackageUtils {
    // package of the standalone live app, which has no general config of its own
    private static final String PACKAGE_BOBO = "qsbk.app.remix";

    public static boolean isPackageBoBo(Context context) {
        return context != null && PACKAGE_BOBO.equals(context.getPackageName());
    }
}
