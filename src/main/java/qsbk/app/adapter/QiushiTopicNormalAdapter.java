/*
 * Topic list adapter that puts one shared QiushiTopicTab entry at the head of any non-empty
 * article list before refreshing. Both setters keep the caller's list itself and add the tab to it
 * in place.
 */
package qsbk.app.adapter;

import android.app.Activity;
import android.widget.ListView;

import java.util.ArrayList;

import qsbk.app.model.qarticle.QiushiTopicTab;
import qsbk.app.qarticle.base.ArticleAdapter;

public class QiushiTopicNormalAdapter extends ArticleAdapter {

    private static final String TAG = QiushiTopicNormalAdapter.class.getSimpleName();
    QiushiTopicTab tab;


    public QiushiTopicNormalAdapter(ArrayList<Object> dataSource, Activity activity, ListView listView,
                                    OnTabSelectListener onTabSelectListener) {
        super(activity, listView, dataSource, "", "qiushi_topic");
        this.onTabSelectListener = onTabSelectListener;
        // A single tab instance is used for every list, so the contains check finds it again and
        // stops a second insertion.
        tab = new QiushiTopicTab();
    }


    public void setDefaultArticles(ArrayList<Object> newArticles) {
        // The reference is stored, not copied, so the tab inserted below also shows up in the
        // caller's list.
        this._dataSource = newArticles;
        // A null or empty list gets no tab, so the list stays empty rather than showing a lone
        // header.
        if (_dataSource != null && _dataSource.size() > 0) {
            if (!_dataSource.contains(tab)) {
                _dataSource.add(0, tab);
            }
        }
        notifyDataSetChanged();
    }

    public void setNewArticles(ArrayList<Object> newArticles) {
        this._dataSource = newArticles;
        // Does the same work as setDefaultArticles.
        if (_dataSource != null && _dataSource.size() > 0) {
            if (!_dataSource.contains(tab)) {
                _dataSource.add(0, tab);
            }
        }
        notifyDataSetChanged();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public interface OnTabSelectListener {
        void onTabSelect(int position);

    }

}
