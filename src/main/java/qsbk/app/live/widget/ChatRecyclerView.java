/*
 * A chat list that fades its content only at the bottom edge.
 */
package qsbk.app.live.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;

import qsbk.app.live.widget.gift.CustomFadingEdgeRecyclerView;

public class ChatRecyclerView extends CustomFadingEdgeRecyclerView {
    public ChatRecyclerView(Context context) {
        // Every constructor chains into the three-argument one, so the bottom fading edge is
        // always applied.
        this(context,null);
    }

    public ChatRecyclerView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs,0);
    }

    public ChatRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setFadingEdgeGravity(Gravity.BOTTOM);
    }
}
