package qsbk.app.fragments;

import qsbk.app.R;
import qsbk.app.activity.base.BaseArticleListViewFragment;

/**
 * A post list without the feed's extras (ads, topic and group cards): user posts, search
 * results, collections.
 */
public abstract class PureArticleListFragment extends BaseArticleListViewFragment {

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_pure_article_list;
    }

    @Override
    protected boolean hasTopics() {
        return false;
    }

    @Override
    protected boolean hasAd() {
        return false;
    }

    @Override
    protected boolean hasGroup() {
        return false;
    }
}
