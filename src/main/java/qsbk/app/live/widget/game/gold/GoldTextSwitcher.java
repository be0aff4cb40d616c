/*
 * Shows GoldNotice entries from the inherited mTexts one at a time as styled lines. setTexts swaps
 * in a new list while keeping the current position where possible. textDisp builds each line as a
 * shortened winner name, a highlighted value, a diamond icon, and the title for entries whose type
 * is not 2.
 */
package qsbk.app.live.widget.game.gold;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.AttributeSet;

import java.util.List;

import qsbk.app.core.utils.AppUtils;
import qsbk.app.live.R;
import qsbk.app.live.widget.AdvanceTextSwitcher;
import qsbk.app.live.widget.font.VerticalCenterSpan;

public class GoldTextSwitcher extends AdvanceTextSwitcher {
    /**
     * The yellow used for the value and the title.
     */
    private final int mHighLightColor = Color.parseColor("#FFF030");
    
    public GoldTextSwitcher(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setTexts(List texts) {
        // A null or empty list is ignored, so the previous lines keep showing.
        if (texts != null && texts.size() > 0) {
            int oldSize = mTexts.size();
            mTexts.clear();
            mTexts.addAll(texts);
            // For example, a position of 4 with a new list of 3 entries resets to 0 and redraws.
            if (currentPos >= mTexts.size()) {
                currentPos = 0;
                updateDisp();
            } else {
                // A redraw happens here only when there were at most one entry before. Otherwise
                // the position is kept and nothing is redrawn in this method.
                if (oldSize <= 1) {
                    updateDisp();
                }
            }
        }
    }

    @Override
    protected void textDisp() {
        if(mTexts == null){
            return;
        }
        // The cast requires every element of mTexts to be a GoldNotice.
        GoldNotice item = (GoldNotice) mTexts.get(currentPos);

        String name = "";
        if (!TextUtils.isEmpty(item.name)) {
            name = item.name;
        }
        // Shorten the winner's name; type 2 notices show no title
        if (item.type == 2) {
            // Type 2 shows no title, so its names get more room. A name of 10 or more characters
            // is cut to 8 plus an ellipsis, so a 12-character name shows 8 characters.
            if (name.length() >= 10) {
                name = name.substring(0, 8) + "…";
            }
        } else {
            // The other types share 7 characters between name and title, leaving at least 1 for
            // the name. With a 4-character title, leftLen is 3, and a name of 5 or more characters
            // becomes 3 characters plus "…".
            int leftLen = 7 - (!TextUtils.isEmpty(item.title) ? item.title.length() : 0);
            if (leftLen < 1) {
                leftLen = 1;
            }
            // A name exactly one character over leftLen is kept whole, since the cut would save
            // nothing once the ellipsis is added.
            if (name.length() >= leftLen + 2) {
                name = name.substring(0, leftLen) + "…";
            }
        }
        String value = String.valueOf(item.value);
        java.lang.StringBuilder sb = new StringBuilder();
        sb.append(name).append(AppUtils.getString(R.string.game_gold_win));
        // These offsets mark the span boundaries: the prefix, the value with its trailing space, a
        // single space for the icon, then the connecting word and the title.
        int valueStart = sb.length();
        sb.append(value).append(" ");
        int valueEnd = sb.length();
        sb.append(" ");
        int imageEnd = sb.length();
        int titleStart = imageEnd;
        if (item.type != 2) {
            sb.append(AppUtils.getString(R.string.game_gold_of));
            titleStart = sb.length();
            sb.append(item.title);
        }
        int end = sb.length();
        SpannableString spannableString = new SpannableString(sb.toString());
        // Text before the value is white at size 12, and the value is highlighted at size 14.
        spannableString.setSpan(new VerticalCenterSpan(12, Color.WHITE), 0, valueStart, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new VerticalCenterSpan(14, mHighLightColor, true), valueStart, valueEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        ImageSpan imageSpan = new ImageSpan(getContext(), R.drawable.live_balance_diamond);
        // The ImageSpan covers the single space, so the diamond is drawn in its place.
        spannableString.setSpan(imageSpan, valueEnd, imageEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // For type 2, imageEnd, titleStart and end are all equal, so both of these spans are
        // empty.
        spannableString.setSpan(new VerticalCenterSpan(12, Color.WHITE), imageEnd, titleStart, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new VerticalCenterSpan(12, mHighLightColor), titleStart, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        setText(spannableString);
    }
}
