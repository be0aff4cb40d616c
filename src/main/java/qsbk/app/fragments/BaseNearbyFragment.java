package qsbk.app.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A list page that fills its own content into a frame the base makes (onFillContentView).
 */
public abstract class BaseNearbyFragment extends StatisticFragment {

    public abstract void onFillContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout frame = new FrameLayout(inflater.getContext());
        frame.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        onFillContentView(inflater, frame, savedInstanceState);
        return frame;
    }

    private View mLoadingView;

    /**
     * Marks a load as started; with showView a spinner covers the page until hideLoading.
     */
    protected void showLoading(boolean showView) {
        if (showView && mLoadingView == null && getView() instanceof FrameLayout) {
            mLoadingView = new android.widget.ProgressBar(getView().getContext());
            ((FrameLayout) getView()).addView(mLoadingView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, android.view.Gravity.CENTER));
        }
    }

    /**
     * Ends the loading state, and tells a tab host that this page has loaded.
     */
    protected void hideLoading() {
        if (mLoadingView != null) {
            ((ViewGroup) mLoadingView.getParent()).removeView(mLoadingView);
            mLoadingView = null;
        }
        if (getActivity() instanceof qsbk.app.activity.BaseTabActivity) {
            ((qsbk.app.activity.BaseTabActivity) getActivity()).hideLoadingIfFocus(this);
        }
    }
}
