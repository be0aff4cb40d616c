/*
 * Adapts a list of circle topic episodes into list rows, and opens the weekly topic screen for an
 * episode when its row is tapped. getView builds a CircleEpisodeCell once for each new row view
 * and keeps it in the view's tag. Every call, including one with a recycled view, rebinds the cell
 * to the item at that position through performUpdate, which reaches onUpdate.
 */
package qsbk.app.qycircle.topic.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;

import java.util.ArrayList;

import qsbk.app.R;
import qsbk.app.adapter.BaseImageAdapter;
import qsbk.app.common.widget.BaseCell;
import qsbk.app.model.qycircle.CircleTopicEpisode;
import qsbk.app.qycircle.topic.CircleTopicWeeklyActivity;

/**
 * Extends the raw BaseImageAdapter, so getItem returns Object and each item has to be cast to
 * CircleTopicEpisode.
 */
public class CircleTopicCollectionsAdapter extends BaseImageAdapter {
    public CircleTopicCollectionsAdapter(ArrayList<CircleTopicEpisode> goods, Activity activity) {
        super(goods, activity);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CircleTopicEpisode item = (CircleTopicEpisode) getItem(position);
        CircleEpisodeCell cell;
        // performCreate runs only when no recycled view is supplied. A recycled view already holds
        // its cell in the tag, so only its data has to be rebound.
        if (convertView == null) {
            cell = new CircleEpisodeCell();
            cell.performCreate(position, parent, item);
            convertView = cell.getCellView();
            convertView.setTag(cell);
        } else {
            cell = (CircleEpisodeCell) convertView.getTag();
        }
        cell.performUpdate(position, parent, item);

        return convertView;
    }

    class CircleEpisodeCell extends BaseCell {
        TextView titleView;
        TextView descView;
        ImageView imageView;

        @Override
        public void onCreate() {
            setCellView(R.layout.cell_circle_topic_episode);

            titleView = findViewById(R.id.title);
            descView = findViewById(R.id.desc);
            imageView = findViewById(R.id.image);
        }

        @Override
        public void onUpdate() {
            // The final local lets the click listener below keep the episode bound at this update,
            // not one read later.
            final CircleTopicEpisode episode = (CircleTopicEpisode) getItem();
            titleView.setText(episode.title);
            descView.setText(episode.episode);
            displayImage(imageView, episode.picUrl);
            // The listener is replaced on every update, so a recycled row opens the episode it now
            // shows, not the one it showed before.
            getCellView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    // The outer adapter's _mContext is needed here because the launch call takes a
                    // context and the cell has none of its own.
                    CircleTopicWeeklyActivity.launch(CircleTopicCollectionsAdapter.this._mContext, episode.id);
                }
            });
        }
    }
}
