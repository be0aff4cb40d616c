/*
 * Text view that can show a friend badge at its end. setFriend(true) sets a square icon as the
 * right compound drawable, and setFriend(false) removes it.
 */
package qsbk.app.common.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import qsbk.app.R;

public class FriendTextView extends AppCompatTextView {
    private boolean isFriend;
    public FriendTextView(Context context) {
        super(context);
    }
    public FriendTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FriendTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setFriend(boolean isFriend) {
        if (isFriend) {
            Drawable drawable = getResources().getDrawable(R.drawable.my_qiuyou_friend);
            int dimen = getResources().getDimensionPixelSize(R.dimen.qb_px_16);
            // setCompoundDrawables needs explicit bounds, so the icon is sized to the qb_px_16
            // dimension in pixels on both sides.
            drawable.setBounds(0, 0, dimen, dimen);
            setCompoundDrawables(null, null, drawable, null);
        } else {
            // Clears the left, top and bottom drawables too, not only the badge.
            setCompoundDrawables(null, null, null, null);
        }
    }
}
