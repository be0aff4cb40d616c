package qsbk.app.qarticle.across;

import qsbk.app.Constants;
import qsbk.app.activity.base.BaseArticleListViewFragment;

/**
 * The "穿越" tab: posts of a past day, in random order.
 */
public class AcrossFragment extends BaseArticleListViewFragment {

    public AcrossFragment() {
        mUrl = Constants.ACROSS;
        mUniqueName = "history";
        mIsShuffle = true;
    }
}
