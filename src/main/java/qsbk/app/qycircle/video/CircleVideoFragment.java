package qsbk.app.qycircle.video;

import qsbk.app.Constants;
import qsbk.app.qycircle.base.CircleListFragment;

/**
 * The circle's video posts; QiuyouCircleFragment.gotoCircleVideo opens this page.
 */
public class CircleVideoFragment extends CircleListFragment {

    @Override
    protected String getUrl(int page) {
        return String.format(Constants.CIRCLE_VIDEO_LIST, page);
    }
}
