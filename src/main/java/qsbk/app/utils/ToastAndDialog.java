/*
 * Builds toasts from the application context, so a short-lived Activity passed in is not held by
 * the toast. The negative, positive and neutral variants all build the same plain toast and differ
 * only in name. The file also holds a scale bounce for views and an overshooting interpolator.
 */
package qsbk.app.utils;

import android.content.Context;
import android.graphics.Point;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Interpolator;
import android.widget.TextView;
import android.widget.Toast;

public class ToastAndDialog {

    public static Toast makeNegativeToast(Context context, String msg) {
        return makeNegativeToast(context, msg, Toast.LENGTH_SHORT);
    }

    public static Toast makeNegativeToast(Context context, String msg, int duration) {
        return Toast.makeText(context.getApplicationContext(), msg, duration);
    }

    public static Toast makePositiveToast(Context context, String msg) {
        return makePositiveToast(context, msg, Toast.LENGTH_SHORT);
    }

    public static Toast makePositiveToast(Context context, String msg, int duration) {
        return Toast.makeText(context.getApplicationContext(), msg, duration);
    }

    public static Toast makeNeutralToast(Context context, String msg) {
        return makeNeutralToast(context, msg, Toast.LENGTH_SHORT);
    }

    public static Toast makeNeutralToast(Context context, String msg, int duration) {
        return Toast.makeText(context.getApplicationContext(), msg, duration);
    }

    public static Toast makeText(Context context, String msg) {
        return Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT);
    }

    /** A long toast in the middle of the screen with large text. */
    public static Toast makeBigToast(Context context, String msg) {
        Toast toast = Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        View view = toast.getView();
        // getView can return null, as it does for text toasts on newer Android versions. In that
        // case only the gravity and duration apply.
        TextView text = view == null ? null : (TextView) view.findViewById(android.R.id.message);
        if (text != null) {
            text.setTextSize(18);
        }
        return toast;
    }

    public static void showTips(Context context, String msg) {
        makeNeutralToast(context, msg).show();
    }

    /** The feed's refresh result, shown near the top under the title bar. */
    public static void showQiushiTips(Context context, String msg) {
        Toast toast = makeNeutralToast(context, msg);
        // The offset is 80dp from the top; on a density-2 screen that is 160 px.
        toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, UIHelper.dip2px(context, 80));
        toast.show();
    }

    public static void showTextOnLocation(String msg, Context context, Point point) {
        Toast toast = makeNeutralToast(context, msg);
        // The point's x and y are used as offsets from the top-start corner of the screen.
        toast.setGravity(Gravity.TOP | Gravity.START, point.x, point.y);
        toast.show();
    }

    /** A short press bounce on a like button; bigger grows it first, otherwise it shrinks first. */
    public static void scale(final View view, boolean bigger) {
        // Each leg lasts 120 ms, so the bounce takes about 240 ms and ends at scale 1.
        final float to = bigger ? 1.3f : 0.8f;
        view.animate().scaleX(to).scaleY(to).setDuration(120).withEndAction(new Runnable() {
            @Override
            public void run() {
                view.animate().scaleX(1f).scaleY(1f).setDuration(120).start();
            }
        }).start();
    }

    /** Overshoots and settles, like a dropped ball. */
    public static class Lofter implements Interpolator {
        @Override
        public float getInterpolation(float input) {
            // Computes 1 − e^(−5t)·cos(8t). At t = 0 this is 0. At t = 0.4 it is 1 −
            // 0.135·cos(3.2) ≈ 1.135, the overshoot. At t = 1 it is 1 + 0.0067·0.146 ≈ 1.001.
            return (float) (1 - Math.pow(Math.E, -5 * input) * Math.cos(8 * input));
        }
    }
}
