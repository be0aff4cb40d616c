/*
 * Points the base article list at Constants.SUGGEST under the name "suggest", reads its items as
 * rss articles and turns on the base class's subscribe report.
 */
package qsbk.app.qarticle.subscribe;

import qsbk.app.Constants;
import qsbk.app.activity.base.BaseArticleListViewFragment;

/**
 * The recommended ("推荐") feed tab.
 */
public class SubscribeFragment extends BaseArticleListViewFragment {

    public SubscribeFragment() {
        mUrl = Constants.SUGGEST;
        mUniqueName = "suggest";
    }

    @Override
    protected boolean isRssArticle() {
        return true;
    }

    @Override
    public boolean needSubscribeReport() {
        return true;
    }
}
