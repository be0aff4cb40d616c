/*
 * Base for dialog fragments that inflate a subclass layout once and keep it for reuse. initViews
 * runs from onViewCreated, bindView from onActivityCreated, and onStart applies the subclass
 * width, height and gravity to the dialog window. The show overloads skip null or finishing
 * activities and dismiss any fragment already under the same tag. When the normal show throws
 * IllegalStateException, they fall back to a hand-built transaction. dismiss goes through
 * dismissAllowingStateLoss while attached. After a state restore, a BaseDialogListener is looked
 * up on the parent fragment or host activity, directly or through their declared fields, and
 * handed to onRebuildDialogListener.
 */
package qsbk.app.common.widget.fragdialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.growingio.android.sdk.autoburry.VdsAgent;

import java.lang.reflect.Field;

import qsbk.app.utils.LogUtil;

/**
 * Fragment Dialog基类
 */
public abstract class BaseDialogFragment extends DialogFragment {
    protected Context mContext;
    private static final String TAG = BaseDialogFragment.class.getSimpleName();
    /**
     * Same values as the platform MATCH_PARENT (-1) and WRAP_CONTENT (-2) layout constants, so
     * getWidth and getHeight results go straight into Window.setLayout.
     */
    protected static final int LAYOUT_MATCH_PARENT = -1;
    protected static final int LAYOUT_DEFAULT = -2;
    private View mRootView;
    /**
     * Default tag used by show(FragmentActivity); set once per instance by the initializer below.
     */
    private final String mDialogDefaultTag;
    private DialogInterface.OnDismissListener mOnDismissListener;

    {
        // Class simple name plus this object's hashCode, so two instances of one subclass normally
        // get different tags, while showing the same instance again finds itself under its own
        // tag.
        mDialogDefaultTag = this.getClass().getSimpleName() + this.hashCode();
    }

    /**
     * Subclasses may override this to log lifecycle events under their own tag; it is only used
     * when isLogLifecycle returns true.
     */
    protected String logTag() {
        return TAG;
    }

    /**
     * Called from onViewCreated with the view just returned, before bindView; meant for looking up
     * child views.
     */
    protected abstract void initViews(View view);

    /**
     * Called from onActivityCreated with the retained root view, so it runs after initViews;
     * skipped when no layout was inflated.
     */
    protected abstract void bindView(View view);

    /**
     * Returning 0 means nothing is inflated and onCreateView returns null.
     */
    protected abstract int getLayoutId();

