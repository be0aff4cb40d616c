/*
 * Holds two exclusive flags, mSupport and mUnSupport, and mirrors them onto the selected state of
 * the two child views in refresh. A tap changes the flags first and then tells the listener,
 * passing whether the other vote was just undone. setSupport, setUnSupport and reset change the
 * flags and views without calling the listener, so callers can restore a saved vote. If either
 * child is missing, it gets no click handling or selection.
 */
package qsbk.app.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import qsbk.app.R;

/**
 * The up and down vote buttons of a post (children with ids support and unsupport). Picking one
 * clears the other; picking the chosen one again does nothing.
 */
public class SupportOrNotView extends LinearLayout {

    public interface OnSupportListener {
        /**
         * rollbackUnsupport is true when this tap also cleared a down vote, and rollbackSupport
         * likewise for an up vote.
         */
        void onSupportSelect(View view, boolean rollbackUnsupport);

        void onUnSupportSelect(View view, boolean rollbackSupport);
    }

    private View mSupportView;
    private View mUnSupportView;
    private OnSupportListener mListener;
    private boolean mSupport;
    private boolean mUnSupport;

    public SupportOrNotView(Context context) {
        super(context);
    }

    public SupportOrNotView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SupportOrNotView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mSupportView = findViewById(R.id.support);
        mUnSupportView = findViewById(R.id.unsupport);
        if (mSupportView != null) {
            mSupportView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mSupport) {
                        return;
                    }
                    // Read before setSupport clears it. With a down vote chosen, tapping support
                    // reports rollback true; with no vote chosen, it reports false.
                    boolean rollback = mUnSupport;
                    setSupport();
                    if (mListener != null) {
                        // The listener runs after the flags change, so isSupport() already returns
                        // true inside it.
                        mListener.onSupportSelect(v, rollback);
                    }
                }
            });
        }
        if (mUnSupportView != null) {
            mUnSupportView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mUnSupport) {
                        return;
                    }
                    boolean rollback = mSupport;
                    setUnSupport();
                    if (mListener != null) {
                        mListener.onUnSupportSelect(v, rollback);
                    }
                }
            });
        }
    }

    public void setOnSupportListener(OnSupportListener listener) {
        mListener = listener;
    }

    public boolean isSupport() {
        return mSupport;
    }

    public boolean isUnSupport() {
        return mUnSupport;
    }

    public void setSupport() {
        mSupport = true;
        mUnSupport = false;
        refresh();
    }

    public void setUnSupport() {
        mSupport = false;
        mUnSupport = true;
        refresh();
    }

    public void reset() {
        mSupport = false;
        mUnSupport = false;
        refresh();
    }

    private void refresh() {
        if (mSupportView != null) {
            // setSelected is what drives any state list on the children.
            mSupportView.setSelected(mSupport);
        }
        if (mUnSupportView != null) {
            mUnSupportView.setSelected(mUnSupport);
        }
    }
}
