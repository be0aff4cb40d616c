/*
 * Configures the base article list for the follow feed: the Constants.FOLLOW_FEED url, the name
 * "follow", items read as rss articles, no ads or group cards, and rows drawn by FollowAdapter.
 */
package qsbk.app.qarticle.follow;

import qsbk.app.Constants;
import qsbk.app.QsbkApp;
import qsbk.app.activity.base.BaseArticleListViewFragment;
import qsbk.app.adapter.BaseImageAdapter;
import qsbk.app.adapter.FollowAdapter;

/**
 * The "关注" tab: posts of the users the logged-in user follows.
 */
public class FollowFragment extends BaseArticleListViewFragment {

    public FollowFragment() {
        mUrl = Constants.FOLLOW_FEED;
        mUniqueName = "follow";
    }

    @Override
    protected boolean isRssArticle() {
        return true;
    }

    @Override
    protected boolean hasAd() {
        return false;
    }

    @Override
    protected boolean hasGroup() {
        return false;
    }

    @Override
    protected BaseImageAdapter getAdapter() {
        return new FollowAdapter(mActivity, mListView, mDataSource, getVotePoint(), mUniqueName, this);
    }

    @Override
    protected void showEmptyPrompt() {
        // The contains check keeps repeated empty loads from adding the empty card more than once.
        if (!mDataSource.contains(qiushiEmpty)) {
            mDataSource.add(qiushiEmpty);
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void initHistoryData() {
        // Saved history is loaded only for a logged-in user, so a logged-out follow tab starts
        // without old posts.
        if (QsbkApp.isUserLogin()) {
            super.initHistoryData();
        }
    }
}
