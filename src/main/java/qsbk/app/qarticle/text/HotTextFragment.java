/*
 * Points the base article list at Constants.HOT_TEXT and names the list "text".
 */
package qsbk.app.qarticle.text;

import qsbk.app.Constants;
import qsbk.app.activity.base.BaseArticleListViewFragment;

/**
 * The text-only ("纯文") feed tab.
 */
public class HotTextFragment extends BaseArticleListViewFragment {

    public HotTextFragment() {
        mUrl = Constants.HOT_TEXT;
        mUniqueName = "text";
    }
}
