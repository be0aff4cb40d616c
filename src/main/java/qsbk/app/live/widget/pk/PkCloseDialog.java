/*
 * Shows a full-screen translucent confirmation dialog for ending a PK. Its text and button layout
 * are chosen in initData from the type passed to the constructor, one of the constants below.
 * Confirm runs the ConfirmCallback and then dismisses, while cancel only dismisses. The back key
 * is swallowed, so one of the two buttons must be pressed to close it.
 */
package qsbk.app.live.widget.pk;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;

import qsbk.app.core.utils.WindowUtils;
import qsbk.app.core.widget.BaseDialog;
import qsbk.app.live.R;

public class PkCloseDialog extends BaseDialog implements View.OnClickListener {

    // 接收方
    public static final int PK_CLOSE_RECEIVER = 0;
    // 发起关闭的pk方
    public static final int PK_CLOSE_INITIATOR_PK = 1;
    // 发起关闭的live
    public static final int PK_CLOSE_INITIATOR_LIVE = 2;
    // 惩罚环节
    public static final int PK_CLOSE_INITIATOR_PUNISH = 3;


    private TextView mTitle;
    private TextView mDescription;
    private TextView mCancel;
    private TextView mConfirm;
    private ConfirmCallback mCallback;
    /**
     * One of the PK_CLOSE_* constants; any other value leaves the layout's default title and
     * description untouched.
     */
    private int mType;
    /**
     * Optional custom description, used only by the PK_CLOSE_INITIATOR_PK type and only when it is
     * non-empty.
     */
    private String mPkCloseTips;

    public PkCloseDialog(Context context, int type, ConfirmCallback callback) {
        super(context, R.style.SimpleDialog_Fullscreen_Translucent);
        mType = type;
        mCallback = callback;
    }

    /**
     * Same as the three-argument form, plus a description that replaces the default text for
     * PK_CLOSE_INITIATOR_PK.
     */
    public PkCloseDialog(Context context, int type, String pkCloseTips, ConfirmCallback callback) {
        this(context, type, callback);
        mPkCloseTips = pkCloseTips;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_pk_close;
    }

    @Override
    protected void initView() {
        mTitle = (TextView) $(R.id.title);
        mDescription = (TextView) $(R.id.description);
        mCancel = (TextView) $(R.id.cancel);
        mConfirm = (TextView) $(R.id.confirm);
        mCancel.setOnClickListener(this);
        mConfirm.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        switch (mType) {
            // The receiver can only acknowledge: the cancel button is removed and confirm becomes
            // a single centred 200dp-wide button with no left margin. This is also the only type
            // that changes the title.
            case PK_CLOSE_RECEIVER:
                mCancel.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(mCancel, View.GONE);
                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mConfirm.getLayoutParams();
                lp.gravity = Gravity.CENTER_HORIZONTAL;
                lp.leftMargin = 0;
                lp.width = WindowUtils.dp2Px(200);
                mTitle.setText(R.string.live_pk_close_other);
                mDescription.setText(R.string.live_pk_close_desc_2);
                break;
            case PK_CLOSE_INITIATOR_PK:
                // Null or empty tips fall back to the default description string.
                mDescription.setText(!TextUtils.isEmpty(mPkCloseTips) ? mPkCloseTips : getContext().getString(R.string.live_pk_close_desc_3));
                break;
            case PK_CLOSE_INITIATOR_LIVE:
                mDescription.setText(R.string.live_pk_close_desc_4);
                break;
            case PK_CLOSE_INITIATOR_PUNISH:
                mDescription.setText(R.string.live_pk_close_desc_1);
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        // Returning true consumes back, so the dialog cannot be closed without picking a button.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, keyEvent);
    }

    @Override
    public void onClick(View view) {
        VdsAgent.onClick(this, view);
        if (view.getId() == R.id.cancel) {
            dismiss();
        } else if (view.getId() == R.id.confirm) {
            // The callback runs before dismiss, and a null callback still closes the dialog.
            if (mCallback != null) {
                mCallback.onConfirm();
            }
            dismiss();
        }
    }

    public interface ConfirmCallback {
        void onConfirm();
    }
}
