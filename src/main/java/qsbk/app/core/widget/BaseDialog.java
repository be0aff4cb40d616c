/*
 * Abstract base for bottom-anchored dialogs that size themselves as a fraction of the screen.
 * onCreate runs initBar and then init, which inflates the layout from getLayoutId, applies
 * getGravity, calls initView and then initData, and finally sizes, dims and styles the window from
 * the overridable hook methods. A Handler created in init backs postDelayed and is cleared and
 * dropped in dismiss, so delayed work only runs while the dialog is showing. Volume keys are
 * handed to the owning Activity instead of being handled here.
 */
package qsbk.app.core.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.growingio.android.sdk.autoburry.VdsAgent;

import qsbk.app.core.R;
import qsbk.app.core.utils.WindowUtils;

public abstract class BaseDialog extends Dialog {
    /**
     * Created in init and set to null in dismiss; postDelayed silently does nothing while it is
     * null, so before onCreate and after dismiss.
     */
    protected Handler mHandler;
    /**
     * Kept so init can tell whether the fullscreen style is in use when it picks which display
     * metrics to read.
     */
    protected int mTheme;

    public interface OnItemClickListener {
        void click();
    }

    public BaseDialog(Context context) {
        this(context, R.style.SimpleDialog);
    }

    public BaseDialog(Context context, int theme) {
        super(context, theme);
        this.mTheme = theme;
    }

    /**
     * The content view is set before initView so subclasses can look up views with $ there, and
     * initData runs after initView so those views already exist.
     */
    protected void init() {
        mHandler = new Handler();
        setContentView(getLayoutInflater().inflate(getLayoutId(), null));

        Window window = getWindow();
        window.setGravity(getGravity());

        initView();
        initData();

        float widthFactor = getWidthFactor();
        // A width factor of exactly 0 means wrap content on both axes, and the dim, height and
        // background hooks are then never read.
        if (widthFactor == 0.0f) {
            window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        } else {
            WindowManager wm = window.getWindowManager();
            DisplayMetrics dm = new DisplayMetrics();
            float heightFactor = getHeightFactor();
            // Real metrics span the whole display, including system bars. They are used only for a
            // fullscreen-styled dialog with a height factor on API 17 or later; otherwise
            // getMetrics reports the app display area, which can be smaller.
            if (heightFactor > 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && mTheme == R.style.SimpleDialog_Fullscreen) {
                wm.getDefaultDisplay().getRealMetrics(dm);
            } else {
                wm.getDefaultDisplay().getMetrics(dm);
            }
            WindowManager.LayoutParams p = window.getAttributes();  //获取对话框当前的参数值
            // The cast truncates: a factor of 0.8 on a 1080px-wide display gives 864px.
            int width = (int) (dm.widthPixels * widthFactor);
            p.width = width; //宽度以占屏幕的nn%为例
            // A factor of 0 or below leaves the existing height attribute alone; 0.5 on a 1920px
            // display gives 960px.
            if (heightFactor > 0)
                p.height = (int) (dm.heightPixels * heightFactor);

            p.dimAmount = getDimAmount();

            Drawable background = getBackgroundDrawable();
            if (background != null) {
                window.setBackgroundDrawable(background);
            }
            // The dim flag makes dimAmount take effect; with the default amount of 0 nothing is
            // darkened.
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            window.setAttributes(p);
        }
        setCanceledOnTouchOutside(cancelOutside());
    }


    /**
     * Only the translucent-status bit is set or cleared, and all other window flags keep their
     * values.
     */
    protected void setTranslucentStatus(boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    protected boolean isNeedImmersiveNavigationBar() {
        return false;
    }

    protected boolean isNeedImmersiveStatusBar() {
        return false;
    }

    protected abstract void initData();

    protected abstract void initView();

    protected abstract int getLayoutId();

    /**
     * cancel dialog when touch outside dialog if return true
     *
     * @return
     */
    protected boolean cancelOutside() {
        return true;
    }

    /**
     * The default of 1 means the full display width; returning 0 switches init to wrap-content
     * sizing.
     */
    protected float getWidthFactor() {
        return 1f;
    }

    protected float getHeightFactor() {
        return 0.0f;
    }

    protected float getDimAmount() {
        return 0.0f;
    }

    protected Drawable getBackgroundDrawable() {
        return null;
    }

    /**
     * The cast is unchecked, so a view of the wrong type fails with ClassCastException where the
     * result is assigned.
     */
    protected <T extends View> T $(int resId) {
        return (T) findViewById(resId);
    }

    /**
     * @return if return true then no sound
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Volume keys go to the Activity so its volume handling applies while the dialog has
        // focus. They are consumed even when the base context is not an Activity.
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_DOWN:
            case KeyEvent.KEYCODE_VOLUME_UP: {
                Context context = getBaseContext();
                if (context instanceof Activity) {
                    ((Activity) context).onKeyDown(keyCode, event);
                }
                return true;
            }
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The Dialog constructor may wrap the given context in a themed wrapper, so one wrapper level
     * is removed to reach the Activity.
     */
    public Context getBaseContext() {
        Context contextThemeWrapper = getContext();
        if (contextThemeWrapper instanceof ContextThemeWrapper) {
            return ((ContextThemeWrapper) contextThemeWrapper).getBaseContext();
        }
        return contextThemeWrapper;
    }

    protected int getGravity() {
        return Gravity.BOTTOM;
    }

    protected void initBar() {
    }

    /**
     * Makes the view with id iv_up dismiss the dialog; if the layout has no such view, nothing
     * happens.
     */
    protected void setUp() {
        setOnUpClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                dismiss();
            }
        });
    }

    protected void setOnUpClickListener(View.OnClickListener listener) {
        View up = findViewById(R.id.iv_up);
        if (up != null) {
            up.setOnClickListener(listener);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initBar runs before init, so the content view is not yet set when it runs.
        initBar();
        init();
    }

    @Override
    public void dismiss() {
        // Pending runnables are removed and the handler is dropped, so nothing posted earlier runs
        // after dismissal and later posts are ignored.
        super.dismiss();
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
    }

    /**
     * A zero delay still goes through the handler queue, so the runnable runs after the current
     * call returns.
     */
    protected void postDelayed(Runnable runnable) {
        postDelayed(runnable, 0);
    }

    protected void postDelayed(Runnable runnable, long delay) {
        if (mHandler != null) {
            // Removing first keeps at most one pending copy of the same Runnable instance, and
            // reposting restarts its delay.
            mHandler.removeCallbacks(runnable);
            mHandler.postDelayed(runnable, delay);
        }
    }

    /**
     * The layout flags let content extend under the navigation bar on API 19 and later, while the
     * bar colour is set on every version from the resource id given by
     * getImmersiveNavigationBarColor.
     */
    protected void setImmersiveNavigationBar(Window window) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            int uiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            window.getDecorView().setSystemUiVisibility(uiVisibility);
        }
        WindowUtils.setNavigationBarColor(window, getContext().getResources().getColor(getImmersiveNavigationBarColor()), true);
    }

    protected int getImmersiveNavigationBarColor() {
        return R.color.black_50_percent_transparent;
    }
}
