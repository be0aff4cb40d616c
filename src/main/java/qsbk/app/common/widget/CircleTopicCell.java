/*
 * Inflates the topic row layout once and keeps its views, then fills them from the CircleTopic
 * item on each update.
 */
package qsbk.app.common.widget;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import qsbk.app.R;
import qsbk.app.image.FrescoImageloader;
import qsbk.app.model.qycircle.CircleTopic;

/**
 * A circle topic row: icon, name, introduction and post count.
 */
public class CircleTopicCell extends BaseCell {

    private ImageView mIconView;
    private TextView mTitleView;
    private TextView mIntroView;
    private TextView mCountView;

    @Override
    public void onCreate() {
        setCellView(R.layout.cell_topic);
        mIconView = findViewById(R.id.icon);
        mTitleView = findViewById(R.id.title);
        mIntroView = findViewById(R.id.desc);
        mCountView = findViewById(R.id.count);
        // The layout's subscribe control is hidden in this row.
        findViewById(R.id.subscribe).setVisibility(View.GONE);
    }

    @Override
    public void onUpdate() {
        // The item must be a non-null CircleTopic, or the cast and field reads below throw.
        CircleTopic topic = (CircleTopic) getItem();
        // A topic without an icon passes a null URL to the loader.
        FrescoImageloader.displayImage(mIconView, topic.icon == null ? null : topic.icon.url);
        mTitleView.setText(topic.content);
        mIntroView.setText(topic.intro);
        mCountView.setText(topic.articleCount + "条动态");
    }
}
