/*
 * Shows three dice faces side by side, using three image views inflated from a layout.
 * setDiceValue swaps each view's image for the drawable that matches its face value.
 */
package qsbk.app.live.widget.game;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.List;

import qsbk.app.live.R;

/**
 * Description 幺蛾子的骰子
 */

public class GameDiceView extends LinearLayout {
    /**
     * Index i holds the view bound to iv_dice_(i+1) in init.
     */
    private ImageView[] dices = new ImageView[3];
    /**
     * Ordered by face, so face value n uses index n-1.
     */
    private int[] diceImageRes = new int[]{R.drawable.live_game_ypdx_dice_1, R.drawable.live_game_ypdx_dice_2,
            R.drawable.live_game_ypdx_dice_3, R.drawable.live_game_ypdx_dice_4, R.drawable.live_game_ypdx_dice_5,
            R.drawable.live_game_ypdx_dice_6};

    public GameDiceView(Context context) {
        this(context, null);
    }

    public GameDiceView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GameDiceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setOrientation(HORIZONTAL);
        // Passing this as the root attaches the inflated children to this view, so the lookups
        // below search this view.
        View v = View.inflate(getContext(), R.layout.live_game_dice_view, this);
        dices[0] = v.findViewById(R.id.iv_dice_1);
        dices[1] = v.findViewById(R.id.iv_dice_2);
        dices[2] = v.findViewById(R.id.iv_dice_3);
    }


    public void setDiceValue(List<Integer> diceValue) {
        // If the list is null or has fewer than three values, nothing changes. Any values after
        // the third are ignored.
        if (diceValue == null || diceValue.size() < 3) return;
        for (int i = 0; i < 3; i++) {
            // A value outside 1..6 skips only that die, which keeps its previous image. For
            // example, [2,0,6] updates the first and third dice.
            if (diceValue.get(i) <= 6 && diceValue.get(i) > 0) {
                dices[i].setImageResource(diceImageRes[diceValue.get(i) - 1]);
            }
        }
    }
}
