/*
 * Extends the article adapter so rows holding an RssArticle get their own view type and a cell
 * that shows the post's type label. Every article cell is an RssViewHolder, whose
 * initArticleContent calls initType for recommended posts and hides the label for other posts. The
 * static initType maps the type through getTypeLabel and shows or hides the label and its
 * container together.
 */
package qsbk.app.qarticle.subscribe;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import qsbk.app.R;
import qsbk.app.common.widget.qiushi.ArticleCell;
import qsbk.app.model.qarticle.Article;
import qsbk.app.model.qarticle.RssArticle;
import qsbk.app.qarticle.base.ArticleAdapter;

/**
 * The recommended feed's adapter: recommended posts carry a reason label (their type).
 */
public class SubscribeAdapter extends ArticleAdapter {

    public SubscribeAdapter(Activity context, ListView listView, ArrayList<Object> dataSource, String votePoint, String scenario) {
        super(context, listView, dataSource, votePoint, scenario);
    }

    public SubscribeAdapter(Activity context, ListView listView, ArrayList<Object> dataSource, String votePoint, String scenario,
                            AcrossChangeDate acrossChangeDate) {
        super(context, listView, dataSource, votePoint, scenario, acrossChangeDate);
    }

    @Override
    public int getItemViewType(int position) {
        int type = super.getItemViewType(position);
        // Only rows the base class calls TYPE_ARTICLE are checked, so every other row type is
        // passed through unchanged.
        return type == TYPE_ARTICLE && getItem(position) instanceof RssArticle ? TYPE_RSS : type;
    }

    @Override
    protected ArticleCell getArticleViewHolder() {
        return new RssViewHolder(_mContext, mVotePoint, _mListView, _dataSource);
    }

    /**
     * Shows the label of a recommended post's type in typeView; a post without a type hides it.
     */
    public static void initType(RssArticle article, TextView typeView, FrameLayout typeContainer) {
        if (typeView == null) {
            return;
        }
        // A null article, or a type that is null or empty, gives a null label, which hides both
        // the label and its container.
        String label = article == null ? null : getTypeLabel(article.type);
        int visibility = TextUtils.isEmpty(label) ? View.GONE : View.VISIBLE;
        typeView.setText(label);
        typeView.setVisibility(visibility);
        if (typeContainer != null) {
            typeContainer.setVisibility(visibility);
        }
    }

    private static String getTypeLabel(String type) {
        if (TextUtils.isEmpty(type)) {
            return null;
        }
        // Known types get a fixed label, so "hot" shows "热门"; any other non-empty type is shown as
        // given, so "abc" shows "abc".
        switch (type) {
            case "promote":
                return "推广";
            case "hot":
                return "热门";
            case "fresh":
                return "新鲜";
            case "follow":
                return "关注";
            default:
                return type;
        }
    }

    public class RssViewHolder extends ArticleCell {
        protected TextView type;
        protected FrameLayout typeContainer;

        public RssViewHolder(Activity context, String votePoint, ListView listView, ArrayList dataSource) {
            // The outer adapter's mScenario is passed because RssViewHolder is an inner class of
            // this adapter.
            super(context, votePoint, listView, dataSource, mScenario);
        }

        @Override
        public void onCreate() {
            super.onCreate();
            type = findViewById(R.id.type);
            typeContainer = findViewById(R.id.type_container);
        }

        @Override
        protected void initArticleContent(Article article) {
            super.initArticleContent(article);
            if (article instanceof RssArticle) {
                // When the post has a type, the event view is made INVISIBLE, which keeps its
                // space in the layout instead of collapsing it.
                if (!TextUtils.isEmpty(((RssArticle) article).type) && eventView != null) {
                    eventView.setVisibility(View.INVISIBLE);
                }
                initType((RssArticle) article, type, typeContainer);
            } else if (type != null) {
                type.setVisibility(View.GONE);
            }
        }
    }
}
