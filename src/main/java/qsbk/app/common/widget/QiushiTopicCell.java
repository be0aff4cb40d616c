/*
 * Binds one QiushiTopic to the cell_topic layout. onCreate inflates the layout and looks up its
 * views once, and onUpdate fills them from the current item each time the cell is bound. The
 * constructor flag fixes whether the subscribe button shows for every topic in this cell, while
 * its label follows each topic's isSubscribed. A tap on the button only reports the topic and
 * position to the listener; the cell changes no state itself.
 */
package qsbk.app.common.widget;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import qsbk.app.R;
import qsbk.app.image.FrescoImageloader;
import qsbk.app.model.qarticle.QiushiTopic;

/**
 * A topic row: icon, name, introduction, post count, and optionally a subscribe button.
 */
public class QiushiTopicCell extends BaseCell {

    public interface OnSubcribeListener {
        void onSubcribe(QiushiTopic topic, int position);
    }

    private final boolean mShowSubcribe;
    private final OnSubcribeListener mSubcribeListener;
    private ImageView mIconView;
    private TextView mTitleView;
    private TextView mIntroView;
    private TextView mCountView;
    private TextView mSubcribeView;

    public QiushiTopicCell(boolean showSubcribe, OnSubcribeListener subcribeListener) {
        mShowSubcribe = showSubcribe;
        mSubcribeListener = subcribeListener;
    }

    @Override
    public void onCreate() {
        setCellView(R.layout.cell_topic);
        mIconView = findViewById(R.id.icon);
        mTitleView = findViewById(R.id.title);
        mIntroView = findViewById(R.id.desc);
        mCountView = findViewById(R.id.count);
        mSubcribeView = findViewById(R.id.subscribe);
    }

    @Override
    public void onUpdate() {
        // onUpdate expects getItem() to be a QiushiTopic; any other item fails this cast.
        final QiushiTopic topic = (QiushiTopic) getItem();
        FrescoImageloader.displayImage(mIconView, topic.icon);
        mTitleView.setText(topic.content);
        mIntroView.setText(topic.introduction);
        mCountView.setText(topic.articleCount + "条糗事");
        mSubcribeView.setVisibility(mShowSubcribe ? View.VISIBLE : View.GONE);
        mSubcribeView.setText(topic.isSubscribed ? "已订阅" : "订阅");
        // A new click listener is set on each bind and captures that bind's topic, while the
        // position is read only when the tap happens. A null listener makes taps do nothing.
        mSubcribeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mSubcribeListener != null) {
                    mSubcribeListener.onSubcribe(topic, getPosition());
                }
            }
        });
    }
}
