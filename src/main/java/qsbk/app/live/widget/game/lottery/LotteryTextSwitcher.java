/*
 * Shows one lottery result at a time from a JSON array as a single line. Each line holds a
 * shortened player name, the coin kind, single or ten draw, and either the prop with its count or
 * a price in diamonds, with that prize part tinted yellow. setTexts swaps in a new array and sets
 * the inherited currentPos back to 0 before redrawing. getTextsSize and textDisp override
 * base-class hooks and read the same array and position.
 */
package qsbk.app.live.widget.game.lottery;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;

import org.json.JSONArray;
import org.json.JSONObject;

import qsbk.app.core.utils.AppUtils;
import qsbk.app.live.R;
import qsbk.app.live.widget.AdvanceTextSwitcher;

public class LotteryTextSwitcher extends AdvanceTextSwitcher {

    private JSONArray mTexts;

    public LotteryTextSwitcher(Context ctx, AttributeSet attrs) {
        super(ctx, attrs);
    }

    /**
     * A null array keeps the current texts and position, but the current entry is still redrawn.
     */
    public void setTexts(JSONArray texts) {
        if (texts != null) {
            mTexts = texts;
            currentPos = 0;
        }
        updateDisp();
    }

    @Override
    protected int getTextsSize() {
        return mTexts != null ? mTexts.length() : 0;
    }

    @Override
    protected void textDisp() {
        if (mTexts == null) {
            return;
        }

        // Keys are read with opt defaults, so a missing b or w counts as 1, meaning silver coin
        // and a single draw.
        JSONObject json = mTexts.optJSONObject(currentPos);
        String name = json.optString("n");
        int coinType = json.optInt("b", 1);
        int typeCount = json.optInt("w", 1);
        String count = json.optString("c");
        String price = json.optString("v");
        String prop = json.optString("a");

        // ten-draw entries leave less room for the name
        if (typeCount != 10) {
            // A single-draw name is cut only past 6 characters: a 7-character name keeps its first
            // 4 plus an ellipsis, while a 6-character name stays whole.
            if (name.length() > 6) {
                name = name.substring(0, 4) + "…";
            }
        } else {
            if (name.length() > 4) {
                name = name.substring(0, 2) + "…";
            }
        }
        StringBuilder sb = new StringBuilder();
        sb.append(name);
        sb.append(AppUtils.getString(coinType == 1 ? R.string.game_lottery_silver : R.string.game_lottery_gold));
        sb.append(AppUtils.getString(typeCount != 10 ? R.string.game_lottery_single_open : R.string.game_lottery_ten_open));
        sb.append(" ");
        // The highlight starts after the space, so only the prize text is coloured and the name
        // and draw kind are not.
        int begin = sb.length();
        if (!TextUtils.isEmpty(prop)) {
            sb.append(prop);
            sb.append("x");
            sb.append(count);
        } else {
            sb.append(price);
            sb.append(AppUtils.getString(R.string.live_diamond));
        }
        int end = sb.length();

        SpannableString span = new SpannableString(sb.toString());
        span.setSpan(new ForegroundColorSpan(Color.parseColor("#FFF254")), begin, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        setText(span);
    }
}
