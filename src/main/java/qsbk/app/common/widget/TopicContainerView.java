/*
 * Shows the chosen topic in a row: setState picks either the default prompt with the plain icon
 * and the unselected color, or the topic's content with the selected icon and color.
 * setQiushiTopic and setDefaultTips both store their value and call setState at once, so the views
 * bound in initView must already exist.
 */
package qsbk.app.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import qsbk.app.R;
import qsbk.app.model.qarticle.QiushiTopic;

public class TopicContainerView extends BaseItemContainerView {
    private TextView tvTopic;
    private ImageView imageViewTopic;
    private QiushiTopic qiushiTopic;
    /**
     * Prompt shown while no topic is set; setDefaultTips replaces it.
     */
    private String defalutStr = "添加爆社，被更多糗友看到～";

    public TopicContainerView(Context context) {
        this(context, null);
    }

    public TopicContainerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TopicContainerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setQiushiTopic(QiushiTopic qiushiTopic) {
        this.qiushiTopic = qiushiTopic;
        setState();
    }

    @Override
    protected void initView() {
        imageViewTopic = findViewById(R.id.topic_icon_id);
        tvTopic = findViewById(R.id.topic_content_id);
    }

    public void setDefaultTips(String s) {
        defalutStr = s;
        setState();
    }

    public void setState() {
        // A null topic and one equal to QiushiTopic.EMPTY are treated alike as no topic.
        if (qiushiTopic == null || QiushiTopic.EMPTY.equals(qiushiTopic)) {
            imageViewTopic.setBackground(getResources().getDrawable(R.drawable.qb_ic_publish_topic));
            tvTopic.setText(defalutStr);
            tvTopic.setTextColor(getUnSelectColor());
        } else {
            imageViewTopic.setBackground(getResources().getDrawable(R.drawable.qb_ic_publish_topic_select));
            tvTopic.setText(qiushiTopic.content);
            tvTopic.setTextColor(getSelectColor());
        }
    }
}
