/*
 * Reuses the article list adapter for the user's participated posts, swapping in a different cell
 * for article rows. Each Article item gets the article row type, and other items keep the parent's
 * typing.
 */
package qsbk.app.adapter;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import qsbk.app.common.widget.qiushi.ArticleCell;
import qsbk.app.common.widget.qiushi.ParticipateCell;
import qsbk.app.model.me.ParticipateArticle;
import qsbk.app.model.qarticle.Article;
import qsbk.app.qarticle.base.ArticleAdapter;
import qsbk.app.qarticle.subscribe.SubscribeAdapter;

/**
 * Posts the user took part in (commented on); a deleted post keeps its row, which shows the
 * deletion notice and the user's comment.
 */
public class ParticipateAdapter extends ArticleAdapter {

    public ParticipateAdapter(Activity context, ListView listView, ArrayList<Object> data, String votePoint, String scenario) {
        super(context, listView, data, votePoint, scenario);
    }

    public ParticipateAdapter(Activity context, ListView listView, ArrayList<Object> data, String votePoint, String scenario,
                              AcrossChangeDate change) {
        super(context, listView, data, votePoint, scenario, change);
    }

    @Override
    public int getItemViewType(int position) {
        return getItem(position) instanceof Article ? TYPE_ARTICLE : super.getItemViewType(position);
    }

    @Override
    protected ArticleCell getArticleViewHolder() {
        // Each article row gets a cell built from the adapter's shared context, vote point, list
        // view, data and scenario.
        return new ParticipateCell(_mContext, mVotePoint, _mListView, _dataSource, mScenario);
    }

    /**
     * Sets the type label with the subscribe list's rule, passing null as its third argument.
     */
    public static void initType(ParticipateArticle article, TextView typeView) {
        SubscribeAdapter.initType(article, typeView, null);
    }
}
