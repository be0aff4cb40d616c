/*
 * Drives the red-envelope widgets of a live room from incoming live messages: a badge
 * (fl_red_envelopes) that shows a count and a seconds countdown, and a single envelope
 * (fl_red_envelopes_single) that counts down, shakes once it can be opened and then shrinks away.
 * filterMessage routes each handled message type to a show method and returns true to consume it.
 * The show methods share state: the two countdown animators, the shake animator kept in the single
 * view's tag, mRedEnvelopesPrepareId (read by the click listener) and mTopMarginSingleEnvelope
 * (read by the layout update). Each show ends with asyncUpdateRedEnvelopesLocation, which
 * repositions both views later on a posted runnable. detachActivity cancels the animators and
 * clears the activity references, so no show call is expected after it.
 */
package qsbk.app.live.presenter;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;

import java.text.DecimalFormat;

import qsbk.app.core.model.RedEnvelopes;
import qsbk.app.core.model.RedEnvelopesConfig;
import qsbk.app.core.model.User;
import qsbk.app.core.utils.AppUtils;
import qsbk.app.core.utils.ConfigInfoUtil;
import qsbk.app.core.utils.DateUtil;
import qsbk.app.core.utils.WindowUtils;
import qsbk.app.live.R;
import qsbk.app.live.model.LiveMessage;
import qsbk.app.live.model.LiveMessageBase;
import qsbk.app.live.model.LiveRedEnvelopesMessage;
import qsbk.app.live.model.LiveRedEnvelopesPrepareMessage;
import qsbk.app.live.model.LiveRobRedEnvelopesResultMessage;
import qsbk.app.live.model.LiveUnfoldRedEnvelopesMessage;
import qsbk.app.live.ui.helper.LiveHelper;
import qsbk.app.live.widget.redenvelopes.RedEnvelopesDialog;
import qsbk.app.live.widget.redenvelopes.RedEnvelopesResultDialog;
import qsbk.app.live.widget.redenvelopes.SendRedEnvelopesDialog;

public class RedEnvelopesPresenter extends LivePresenter {

    /**
     * When false, showRedEnvelopes leaves the badge gravity as it is and
     * asyncUpdateRedEnvelopesLocation posts nothing.
     */
    private boolean mAutoUpdateLocation = true;
    /**
     * Id of the newest prepared single envelope; each prepare message overwrites it, so a click
     * always unfolds the latest one, and a value of 0 or less sends nothing.
     */
    protected long mRedEnvelopesPrepareId;
    /**
     * Badge countdown; showRedEnvelopes cancels it before creating a new one, so an older
     * countdown stops writing into tvStatus.
     */
    private ValueAnimator mCountDownAnimator = null;
    /**
     * Single-envelope stay countdown; its end listener switches the envelope to the openable,
     * shaking state.
     */
    private ValueAnimator mSingleAnimator;
    private SendRedEnvelopesDialog mSendRedEnvelopesDialog;
    /**
     * Field initializers run after the super constructor returns, so this lookup happens once per
     * instance; the floating reward label of an unfold is added to and removed from this
     * container.
     */
    public FrameLayout flActivities = (FrameLayout) findViewById(R.id.layout_content);

    public RedEnvelopesPresenter(Activity parentActivity) {
        super(parentActivity);
    }

    @Override
    public boolean filterMessage(LiveMessage msg) {
        // In the special app no message is consumed here, so every message passes on to other
        // handlers.
        if (AppUtils.getInstance().isSpecialApp()) {
            return false;
        }
        int msgType = msg.getMessageType();
        switch (msgType) {
            // Both types carry a LiveRedEnvelopesMessage and refresh the badge the same way.
            case 98:
            case 103:
                showRedEnvelopes((LiveRedEnvelopesMessage) msg);
                return true;
            case 102:
                showRedEnvelopesResultDialog((LiveRobRedEnvelopesResultMessage) msg);
                return true;
            case 115:
                showRedEnvelopesPrepareSingle((LiveRedEnvelopesPrepareMessage) msg);
                return true;
            case 116:
                showUnfoldRedEnvelopesSingle((LiveUnfoldRedEnvelopesMessage) msg);
                return true;
            default:
                break;
        }
        return false;
    }

