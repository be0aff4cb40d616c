package qsbk.app.qycircle.topic;

import qsbk.app.Constants;
import qsbk.app.qycircle.base.CircleListFragment;

/**
 * Circle posts from the hot topics.
 */
public class CircleTopicsFragment extends CircleListFragment {

    @Override
    protected String getUrl(int page) {
        return String.format(Constants.CIRCLE_TOPIC_ARTICLE_FEED, page);
    }
}
