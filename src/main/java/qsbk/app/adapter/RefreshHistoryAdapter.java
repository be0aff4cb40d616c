/*
 * Refresh-history list that reuses the subscription adapter with a view holder that restyles
 * RssArticle rows. After the parent binds a row, it draws an inset one-unit divider that is hidden
 * on the top row and hides the unlike control. Unlike the read-history adapter, it keeps
 * non-RssArticle entries and draws no date headers.
 */
package qsbk.app.adapter;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.growingio.android.sdk.autoburry.VdsAgent;

import java.util.ArrayList;

import qsbk.app.R;
import qsbk.app.common.widget.qiushi.ArticleCell;
import qsbk.app.model.qarticle.Article;
import qsbk.app.model.qarticle.RssArticle;
import qsbk.app.qarticle.base.ArticleAdapter;
import qsbk.app.qarticle.subscribe.SubscribeAdapter;

public class RefreshHistoryAdapter extends SubscribeAdapter {


    public RefreshHistoryAdapter(Activity activity, ListView listView, ArrayList<Object> dataSource, String votePoint, String tag) {
        super(activity, listView, dataSource, votePoint, tag);
    }

    public RefreshHistoryAdapter(Activity activity, ListView listView, ArrayList<Object> dataSource,
                                 String votePoint, String tag, ArticleAdapter.AcrossChangeDate acrossChangeDate) {
        super(activity, listView, dataSource, votePoint, tag, acrossChangeDate);
    }

    @Override
    protected ArticleCell getArticleViewHolder() {
        // Every cell this adapter creates is the restyling holder below, built on the adapter's
        // list.
        return new RefreshRssViewHolder(_mContext, mVotePoint, _mListView, _dataSource);
    }


    class RefreshRssViewHolder extends RssViewHolder {

        public RefreshRssViewHolder(Activity mContext, String votePoint, ListView mListView, ArrayList _dataSource) {
            super(mContext, votePoint, mListView, _dataSource);
        }

        @Override
        protected void initArticleContent(Article article) {
            super.initArticleContent(article);
            // Rows that are not RssArticle keep whatever the parent set for the divider and unlike
            // view.
            if (article instanceof RssArticle) {
                if (divider != null) {
                    try {
                        // The cast fails if the divider's params are not RelativeLayout params,
                        // and the catch below stops that from aborting the bind.
                        RelativeLayout.LayoutParams dividerLayoutParams = (RelativeLayout.LayoutParams) divider.getLayoutParams();

                        if (dividerLayoutParams == null) {
                            // If the view has no params yet, it falls back to a full-width line
                            // one qb_px_1 tall.
                            dividerLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                                    _mContext.getResources().getDimensionPixelOffset(R.dimen.qb_px_1));
                        }

                        dividerLayoutParams.leftMargin = _mContext.getResources().getDimensionPixelOffset(R.dimen.qb_px_15);
                        dividerLayoutParams.rightMargin = _mContext.getResources().getDimensionPixelOffset(R.dimen.qb_px_15);
                        dividerLayoutParams.height = _mContext.getResources().getDimensionPixelSize(R.dimen.qb_px_1);
                        divider.setLayoutParams(dividerLayoutParams);
                        divider.setBackgroundColor(_mContext.getResources().getColor(R.color.line_color));
                        // Position 0 hides the divider, so the first row has no line above it, and
                        // every later row shows one.
                        int visibility = position != 0 ? View.VISIBLE : View.GONE;
                        divider.setVisibility(visibility);
                        VdsAgent.onSetViewVisibility(divider, visibility);
                    } catch (final Exception e) {
                        e.printStackTrace();
                    }
                }
                // This runs after super.initArticleContent, so the unlike control stays hidden on
                // RssArticle rows whatever the parent set.
                if (unlikeView != null) {
                    unlikeView.setVisibility(View.GONE);
                }

            }
        }

    }
}
