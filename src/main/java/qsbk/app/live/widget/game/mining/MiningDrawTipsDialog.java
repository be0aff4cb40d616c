/*
 * Bottom dialog shown when the user has no gold or silver shovel, offering one at a given price.
 * initView fills the title, tips and price for the chosen mine type and wires three buttons.
 * Ignore only toggles its own selected state. Cancel dismisses, and confirm dismisses and then
 * calls the listener from setOnConfirmBtnClickListener. The dismiss override reads the ignore
 * state, so the "don't show again" choice is saved on every close that goes through dismiss.
 */
package qsbk.app.live.widget.game.mining;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;

import qsbk.app.core.utils.AppUtils;
import qsbk.app.core.utils.PreferenceUtils;
import qsbk.app.core.widget.BaseDialog;
import qsbk.app.live.R;

public class MiningDrawTipsDialog extends BaseDialog {

    private boolean mGoldMine;
    private int mPrice;
    private View.OnClickListener mListener;

    public MiningDrawTipsDialog(Context context, boolean goldMine, int price) {
        super(context);

        mGoldMine = goldMine;
        mPrice = price;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.live_game_mining_draw_tips_dialog;
    }

    @Override
    protected float getDimAmount() {
        return 0.5f;
    }

    @Override
    protected void initView() {
        ((ImageView) findViewById(R.id.iv_image)).setImageResource(mGoldMine ? R.drawable.live_game_mining_shovel_gold_big : R.drawable.live_game_mining_shovel_silver_big);
        String shovelName = AppUtils.getString(mGoldMine ? R.string.live_game_mining_gold_shovel : R.string.live_game_mining_silver_shovel);
        String mineName = AppUtils.getString(mGoldMine ? R.string.live_game_mining_gold_mine : R.string.live_game_mining_silver_mine);

        ((TextView) findViewById(R.id.tv_title)).setText(AppUtils.getString(R.string.live_game_mining_shovel_not_enough, shovelName));
        ((TextView) findViewById(R.id.tv_tips)).setText(AppUtils.getString(R.string.live_game_mining_get_shovel_tips, mineName, shovelName));
        String unit = AppUtils.getString(R.string.live_pay_unit);
        ((TextView) findViewById(R.id.tv_price)).setText(String.format("(%d%s)", mPrice, unit));

        findViewById(R.id.btn_ignore).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // The selected state alone holds the choice; nothing is saved until dismiss runs.
                v.setSelected(!v.isSelected());
            }
        });
        findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                dismiss();
            }
        });
        findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // Dismiss runs first, so any "don't show again" preference is written before the
                // listener acts.
                dismiss();

                if (mListener != null) {
                    mListener.onClick(v);
                }
            }
        });
    }

    @Override
    protected void initData() {

    }

    /**
     * If no listener is set, or it is null, confirm only closes the dialog.
     */
    public void setOnConfirmBtnClickListener(View.OnClickListener listener) {
        mListener = listener;
    }

    @Override
    public void dismiss() {
        // remember "don't show again" for this mine type
        View ignore = findViewById(R.id.btn_ignore);
        // The key depends on the mine type, for example live_game_mining_show_gold_draw_tips. Only
        // false is ever written here, and an unselected box leaves the stored value as it is.
        if (ignore.isSelected()) {
            PreferenceUtils.instance().putBoolean(String.format("live_game_mining_show_%s_draw_tips", mGoldMine ? "gold" : "silver"), false);
        }
        super.dismiss();
    }

    @Override
    protected int getGravity() {
        return Gravity.BOTTOM;
    }
}
