// Stand-in for SmartRefreshLayout v1's classic footer: a spinner and a text line.
package com.scwang.smartrefresh.layout.footer;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Extends a plain LinearLayout and implements no footer interface of the library, unlike the real
 * ClassicsFooter, which is a RefreshFooter that a RefreshLayout drives.
 */
public class ClassicsFooter extends LinearLayout {
    private final ImageView mProgressView;
    private final TextView mTitleView;

    public ClassicsFooter(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setOrientation(HORIZONTAL);
        int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics());
        mProgressView = new ImageView(context);
        addView(mProgressView, new LayoutParams(size, size));
        mTitleView = new TextView(context);
        mTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.leftMargin = size / 2;
        addView(mTitleView, lp);
        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, getResources().getDisplayMetrics());
        setMinimumHeight(height);
        setState(false, false);
    }

    public ClassicsFooter setProgressDrawable(Drawable drawable) {
        mProgressView.setImageDrawable(drawable);
        return this;
    }

    public ClassicsFooter setPrimaryColor(int color) {
        setBackgroundColor(color);
        return this;
    }

    public ClassicsFooter setAccentColor(int color) {
        mTitleView.setTextColor(color);
        return this;
    }

    /** Shows the loading, pull or no-more text; called by the layout. */
    public void setState(boolean loading, boolean noMoreData) {
        mTitleView.setText(noMoreData ? "没有更多数据了" : loading ? "正在加载..." : "上拉加载更多");
        mProgressView.setVisibility(loading ? VISIBLE : GONE);
        Drawable d = mProgressView.getDrawable();
        if (d instanceof Animatable) {
            if (loading) {
                ((Animatable) d).start();
            } else {
                ((Animatable) d).stop();
            }
        }
    }
}
