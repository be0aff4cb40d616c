/*
 * Shows a mixed list in which only QiushiTopic entries get a real row and every other entry
 * becomes an EmptyView. Topic rows are built once as a QiushiTopicCell, kept in the view's tag,
 * and refreshed on each bind. Tapping a row either hands the topic back to the calling activity
 * and closes it (select mode) or opens QiushiTopicActivity for it. Reporting two view types keeps
 * recycled topic rows apart from placeholder rows.
 */
package qsbk.app.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.growingio.android.sdk.autoburry.VdsAgent;

import java.util.ArrayList;

import qsbk.app.common.widget.EmptyView;
import qsbk.app.common.widget.QiushiTopicCell;
import qsbk.app.model.qarticle.QiushiTopic;
import qsbk.app.qarticle.topic.QiushiTopicActivity;

public class QiushiTopicAdapter extends BaseImageAdapter {

    /**
     * Passed to each new QiushiTopicCell when it is created.
     */
    private boolean showSubcribe = false;
    /**
     * Chooses the click action: true returns the topic as a result, false opens the topic screen.
     */
    private boolean isSelect = false;
    /**
     * Stays null when the four-argument constructor is used.
     */
    private QiushiTopicCell.OnSubcribeListener subcribeListener;

    private static final int TYPE_CONTENT = 0;
    private static final int TYPE_TITLE = 1;
    private static final int TYPE_COUNT = 2;

    public QiushiTopicAdapter(ArrayList<Object> dataSource, Activity activity,
                              boolean showSubcribe, boolean isSelect) {
        super(dataSource, activity);
        this.showSubcribe = showSubcribe;
        this.isSelect = isSelect;

    }

    public QiushiTopicAdapter(ArrayList<Object> dataSource, Activity activity,
                              boolean showSubcribe, QiushiTopicCell.OnSubcribeListener subcribeListener, boolean isSelect) {
        super(dataSource, activity);
        this.showSubcribe = showSubcribe;
        this.isSelect = isSelect;
        this.subcribeListener = subcribeListener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        // Any non-topic entry gets a fresh EmptyView on every call and is never recycled into
        // content.
        if (type != TYPE_CONTENT) {
            return new EmptyView(parent.getContext());
        }

        final QiushiTopic item = (QiushiTopic) getItem(position);
        QiushiTopicCell cell;
        View itemView = null;
        // Because of the two view types, a non-null convertView here is a recycled topic row, so
        // its tag is a QiushiTopicCell.
        if (convertView == null) {
            cell = new QiushiTopicCell(showSubcribe, subcribeListener);
            // performCreate runs once per new cell, while performUpdate below runs on every bind,
            // new or reused.
            cell.performCreate(position, parent,item);
            itemView = cell.getCellView();
            itemView.setTag(cell);
        } else {
            cell = (QiushiTopicCell) convertView.getTag();
            itemView = convertView;
        }

        cell.performUpdate(position, parent, item);
        // The listener is replaced on each bind so that a recycled row acts on its current item,
        // not the item it showed before.
        itemView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                VdsAgent.onClick(this, arg0);
                if (isSelect) {
                    Intent intent = new Intent();
                    intent.putExtra("topic", item);
                    // In select mode the chosen topic goes back under the "topic" extra with
                    // RESULT_OK, and the activity finishes.
                    _mContext.setResult(Activity.RESULT_OK, intent);
                    _mContext.finish();
                } else {
                    Intent intent = new Intent(_mContext, QiushiTopicActivity.class);
                    intent.putExtra("topic", item);
                    _mContext.startActivity(intent);
                }
            }

        });
        return itemView;
    }

    @Override
    public int getItemViewType(int position) {
        return _dataSource.get(position) instanceof QiushiTopic ? TYPE_CONTENT : TYPE_TITLE;
    }

    @Override
    public int getViewTypeCount() {
        return TYPE_COUNT;
    }
}
