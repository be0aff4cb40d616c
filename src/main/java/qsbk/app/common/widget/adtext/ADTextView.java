/*
 * Shows a list of strings one at a time in a TextSwitcher, cycling to the next string every
 * mInterval milliseconds through a Handler runnable. Callers set the animations and interval with
 * the chained setters, then call init with the texts and an optional listener. Each time a string
 * is shown, the listener gets the visible TextView and its index. The cycling stops on detach or
 * onDestory and starts again only when init is called.
 */
package qsbk.app.common.widget.adtext;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.TextSwitcher;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import qsbk.app.R;
import qsbk.app.business.skin.loader.SkinInflaterFactory;

public class ADTextView extends TextSwitcher {
    private int mSizeCount;
    private Context mContext;
    private int mInterval = 3000;
    private Handler mHandler = new Handler();

    private int mAnimationIn = R.anim.anim_in_default;
    private int mAnimationOut = R.anim.anim_out_default;

    private OnAdChangeListener mChangeListener;
    private int mCurrentIndex = 0;
    private List<String> mTexts = new ArrayList<>();

    private TextView mDefaultTextView;

    /**
     * Each tick moves to the next string, wraps to the start, notifies the listener and posts
     * itself again, so one post keeps the loop running.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            mCurrentIndex++;
            // With three texts, index 2 becomes 3, which is not below mSizeCount, so it wraps back
            // to 0.
            if (mCurrentIndex >= mSizeCount) {
                mCurrentIndex = 0;
            }
            setText(mTexts.get(mCurrentIndex));

            if (mChangeListener != null) {
                // TextSwitcher.setText puts the text on the hidden child and then switches to it,
                // so getCurrentView here is the view that now shows the new string.
                mChangeListener.DiyTextView((TextView) getCurrentView(), mCurrentIndex);
            }
            mHandler.postDelayed(this, mInterval);
        }
    };

    public ADTextView(Context context) {
        this(context, null);
    }

    public ADTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
    }

    public ADTextView setAnimationIn(int animationIn) {
        this.mAnimationIn = animationIn;
        return this;
    }

    public ADTextView setInterval(int interval) {
        this.mInterval = interval;
        return this;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        if (mHandler != null) {
            // This only stops the loop; reattaching does not start it again without another init
            // call.
            mHandler.removeCallbacks(runnable);
        }
    }

    public ADTextView setAnimationOut(int animationOut) {
        this.mAnimationOut = animationOut;
        return this;
    }


    /**
     * An empty or null list returns early, leaving any earlier texts and timer untouched. Set the
     * animations before this call, because they are loaded only here.
     */
    public void init(List<String> texts) {
        if (texts == null || texts.size() == 0) {
            return;
        }

        mSizeCount = texts.size();
        mTexts.clear();
        mTexts.addAll(texts);

        // A resource id of -1 means the switcher keeps whatever animation it already has.
        if (mAnimationIn != -1)
            setInAnimation(AnimationUtils.loadAnimation(mContext, mAnimationIn));
        if (mAnimationOut != -1)
            setOutAnimation(AnimationUtils.loadAnimation(mContext, mAnimationOut));

        // ViewSwitcher asks the factory for its two children when the factory is set, so later
        // init calls reuse those views rather than adding more.
        if (getChildCount() == 0) {
            setFactory(new ViewFactory() {

                @Override
                public View makeView() {
                    // Because the factory runs once per child, this field ends up holding the
                    // second TextView created.
                    mDefaultTextView = new TextView(mContext);
                    LayoutParams layoutParams = new LayoutParams(
                            LayoutParams.WRAP_CONTENT,
                            getResources().getDimensionPixelSize(R.dimen.qb_px_30));
                    mDefaultTextView.setLayoutParams(layoutParams);
                    mDefaultTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.qb_px_12));
                    mDefaultTextView.setGravity(Gravity.CENTER_VERTICAL);
                    mDefaultTextView.setLines(1);
                    mDefaultTextView.setEllipsize(TextUtils.TruncateAt.END);
                    mDefaultTextView.setTextColor(getResources().getColor(R.color.primaryText));
                    // Registers the text color with the skin factory, when that factory is
                    // installed, so the color follows skin changes.
                    LayoutInflater.Factory2 factory = LayoutInflater.from(getContext()).getFactory2();
                    if (factory instanceof SkinInflaterFactory) {
                        SkinInflaterFactory factory2 = (SkinInflaterFactory) factory;
                        factory2.dynamicAddSkinEnableView(getContext(), mDefaultTextView, "textColor", R.color.primaryText);
                    }
                    return mDefaultTextView;
                }
            });
        }

        // a shorter list may leave the previous index out of range
        if (mCurrentIndex >= mSizeCount) {
            mCurrentIndex = 0;
        }
        setText(mTexts.get(mCurrentIndex));

        if (mChangeListener != null) {
            mChangeListener.DiyTextView((TextView) getCurrentView(), mCurrentIndex);
        }

        // Clearing the pending post first keeps repeated init calls from stacking several loops
        // that would speed up the cycling.
        mHandler.removeCallbacks(runnable);
        mHandler.postDelayed(runnable, mInterval);
    }

    public void init(List<String> texts, OnAdChangeListener onAdChangeListener) {
        if (texts == null || texts.size() == 0) {
            return;
        }
        // The listener is replaced only when the list is non-empty.
        mChangeListener = onAdChangeListener;
        init(texts);
    }

    public void onDestory() {
        if (mHandler != null) {
            mHandler.removeCallbacks(runnable);
        }
    }

}
