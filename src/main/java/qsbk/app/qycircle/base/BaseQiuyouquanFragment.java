package qsbk.app.qycircle.base;

import android.content.Intent;
import android.view.View;

import qsbk.app.QsbkApp;
import qsbk.app.business.share.ShareUtils;
import qsbk.app.common.widget.ArticleMoreOperationbar;
import qsbk.app.fragments.BaseFragment;
import qsbk.app.model.qycircle.CircleArticle;
import qsbk.app.utils.LoginPermissionClickDelegate;
import qsbk.app.utils.SharePreferenceUtils;

/**
 * Base of the circle's pages: keeps the post an action waits on (e.g. for login), opens the share
 * sheet or the more menu of a post and carries out the sheet's choice, and remembers when the page was last refreshed.
 */
public abstract class BaseQiuyouquanFragment extends BaseFragment implements ShareUtils.OnCircleShareStartListener {

    private static final String KEY_REFRESH_TIME = "circle_refresh_time_%s";

    protected CircleArticle mCurrentArticle;

    @Override
    public void onCircleShareStart(CircleArticle article) {
        onCircleShareStart(article, null, null);
    }

    @Override
    public void onCircleShareStart(CircleArticle article, String shareType, View view) {
        mCurrentArticle = article;
        if ("type_report_or_copy".equals(shareType)) {
            if (QsbkApp.isUserLogin()) {
                ArticleMoreOperationbar.showOperation(getActivity(), article);
            } else {
                LoginPermissionClickDelegate.startLoginActivity(getActivity());
            }
        } else {
            ShareUtils.openShareDialog(this, 1, article, shareType);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && mCurrentArticle != null) {
            ShareUtils.doShare(resultCode, getActivity(), this, mCurrentArticle);
        }
    }

    protected void recordRefreshTime() {
        SharePreferenceUtils.setSharePreferencesValue(String.format(KEY_REFRESH_TIME, getClass().getSimpleName()), System.currentTimeMillis());
    }
}
