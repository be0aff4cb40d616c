/*
 * Shows a short text tip near the top of the screen, using one shared Toast and a freshly styled
 * TextView for each call. The singleton is built when the class loads and keeps the Toast and the
 * context taken from QsbkApp.mContext at that moment. Each showTips call builds a new TextView,
 * sets it as the view of that same Toast, places it at the top with the given offset, and shows
 * it.
 */
package qsbk.app.utils;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import com.growingio.android.sdk.autoburry.VdsAgent;

import qsbk.app.QsbkApp;
import qsbk.app.R;

public class ToastInstance {

    /**
     * Created eagerly, so QsbkApp.mContext is read once, when this class is first used.
     */
    private static final ToastInstance ourInstance = new ToastInstance();

    public static ToastInstance getInstance() {
        return ourInstance;
    }

    Toast toast;
    Context context;

    private ToastInstance() {
        toast = new Toast(QsbkApp.mContext);
        context = QsbkApp.mContext;
    }

    public void showTips(String message, int y_offset) {
        if (toast == null) {
            return;
        }
        TextView textView = new TextView(context);
        textView.setTextColor(context.getResources().getColor(R.color.black_80_percent_transparent));
        // The dimension is already resolved to pixels, so the size unit must be px to avoid a
        // second scaling.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(R.dimen.qb_px_12));
        textView.setGravity(Gravity.CENTER);
        final int padding = context.getResources().getDimensionPixelOffset(R.dimen.qb_px_15);
        final int padding_y = context.getResources().getDimensionPixelOffset(R.dimen.qb_px_8);
        textView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bg_content_tips));
        textView.setPadding(padding, padding_y, padding, padding_y);
        textView.setIncludeFontPadding(false);
        textView.setText(message);

        toast.setView(textView);
        // x stays 0 so the tip is centred horizontally, and y_offset is a pixel distance down from
        // the top edge.
        toast.setGravity(Gravity.TOP, 0, y_offset);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.show();
        VdsAgent.showToast(toast);
    }

}
