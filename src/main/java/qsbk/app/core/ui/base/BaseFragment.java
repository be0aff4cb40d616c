/*
 * Abstract base fragment that inflates a layout chosen by the subclass, runs view setup and then
 * data setup once the host activity is created, and reports page start, end and visibility changes
 * to two analytics SDKs. Between attach and detach it holds the host when that host is a
 * BaseActivity. It forwards delayed-runnable and saving-dialog calls to that host. These calls do
 * nothing when the host is another activity type or the fragment is detached.
 */
package qsbk.app.core.ui.base;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.umeng.analytics.MobclickAgent;

import qsbk.app.core.R;

/**
 * Description:
 * Fragment 基类
 */
public abstract class BaseFragment extends Fragment {

    /**
     * Stays null when the host is not a BaseActivity, and is cleared in onDetach so the forwarding
     * helpers become no-ops.
     */
    private BaseActivity mActivity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        FragmentActivity activity = getActivity();
        if (activity instanceof BaseActivity) {
            mActivity = (BaseActivity) activity;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

        mActivity = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With a null parent, the layout root's own layout_ attributes are not applied against the
        // container.
        return inflater.inflate(getLayoutId(), null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // getView() is already set here, and initView runs before initData, so data setup can rely
        // on views that were looked up earlier.
        initView();
        initData();
    }

    protected abstract int getLayoutId();

    protected abstract void initView();

    protected abstract void initData();

    @SuppressWarnings("unchecked")
    public <T extends View> T findViewById(int viewId) {
        View v = getView();
        // Returns null before onCreateView or after the view is destroyed.
        return v != null ? (T) v.findViewById(viewId) : null;
    }

    @Override
    public void onResume() {
        VdsAgent.onFragmentResume(this);
        super.onResume();
        // The page name is the runtime subclass's simple name, so each subclass is counted as its
        // own page; this start pairs with the end in onPause.
        MobclickAgent.onPageStart(getClass().getSimpleName());
    }

    @Override
    public void onPause() {
        VdsAgent.onFragmentPause(this);
        super.onPause();
        MobclickAgent.onPageEnd(getClass().getSimpleName());
    }

    protected void setTitle(String title) {
        // This does nothing when the layout has no tv_title or the view does not exist yet.
        TextView tv_title = findViewById(R.id.tv_title);
        if (tv_title != null)
            tv_title.setText(title);
    }

    @SuppressWarnings("unchecked")
    protected <T extends View> T $(int res) {
        return (T) findViewById(res);
    }

    protected void postDelayed(Runnable r) {
        postDelayed(r, 0);
    }

    protected void postDelayed(Runnable r, long delayed) {
        if (mActivity != null)
            mActivity.postDelayed(r, delayed);
    }

    protected void removeDelayed(Runnable r) {
        if (mActivity != null)
            mActivity.removeDelayed(r);
    }

    public void showSavingDialog(int message) {
        if (mActivity != null)
            mActivity.showSavingDialog(message);
    }

    public void showSavingDialog(String message) {
        if (mActivity != null)
            mActivity.showSavingDialog(message);
    }

    public void hideSavingDialog() {
        if (mActivity != null)
            mActivity.hideSavingDialog();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        VdsAgent.onFragmentHiddenChanged(this, hidden);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        VdsAgent.setFragmentUserVisibleHint(this, isVisibleToUser);
    }
}
