package qsbk.app.core.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * Soft keyboard helpers, and a watcher of the keyboard height of an activity.
 */
public class KeyBoardUtils {

    public abstract static class OnKeyboardHiddenChangedListener {
        /**
         * @param height the height the window lost at its bottom: keyboard and navigation bar
         */
        public void onKeyboardHiddenChanged(int height, boolean hide) {
            onSoftKeyboardHiddenChanged(height, hide);
        }

        public void onNavigationBarChanged(int navigationBarHeight) {
        }

        public void onSoftKeyboardHiddenChanged(int keyboardHeight, boolean hide) {
        }

        private int mNavigationHideHeight;

        /**
         * True when the change of the lost bottom height is the navigation bar showing (delta > 0)
         * or hiding, not the keyboard; getNavigationHideHeight then gives the bar's height or 0.
         */
        public boolean isVirtualNavigationChanged(int deltaHeight) {
            int navigationBarHeight = WindowUtils.getNavigationBarHeight(AppUtils.getInstance().getAppContext());
            if (navigationBarHeight > 0 && Math.abs(deltaHeight) == navigationBarHeight) {
                mNavigationHideHeight = deltaHeight > 0 ? navigationBarHeight : 0;
                return true;
            }
            return false;
        }

        public int getNavigationHideHeight() {
            return mNavigationHideHeight;
        }
    }

    private View mDecorView;
    private ViewTreeObserver.OnGlobalLayoutListener mLayoutListener;
    private int mPreviousKeyboardHeight;
    private boolean mKeyboardHide = true;
    private int mNavigationHideHeight;

    public static KeyBoardUtils build() {
        return new KeyBoardUtils();
    }

    public void setOnKeyboardHiddenChangedListener(Activity activity, final OnKeyboardHiddenChangedListener listener) {
        release(activity);
        final View decor = mDecorView = activity.getWindow().getDecorView();
        mNavigationHideHeight = WindowUtils.getNavigationBarHeight(activity);
        final int threshold = WindowUtils.dp2Px(100);
        mLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect rect = new Rect();
                decor.getWindowVisibleDisplayFrame(rect);
                int height = Math.max(0, decor.getRootView().getHeight() - rect.bottom);
                if (height == mPreviousKeyboardHeight) {
                    return;
                }
                boolean hide = height < threshold;
                listener.onKeyboardHiddenChanged(height, hide);
                mPreviousKeyboardHeight = height;
                mKeyboardHide = hide;
            }
        };
        mDecorView.getViewTreeObserver().addOnGlobalLayoutListener(mLayoutListener);
    }

    public int getPreviousKeyboardHeight() {
        return mPreviousKeyboardHeight;
    }

    public boolean isKeyboardHide() {
        return mKeyboardHide;
    }

    /**
     * Height of the navigation bar, by which the window shrinks when the bar shows.
     */
    public int getNavigationHideHeight() {
        return mNavigationHideHeight;
    }

    public void release(Activity activity) {
        if (mDecorView != null && mLayoutListener != null) {
            mDecorView.getViewTreeObserver().removeOnGlobalLayoutListener(mLayoutListener);
        }
        mDecorView = null;
        mLayoutListener = null;
    }

    public static void hideSoftInput(Activity activity) {
        if (activity == null) return;
        View focus = activity.getCurrentFocus();
        if (focus == null) {
            focus = activity.getWindow().getDecorView();
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    public static void hideSoftInput(Context context, EditText editText) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && editText != null) {
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }

    public static void showSoftInput(Activity activity) {
        if (activity == null) return;
        View focus = activity.getCurrentFocus();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            if (focus != null) {
                imm.showSoftInput(focus, InputMethodManager.SHOW_IMPLICIT);
            } else {
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
            }
        }
    }

    public static void showSoftInput(Context context, EditText editText) {
        if (editText == null) return;
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        }
    }
}
