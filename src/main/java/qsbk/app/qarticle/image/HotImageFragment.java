/*
 * Points the base article list at Constants.HOT_IMAGE and names the list "imgrank".
 */
package qsbk.app.qarticle.image;

import qsbk.app.Constants;
import qsbk.app.activity.base.BaseArticleListViewFragment;

/**
 * The image ("纯图") feed tab.
 */
public class HotImageFragment extends BaseArticleListViewFragment {

    public HotImageFragment() {
        mUrl = Constants.HOT_IMAGE;
        mUniqueName = "imgrank";
    }
}
