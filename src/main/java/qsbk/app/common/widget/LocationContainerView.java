/*
 * Drives a location item with two states. With no location chosen, it shows an add-location prompt
 * in the unselected color and a right-hand text holding the known location or a fallback message.
 * With a location chosen, it shows that location in the selected color plus a close icon.
 * setLocation and the close icon both change showLocation and refresh the views through setState,
 * which works only after initView has looked them up.
 */
package qsbk.app.common.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;

import qsbk.app.R;

/**
 * 控制地址的UI展现
 */
public class LocationContainerView extends BaseItemContainerView {


    private ImageView ivRight;

    private ImageView imageViewTopic;
    private TextView tvRight;
    private TextView tvTopic;

    private boolean showLocation;
    /**
     * Kept when the close icon is pressed, so the unselected state still offers the last location
     * on the right.
     */
    private String location = "";

    public LocationContainerView(Context context) {
        this(context, null);
    }

    public LocationContainerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LocationContainerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    public void setLocation(boolean showLocation, String location) {
        this.showLocation = showLocation;

        // location may be empty; the unselected state then shows the fallback message instead of
        // it.
        this.location = location;


        setState();
    }


    @Override
    protected void initView() {
        imageViewTopic = findViewById(R.id.topic_icon_id);
        tvTopic = findViewById(R.id.topic_content_id);
        tvRight = findViewById(R.id.tv_right_id);

        // The right-hand text gets 10dp horizontal and 4dp vertical padding; the close icon gets
        // only left padding.
        int left = getResources().getDimensionPixelOffset(R.dimen.dp_10);
        int right = getResources().getDimensionPixelOffset(R.dimen.dp_10);
        int top = getResources().getDimensionPixelOffset(R.dimen.dp_4);
        int bottom = getResources().getDimensionPixelOffset(R.dimen.dp_4);

        tvRight.setPadding(left, top, right, bottom);

        ivRight = findViewById(R.id.iv_right_id);

        ivRight.setBackground(null);
        ivRight.setImageDrawable(getResources().getDrawable(R.drawable.qb_icon_location_close));
        int paddingLeft = getResources().getDimensionPixelOffset(R.dimen.qb_px_18);
        ivRight.setPadding(paddingLeft, 0, 0, 0);

        // The listener is called without a null check, so setOnLocationDeleteListener must be
        // called before the icon can be tapped; afterwards the item returns to the unselected
        // state.
        ivRight.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                VdsAgent.onClick(this, v);

                onLocationDeleteListener.onDelete();

                showLocation = false;
                setState();

            }
        });

        setState();

    }

    /**
     * Each branch sets the icon, the topic text and color, and the visibility of both right-hand
     * views, so the result depends only on showLocation and location.
     */
    public void setState() {
        if (!showLocation) {
            imageViewTopic.setBackground(getResources().getDrawable(R.drawable.qb_icon_circle_location));
            tvTopic.setText("添加位置");

            tvTopic.setTextColor(getUnSelectColor());

            ivRight.setVisibility(GONE);

            tvRight.setVisibility(VISIBLE);
            VdsAgent.onSetViewVisibility(tvRight, VISIBLE);
            tvRight.setText(TextUtils.isEmpty(location) ? "无法获取定位" : location);
        } else {

            imageViewTopic.setBackground(getResources().getDrawable(R.drawable.qb_icon_circle_location_select));
            tvTopic.setText(location);

            tvTopic.setTextColor(getSelectColor());

            ivRight.setVisibility(VISIBLE);
            tvRight.setVisibility(GONE);
            VdsAgent.onSetViewVisibility(tvRight, GONE);
        }

    }

    private OnLocationDeleteListener onLocationDeleteListener;

    public interface OnLocationDeleteListener {
        void onDelete();
    }


    public void setOnLocationDeleteListener(OnLocationDeleteListener onLocationDeleteListener) {
        this.onLocationDeleteListener = onLocationDeleteListener;
    }
}
