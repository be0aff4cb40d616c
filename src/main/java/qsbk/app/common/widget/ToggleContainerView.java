/*
 * A two-state switch built from toggle_child_layout. A click anywhere on the container flips
 * selected, and setState then shows the right button when selected and the left one otherwise, and
 * mirrors the flag through setSelected. Both a click and init(select) call onSelectListener with
 * the new value, so callers are notified even for a state set in code.
 */
package qsbk.app.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.growingio.android.sdk.autoburry.VdsAgent;

import qsbk.app.R;

public class ToggleContainerView extends RelativeLayout {
    private View buttonLeft, buttonRight;
    private boolean selected = false;
    private OnSelectListener onSelectListener;

    public ToggleContainerView(Context context) {
        this(context, null);
    }

    public ToggleContainerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ToggleContainerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Only re-applies the current selected flag to the buttons.
     */
    public void isAnonymous(boolean is){
        setState();
    }

    protected void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.toggle_child_layout, this);
        buttonLeft = findViewById(R.id.button_left_id);
        buttonRight = findViewById(R.id.button_right_id);
        setBackground(getResources().getDrawable(R.drawable.bg_toggle_shape));
        // Runs after both buttons are found, since setState dereferences them. The initial state
        // is the unselected one, with the left button showing.
        setState();
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                selected = !selected;
                setState();
                if (onSelectListener != null) {
                    onSelectListener.onSelected(selected);
                }
            }
        });
    }

    public void init(boolean select) {
        selected = select;
        setState();
        if (onSelectListener != null) {
            onSelectListener.onSelected(select);
        }
    }

    private void setState() {
        int rightVisibility = selected ? VISIBLE : GONE;
        buttonRight.setVisibility(rightVisibility);
        VdsAgent.onSetViewVisibility(buttonRight, rightVisibility);
        int leftVisibility = selected ? GONE : VISIBLE;
        buttonLeft.setVisibility(leftVisibility);
        VdsAgent.onSetViewVisibility(buttonLeft, leftVisibility);
        // Passing the flag to setSelected lets state-list drawables on this view follow it.
        setSelected(selected);
    }

    public void setOnSelectListener(OnSelectListener onSelectListener) {
        this.onSelectListener = onSelectListener;
    }

    public interface OnSelectListener {
        void onSelected(boolean selected);
    }
}
