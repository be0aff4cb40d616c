/*
 * A RecyclerView that turns off the fading edge on one chosen side. Each of the four strength
 * getters returns 0 when fadingEdgeGravity equals its side and otherwise defers to RecyclerView.
 * The values are compared with ==, so combined flags such as LEFT|TOP match no side, and all edges
 * keep their default fade.
 */
package qsbk.app.live.widget.gift;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;

public class CustomFadingEdgeRecyclerView extends RecyclerView {

    /**
     * Starts as LEFT, so the left fade is off until setFadingEdgeGravity is called.
     */
    private int fadingEdgeGravity = Gravity.LEFT;

    public CustomFadingEdgeRecyclerView(Context context) {
        super(context);
    }


    public CustomFadingEdgeRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    public CustomFadingEdgeRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    /**
     * Only stores the value; it is read on the next draw. Values such as Gravity.START are not
     * equal to LEFT, so they suppress no edge.
     */
    public void setFadingEdgeGravity(int gravity) {
        fadingEdgeGravity = gravity;
    }

    /**
     * 获取左边缘的阴影强度，
     * @return 阴影强度
     */
    @Override
    protected float getLeftFadingEdgeStrength() {
        if (fadingEdgeGravity == Gravity.LEFT) {
            // A strength of 0 means no fade is drawn on this edge.
            return 0;
        } else {
            return super.getLeftFadingEdgeStrength();
        }
    }


    /**
     * 获取右边缘的阴影强度，
     * @return 阴影强度
     */
    @Override
    protected float getRightFadingEdgeStrength() {
        if (fadingEdgeGravity == Gravity.RIGHT) {
            return 0;
        } else {
            return super.getRightFadingEdgeStrength();
        }
    }


    /***
     * 获取顶部边缘的阴影强度
     * @return 阴影强度
     */
    @Override
    protected float getTopFadingEdgeStrength() {
        if (fadingEdgeGravity == Gravity.TOP) {
            return 0;
        } else {
            return super.getTopFadingEdgeStrength();
        }
    }


    /**
     * 获取底部边缘的阴影强度，
     * @return 阴影强度
     */
    @Override
    protected float getBottomFadingEdgeStrength() {
        if (fadingEdgeGravity == Gravity.BOTTOM) {
            return 0;
        } else {
            return super.getBottomFadingEdgeStrength();
        }
    }

}