    /**
     * A count of 0 or less hides the badge with GONE; otherwise it is shown, counted down and made
     * clickable, and the layout update runs in both cases.
     */
    protected void showRedEnvelopes(final LiveRedEnvelopesMessage message) {
        final View view = findViewById(R.id.fl_red_envelopes);
        if (null != mCountDownAnimator) mCountDownAnimator.cancel();
        int num = message.getNum();
        if (num > 0) {
            // INVISIBLE instead of GONE while the keyboard is up keeps the badge's place, and
            // showOnHideInputContentView turns exactly INVISIBLE views back to VISIBLE.
            int visibility = mActivity.isKeyboardHide() ? View.VISIBLE : View.INVISIBLE;
            view.setVisibility(visibility);
            VdsAgent.onSetViewVisibility(view, visibility);
            final TextView tvNum = view.findViewById(R.id.tv_red_envelopes_num);
            final TextView tvStatus = view.findViewById(R.id.tv_red_envelopes_status);
            // The number is shown only for two or more envelopes; a single envelope shows just the
            // status text.
            int numVisibility = num > 1 ? View.VISIBLE : View.GONE;
            tvNum.setVisibility(numVisibility);
            VdsAgent.onSetViewVisibility(tvNum, numVisibility);
            tvNum.setText(String.valueOf(num));
            long leftSeconds = message.getRedEnvelopes().leftSeconds;
            if (leftSeconds > 0) {
                tvStatus.setText(String.valueOf(leftSeconds));
                // Example: leftSeconds 5 runs 5 to 0 over 5000 ms, linear, so the text steps down
                // about once a second and becomes the rob string at the end.
                mCountDownAnimator = ValueAnimator.ofInt((int)leftSeconds, 0);
                mCountDownAnimator.setDuration(leftSeconds * 1000L);
                mCountDownAnimator.setInterpolator(new LinearInterpolator());
                mCountDownAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        String text = animation.getAnimatedValue().toString();
                        tvStatus.setText(text);
                    }
                });
                mCountDownAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        tvStatus.setText(R.string.live_red_envelopes_rob);
                    }
                });
                mCountDownAnimator.start();
            } else {
                // With no time left, the status is the robbed string if this id was recorded by
                // showRedEnvelopesResultDialog, otherwise the rob string.
                if (LiveHelper.isRobedRedEnvelopes(message.getRedEnvelopes().id)) {
                    tvStatus.setText(R.string.live_red_envelopes_robed);
                } else {
                    tvStatus.setText(R.string.live_red_envelopes_rob);
                }
            }
            RedEnvelopesConfig config = ConfigInfoUtil.instance().getRedEnvelopesConfig();
            // A missing config or empty position falls back to top-right; any value other than
            // top-right or bottom-right places the badge top-left.
            String position = null != config && !TextUtils.isEmpty(config.position) ? config.position: "top-right";
            if (mAutoUpdateLocation) {
                FrameLayout.LayoutParams layoutLp = (FrameLayout.LayoutParams) view.getLayoutParams();
                if ("top-right".equals(position)) {
                    layoutLp.gravity = Gravity.TOP | Gravity.RIGHT;
                } else if ("bottom-right".equals(position)) {
                    layoutLp.gravity = Gravity.BOTTOM | Gravity.RIGHT;
                } else {
                    layoutLp.gravity = Gravity.TOP | Gravity.LEFT;
                }
                view.setLayoutParams(layoutLp);
            }

            // Replaced on each message, so a click opens the dialog for the newest message only.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    showRedEnvelopesDialog(message);
                }
            });
        } else {
            view.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(view, View.GONE);
        }
        // Runs even when the badge was hidden, so the single envelope can take the stored margin
        // again.
        asyncUpdateRedEnvelopesLocation();
    }

    protected void showRedEnvelopesDialog(LiveRedEnvelopesMessage message) {
        // An already-robbed envelope or a detached presenter opens nothing.
        if (!LiveHelper.isRobedRedEnvelopes(message.getRedEnvelopes().id) && null != mActivity) {
            Dialog dialog = new RedEnvelopesDialog(mActivity, message);
            ((RedEnvelopesDialog)dialog).setOnSendListener(new RedEnvelopesDialog.OnSendListener() {
                @Override
                public boolean onSend(String token, long redEnvelopesId) {
                    // The rob request carries the user's origin id with the token and envelope id
                    // the dialog supplies.
                    mActivity.sendLiveMessageAndRefreshUI(LiveMessage.createRobRedEnvelopesMessage(mActivity.mUser.getOriginId(), token, redEnvelopesId));
                    return true;
                }

                @Override
                public void onAvartarClick(User user) {
                    mActivity.onUserNameClicked(user);
                }
            });
            dialog.show();
            VdsAgent.showDialog(dialog);
        }
    }

    protected void showRedEnvelopesResultDialog(LiveRobRedEnvelopesResultMessage message) {
        // Recording the id first makes later badge messages show the robbed text and makes badge
        // clicks stop opening the rob dialog for this envelope.
        LiveHelper.setRobedRedEnvelopes(message.getRedEnvelopesId());
        TextView tvStatus = findViewById(R.id.tv_red_envelopes_status);
        tvStatus.setText(R.string.live_red_envelopes_robed);
        Dialog dialog = new RedEnvelopesResultDialog(mActivity, message);
        dialog.show();
        VdsAgent.showDialog(dialog);
    }

    private void showRedEnvelopesPrepareSingle(final LiveRedEnvelopesPrepareMessage msg) {
        // save current prepared envelopes to unfold
        mRedEnvelopesPrepareId = msg.getRedEnvelopesId();

        // ValueAnimator.cancel also fires onAnimationEnd, which runs showRedEnvelopesReceivable
        // with the old waiting time and posts the hide runnable; removing that runnable right
        // after keeps the previous envelope's timer from hiding the new one, so these two steps
        // must stay in this order.
        if (null != mSingleAnimator) mSingleAnimator.cancel();
        removeDelayed(mHideRedEnvelopesSingleRunnable);

        final View view = findViewById(R.id.fl_red_envelopes_single);
        int visibility = mActivity.isKeyboardHide() ? View.VISIBLE: View.INVISIBLE;
        view.setVisibility(visibility);
        VdsAgent.onSetViewVisibility(view, visibility);
        // Clears any tilt left by a shake animation that is cancelled below.
        view.setRotation(0);
        asyncUpdateRedEnvelopesLocation();
        // Cancels the shake stored by showRedEnvelopesReceivable, including one just started by
        // the end callback of the cancel above.
        if (null != view.getTag() && view.getTag() instanceof ObjectAnimator) {
            ObjectAnimator animator = (ObjectAnimator)view.getTag();
            animator.cancel();
        }

        final TextView tvCount = findViewById(R.id.tv_red_envelopes_count);
        final long stayTime = msg.getStaySeconds();
        final long waitingTime = msg.getWaitingSeconds();
        // Example: stayTime 30 keeps the envelope disabled and counts 30 to 0 over 30 000 ms
        // before it becomes openable; a stay of 0 or less makes it openable at once.
        if (stayTime > 0) {
            view.setEnabled(false);
            tvCount.setText(DateUtil.formatDuration(stayTime));
            mSingleAnimator = ValueAnimator.ofInt((int) stayTime, 0);
            mSingleAnimator.setDuration(stayTime * 1000L);
            mSingleAnimator.setInterpolator(new LinearInterpolator());
            mSingleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int value = (int)animation.getAnimatedValue();
                    tvCount.setText(DateUtil.formatDuration(value));
                }
            });
            mSingleAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    showRedEnvelopesReceivable(view, tvCount, waitingTime);
                }
            });
            mSingleAnimator.start();
        } else {
            showRedEnvelopesReceivable(view, tvCount, waitingTime);
        }

        // A disabled view does not deliver clicks, so this takes effect only after
        // showRedEnvelopesReceivable enables the view.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                if (mRedEnvelopesPrepareId > 0) {
                    LiveMessageBase message = LiveMessage.createUnfoldRedEnvelopesMessage(mActivity.mUser.getOriginId(), mRedEnvelopesPrepareId);
                    mActivity.sendLiveMessageAndRefreshUI(message);
                }
            }
        });
    }

    /**
     * Switches the envelope to the openable state and schedules its hide; waitingTime 10 hides it
     * after 10 000 ms unless a newer prepare removes the runnable first.
     */
    private void showRedEnvelopesReceivable(View view, TextView tvCount, long waitingTime) {
        tvCount.setText(R.string.live_red_envelopes_single_fold);
        // Swings between 6 and -6 degrees, 200 ms per swing, reversing with no end; it is stored
        // in the view tag so the next prepare, unfold or detach can cancel it.
        ObjectAnimator shakeAnim = ObjectAnimator.ofFloat(view, View.ROTATION, 6, -6);
        shakeAnim.setRepeatMode(ObjectAnimator.REVERSE);
        shakeAnim.setDuration(200);
        shakeAnim.setRepeatCount(ObjectAnimator.INFINITE);
        shakeAnim.start();
        view.setEnabled(true);
        // Forces VISIBLE even if the keyboard made the view INVISIBLE earlier.
        view.setVisibility(View.VISIBLE);
        VdsAgent.onSetViewVisibility(view, View.VISIBLE);
        view.setTag(shakeAnim);
        postDelayed(mHideRedEnvelopesSingleRunnable, waitingTime * 1000L);
    }

    private void showUnfoldRedEnvelopesSingle(LiveUnfoldRedEnvelopesMessage msg) {
        // The reward arrives in hundredths: 1234 is shown as 12.34 and 5 as 0.05.
        float originRewardMoney = msg.getRewardMoney();
        DecimalFormat format = new DecimalFormat("0.00");
        final String newRewardMoney = format.format(originRewardMoney / 100F);
        // As in the prepare path, this cancel fires the end listener, which may start a shake and
        // store it in the tag; the tag check below then cancels that shake, so it must come after
        // this line.
        if (null != mSingleAnimator) mSingleAnimator.cancel();

        final View view = findViewById(R.id.fl_red_envelopes_single);
        int visibility = mActivity.isKeyboardHide() ? View.VISIBLE: View.INVISIBLE;
        view.setVisibility(visibility);
        VdsAgent.onSetViewVisibility(view, visibility);
        // Disabled so the unfold message cannot be sent again for this envelope.
        view.setEnabled(false);
        if (null != view.getTag() && view.getTag() instanceof ObjectAnimator) {
            ObjectAnimator animator = (ObjectAnimator)view.getTag();
            animator.cancel();
        }
        view.setRotation(0);
        TextView tvCount = findViewById(R.id.tv_red_envelopes_count);
        tvCount.setText(R.string.live_red_envelopes_single_unfold);

        // The floating label is placed at the count text's window position, shifted 8 dp left and
        // 64 dp wide.
        int[] origin = new int[2];
        tvCount.getLocationInWindow(origin);
        FrameLayout.LayoutParams addLayoutParams = new FrameLayout.LayoutParams(
        WindowUtils.dp2Px(64), ViewGroup.LayoutParams.WRAP_CONTENT);
        addLayoutParams.leftMargin = origin[0] - WindowUtils.dp2Px(8);
        addLayoutParams.topMargin = origin[1];
        final TextView addMoneyView = new TextView(mActivity);
        addMoneyView.setLayoutParams(addLayoutParams);
        addMoneyView.setText(AppUtils.getString(R.string.live_red_envelopes_add, newRewardMoney));
        addMoneyView.setTextSize(16);
        addMoneyView.setGravity(Gravity.CENTER);
        addMoneyView.setTextColor(Color.parseColor("#FFF681"));
        flActivities.addView(addMoneyView);

        // The alpha keyframes 1, 1, 0.5 hold full opacity for the first half of the 960 ms and
        // then fade to half while the label rises 60 dp.
        ObjectAnimator addAlphaAnim = ObjectAnimator.ofFloat(addMoneyView, View.ALPHA, 1, 1, 0.5f);
        ObjectAnimator addTranslateAnim = ObjectAnimator.ofFloat(addMoneyView, View.TRANSLATION_Y, 0, -WindowUtils.dp2Px(60));
        AnimatorSet animSet = new AnimatorSet();
        animSet.setDuration(960);
        animSet.playTogether(addAlphaAnim, addTranslateAnim);
        animSet.start();
        animSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // After the rise, the label stays one more second, is removed from the container,
                // and then the envelope shrink-away starts.
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (null != flActivities && null != addMoneyView) {
                            flActivities.removeView(addMoneyView);
                        }
                        postDelayed(mHideRedEnvelopesSingleRunnable);
                    }
                }, 1000L);
            }
        });
    }

    /**
     * Shrinks and fades the single envelope over 400 ms, then restores alpha and scale to 1 before
     * setting GONE, so the next show starts at full size and opacity.
     */
    private Runnable mHideRedEnvelopesSingleRunnable = new Runnable() {
        @Override
        public void run() {
            final View view = findViewById(R.id.fl_red_envelopes_single);
            if (null != view) {
                ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(view, View.ALPHA, 1.0f, 0f);
                ObjectAnimator xAnim = ObjectAnimator.ofFloat(view, View.SCALE_X, 1.0f, 0f);
                ObjectAnimator yAnim = ObjectAnimator.ofFloat(view, View.SCALE_Y, 1.0f, 0f);
                AnimatorSet animSet = new AnimatorSet();
                animSet.setDuration(400);
                animSet.playTogether(alphaAnim, xAnim, yAnim);
                animSet.start();
                animSet.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Looked up again at the end, because the view may have changed while the
                        // 400 ms ran.
                        final View view = findViewById(R.id.fl_red_envelopes_single);
                        if (null != view) {
                            view.setAlpha(1.0f);
                            view.setScaleX(1.0f);
                            view.setScaleY(1.0f);
                            view.setVisibility(View.GONE);
                            VdsAgent.onSetViewVisibility(view, View.GONE);
                        }
                    }
                });
            }
        }
    };

    /**
     * Top margin that positions both envelopes, starting at 185 dp; it only grows, because the
     * setter below ignores values that are not larger.
     */
    public int mTopMarginSingleEnvelope = WindowUtils.dp2Px(185);
    public void asyncUpdateRedEnvelopesLocation(int topMargin) {
        // Example: with the current value at 185 dp in pixels, a larger margin is stored and a
        // layout update is posted; an equal or smaller margin changes nothing.
        if (topMargin > mTopMarginSingleEnvelope) {
            mTopMarginSingleEnvelope = topMargin;
            asyncUpdateRedEnvelopesLocation();
        }
    }

    /**
     * The work is posted because it reads rbView.getBottom(), which comes from a layout pass, and
     * the show methods have just changed visibility.
     */
    public void asyncUpdateRedEnvelopesLocation() {
        if (mAutoUpdateLocation) {
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    View rbView = findViewById(R.id.fl_red_envelopes);
                    FrameLayout.LayoutParams rbLayoutLp = (FrameLayout.LayoutParams) rbView.getLayoutParams();
                    // The margin only ever grows: once the envelope has been pushed below a taller
                    // header it is never moved back up, and the rain envelope is not re-laid out
                    // when the stored margin is not larger than the current one.
                    if (mTopMarginSingleEnvelope > rbLayoutLp.topMargin) {
                        rbLayoutLp.topMargin = mTopMarginSingleEnvelope;
                        rbView.setLayoutParams(rbLayoutLp);
                    }

                        View view = findViewById(R.id.fl_red_envelopes_single);
                        FrameLayout.LayoutParams layoutLp = (FrameLayout.LayoutParams)view.getLayoutParams();
                        // With both views visible, the single envelope sits 10 dp below the
                        // badge's bottom; with either hidden it uses the stored margin.
                        if (view.getVisibility() == View.VISIBLE && rbView.getVisibility() == View.VISIBLE) {
                            layoutLp.topMargin = rbView.getBottom() + WindowUtils.dp2Px(10);
                        } else {
                            layoutLp.topMargin = mTopMarginSingleEnvelope;
                        }
                        view.setLayoutParams(layoutLp);
                }
            });
        }
    }

    public void showSendRedEnvelopesDialog() {
        RedEnvelopesConfig config = ConfigInfoUtil.instance().getRedEnvelopesConfig();
        // Without a config the send dialog is not opened.
        if (null == config) return;
        mSendRedEnvelopesDialog = new SendRedEnvelopesDialog(mActivity, config);
        mSendRedEnvelopesDialog.setOnSendListener(new SendRedEnvelopesDialog.OnSendListener() {
            @Override
            public boolean onSend(String comment, RedEnvelopes redEnvelopes) {
                // With too little balance the pay dialog is shown and false is returned; otherwise
                // the send message is built from the comment and envelope, then sent, and true is
                // returned.
                if (mActivity.isInsufficientBalance(redEnvelopes.coin)) {
                    mActivity.showToPayDialog();
                    return false;
                }
                LiveMessageBase message = LiveMessage.createSendRedEnvelopesMessage(
                    mActivity.mUser.getOriginId(), comment, redEnvelopes);
                mActivity.sendLiveMessageAndRefreshUI(message);
                // Called after the message is sent, using the back-press handling of the activity.
                mActivity.onInterceptBackPressed();
                return true;
            }
        });
        mSendRedEnvelopesDialog.show();
        VdsAgent.showDialog(mSendRedEnvelopesDialog);
    }

    /**
     * flag to identify updating the location via this presenter
     */
    public void setAutoUpdateLocation(boolean autoUpdateLocation) {
        // Checked by showRedEnvelopes and asyncUpdateRedEnvelopesLocation; a runnable that is
        // already posted still runs after a change.
        this.mAutoUpdateLocation = autoUpdateLocation;
    }

    /**
     * Only views that are VISIBLE become INVISIBLE, so GONE views stay gone and
     * showOnHideInputContentView restores exactly these.
     */
    public void hideOnShowInputContentView() {
        if (null == mParentActivity) return;
        View singleView = findViewById(R.id.fl_red_envelopes_single);
        if (singleView.getVisibility() == View.VISIBLE) {
            singleView.setVisibility(View.INVISIBLE);
            VdsAgent.onSetViewVisibility(singleView, View.INVISIBLE);
        }
        View view = findViewById(R.id.fl_red_envelopes);
        if (view.getVisibility() == View.VISIBLE) {
            view.setVisibility(View.INVISIBLE);
            VdsAgent.onSetViewVisibility(view, View.INVISIBLE);
        }
    }

    /**
     * Undoes hideOnShowInputContentView: only INVISIBLE views become VISIBLE.
     */
    public void showOnHideInputContentView() {
        if (null == mParentActivity) return;
        View singleView = findViewById(R.id.fl_red_envelopes_single);
        if (singleView.getVisibility() == View.INVISIBLE) {
            singleView.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(singleView, View.VISIBLE);
        }
        View view = findViewById(R.id.fl_red_envelopes);
        if (view.getVisibility() == View.INVISIBLE) {
            view.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(view, View.VISIBLE);
        }
    }

    public boolean isShowingInputDialog() {
        // False before the first showSendRedEnvelopesDialog call, when no dialog has been created.
        return mSendRedEnvelopesDialog != null && mSendRedEnvelopesDialog.isShowing();
    }

    public void closeInputDialog() {
        // Does nothing when the dialog is not showing.
        if (isShowingInputDialog()) mSendRedEnvelopesDialog.cancel();
    }

    @Override
    public void detachActivity() {
        if (mCountDownAnimator != null) mCountDownAnimator.cancel();
        // Listeners are removed before cancel because cancel fires onAnimationEnd, which would
        // start a shake and post the hide after detach.
        if (mSingleAnimator != null) {
            mSingleAnimator.removeAllListeners();
            mSingleAnimator.cancel();
        }
        // The view lookups here still need mParentActivity, so they must run before the references
        // are cleared below.
        if (null != mParentActivity) {
            View singleView = findViewById(R.id.fl_red_envelopes_single);
            if (null != singleView && singleView.getTag() instanceof ObjectAnimator) {
                ((ObjectAnimator) singleView.getTag()).cancel();
            }
        }
        super.detachActivity();
        mActivity = null;
        mBaseActivity = null;
        mParentActivity = null;
    }
}
