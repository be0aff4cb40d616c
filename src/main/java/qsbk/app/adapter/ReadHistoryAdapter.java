/*
 * Read-history list that reuses the subscription adapter and shows only RssArticle entries. Before
 * every refresh, notifyDataSetChanged removes all other entries from the shared list. Its view
 * holder adds a header with the day and the read count on the first row of each day, and draws an
 * inset divider that is hidden on the top row. The holder reads the previous row from the same
 * list, so the purge keeps the neighbour lookups on articles.
 */
package qsbk.app.adapter;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;

import java.util.ArrayList;
import java.util.List;

import qsbk.app.R;
import qsbk.app.common.widget.qiushi.ArticleCell;
import qsbk.app.model.qarticle.Article;
import qsbk.app.model.qarticle.RssArticle;
import qsbk.app.qarticle.base.ArticleAdapter;
import qsbk.app.qarticle.subscribe.SubscribeAdapter;
import qsbk.app.utils.DateUtil;

public class ReadHistoryAdapter extends SubscribeAdapter {


    public ReadHistoryAdapter(Activity activity, ListView listView, ArrayList<Object> dataSource, String votePoint, String tag) {
        // Passes a null AcrossChangeDate to the parent.
        this(activity, listView, dataSource, votePoint, tag, null);
    }

    public ReadHistoryAdapter(Activity activity, ListView listView, ArrayList<Object> dataSource,
                              String votePoint, String tag, ArticleAdapter.AcrossChangeDate acrossChangeDate) {
        super(activity, listView, dataSource, votePoint, tag, acrossChangeDate);
    }

    @Override
    protected ArticleCell getArticleViewHolder() {
        // Each cell gets the adapter's own list so initTips can look at the row before it.
        return new ReadRssViewHolder(_mContext, mVotePoint, _mListView, _dataSource);
    }

    @Override
    public void notifyDataSetChanged() {
        // Matches are gathered first and removed afterwards, because removing while the for-each
        // loop runs would throw ConcurrentModificationException. Any exception is swallowed so the
        // refresh below still happens.
        try {
            //强制删除
            List<Object> tmpObjs = new ArrayList<>();
            if (_dataSource != null) {
                for (Object object : _dataSource) {
                    if (!(object instanceof RssArticle)) {
                        tmpObjs.add(object);
                    }
                }

                for (Object object : tmpObjs) {
                    // remove deletes the first equal entry, so a duplicate in tmpObjs removes one
                    // copy per occurrence.
                    _dataSource.remove(object);
                }
            }

        } catch (Exception e) {

        }
        super.notifyDataSetChanged();
    }

    class ReadRssViewHolder extends RssViewHolder {

        TextView tvTips;

        public ReadRssViewHolder(Activity mContext, String votePoint, ListView mListView, ArrayList _dataSource) {
            super(mContext, votePoint, mListView, _dataSource);
        }

        @Override
        public void onCreate() {
            super.onCreate();
            // The tips view may be missing from the layout, and initTips then does nothing.
            tvTips = findViewById(R.id.tv_tips_id);
        }

        @Override
        protected void initArticleContent(Article article) {
            super.initArticleContent(article);
            if (article instanceof RssArticle) {
                // Uses the holder's current position to compare against the row above.
                initTips((RssArticle) article, position);
            }
        }

        private void initTips(RssArticle rssArticle, int index) {
            if (tvTips == null) return;
            // Hidden first so that a recycled view does not keep the header from its previous row.
            tvTips.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(tvTips, View.GONE);
            //展示tips
            boolean shouldShow = true;
            // The header appears only on the first row of each day. For example, if rows 2 and 3
            // were read on the same day, row 2 shows the header and row 3 does not. Row 0 always
            // shows it.
            if (index != 0 && DateUtil.isSameDay(((Article) _dataSource.get(index - 1)).localReadTime, rssArticle.localReadTime)) {
                shouldShow = false;
            }

            if (shouldShow) {
                String dateTxt = DateUtil.getDateStrFromTime(rssArticle.localReadTime);
                // The header text is the formatted read date, followed by the count from
                // localReadNum.
                dateTxt = dateTxt + "浏览了" + rssArticle.localReadNum + "条糗事";
                tvTips.setText(dateTxt);
                tvTips.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(tvTips, View.VISIBLE);
            }
            if (divider != null) {
                try {
                    RelativeLayout.LayoutParams dividerLayoutParams = (RelativeLayout.LayoutParams) divider.getLayoutParams();

                    if (dividerLayoutParams == null) {
                        // If the view has no params yet, it falls back to a full-width line one
                        // qb_px_1 tall.
                        dividerLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                                _mContext.getResources().getDimensionPixelOffset(R.dimen.qb_px_1));
                    }

                    dividerLayoutParams.leftMargin = _mContext.getResources().getDimensionPixelOffset(R.dimen.qb_px_15);
                    dividerLayoutParams.rightMargin = _mContext.getResources().getDimensionPixelOffset(R.dimen.qb_px_15);
                    dividerLayoutParams.height = _mContext.getResources().getDimensionPixelSize(R.dimen.qb_px_1);
                    divider.setLayoutParams(dividerLayoutParams);
                    divider.setBackgroundColor(_mContext.getResources().getColor(R.color.line_color));
                    // The divider is hidden only on the top row so that nothing is drawn above the
                    // first header.
                    int visibility = index != 0 ? View.VISIBLE : View.GONE;
                    divider.setVisibility(visibility);
                    VdsAgent.onSetViewVisibility(divider, visibility);
                } catch (final Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }

}
