/*
 * Points the base article list at Constants.ESSENCE and names the list "day".
 */
package qsbk.app.qarticle.essence;

import qsbk.app.Constants;
import qsbk.app.activity.base.BaseArticleListViewFragment;

/**
 * The day's best ("精华") feed tab.
 */
public class EssenceFragment extends BaseArticleListViewFragment {

    public EssenceFragment() {
        mUrl = Constants.ESSENCE;
        mUniqueName = "day";
    }
}
