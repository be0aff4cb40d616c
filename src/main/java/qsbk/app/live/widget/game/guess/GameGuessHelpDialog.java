/*
 * Full-screen dialog showing the guess game's help text, with two share buttons and a close
 * button. Any of the three clicks dismisses it. A share click then reports its type and the stored
 * LiveMessage to the ClickListenner.
 */
package qsbk.app.live.widget.game.guess;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import qsbk.app.core.widget.BaseDialog;
import qsbk.app.live.R;
import qsbk.app.live.model.LiveMessage;

/**
 * Help of the guess game, with buttons sharing the round to WeChat (1) or Moments (2).
 */
public class GameGuessHelpDialog extends BaseDialog implements View.OnClickListener {
    private final String mHelpText;
    private final ClickListenner mListener;
    private final LiveMessage mMessage;

    public GameGuessHelpDialog(Context context, long gameId, String helpText, ClickListenner listener, LiveMessage message) {
        super(context, R.style.SimpleDialog_Fullscreen_Translucent);
        mHelpText = helpText;
        mListener = listener;
        mMessage = message;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_game_guess_help;
    }

    @Override
    protected void initView() {
        findViewById(R.id.btn_share_wechat).setOnClickListener(this);
        findViewById(R.id.btn_share_moments).setOnClickListener(this);
        findViewById(R.id.iv_close).setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // An empty or null help text leaves whatever text the layout already defines.
        if (!TextUtils.isEmpty(mHelpText)) {
            ((TextView) findViewById(R.id.tv_help)).setText(mHelpText);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Dismissing comes before the null check, so the close button and a missing listener still
        // close the dialog. A click on iv_close reaches neither branch below.
        dismiss();
        if (mListener == null) {
            return;
        }
        if (id == R.id.btn_share_wechat) {
            mListener.clickListenner(1, mMessage);
        } else if (id == R.id.btn_share_moments) {
            mListener.clickListenner(2, mMessage);
        }
    }

    public interface ClickListenner {
        void clickListenner(int type, LiveMessage message);
    }
}
