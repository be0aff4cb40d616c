/*
 * Runs every page's setup in one order: status bar, then content layout, then initView, then
 * initData, so subclasses override hooks rather than onCreate. The activity tracks resumed and
 * stopped states in public flags and keeps a main-thread handler. It shows at most one progress
 * dialog. onDestroy cancels all pending runnables and dismisses the dialog, so neither outlives
 * the page.
 */
package qsbk.app.core.ui.base;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.kaopiz.kprogresshud.KProgressHUD;

import qsbk.app.core.R;
import qsbk.app.core.utils.LogUtils;
import qsbk.app.core.utils.ProgressDialog;

/**
 * Base of the core part's activities: the layout comes from getLayoutId, then initView and
 * initData run. Pages with a title bar call setUp for the up arrow and setTitle for the title.
 */
public class BaseActivity extends AppCompatActivity {
    /**
     * Bound to the main looper, so posted runnables run on the UI thread even when posted from
     * another thread.
     */
    protected Handler mHandler = new Handler(Looper.getMainLooper());
    public boolean isOnResume;
    private KProgressHUD mSavingDialog;

    /**
     * The content layout, 0 for none.
     */
    protected int getLayoutId() {
        return 0;
    }

    protected void initView() {
    }

    protected void initData() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window flags are applied before setContentView, while the decor is still being set up.
        initStatusBar();
        // getLayoutId is called twice, so an override should return the same id each time.
        if (getLayoutId() != 0) {
            setContentView(getLayoutId());
        }
        initView();
        initData();
    }

    protected boolean isStatusBarTransparent() {
        return false;
    }

    /**
     * Color resource of the status bar, 0 for the theme's.
     */
    protected int getImmersiveStatusBarColor() {
        return 0;
    }

    private void initStatusBar() {
        // Before Lollipop the window has no status bar color to set, so both hooks are ignored.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        Window window = getWindow();
        if (isStatusBarTransparent()) {
            // The translucent flag is cleared and content is laid out behind the bar. The bar is
            // then drawn transparent, so the page shows through it.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(android.graphics.Color.TRANSPARENT);
        } else if (getImmersiveStatusBarColor() != 0) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // The hook returns a color resource, not a color, so it is resolved here.
            window.setStatusBarColor(ContextCompat.getColor(this, getImmersiveStatusBarColor()));
        }
    }

    public BaseActivity getActivity() {
        return this;
    }

    @SuppressWarnings("unchecked")
    protected <T extends View> T $(int id) {
        // The cast is unchecked. A wrong view type fails with ClassCastException where the result
        // is assigned, and a missing id gives null.
        return (T) findViewById(id);
    }

    /**
     * The up arrow of the title bar finishes the page.
     */
    protected void setUp() {
        setOnUpClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    protected void setOnUpClickListener(View.OnClickListener listener) {
        View up = findViewById(R.id.iv_up);
        // Layouts without an up view ignore the listener.
        if (up != null) {
            up.setOnClickListener(listener);
        }
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        // super still sets the window title when the layout has no title view.
        TextView titleView = findViewById(R.id.tv_title);
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    public void postDelayed(Runnable r) {
        // Posts with no delay. r runs once the main queue reaches it.
        mHandler.post(r);
    }

    public void postDelayed(Runnable r, long delayMillis) {
        mHandler.postDelayed(r, delayMillis);
    }

    public void removeDelayed(Runnable r) {
        mHandler.removeCallbacks(r);
    }

    public void showSavingDialog(int resId) {
        showSavingDialog(getString(resId));
    }

    public void showSavingDialog(String message) {
        // Nothing is shown on a finishing page, so mSavingDialog stays null.
        if (isFinishing()) {
            return;
        }
        // Any dialog already showing is dismissed first, so only one exists at a time.
        hideSavingDialog();
        mSavingDialog = ProgressDialog.show(this, message);
    }

    public void hideSavingDialog() {
        ProgressDialog.hide(mSavingDialog);
        mSavingDialog = null;
    }

    public void showSavingDialog(String message, boolean cancelable) {
        showSavingDialog(message);
        // Checked because showSavingDialog leaves the field null on a finishing page.
        if (mSavingDialog != null) {
            mSavingDialog.setCancellable(cancelable);
        }
    }

    /**
     * Whether the navigation bar is drawn over by the content; the live rooms do.
     */
    protected boolean isNeedImmersiveNavigationBar() {
        return false;
    }

    /**
     * Page statistics; analytics record nothing in this build, so this only logs.
     */
    public void statEvent(String event, String arg1, String arg2, String arg3, String arg4) {
        LogUtils.d("stat", event + " " + arg1 + " " + arg2 + " " + arg3 + " " + arg4);
    }

    public void statEventDuration(String event, String arg1, long duration, String arg2, String arg3, String arg4) {
        LogUtils.d("stat", event + " " + arg1 + " " + duration + "ms " + arg2 + " " + arg3 + " " + arg4);
    }

    public boolean isOnStop;

    @Override
    protected void onStart() {
        super.onStart();
        isOnStop = false;
    }

    @Override
    protected void onStop() {
        // Set before super, so code run during the stop already sees the flag.
        isOnStop = true;
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        isOnResume = true;
    }

    @Override
    protected void onPause() {
        isOnResume = false;
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Dismissed before the window goes away. Passing null removes every pending runnable and
        // message of the handler.
        hideSavingDialog();
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
