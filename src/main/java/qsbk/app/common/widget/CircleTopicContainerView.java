/*
 * Shows the topic chosen for a post as an icon-and-label row. setCircleTopic and setDefaultTips
 * store their value and then redraw through setState. With no topic, setState shows the default
 * hint with the plain icon and the unselected color; otherwise it shows the topic text, with every
 * '#' removed, beside the selected icon and color. setState reads the views found in initView, so
 * it can only run after initView.
 */
package qsbk.app.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import qsbk.app.R;
import qsbk.app.model.qycircle.CircleTopic;

public class CircleTopicContainerView extends BaseItemContainerView {

    private ImageView imageViewTopic;
    private TextView tvTopic;
    /**
     * Hint text shown while no topic is set; setDefaultTips replaces it.
     */
    private String defalutStr = "添加爆社，被更多糗友看到～";
    private CircleTopic circleTopic;


    public CircleTopicContainerView(Context context) {
        this(context, null);
    }

    public CircleTopicContainerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleTopicContainerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setCircleTopic(CircleTopic circleTopic) {
        this.circleTopic = circleTopic;
        setState();
    }


    @Override
    protected void initView() {
        imageViewTopic = findViewById(R.id.topic_icon_id);
        tvTopic = findViewById(R.id.topic_content_id);
    }

    public void setDefaultTips(String defalutStr) {
        this.defalutStr = defalutStr;
        setState();
    }

    public void setState() {
        String topicName;
        if (circleTopic == null) {
            imageViewTopic.setBackground(getResources().getDrawable(R.drawable.qb_ic_publish_topic));
            topicName = defalutStr;
            tvTopic.setText(topicName);
            tvTopic.setTextColor(getUnSelectColor());
        } else {
            topicName = circleTopic.content;
            // Strips all '#' marks, so a content of "#funny#" shows as "funny"; null content is
            // passed to setText unchanged.
            if (topicName != null && topicName.contains("#")) {
                topicName = topicName.replace("#", "");
            }

            imageViewTopic.setBackground(getResources().getDrawable(R.drawable.qb_ic_publish_topic_select));
            tvTopic.setText(topicName);
            tvTopic.setTextColor(getSelectColor());
        }
    }
}
