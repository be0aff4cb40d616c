/*
 * Shows one mining record at a time in the ticker, formatted as user name, a "dug out" string,
 * then gift name and count. The trailing gift part is coloured yellow.
 */
package qsbk.app.live.widget.game.mining;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;

import qsbk.app.core.utils.AppUtils;
import qsbk.app.live.R;
import qsbk.app.live.widget.AdvanceTextSwitcher;

public class MiningTextSwitcher extends AdvanceTextSwitcher {

    public MiningTextSwitcher(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void textDisp() {
        // Returns without changing the text when there are no records or the position is past the
        // end.
        if (mTexts == null || currentPos >= mTexts.size())
            return;

        MiningNotice.MiningRecord data = (MiningNotice.MiningRecord) mTexts.get(currentPos);

        String userName = data.un;
        // Names longer than 6 characters are cut to 4 plus an ellipsis, so "abcdefgh" shows
        // "abcd…", while a 6-character name is kept whole.
        if (userName.length() > 6) {
            userName = userName.substring(0, 4) + "…";
        }
        String text = userName + AppUtils.getString(R.string.live_game_mining_dig_out) + " " + data.gn + "x" + data.gc;
        // The highlight starts at the last space. With gn "Gem" and gc 3 the yellow part is "
        // Gemx3", but a gift name containing spaces is only coloured from its last space.
        int indexStart = text.lastIndexOf(" ");
        int indexEnd = text.length();
        SpannableString russianWord = new SpannableString(text);
        russianWord.setSpan(new ForegroundColorSpan(Color.parseColor("#FFF254")), indexStart, indexEnd, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        setText(russianWord);
    }
}
