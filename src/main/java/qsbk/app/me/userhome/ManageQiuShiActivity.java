package qsbk.app.me.userhome;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import qsbk.app.Constants;
import qsbk.app.QsbkApp;
import qsbk.app.R;
import qsbk.app.activity.base.BaseActionBarActivity;
import qsbk.app.fragments.OthersQiuShiFragment;
import qsbk.app.fragments.PureArticleListFragment;
import qsbk.app.model.me.UserInfo;

/**
 * The logged-in user's own posts, or with "isFromCollect" the posts they collected.
 */
public class ManageQiuShiActivity extends BaseActionBarActivity {

    /**
     * The collected posts, page by page.
     */
    public static class CollectionsFragment extends PureArticleListFragment {
        @Override
        protected void analysisArguments() {
            mUrl = Constants.MY_COLLECTIONS;
            mUniqueName = "my_collections";
        }
    }

    private boolean mFromCollect;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_fragment_host;
    }

    @Override
    protected CharSequence getCustomTitle() {
        return getIntent().getBooleanExtra("isFromCollect", false) ? "我的收藏" : "我的糗事";
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        if (!QsbkApp.isUserLogin()) {
            finish();
            return;
        }
        mFromCollect = getIntent().getBooleanExtra("isFromCollect", false);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, createFragment(mFromCollect))
                    .commitAllowingStateLoss();
        }
    }

    static Fragment createFragment(boolean collections) {
        if (collections) {
            return new CollectionsFragment();
        }
        UserInfo me = QsbkApp.getLoginUserInfo();
        return OthersQiuShiFragment.newInstance(me.userId, me.userName, me.userIcon);
    }
}
