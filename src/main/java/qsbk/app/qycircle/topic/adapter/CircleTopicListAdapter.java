/*
 * Shows circle topics as list rows built from the shared CircleTopicCell, and opens a topic's
 * detail screen when its row is tapped. Each row view keeps its cell in its tag and is rebound on
 * every getView call.
 */
package qsbk.app.qycircle.topic.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.growingio.android.sdk.autoburry.VdsAgent;

import java.util.ArrayList;

import qsbk.app.adapter.BaseImageAdapter;
import qsbk.app.common.widget.CircleTopicCell;
import qsbk.app.model.qycircle.CircleTopic;
import qsbk.app.qycircle.detail.CircleTopicActivity;

/**
 * Typed with CircleTopic, so getItem returns the topic with no cast.
 */
public class CircleTopicListAdapter extends BaseImageAdapter<CircleTopic> {

    public CircleTopicListAdapter(ArrayList<CircleTopic> goods, Activity activity) {
        super(goods, activity);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Declared final so the click listener below captures the topic for this position.
        final CircleTopic item = getItem(position);
        CircleTopicCell cell;
        if (convertView == null) {
            cell = new CircleTopicCell();
            cell.performCreate(position, parent, item);
            convertView = cell.getCellView();
            convertView.setTag(cell);
        } else {
            cell = (CircleTopicCell) convertView.getTag();
        }
        cell.performUpdate(position, parent, item);
        // A new listener is set on every call, so a recycled row launches with the id of its
        // current topic.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                CircleTopicActivity.launch(_mContext, item.id);
            }
        });

        return cell.getCellView();
    }
}
