/*
 * Settings row that shows an anonymous-posting toggle in place of the usual right-hand icon.
 * initView wires the toggle so each change notifies the outside listener, stores the new value and
 * redraws the icon. isAnonymous(boolean) sets the toggle and the state together from outside. The
 * row text and its colour stay the same in both states; only the icon changes.
 */
package qsbk.app.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;

import qsbk.app.R;

public class AnonymousContainerView extends BaseItemContainerView {

    private ImageView imageViewTopic;
    private TextView tvTopic;
    private TextView tvRight;
    private ImageView ivRight;
    private ToggleContainerView.OnSelectListener onToggleSelectListener;
    private boolean isAnonymous = false;
    private ToggleContainerView toggleContainerView;

    public AnonymousContainerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public AnonymousContainerView(Context context) {
        this(context, null);
    }

    public AnonymousContainerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    protected void initView() {
        imageViewTopic = this.findViewById(R.id.topic_icon_id);
        tvTopic = this.findViewById(R.id.topic_content_id);
        View rightView = this.findViewById(R.id.iv_right_id);
        rightView.setVisibility(View.GONE);
        // Each visibility change is mirrored to VdsAgent with the same value.
        VdsAgent.onSetViewVisibility(rightView, View.GONE);
        toggleContainerView = this.findViewById(R.id.toggle_view_id);
        toggleContainerView.setVisibility(View.VISIBLE);
        VdsAgent.onSetViewVisibility(toggleContainerView, View.VISIBLE);
        toggleContainerView.setOnSelectListener(new ToggleContainerView.OnSelectListener() {
            @Override
            public void onSelected(boolean status) {
                // The outside listener runs before isAnonymous and the icon are updated, so it
                // gets the new value only through its argument.
                if (onToggleSelectListener != null) {
                    onToggleSelectListener.onSelected(status);
                }
                isAnonymous = status;
                setState();
            }
        });
        // The row always starts as not anonymous; callers pass a stored value through
        // isAnonymous(boolean).
        isAnonymous = false;
        setState();

    }

    public void setOnSelectListener(ToggleContainerView.OnSelectListener listener) {
        onToggleSelectListener = listener;
    }

    public void isAnonymous(boolean anonymous) {
        // Needs initView to have run first, since toggleContainerView is null until then.
        toggleContainerView.init(anonymous);
        this.isAnonymous = anonymous;
        setState();
    }

    /**
     * Both branches set the same text and the same colour from getSelectColor; only the background
     * drawable differs.
     */
    public void setState() {
        if (isAnonymous) {
            imageViewTopic.setBackground(getResources().getDrawable(R.drawable.qb_icon_anonymous_select));
            tvTopic.setText("启用匿名");
            tvTopic.setTextColor(getSelectColor());
        } else {
            imageViewTopic.setBackground(getResources().getDrawable(R.drawable.qb_icon_publish_not_anonymous));
            tvTopic.setText("启用匿名");
            tvTopic.setTextColor(getSelectColor());
        }
    }


}
