/*
 * A full-screen dialog shows the sender of a room red envelope and takes the password typed to rob
 * it. The sender's avatar and name are filled only when the message carries a user. Every action
 * except close goes through the OnSendListener given by setOnSendListener; without one, the avatar
 * and rob buttons do nothing. The listener's answer to onSend decides whether the dialog closes,
 * so returning false leaves it open with the typed password for another try.
 */
package qsbk.app.live.widget.redenvelopes;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import qsbk.app.core.model.User;
import qsbk.app.core.utils.ToastUtil;
import qsbk.app.core.widget.BaseDialog;
import qsbk.app.live.R;
import qsbk.app.live.model.LiveRedEnvelopes;
import qsbk.app.live.model.LiveRedEnvelopesMessage;
import qsbk.app.live.model.LiveUser;
import qsbk.app.live.ui.LiveBaseActivity;

/**
 * A red envelope in the room: who sent it and the password to type to rob it.
 */
public class RedEnvelopesDialog extends BaseDialog implements View.OnClickListener {
    private final LiveRedEnvelopesMessage mMessage;
    private EditText mToken;
    private OnSendListener mListener;

    public RedEnvelopesDialog(LiveBaseActivity activity, LiveRedEnvelopesMessage message) {
        super(activity, R.style.SimpleDialog_Fullscreen_Translucent);
        mMessage = message;
    }

    public void setOnSendListener(OnSendListener listener) {
        mListener = listener;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_red_envelopes;
    }

    @Override
    protected void initView() {
        mToken = findViewById(R.id.et_token);
        findViewById(R.id.btn_rob).setOnClickListener(this);
        findViewById(R.id.iv_close).setOnClickListener(this);
        findViewById(R.id.iv_avatar).setOnClickListener(this);
    }

    @Override
    protected void initData() {
        LiveUser user = mMessage.getUser();
        if (user != null) {
            ((SimpleDraweeView) findViewById(R.id.iv_avatar)).setImageURI(user.getAvatar());
            ((TextView) findViewById(R.id.tv_name)).setText(user.getName());
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_close) {
            dismiss();
        } else if (id == R.id.iv_avatar) {
            LiveUser user = mMessage.getUser();
            // The dialog is dismissed before the callback, so whatever the listener opens for the
            // user is not covered by it.
            if (user != null && mListener != null) {
                dismiss();
                mListener.onAvartarClick(user.convertToUser());
            }
        } else if (id == R.id.btn_rob) {
            // Leading and trailing blanks are removed, so a password of only spaces counts as
            // empty and gets the toast.
            String token = mToken.getText().toString().trim();
            LiveRedEnvelopes redEnvelopes = mMessage.getRedEnvelopes();
            if (TextUtils.isEmpty(token)) {
                ToastUtil.Short(R.string.live_red_envelopes_token_empty);
            } else if (redEnvelopes != null && mListener != null && mListener.onSend(token, redEnvelopes.id)) {
                dismiss();
            }
        }
    }

    public interface OnSendListener {
        /**
         * Return true when the robbing request was accepted and the dialog should close; false
         * keeps it open.
         */
        boolean onSend(String token, long redEnvelopesId);

        void onAvartarClick(User user);
    }
}
