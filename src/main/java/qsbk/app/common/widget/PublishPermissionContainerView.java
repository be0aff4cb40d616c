/*
 * Row view for choosing who can see a post, showing an icon and label for either everyone or only
 * the author. anyOneCanSee stores the choice and redraws the row. initView, which overrides the
 * base-class hook, looks up the child views, pads the right-hand text and applies the current
 * choice, which defaults to public.
 */
package qsbk.app.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import qsbk.app.R;

public class PublishPermissionContainerView extends BaseItemContainerView {
    private ImageView imageViewTopic;
    private ImageView ivRight;
    private TextView tvTopic;
    private TextView tvRight;

    private boolean anyoneCanSee = true;

    public PublishPermissionContainerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public PublishPermissionContainerView(Context context) {
        this(context, null);
    }

    public PublishPermissionContainerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }


    /**
     * initView must have run before this is called, since setState uses the views it looks up.
     */
    public void anyOneCanSee(boolean isPublic) {
        anyoneCanSee = isPublic;
        setState();
    }

    @Override
    protected void initView() {
        imageViewTopic = findViewById(R.id.topic_icon_id);
        tvTopic = findViewById(R.id.topic_content_id);

        tvRight = findViewById(R.id.tv_right_id);
        // Horizontal padding comes from dp_10 and vertical padding from dp_4, both converted to
        // whole pixels.
        int temp = getResources().getDimensionPixelOffset(R.dimen.dp_10);
        int temp1 = getResources().getDimensionPixelOffset(R.dimen.dp_4);
        tvRight.setPadding(temp, temp1, temp, temp1);

        ivRight = findViewById(R.id.iv_right_id);
        setState();
    }

    /**
     * Both branches apply the same selected text colour; only the icon and the label differ.
     */
    public void setState() {
        if (anyoneCanSee) {
            imageViewTopic.setBackground(getResources().getDrawable(R.drawable.qb_icon_circle_anyone_can_see));
            tvTopic.setText("所有糗友可见");
            tvTopic.setTextColor(getSelectColor());
        } else {
            imageViewTopic.setBackground(getResources().getDrawable(R.drawable.qb_icon_circle_only_me));
            tvTopic.setText("仅自己可见");
            tvTopic.setTextColor(getSelectColor());
        }
    }
}
