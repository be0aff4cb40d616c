package qsbk.app.activity;

import android.support.v4.app.Fragment;
import android.view.View;

import qsbk.app.activity.base.BaseActivity;

/**
 * A screen of tab pages that shows one loading view until the page in focus has loaded.
 */
public abstract class BaseTabActivity extends BaseActivity {

    /**
     * A tab page that tells its host (hideLoadingIfFocus) when its first load has ended.
     */
    public interface ILoadingState {
    }

    protected View mLoadingView;

    /**
     * The tab page shown now.
     */
    protected abstract Fragment getFocusFragment();

    public void hideLoadingIfFocus(Fragment fragment) {
        if (mLoadingView != null && fragment != null && fragment == getFocusFragment()) {
            mLoadingView.setVisibility(View.GONE);
        }
    }
}
