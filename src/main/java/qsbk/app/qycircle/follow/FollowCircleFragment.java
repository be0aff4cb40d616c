package qsbk.app.qycircle.follow;

import qsbk.app.Constants;
import qsbk.app.model.qycircle.CircleArticle;
import qsbk.app.qycircle.base.CircleListFragment;

/**
 * Circle posts of the people the user follows; the user's own new posts come in at the top.
 */
public class FollowCircleFragment extends CircleListFragment {

    @Override
    protected String getUrl(int page) {
        return String.format(Constants.CIRCLE_FOLLOW_LIST, page);
    }

    @Override
    protected String getEmptyTips() {
        return "关注的人还没有发动态";
    }

    @Override
    public void onArticleCreate(CircleArticle circleArticle) {
        if (!mArticles.contains(circleArticle)) {
            mArticles.add(0, circleArticle);
            refreshList();
        }
    }
}
