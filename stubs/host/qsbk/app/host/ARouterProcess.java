package qsbk.app.host;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * ARouter keeps what its init loaded (route tables, services, the app context) in static fields,
 * which outlive one test's app. On a device each app start is a new process; here the fields are
 * set back so that the app's ARouter.init runs again for the new app.
 */
final class ARouterProcess {

    private ARouterProcess() {
    }

    static void reset() {
        try {
            set("com.alibaba.android.arouter.launcher.ARouter", "hasInit");
            set("com.alibaba.android.arouter.launcher._ARouter", "hasInit");
            set("com.alibaba.android.arouter.core.InterceptorServiceImpl", "interceptorHasInit");
            Method clear = Class.forName("com.alibaba.android.arouter.core.Warehouse").getDeclaredMethod("clear");
            clear.setAccessible(true);
            clear.invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static void set(String type, String flag) throws ReflectiveOperationException {
        Field f = Class.forName(type).getDeclaredField(flag);
        f.setAccessible(true);
        f.setBoolean(null, false);
    }
}
