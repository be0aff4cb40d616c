package qsbk.app.immersion;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.lang.reflect.Field;

/**
 * Workarounds for the system input method manager keeping views of finished activities.
 */
public class OSUtils {

    private static final String[] IMM_VIEW_FIELDS = {"mCurRootView", "mServedView", "mNextServedView"};
    private static final String[] HW_IMM_VIEW_FIELDS = {"mLastSrvView"};

    /** The Activity behind the view's context, or null when it has none. */
    public static Context getRealContext(View view) {
        if (view == null) {
            return null;
        }
        Context context = view.getContext();
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    public static void findInputMethodManagerLeak(Activity activity) {
        releaseViews(activity, activity, IMM_VIEW_FIELDS);
    }

    /** Some vendors' managers keep one more view. */
    public static void findHWInputMethodManagerLeak(Context context) {
        if (context != null) {
            releaseViews(context, context, HW_IMM_VIEW_FIELDS);
        }
    }

    /** Clears each named View field of the manager that points into owner's window. */
    private static void releaseViews(Context context, Context owner, String[] fields) {
        InputMethodManager imm = (InputMethodManager) context.getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) {
            return;
        }
        for (String name : fields) {
            try {
                Field field = InputMethodManager.class.getDeclaredField(name);
                field.setAccessible(true);
                Object value = field.get(imm);
                if (value instanceof View && (((View) value).getContext() == owner || getRealContext((View) value) == owner)) {
                    field.set(imm, null);
                }
            } catch (Throwable ignored) {
                // The field is absent on this system version or vendor.
            }
        }
    }
}
