/*
 * Customises the shared article list adapter so each row uses its own cell. That cell inflates a
 * separate item layout and keeps the author info visible but not clickable. For RSS articles it
 * shows a type label and sets the unlike control's visibility. The adapter hands out the cell
 * through the factory override, and the base cell calls the overridden hooks.
 */
package qsbk.app.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;

import java.util.ArrayList;

import qsbk.app.R;
import qsbk.app.common.widget.qiushi.ArticleCell;
import qsbk.app.model.qarticle.Article;
import qsbk.app.model.qarticle.RssArticle;
import qsbk.app.qarticle.base.ArticleAdapter;
import qsbk.app.qarticle.subscribe.SubscribeAdapter;

public class OtherQiushiAdapter extends ArticleAdapter {
    public OtherQiushiAdapter(Activity context, ListView listView, ArrayList<Object> data, String votePoint, String scenario, boolean isShowUnlike) {
        super(context, listView, data, votePoint, scenario);
        this.isShowUnlike = isShowUnlike;
    }

    @Override
    protected ArticleCell getArticleViewHolder() {
        // Builds a fresh cell from the base adapter's context, vote point, list and data each time
        // it is asked.
        return new RssViewHolder(_mContext, mVotePoint, _mListView, _dataSource);
    }

    boolean isShowUnlike;

    private class RssViewHolder extends ArticleCell {
        FrameLayout typeContainer;
        TextView type;

        public RssViewHolder(Activity context, String votePoint, ListView listView, ArrayList dataSource) {
            super(context, votePoint, listView, dataSource, OtherQiushiAdapter.this.mScenario);
        }

        @Override
        public void onCreate() {
            super.onCreate();
            // These lookups fill the fields that initArticleContent and initType use, so they must
            // run first or those fields stay null.
            type = findViewById(R.id.type);
            typeContainer = findViewById(R.id.type_container);
        }

        @Override
        public int getLayoutId() {
            return R.layout.layout_other_article_item;
        }

        @Override
        protected boolean forceUserInfoVisibilityGone() {
            return false;
        }

        @Override
        protected void initUserInfo(Article article) {
            super.initUserInfo(article);
            // Clearing the listener drops any click handler the base set, so tapping the author
            // does nothing.
            userInfoLayout.setOnClickListener(null);
        }

        @Override
        protected void initArticleContent(Article article) {
            super.initArticleContent(article);
            if (article instanceof RssArticle) {
                initType((RssArticle) article);
            } else {
                type.setVisibility(View.GONE);
                // The second call reports the visibility change to the GrowingIO agent.
                VdsAgent.onSetViewVisibility(type, View.GONE);
            }
        }

        private void initType(RssArticle rssArticle) {
            if (!TextUtils.isEmpty(rssArticle.type)) {
                // INVISIBLE keeps the event view's space in the layout, unlike GONE.
                eventView.setVisibility(View.INVISIBLE);
            }
            SubscribeAdapter.initType(rssArticle, type, typeContainer);
            // This reads the adapter-wide flag set in the constructor.
            unlikeView.setVisibility(isShowUnlike ? View.VISIBLE : View.GONE);
        }
    }
}
