/*
 * A TextSwitcher that cycles through its own copy of a text list. setTexts replaces the list and
 * restarts from the first item through updateDisp. updateDisp shows the current item through the
 * subclass's textDisp and schedules the roll runnable, which advances the index every interval and
 * reschedules itself. The factory builds the single-line, 12 sp, white TextViews the switcher
 * alternates between.
 */
package qsbk.app.live.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import java.util.ArrayList;
import java.util.List;

/**
 * Rolls through a list of texts, one every 3 s, sliding up. Subclasses render the item at
 * currentPos in textDisp.
 */
public abstract class AdvanceTextSwitcher extends TextSwitcher {
    private static final long INTERVAL = 3000;

    protected List mTexts = new ArrayList();
    protected int currentPos;

    private final Runnable mRollRunnable = new Runnable() {
        @Override
        public void run() {
            // Advances only with two or more items, e.g. with size 3 position 2 moves to 0. With
            // fewer items it still reposts, so the cycle keeps checking every interval.
            int size = getTextsSize();
            if (size > 1) {
                currentPos = (currentPos + 1) % size;
                textDisp();
            }
            postDelayed(this, INTERVAL);
        }
    };

    public AdvanceTextSwitcher(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFactory(new ViewSwitcher.ViewFactory() {
            @Override
            public View makeView() {
                TextView textView = new TextView(getContext());
                textView.setSingleLine();
                textView.setTextColor(Color.WHITE);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                textView.setGravity(Gravity.CENTER_VERTICAL);
                return textView;
            }
        });
        // The incoming view slides up from one own height below into place, and the outgoing one
        // slides up by one height; both take 300 ms.
        TranslateAnimation in = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 0,
                TranslateAnimation.RELATIVE_TO_SELF, 1, TranslateAnimation.RELATIVE_TO_SELF, 0);
        in.setDuration(300);
        TranslateAnimation out = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 0,
                TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, -1);
        out.setDuration(300);
        setInAnimation(in);
        setOutAnimation(out);
    }

    public void setTexts(List texts) {
        // The caller's list is copied, so later changes to it do not reach the switcher.
        mTexts.clear();
        if (texts != null) {
            mTexts.addAll(texts);
        }
        currentPos = 0;
        updateDisp();
    }

    /**
     * Shows a fixed text until the next roll, e.g. a welcome line before any record arrives.
     */
    public void overrideText(String text) {
        // With a single item nothing rolls, so the override stays until updateDisp or setTexts
        // runs again.
        setText(text);
    }

    protected int getTextsSize() {
        return mTexts != null ? mTexts.size() : 0;
    }

    protected void updateDisp() {
        // The pending roll is removed first; otherwise two chains could run at once and halve the
        // interval.
        removeCallbacks(mRollRunnable);
        if (getTextsSize() > 0) {
            // Guards an index left past the end after mTexts shrank, e.g. position 4 with 2 items
            // restarts at 0.
            if (currentPos >= getTextsSize()) {
                currentPos = 0;
            }
            textDisp();
            postDelayed(mRollRunnable, INTERVAL);
        }
    }

    protected abstract void textDisp();

    @Override
    protected void onDetachedFromWindow() {
        // Stops the repeating post on detach. Nothing here restarts it on reattach, so updateDisp
        // must run again.
        removeCallbacks(mRollRunnable);
        super.onDetachedFromWindow();
    }
}
