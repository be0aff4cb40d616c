/*
 * Bet panel for the cat-and-dog game that keeps GameBetView's behaviour but draws the total and
 * personal bet counts in a red tone. It also gives the role label a 5 dp top margin before each
 * text update.
 */
package qsbk.app.live.widget.game.cat;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import qsbk.app.core.utils.WindowUtils;
import qsbk.app.live.widget.game.GameBetView;

/**
 * 猫狗大战
 *
 */
public class CatAndDogGameBetView extends GameBetView {

    public CatAndDogGameBetView(Context context) {
        super(context);
    }

    public CatAndDogGameBetView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CatAndDogGameBetView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    @Override
    protected void init(AttributeSet attrs, int defStyle) {
        super.init(attrs, defStyle);
        tvBetTotal.setTextColor(Color.parseColor("#ff7272"));
        tvBetMe.setTextColor(Color.parseColor("#ff7272"));
    }

    @Override
    public void setText(String text) {
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) tvRoleName.getLayoutParams();
        // The margin is applied again on every setText call, so it stays at 5 dp whatever value
        // the layout gave it.
        lp.topMargin = WindowUtils.dp2Px(5);
        tvRoleName.setLayoutParams(lp);
        super.setText(text);
    }
}
