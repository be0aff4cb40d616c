/*
 * Renders a list of card values as a row of small overlapping text cards and can slide the whole
 * row in from the left. loadPokers rebuilds the children from scratch on every call.
 * startPokeGroupAnim and cancelPokeGroupAnim share mAnimator, so only one slide runs at a time,
 * and reset does both.
 */
package qsbk.app.live.widget.game;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import qsbk.app.core.utils.WindowUtils;
import qsbk.app.live.model.GameResult;

/**
 * A hand of cards: each card shows its rank and suit; cards fly in from the left when dealt.
 * A card value is suit * 13 + rank index (0..51).
 */
public class PokerGroup extends LinearLayout {
    private static final String[] RANKS = {"A", "2", "3", "4", "5", "6", "7", "8", "9", "10", "J", "Q", "K"};
    private static final String[] SUITS = {"\u2660", "\u2665", "\u2663", "\u2666"};
    private ObjectAnimator mAnimator;

    public PokerGroup(Context context) {
        this(context, null);
    }

    public PokerGroup(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PokerGroup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
    }

    public void loadPokers(GameResult result) {
        loadPokers(result != null ? result.getResultGroup() : null);
    }

    /**
     * Existing cards are cleared first, so a null or empty list leaves the row empty. Null and
     * negative values are skipped. For value 27, the suit is (27 / 13) % 4 = 2 and the rank index
     * is 27 % 13 = 1, so the card shows the third suit symbol followed by "2".
     */
    public void loadPokers(List<Integer> pokers) {
        removeAllViews();
        if (pokers == null) {
            return;
        }
        for (Integer poker : pokers) {
            if (poker == null || poker < 0) {
                continue;
            }
            // The modulo keeps values of 52 and above inside SUITS rather than running past the
            // end of the array.
            int suit = (poker / 13) % 4;
            TextView card = new TextView(getContext());
            card.setText(SUITS[suit] + RANKS[poker % 13]);
            // Odd suit indices (1 and 3) are drawn red, even ones black.
            card.setTextColor(suit % 2 == 1 ? Color.RED : Color.BLACK);
            card.setBackgroundColor(Color.WHITE);
            card.setGravity(Gravity.CENTER);
            card.setTextSize(11);
            int padding = WindowUtils.dp2Px(2);
            card.setPadding(padding, padding, padding, padding);
            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            // Every card after the first overlaps its left neighbour by 6 dp.
            params.leftMargin = getChildCount() > 0 ? -WindowUtils.dp2Px(6) : 0;
            addView(card, params);
        }
    }

    public void startPokeGroupAnim() {
        cancelPokeGroupAnim();
        // Before the first layout the width is 0, so a 60 dp fallback keeps the slide visible.
        float distance = getWidth() > 0 ? getWidth() : WindowUtils.dp2Px(60);
        mAnimator = ObjectAnimator.ofFloat(this, "translationX", -distance, 0);
        mAnimator.setDuration(300);
        mAnimator.start();
    }

    public void cancelPokeGroupAnim() {
        if (mAnimator != null) {
            mAnimator.cancel();
            mAnimator = null;
        }
        setTranslationX(0);
    }

    public void reset() {
        cancelPokeGroupAnim();
        removeAllViews();
    }
}