    protected boolean isLogLifecycle() {
        return false;
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        this.mContext = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No title bar; theme 0 keeps the default dialog theme for that style.
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
        // Arguments are optional; subclasses read them through handleAragments, which is skipped
        // with an error log when none were set.
        Bundle bundle = getArguments();
        if (bundle != null) {
            handleAragments(bundle);
        } else {
            LogUtil.e(TAG,getClass().getSimpleName() + " arguments is null!");
        }
        if (isLogLifecycle()) {
            LogUtil.i(logTag(), getClass().getSimpleName() + "：onCreate()");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        LogUtil.i(TAG, getClass().getSimpleName() + ":onCreateView");
        // The root view is inflated once and kept in mRootView. When the view is recreated the
        // same instance is returned, so it is first detached from its old parent, because a view
        // that already has a parent cannot be added to another.
        if (mRootView == null) {
            if (getLayoutId() != 0) {
                mRootView = inflater.inflate(getLayoutId(), container, false);
            } else {
                LogUtil.w(TAG,getClass().getSimpleName() + " Fragment onCreateView getLayoutResId() < 0");
            }
        }else {
            if (mRootView.getParent() instanceof ViewGroup) {
                ((ViewGroup) mRootView.getParent()).removeView(mRootView);
            }
        }
        if (isLogLifecycle()) {
            LogUtil.i(logTag(), getClass().getSimpleName() + "：onCreateView()");
        }
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        if (isLogLifecycle()) {
            LogUtil.i(logTag(), getClass().getSimpleName() + "：onViewCreated()");
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (mRootView != null) {
            bindView(mRootView);
        }
        if (isLogLifecycle()) {
            LogUtil.i(logTag(), getClass().getSimpleName() + "：onActivityCreated()");
        }
    }

    @Override
    public void onStart() {
        // getDialog is null when the fragment is not shown as a dialog. Otherwise the window gets
        // the subclass size, a transparent background (color 0) and the chosen gravity before
        // super.onStart shows the dialog.
        Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.getWindow().setLayout(getWidth(), getHeight());
            dialog .getWindow().setBackgroundDrawable(new ColorDrawable(0));
            dialog .getWindow().setGravity(getGravity());
        }
        if (isLogLifecycle()) {
            LogUtil.i(logTag(), getClass().getSimpleName() + "：onStart()");
        }
        super.onStart();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (isLogLifecycle()) {
            LogUtil.i(logTag(), getClass().getSimpleName() + "：onDestroyView()");
        }
    }

    @Override
    public void onDestroy() {
        // Drop the context and the dismiss listener so the destroyed fragment holds neither.
        mContext = null;
        mOnDismissListener = null;
        if (isLogLifecycle()) {
            LogUtil.i(logTag(), getClass().getSimpleName() + "：onDestroy()");
        }
        super.onDestroy();
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // super.show commits a normal transaction, which throws IllegalStateException once the
        // host state has been saved; the catch then builds a transaction by hand.
        try {
            super.show(manager, tag);
            VdsAgent.showDialogFragment(this, manager, tag);
        } catch (IllegalStateException e) {
            if (this.isAdded()) {
                FragmentTransaction fragmentTransaction = manager.beginTransaction();
                VdsAgent.onFragmentShow(fragmentTransaction, this, fragmentTransaction.show(this));
            } else {
                // Not yet added: add with no tag and commit allowing state loss, so the commit
                // does not throw after the state was saved.
                FragmentTransaction fragmentTransaction = manager.beginTransaction();
                VdsAgent.onFragmentTransactionAdd(fragmentTransaction, this, null, fragmentTransaction.add(this, null));
                fragmentTransaction.commitAllowingStateLoss();
            }
        }
    }


    public void show(FragmentActivity fragmentActivity) {
        // Does nothing for a null or finishing activity. A fragment already registered under this
        // instance's default tag is dismissed first, then this instance is shown under that tag.
        if (fragmentActivity != null && !fragmentActivity.isFinishing()) {
            FragmentManager fragmentManager = fragmentActivity.getSupportFragmentManager();
            BaseDialogFragment baseDialogFragment = (BaseDialogFragment) fragmentManager.findFragmentByTag(mDialogDefaultTag);
            if (baseDialogFragment != null) {
                LogUtil.i(TAG, "BaseDialogFragment show, fragment not null, dismiss!");
                baseDialogFragment.dismiss();
            }
            show(fragmentManager, mDialogDefaultTag);
        }
    }

    /**
     * Same as the one-argument overload but with a caller-chosen tag, so whatever dialog was shown
     * earlier under that tag is dismissed before this one appears.
     */
    public void show(FragmentActivity fragmentActivity, String tag) {
        if (fragmentActivity != null && !fragmentActivity.isFinishing()) {
            FragmentManager fragmentManager = fragmentActivity.getSupportFragmentManager();
            BaseDialogFragment baseDialogFragment = (BaseDialogFragment) fragmentManager.findFragmentByTag(tag);
            if (baseDialogFragment != null) {
                LogUtil.i(TAG, "BaseDialogFragment show, fragment not null, dismiss!");
                baseDialogFragment.dismiss();
            }
            show(fragmentManager, tag);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // mContext is cleared before the external listener runs and before the base dismiss
        // handling.
        mContext = null;
        if (mOnDismissListener != null){
            mOnDismissListener.onDismiss(dialog);
        }
        if (isLogLifecycle()) {
            LogUtil.i(logTag(), getClass().getSimpleName() + "：onDismiss()");
        }
        super.onDismiss(dialog);
    }

    /**
     * Returns this so the call can be chained with show.
     */
    public BaseDialogFragment setOnDismissListener(DialogInterface.OnDismissListener listener) {
        this.mOnDismissListener = listener;
        return this;
    }

    @Override
    public void dismiss() {
        // With no fragment manager the fragment is not attached and nothing is dismissed.
        // Otherwise the state-loss variant keeps dismiss from throwing after the host state was
        // saved.
        if (getFragmentManager() != null) {
            super.dismissAllowingStateLoss();
        }
        if (isLogLifecycle()) {
            LogUtil.i(logTag(), getClass().getSimpleName() + "：dismiss()");
        }
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // Runs on every view state restore; the listener is only rebuilt when savedInstanceState
        // is non-null, that is when the dialog was recreated.
        rebuildListener(savedInstanceState);
    }

    /**
     * Subclasses return false to skip the listener lookup after a restore.
     */
    protected boolean needRebuildListener() {
        return true;
    }

    /**
     * Hook that receives the listener found after a restore; empty by default.
     */
    protected void onRebuildDialogListener(final BaseDialogListener listener) {

    }

    private void rebuildListener(Bundle savedInstanceState) {
        if (null == savedInstanceState) {
            LogUtil.i(TAG, getClass().getSimpleName() + " rebuildListener onCreate savedInstanceState is null");
        } else {
            LogUtil.w(TAG, getClass().getSimpleName() + " rebuildListener onCreate savedInstanceState is not null!!!");
            // 状态恢复后重建监听
            if (needRebuildListener()) {
                BaseDialogListener listener = getDialogListener(BaseDialogListener.class);
                if (null != listener) {
                    onRebuildDialogListener(listener);
                }
            }
        }
    }

    /**
     * 获取Dialog的事件监听器，先取父fragment，没有父fragment时再去所属的activity获取
     */
    private BaseDialogListener getDialogListener(Class<BaseDialogListener> clazz) {
        // A parent fragment takes priority. If it is not itself a listener, only its fields are
        // searched and the activity is never consulted. Without a parent, the host activity or its
        // fields are checked, and null is returned if neither yields one.
        Fragment targetFragment = getParentFragment();
        if (null != targetFragment) {
            if (clazz.isAssignableFrom(targetFragment.getClass())) {
                return (BaseDialogListener) targetFragment;
            } else {
                return getDialogListener(targetFragment);
            }
        } else {
            FragmentActivity activity = getActivity();
            if (null != activity) {
                Class<FragmentActivity> activityClazz = (Class<FragmentActivity>) activity.getClass();
                if (clazz.isAssignableFrom(activityClazz)) {
                    return (BaseDialogListener) activity;
                } else {//如果直接从父类没有取到，从父类的Field中进行获取
                    return getDialogListener(activity);
                }
            }
        }
        return null;
    }

    /**
     * 从对象的字段属性中，获取自己的事件监听器
     */
    private BaseDialogListener getDialogListener(Object obj) {
        try {
            // getDeclaredFields covers only fields declared in the object's own class, not
            // inherited ones. The first field whose current value implements BaseDialogListener
            // wins, and its accessibility flag is put back before returning. Null is returned when
            // none match or access fails.
            Field[] fields = obj.getClass().getDeclaredFields();
            for (Field field : fields) {
                final boolean accessable = field.isAccessible();
                if (!accessable) {
                    field.setAccessible(true);
                }
                Object instanceObj = field.get(obj);
                if (instanceObj instanceof BaseDialogListener) {
                    field.setAccessible(accessable);
                    return (BaseDialogListener) instanceObj;
                }
            }
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Marker interface: a parent fragment or activity, or one of their fields, implementing it is
     * passed to onRebuildDialogListener after a restore.
     */
    public interface BaseDialogListener {

    }


    /**
     * Bundle参数
     */
    protected void handleAragments(Bundle bundle) {

    }

    /**
     * Both dimensions default to LAYOUT_DEFAULT (-2, wrap content); subclasses override them for a
     * fixed or full size.
     */
    protected int getHeight() {
        return LAYOUT_DEFAULT;
    }

    protected int getWidth() {
        return LAYOUT_DEFAULT;
    }

    protected int getGravity() {
        return Gravity.CENTER;
    }
}
