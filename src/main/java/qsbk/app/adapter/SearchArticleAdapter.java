/*
 * Renders search results for article rows by building a search-specific cell for view types 0 and
 * 19 and reusing the cell kept in the recycled view's tag. It then passes the prepared view to the
 * parent adapter's getView, which receives the original convertView for all other types.
 */
package qsbk.app.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.util.ArrayList;

import qsbk.app.common.widget.qiushi.ArticleCell;
import qsbk.app.common.widget.qiushi.SearchArticleCell;
import qsbk.app.qarticle.base.ArticleAdapter;
import qsbk.app.qarticle.subscribe.SubscribeAdapter;

/**
 * 搜索糗事
 */
public class SearchArticleAdapter extends SubscribeAdapter {

    public SearchArticleAdapter(Activity context, ListView listView, ArrayList<Object> data, String votePoint, String scenario,
                                ArticleAdapter.AcrossChangeDate acrossChangeDate) {
        super(context, listView, data, votePoint, scenario, acrossChangeDate);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        int type = getItemViewType(position);
        // Only view types 0 and 19 get the search cell, and any other type reaches the base
        // adapter with convertView untouched.
        if (type == 0 || type == 19) {
            ArticleCell cell;
            // A recycled view whose tag is not an ArticleCell belongs to a different kind of row,
            // so a fresh cell is built instead of reusing it.
            if (v == null || !(v.getTag() instanceof ArticleCell)) {
                cell = new SearchArticleCell(_mContext, mVotePoint, _mListView, _dataSource, mScenario);
                cell.performCreate(position, parent, getItem(position));
                cell.setFragmentName(fragmentName);
                v = cell.getCellView();
                v.setTag(cell);
            } else {
                cell = (SearchArticleCell) v.getTag();
            }
            // Runs for both new and reused cells, so a recycled cell is refilled with the item at
            // this position.
            cell.performUpdate(position, parent, getItem(position));
        }
        // the prepared cell view is handed on to the base adapter
        return super.getView(position, v, parent);
    }
}
