/*
 * Creates a short toast from the application context but does not show it, so the caller must call
 * show().
 */
package qsbk.app.core.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastAndDialog {

    public static Toast makeText(Context context, String text) {
        return Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_SHORT);
    }
}
