/*
 * Lets the user pick a red envelope option and enter a phrase before sending it. Setup reads a
 * RedEnvelopesConfig: it prefills a random template phrase, formats the help and tip texts, and
 * fills a horizontal list with the config items. Send rejects phrases longer than 10 characters.
 * It then hands the phrase and the adapter's selected item to OnSendListener, and dismisses only
 * when the listener returns true. The ivClose icon toggles the help text, sliding the title and
 * content by the help text's height.
 */
package qsbk.app.live.widget.redenvelopes;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;

import java.util.Random;

import qsbk.app.core.model.RedEnvelopes;
import qsbk.app.core.model.RedEnvelopesConfig;
import qsbk.app.core.utils.AppUtils;
import qsbk.app.core.utils.ToastUtil;
import qsbk.app.core.widget.BaseDialog;
import qsbk.app.live.R;
import qsbk.app.live.adapter.SendRedEnvelopesAdapter;

public class SendRedEnvelopesDialog extends BaseDialog {
    private View ivClose;
    private ImageView ivTitle;
    private View llContent;
    private TextView tvHelp;
    private View btnSend;
    private RecyclerView mRecyclerView;
    private TextView tvTips;
    private EditText mEditText;
    /**
     * Must be set through setOnSendListener before the send button is pressed, since the click
     * handler calls it without a null check.
     */
    private OnSendListener mOnSendListener;
    private RedEnvelopesConfig mRedEnvelopesConfig;

    public interface OnSendListener {
        /**
         * Return true to have the dialog dismiss itself; false keeps it open, for example after a
         * rejected send.
         */
        boolean onSend(String pwd, RedEnvelopes redEnvelopes);
    }

    public SendRedEnvelopesDialog(Context context, RedEnvelopesConfig redEnvelopesConfig) {
        super(context);
        mRedEnvelopesConfig = redEnvelopesConfig;
    }

    public void setOnSendListener(OnSendListener onSendListener) {
        mOnSendListener = onSendListener;
    }

    @Override
    protected float getWidthFactor() {
        return 0;
    }

    @Override
    protected float getDimAmount() {
        return 0.6f;
    }

    @Override
    protected int getGravity() {
        return Gravity.CENTER;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.live_send_red_envelopes_dialog;
    }

    @Override
    protected void initView() {
        ivClose = $(R.id.iv_close);
        ivTitle = (ImageView) $(R.id.iv_title);
        tvHelp = (TextView) $(R.id.tv_help);
        btnSend = $(R.id.btn_send);
        llContent = $(R.id.ll_content);
        mRecyclerView = (RecyclerView) $(R.id.recyclerview);
        mEditText = (EditText) $(R.id.tv_pwd);
        tvTips = (TextView) $(R.id.tv_tips);
    }

    @Override
    protected void initData() {
        getWindow().setWindowAnimations(R.style.SimpleDialog_RedEnvelopes);
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // The height is read at click time, so the slide distance matches the laid-out
                // help text.
                final int tvHelpHeight = tvHelp.getHeight();
                final float start;
                final float end;
                // Hiding makes the help text invisible at once and slides content from its height
                // back to 0. Showing slides from 0 down to the height and reveals the text only at
                // the end. For a height of 120, hiding animates 120 to 0.
                if(tvHelp.getVisibility() == View.VISIBLE) {
                    start = tvHelpHeight;
                    end = 0;
                    tvHelp.setVisibility(View.INVISIBLE);
                    VdsAgent.onSetViewVisibility(tvHelp, View.INVISIBLE);
                } else {
                    start = 0;
                    end = tvHelpHeight;
                }
                ValueAnimator animator = ValueAnimator.ofFloat(start, end);
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        float value = (Float) animation.getAnimatedValue();
                        ivTitle.setTranslationY(value);
                        llContent.setTranslationY(value);

                    }
                });
                animator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // A start of 0 marks the showing direction, so the help text appears only
                        // after the content has moved out of its way.
                        if(start == 0) {
                            tvHelp.setVisibility(View.VISIBLE);
                            VdsAgent.onSetViewVisibility(tvHelp, View.VISIBLE);
                        }
                    }
                });
                animator.start();
            }
        });
        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                String pwd = mEditText.getText().toString();
                // Eleven or more characters are refused with a toast and nothing is sent.
                if(pwd.length()>10) {
                    ToastUtil.Short(R.string.live_red_envelopes_pwd_max_len);
                    return;
                }
                // Relies on the SendRedEnvelopesAdapter installed further down in this method.
                RedEnvelopes record = ((SendRedEnvelopesAdapter)mRecyclerView.getAdapter()).getSelectedItem();
                if (mOnSendListener.onSend(pwd, record)) {
                    dismiss();
                }
            }
        });
        if(mRedEnvelopesConfig.templates!=null && !mRedEnvelopesConfig.templates.isEmpty()) {
            // Prefills one randomly chosen template phrase when the config provides any, and puts
            // the cursor at its end.
            String saying = mRedEnvelopesConfig.templates.get(new Random().nextInt(mRedEnvelopesConfig.templates.size()));
            mEditText.setText(saying);
            mEditText.setSelection(saying.length());
        }
        // The first focus change clears the prefilled phrase. Removing the listener makes this
        // happen only once, so text the user types later is kept.
        mEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                VdsAgent.onFocusChange(this, v, hasFocus);
                // Clearing fires the text watcher, which disables send until something is typed.
                mEditText.setText("");
                mEditText.setOnFocusChangeListener(null);
            }
        });
        tvHelp.setText(AppUtils.getString(R.string.live_red_envelopes_help, mRedEnvelopesConfig.minPrecent));
        tvTips.setText(AppUtils.getString(R.string.live_red_envelopes_send_tips, mRedEnvelopesConfig.globalMinCoin));
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        mRecyclerView.setAdapter(new SendRedEnvelopesAdapter(getContext(), mRedEnvelopesConfig.items));
        // Sets the initial button state here because the prefill happened before the watcher below
        // was attached.
        btnSend.setEnabled(mEditText.getText().length()>0);
        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Send stays enabled only while the phrase is non-empty.
                btnSend.setEnabled(s.length()>0);
            }
        });
    }
}
