/*
 * Shows a join form for one GoldItem in which the user types how many shares to take. Each edit
 * clamps the count to the item's remaining progress, shows the total cost (price × count) and
 * enables the join button only for a positive count. The GoldGameView is shared state: it picks
 * the currency (diamond price or package price), receives join requests and is asked to reload the
 * item. onUpdate stores the item and calls initData to fill the views. dismiss and show toggle the
 * input field so the keyboard is not raised while the dialog is closing.
 */
package qsbk.app.live.widget.game.gold;

import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.growingio.android.sdk.autoburry.VdsAgent;

import qsbk.app.core.utils.KeyBoardUtils;
import qsbk.app.core.utils.ToastUtil;
import qsbk.app.core.widget.BaseDialog;
import qsbk.app.live.R;

public class GameGoldJoinDialog extends BaseDialog {

    private SimpleDraweeView ivImage;
    private ImageView ivPrice;
    private TextView tvPrice;
    private TextView tvJoinTips;
    private TextView tvRemain;
    private EditText etJoinCount;
    private TextView btnJoin;
    private ImageView ivJoinTips;
    private TextView tvTitle;
    private GoldGameView mGameView;
    /**
     * Null until the first onUpdate; every view refresh, price lookup and click handler checks it
     * first.
     */
    private GoldItem mItem;

    public GameGoldJoinDialog(Context context, GoldGameView gameView) {
        super(context);
        mGameView = gameView;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.live_game_gold_join_dialog;
    }

    @Override
    protected void initView() {
        setOnUpClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                dismiss();
            }
        });

        findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                dismiss();
            }
        });

        ivImage = findViewById(R.id.iv_image);
        tvTitle = findViewById(R.id.tv_title);
        tvPrice = findViewById(R.id.tv_price);
        ivPrice = findViewById(R.id.iv_price);
        etJoinCount = findViewById(R.id.tv_join_count);
        tvRemain = findViewById(R.id.tv_remain);
        tvJoinTips = findViewById(R.id.tv_join_tips);
        ivJoinTips = findViewById(R.id.iv_join_tips);
        btnJoin = findViewById(R.id.btn_join);

        etJoinCount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                onUpdateJoinTips();
            }
        });
        etJoinCount.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                VdsAgent.onFocusChange(this, v, hasFocus);
                if (hasFocus) {
                    etJoinCount.setSelection(etJoinCount.length());
                }
            }
        });
        // The default DigitsKeyListener accepts only the characters 0–9, with no sign or decimal
        // point.
        etJoinCount.setKeyListener(new DigitsKeyListener());
        tvRemain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // With a game view the item is handed back to it for a config reload; without one
                // the field is filled straight from the item's local progress.
                if (mItem != null) {
                    if (mGameView != null) {
                        mGameView.onLoadConfig(mItem);
                    } else {
                        onSetRemain();
                    }
                }
            }
        });
        btnJoin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // The keyboard is hidden before the request is posted, even when no request can be
                // sent.
                KeyBoardUtils.hideSoftInput(getContext(), etJoinCount);
                if (mItem != null && mGameView != null) {
                    int count = getJoinCount();
                    mGameView.onPostGoldJoinRequest(mItem, count);
                }
            }
        });
    }

    @Override
    protected void initData() {
        if (mItem != null) {
            ivImage.setImageURI(mItem.icon);
            tvTitle.setText(mItem.title);
            tvPrice.setText(String.valueOf(getPrice()));
            ivPrice.setImageResource(mGameView.isUsingDiamond() ? R.drawable.live_balance_diamond : R.drawable.live_balance_like);
            ivJoinTips.setImageResource(mGameView.isUsingDiamond() ? R.drawable.live_balance_diamond : R.drawable.live_balance_like);
            onUpdateJoinTips();
        }
    }

    private int getPrice() {
        // The currency decides the price field: diamond mode uses price, otherwise package_price,
        // so the cost shown follows the icons set in initData.
        return mItem != null ? (mGameView.isUsingDiamond() ? mItem.price : mItem.package_price) : 0;
    }

    private int getRemain() {
        return mItem != null ? mItem.progress : 0;
    }

    private void onSetRemain() {
        if (mItem != null) {
            // A negative progress is treated as 0. Zero shows the "full" toast but is still
            // written to the field, which leaves the join button disabled.
            int value = mItem.progress;
            if (value < 0) {
                value = 0;
            }
            if (value == 0) {
                ToastUtil.Short(R.string.game_gold_full_tips);
            }
            etJoinCount.setText(String.valueOf(value));
            etJoinCount.setSelection(etJoinCount.length());
            onUpdateJoinTips();
        }
    }

    private void onUpdateJoinTips() {
        int count = getJoinCount();
        // For example, with remain 5 and price 10, typing 8 gives count 5, rewrites the field to
        // "5", shows "50" and enables the button.
        if (count > getRemain()) {
            count = getRemain();
        }
        String text = String.valueOf(count);
        // setText fires afterTextChanged again, but on that pass the text already matches, so the
        // recursion stops after one round. This also normalises the input, so "007" becomes "7"
        // and an empty field becomes "0".
        if (!TextUtils.equals(text, etJoinCount.getText().toString())) {
            etJoinCount.setText(text);
            etJoinCount.setSelection(etJoinCount.length());
        }

        tvJoinTips.setText(String.valueOf(getPrice() * count));

        btnJoin.setSelected(count == 0);
        btnJoin.setEnabled(count > 0);
    }

    private int getJoinCount() {
        String countText = etJoinCount.getText().toString();
        // isDigitsOnly rules out signs, but a string too long for an int, such as "99999999999",
        // still throws here. It falls through to 0, and the field is then reset to "0".
        if (!TextUtils.isEmpty(countText) && TextUtils.isDigitsOnly(countText)) {
            try {
                return Integer.parseInt(countText);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    public void onUpdate(GoldItem item, boolean isSetHint) {
        // The keyboard is raised only when the first item arrives and the field is enabled, that
        // is, while the dialog is shown and not closing.
        boolean isFirst = mItem == null;
        mItem = item;
        if (isSetHint) {
            onSetRemain();
        } else if (isFirst && etJoinCount.isEnabled()) {
            KeyBoardUtils.showSoftInput(getContext(), etJoinCount);
        }
        // Runs after mItem is set, because initData reads the new item.
        initData();
    }

    public GoldItem getItem() {
        return mItem;
    }

    @Override
    protected int getGravity() {
        return Gravity.TOP;
    }

    @Override
    protected float getDimAmount() {
        return 0.5f;
    }

    @Override
    public void dismiss() {
        // Disabling the field during the delay keeps onUpdate from raising the keyboard again.
        // show turns it back on.
        etJoinCount.setEnabled(false);
        KeyBoardUtils.hideSoftInput(getContext(), etJoinCount);
        // give the soft keyboard time to hide before the dialog goes away
        postDelayed(new Runnable() {
            @Override
            public void run() {
                GameGoldJoinDialog.super.dismiss();
            }
        },600);
    }

    @Override
    public void show() {
        // etJoinCount is assigned in initView, so this check covers a call made before that has
        // run.
        if(etJoinCount != null) {
            etJoinCount.setEnabled(true);
        }
        super.show();
        VdsAgent.showDialog(this);
    }
}
