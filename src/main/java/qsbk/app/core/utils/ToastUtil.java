/*
 * Every toast is built with the app context held by AppUtils, and duplicate calls are not merged.
 */
package qsbk.app.core.utils;

import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

/**
 * Toasts on the main thread with the application context.
 */
public class ToastUtil {

    public static void Short(int resId) {
        Short(AppUtils.getString(resId));
    }

    public static void Short(CharSequence text) {
        show(text, Toast.LENGTH_SHORT);
    }

    public static void Long(int resId) {
        Long(AppUtils.getString(resId));
    }

    public static void Long(CharSequence text) {
        show(text, Toast.LENGTH_LONG);
    }

    private static void show(final CharSequence text, final int duration) {
        // Empty text, or an app context that is not set yet, is dropped silently with no toast.
        if (TextUtils.isEmpty(text) || AppUtils.getInstance().getAppContext() == null) {
            return;
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(AppUtils.getInstance().getAppContext(), text, duration).show();
        } else {
            // A call from a non-main thread is posted to AppUtils' handler. The context is read
            // again when the runnable runs.
            AppUtils.getInstance().getHandler().post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(AppUtils.getInstance().getAppContext(), text, duration).show();
                }
            });
        }
    }
}
