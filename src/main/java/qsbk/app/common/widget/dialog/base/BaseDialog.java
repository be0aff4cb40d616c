/*
 * Base for the app's dialogs. It inflates a subclass layout, sizes and places the window through
 * overridable hooks, supports skin changes, and gives subclasses a Handler for delayed work. On
 * create, the skin factory is set, then init sets the content, calls initView and initData, and
 * then applies width, height, dim and background. Skin views added at runtime are passed on to the
 * host context when it implements IDynamicNewView.
 */
package qsbk.app.common.widget.dialog.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.LayoutInflaterCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.growingio.android.sdk.autoburry.VdsAgent;

import java.util.List;

import qsbk.app.R;
import qsbk.app.business.skin.IDynamicNewView;
import qsbk.app.business.skin.attr.base.DynamicAttr;
import qsbk.app.business.skin.loader.SkinInflaterFactory;
import qsbk.app.core.utils.WindowUtils;

public abstract class BaseDialog extends Dialog implements IDynamicNewView {

    /**
     * The host context cast to IDynamicNewView, or null when the context does not implement it, in
     * which case both dynamicAddView calls throw.
     */
    private   IDynamicNewView mIDynamicNewView;

    @Override
    public void dynamicAddView(View view, List<DynamicAttr> pDAttrs) {
        if (mIDynamicNewView == null) {
            throw new RuntimeException("IDynamicNewView should be implements !");
        }
        mIDynamicNewView.dynamicAddView(view, pDAttrs);
    }

    @Override
    public void dynamicAddView(View view, String attrName, int attrValueResId) {
        if (mIDynamicNewView == null) {
            throw new RuntimeException("IDynamicNewView should be implements !");
        }
        mIDynamicNewView.dynamicAddView(view, attrName, attrValueResId);
    }


    public interface OnDialogOperateListener {
        void sure();

        void cancal();
    }

    public interface OnItemClickListener{
        void click();
    }

    protected Context context;
    protected Handler mHandler;

    private SkinInflaterFactory mSkinInflaterFactory;


    public BaseDialog(Context context) {
        this(context, R.style.BaseDialog);
    }

    /**
     * Set by callers and read by subclasses when their confirm or cancel controls are pressed; it
     * may stay null, so subclasses check it.
     */
    protected OnDialogOperateListener onDialogOperateListener;

    public BaseDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
        try {
            // A ClassCastException here only means no skin forwarding is available.
            mIDynamicNewView = (IDynamicNewView) context;
        } catch (ClassCastException e)  {
            mIDynamicNewView = null;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //换肤在BaseDialog里兼容
        if (context instanceof AppCompatActivity) {
            // Installed before init inflates the layout so the layout's views pass through the
            // skin factory.
            mSkinInflaterFactory = new SkinInflaterFactory((AppCompatActivity) context);
            LayoutInflaterCompat.setFactory2(getLayoutInflater(), mSkinInflaterFactory);
        }
        super.onCreate(savedInstanceState);
        initBar();
        init(context);
    }

    protected int getImmersiveNavigationBarColor() {
        return R.color.black_50_percent_transparent;
    }

    protected void init(Context context) {
        // A new Handler is made each time init runs; dismiss clears it and sets it to null, after
        // which postDelayed silently does nothing.
        mHandler = new Handler();
        setContentView(getLayoutInflater().inflate(getLayoutId(), null));
        Window window = getWindow();
        window.setGravity(getGravity());
        // Runs after setContentView so findViewById and $ can reach the layout's views.
        initView();
        initData();
        // A width factor of exactly 0 means wrap content on both sides; otherwise the width is
        // screen width times the factor, e.g. 1080 * .85 = 918.
        if (getWidthFactor() == 0.0f) {
            window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        } else {
            WindowManager windowManager = window.getWindowManager();
            DisplayMetrics displayMetrics = new DisplayMetrics();
            windowManager.getDefaultDisplay().getMetrics(displayMetrics);
            WindowManager.LayoutParams wlp = window.getAttributes();
            wlp.width = (int) (displayMetrics.widthPixels * getWidthFactor());
            // Height is set only for a positive factor and otherwise keeps the window's current
            // value; a positive fixed size then overrides the factor, e.g. 1920 * .23 = 441 is
            // replaced by that size.
            if (getHeightFactor() > 0) {
                wlp.height = (int) (displayMetrics.heightPixels * getHeightFactor());
                if (getHightInSize() > 0) {
                    wlp.height = getHightInSize();
                }
            }
            wlp.dimAmount = getDimAmount();
            Drawable background = getBackgroundDrawable();
            if (background != null) {
                window.setBackgroundDrawable(background);
            }
            // Dimming and any background apply only on this sized branch; a width factor of 0
            // skips them.
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            window.setAttributes(wlp);
        }
        setCanceledOnTouchOutside(cancelOutside());

    }

    protected  <T extends View> T $(int viewId){
        return (T)findViewById(viewId);
    }

    protected abstract int getLayoutId();

    protected abstract void initView();

    protected abstract void initData();

    protected int getHightInSize() {
        return 0;
    }

    /**
     * Defaults: full screen width, height left alone, half dim, no background, bottom gravity, and
     * cancellable by an outside touch.
     */
    protected float getWidthFactor() {
        return 1f;
    }

    protected float getHeightFactor() {
        return 0f;
    }

    protected float getDimAmount() {
        return 0.5f;
    }

    protected Drawable getBackgroundDrawable() {
        return null;
    }

    protected int getGravity() {
        return Gravity.BOTTOM;
    }


    protected boolean isNeedImmersiveStatusBar() {
        return false;
    }

    protected boolean isNeedImmersiveNavigationBar() {
        return false;
    }

    protected boolean cancelOutside() {
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Volume keys are passed to the host activity and always consumed, so the dialog never
        // acts on them itself; with a non-activity context they are simply swallowed.
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                if (context instanceof Activity) {
                    ((Activity) context).onKeyDown(keyCode, event);
                }
                return true;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                if (context instanceof Activity) {
                    ((Activity) context).onKeyDown(keyCode, event);
                }
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    protected void initBar() {

    }

    protected void setUp() {
        setOnUpClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                VdsAgent.onClick(this, view);
                dismiss();
            }
        });
    }

    protected void setOnUpClickListener(View.OnClickListener onClickListener) {
        View upArrow = findViewById(R.id.iv_up);
        if (upArrow != null) {
            upArrow.setOnClickListener(onClickListener);
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();

        if (mHandler != null) {
            // Passing null removes every callback and message on this handler, so posted work
            // never runs after dismissal.
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
    }

    protected void postDelayed(Runnable runnable) {
        postDelayed(runnable, 0);
    }

    protected void postDelayed(Runnable runnable, long delay) {
        if (mHandler != null) {
            // Removing first keeps a runnable queued at most once; posting it again restarts its
            // delay.
            mHandler.removeCallbacks(runnable);
            mHandler.postDelayed(runnable, delay);
        }
    }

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

    protected void setImmersiveNavigationBar(Window window) {
        // The layout flags need KITKAT or later; the color call below runs whatever the version.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            window.getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
            );
        }
        WindowUtils.setNavigationBarColor(window, context.getResources().getColor(getImmersiveNavigationBarColor()), true);
    }

    public void setOnDialogOperateListener(OnDialogOperateListener onDialogOperateListener) {
        this.onDialogOperateListener = onDialogOperateListener;
    }
}
