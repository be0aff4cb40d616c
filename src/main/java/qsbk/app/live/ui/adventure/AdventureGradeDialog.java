/*
 * Shows the rating screen after a one-to-one call: the other party's avatar, name and follow
 * state, the call's duration and amounts, a five-star row, and, for ratings under three stars,
 * selectable reason labels plus a free-text box. The constructor stores the call facts and builds
 * the label texts; initView finds and wires the views, and initData relies on them to fill the
 * texts and refresh the profile from the server. Star taps, label taps and typing each recompute
 * whether Submit is enabled, and submit posts the star count, a label bitmask and the text. Back
 * and outside taps are blocked, so within this class only submit's callbacks close the dialog.
 */
package qsbk.app.live.ui.adventure;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.cytatro.statsdk.StatSDK;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import qsbk.app.core.model.User;
import qsbk.app.core.net.NetRequest;
import qsbk.app.core.net.NetworkCallback;
import qsbk.app.core.net.UrlConstants;
import qsbk.app.core.utils.AppUtils;
import qsbk.app.core.utils.DateUtil;
import qsbk.app.core.utils.ToastUtil;
import qsbk.app.core.utils.WindowUtils;
import qsbk.app.core.widget.BaseDialog;
import qsbk.app.core.widget.FrameAnimationView;
import qsbk.app.live.R;
import qsbk.app.live.widget.LabelBreakLayout;

public class AdventureGradeDialog extends BaseDialog implements View.OnClickListener, LabelBreakLayout.OnLabelClickListener {

    private ScrollView mScrollView;
    private View mBottomPart;
    
    private FrameAnimationView mFollow;
    private SimpleDraweeView mAvatar;
    private TextView mName;
    private TextView mReport;
    private TextView mTalkTime;
    private TextView mDiamond;
    private TextView mPayUnit;
    private TextView mPayDesc;
    private TextView mGradeDesc;
    private LabelBreakLayout mLabelBreakLayout;
    private EditText mGradeEt;
    private TextView mSubmit;
    private ArrayList<View> mGradeIVs;
    /**
     * Current star rating: 0 until a star is tapped, then 1 to 5 as set by clickGrade.
     */
    private int mStar;
    /**
     * Number of star views; it is also the loop bound over mGradeIVs, so initView must add exactly
     * this many views.
     */
    private final int NUM_GRADE_STAR = 5;
    /**
     * The video-call set for anchors has five labels and the other three sets have four;
     * getGradeNum's bit width follows the length of the chosen set.
     */
    private String[] mGradeTextAnchor;   // anchor
    private String[] mGradeTextUser;      // user
    private String[] mGradeAudioTextAnchor;   // audio anchor
    private String[] mGradeAudioTextUser;     // audio user

    /**
     * Call facts from the constructor. isAnchor true means the viewer is the anchor rating a user,
     * which switches texts in initData and updateCallData.
     */
    private boolean isVideoCallType;
    private long mRoundId;
    private boolean isAnchor;
    /**
     * The other party. The getParams methods check it for null, but initData and the profile
     * success path read it directly, so it must be set before the dialog is shown.
     */
    private User mUser;
    private long mCallDuration;
    private long mCouponCount;
    private long mGiftCount;

    public AdventureGradeDialog(Context context, boolean isVideoCallType, long roundId, boolean isAnchor, User user, long callDuration, long couponCount, long giftCount) {
        super(context, R.style.SimpleDialog_Fullscreen_Translucent);
        mStar = 0;
        // Only the capacity is set here; the star views are added in initView.
        mGradeIVs = new ArrayList<>(NUM_GRADE_STAR);

        mGradeTextAnchor = new String[] {
                AppUtils.getString(R.string.adventure_grade_anchor_1),
                AppUtils.getString(R.string.adventure_grade_anchor_2),
                AppUtils.getString(R.string.adventure_grade_anchor_3),
                AppUtils.getString(R.string.adventure_grade_anchor_4),
                AppUtils.getString(R.string.adventure_grade_anchor_5),
        };

        mGradeTextUser = new String[] {
                AppUtils.getString(R.string.adventure_grade_user_1),
                AppUtils.getString(R.string.adventure_grade_user_2),
                AppUtils.getString(R.string.adventure_grade_user_3),
                AppUtils.getString(R.string.adventure_grade_user_4),
        };
        
        mGradeAudioTextAnchor = new String[] {
                AppUtils.getString(R.string.adventure_grade_audio_anchor_1),
                AppUtils.getString(R.string.adventure_grade_audio_anchor_2),
                AppUtils.getString(R.string.adventure_grade_audio_anchor_3),
                AppUtils.getString(R.string.adventure_grade_audio_anchor_4),
        };

        mGradeAudioTextUser = new String[] {
                AppUtils.getString(R.string.adventure_grade_audio_user_1),
                AppUtils.getString(R.string.adventure_grade_audio_user_2),
                AppUtils.getString(R.string.adventure_grade_audio_user_3),
                AppUtils.getString(R.string.adventure_grade_audio_user_4),
        };
        
        this.isVideoCallType = isVideoCallType;
        this.mRoundId = roundId;
        this.isAnchor = isAnchor;
        this.mUser = user;
        this.mCallDuration = callDuration;
        this.mCouponCount = couponCount;
        this.mGiftCount = giftCount;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.live_adventure_grade_dialog;
    }

    @Override
    protected void initView() {
        mFollow = $(R.id.fav_follow);
        mAvatar = $(R.id.iv_avatar);
        mName = $(R.id.tv_name);
        mReport = $(R.id.tv_report);
        mTalkTime = $(R.id.tv_talk_time);
        mDiamond = $(R.id.tv_diamond);
        mPayUnit = $(R.id.tv_pay_unit);
        mPayDesc = $(R.id.tv_pay_desc);
        mGradeDesc = $(R.id.tv_grade_desc);
        mSubmit = $(R.id.tv_submit);
        mGradeEt = $(R.id.et_grade);
        mScrollView = $(R.id.scrollView);
        mBottomPart = $(R.id.bottom_part);

        mGradeIVs.add($(R.id.iv_grade_1));
        mGradeIVs.add($(R.id.iv_grade_2));
        mGradeIVs.add($(R.id.iv_grade_3));
        mGradeIVs.add($(R.id.iv_grade_4));
        mGradeIVs.add($(R.id.iv_grade_5));
        for (int i=0; i<NUM_GRADE_STAR; ++i) {
            mGradeIVs.get(i).setOnClickListener(this);
        }

        // The labels shown depend on call type and role, and getGradeNum must read the same set so
        // that bit positions match what the user sees.
        List<String> labels = Arrays.asList(getLabels());
        mLabelBreakLayout = $(R.id.tv_grade_container);
        mLabelBreakLayout.setLabels(labels, false);
        mLabelBreakLayout.setOnLabelClickListener(this);

        mReport.setOnClickListener(this);
        mSubmit.setOnClickListener(this);

        mGradeEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Submit turns on when the box holds any character, untrimmed here, or when at
                // least one label is selected. getGradeNum returns 0 at three stars or more, so at
                // that rating only text counts.
                mSubmit.setEnabled(editable.length() > 0 || getGradeNum() > 0);
            }
        });
    }

    /**
     * Picks one of four label sets: video or audio call, anchor or user viewer.
     */
    private String[] getLabels() {
        String[] labels;
        if (isVideoCallType) {
             labels = isAnchor ? mGradeTextAnchor : mGradeTextUser;
        } else {
            labels = isAnchor ? mGradeAudioTextAnchor : mGradeAudioTextUser;
        }
        return labels;
    }
    
    /**
     * Called from outside when the soft keyboard shows or hides. While the keyboard is up, a 300dp
     * spacer is opened below the content so the text box can be scrolled above the keyboard; when
     * it hides, the spacer collapses to 0.
     */
    public void onSoftKeyboardHiddenChanged(final int keyboardHeight, final boolean hide) {
        if (mBottomPart != null) {
            mBottomPart.getLayoutParams().height = hide ? 0 : WindowUtils.dp2Px(300);
            mBottomPart.requestLayout();
        }
        // The scroll is posted so it runs after the layout request above. Scrolling by the
        // keyboard height lifts the input, and 0 returns to the top.
        postDelayed(new Runnable() {
            public void run() {
                if (mScrollView != null) mScrollView.scrollTo(0, hide ? 0 : keyboardHeight);
            }
        });
    }

    @Override
    protected void initData() {
        // When the viewer is the anchor, the person being rated is a user, so the anchor word in
        // the layout's description and hint is swapped for the user word.
        if (isAnchor) { // 主播
            mGradeDesc.setText(mGradeDesc.getText().toString().replace(AppUtils.getString(R.string.live_anchor), AppUtils.getString(R.string.live_user)));
            mGradeEt.setHint(mGradeEt.getHint().toString().replace(AppUtils.getString(R.string.live_anchor), AppUtils.getString(R.string.live_user)));
        }

        // Draws the follow state from the passed User first; the network reply may then redraw it
        // with fresh data.
        updateFollowUI();
        requestUserInfo();
        updateCallData(mCallDuration, mCouponCount, mGiftCount);
    }

    /**
     * Followed: a static icon with no click handler, so a follow can't be sent again. Not
     * followed: loads the follow frames from assets, sets them to play once and hold the last
     * frame, shows the unfollow icon until played, and routes taps to onClick.
     */
    private void updateFollowUI() {
        mAvatar.setImageURI(mUser.headurl);
        mName.setText(mUser.name);
        if (mUser.isFollow()) {
            mFollow.setImageResource(R.drawable.ic_adventure_follow);
            mFollow.setOnClickListener(null);
        } else {
            mFollow.setFramesInAssets("adventure_follow");
            mFollow.setOnClickListener(this);
            mFollow.loop(false);
            mFollow.setFillAfter(true);
            mFollow.setImageResource(R.drawable.ic_adventure_unfollow);
        }
    }

    private void requestUserInfo() {
        NetRequest.getInstance().get(UrlConstants.ADVENTURE_USER_INFO, new NetworkCallback() {
            @Override
            public Map<String, String> getParams() {
                final Map<String, String> params = new HashMap<String, String>();
                if (mUser != null) {
                    params.put("query_source", Long.toString(mUser.getOrigin()));
                    params.put("query_source_id", Long.toString(mUser.getOriginId()));
                }
                return params;
            }

            @Override
            public void onSuccess(JSONObject data) {
                // optString keeps the current name and avatar when a key is missing. optBoolean
                // gives false when is_follow is missing, so a missing key shows the unfollowed
                // state.
                mUser.name = data.optString("name", mUser.name);
                mUser.headurl = data.optString("avatar", mUser.headurl);
                mUser.is_follow = data.optBoolean("is_follow");
                updateFollowUI();
            }
        });
    }

    /**
     * Public so the caller can refresh the figures later. couponCount goes to the amount view and
     * giftCount fills the description template.
     */
    public void updateCallData(long callDuration, long couponCount, long giftCount) {
        mTalkTime.setText(DateUtil.formatDuration(callDuration));
        mDiamond.setText(String.valueOf(couponCount));
        // For the anchor the unit reads as coupons, and the diamond word in the consumption
        // template is replaced with the coupon word before formatting.
        if (isAnchor) {
            mPayUnit.setText(R.string.adventure_talk_coupon);
            String coupon = getContext().getString(R.string.adventure_talk_consumption_desc)
                    .replace(getContext().getString(R.string.adventure_talk_diamond), getContext().getString(R.string.adventure_talk_coupon));
            mPayDesc.setText(String.format(coupon, giftCount));
        } else {
            mPayDesc.setText(String.format(getContext().getString(R.string.adventure_talk_consumption_desc), giftCount));
        }
    }

    @Override
    public void onClick(View view) {
        // Reports the click to the analytics agent, then dispatches by view id; ids not listed
        // here are ignored.
        VdsAgent.onClick(this, view);
        if (view.getId() == R.id.iv_grade_1) {
            clickGrade(1);
        } else if (view.getId() == R.id.iv_grade_2) {
            clickGrade(2);
        } else if (view.getId() == R.id.iv_grade_3) {
            clickGrade(3);
        } else if (view.getId() == R.id.iv_grade_4) {
            clickGrade(4);
        } else if (view.getId() == R.id.iv_grade_5) {
            clickGrade(5);
        } else if (view.getId() == R.id.fav_follow) { // follow
            followAnchor();
        } else if (view.getId() == R.id.tv_report) { // report
            showReport();
        } else if (view.getId() == R.id.tv_submit) { // submit
            submit();
        }
    }

    private void showReport() {
        AdventureReportDialog reportDialog = new AdventureReportDialog(getContext(), mRoundId, mUser);
        reportDialog.show();
        VdsAgent.showDialog(reportDialog);
    }

    /**
     * Plays the follow animation at once and disables the button, so a second tap can't send
     * another request while this one is pending.
     */
    private void followAnchor() {
        mFollow.play();
        mFollow.setClickable(false);

        NetRequest.getInstance().post(UrlConstants.USER_FOLLOW_NEW, new NetworkCallback() {
            @Override
            public Map<String, String> getParams() {
                final Map<String, String> params = new HashMap<String, String>();
                if (mUser != null) {
                    params.put("f_source", String.valueOf(mUser.getOrigin()));
                    params.put("f_uid", String.valueOf(mUser.getOriginId()));
                }
                return params;
            }

            // A failure restores the tap and the unfollow icon. No success handler is overridden,
            // so on success the held final frame stays and the button stays disabled.
            @Override
            public void onFailed(int code, String message) {
                mFollow.setClickable(true);
                mFollow.setImageResource(R.drawable.ic_adventure_unfollow);
            }
        }, "follow_anchor", true);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed and cancelOutside returns false, so the user can only leave through a
        // dismiss in submit's callbacks.
        if (keyCode == KeyEvent.KEYCODE_BACK) return true;
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Selects star views 0 to star-1. For example, star 2 highlights the first two and clears the
     * other three.
     */
    private void clickGrade(int star) {
        mStar = star;
        for (int i=0; i<NUM_GRADE_STAR; ++i) {
            mGradeIVs.get(i).setSelected(i<star);
        }
        // One or two stars require a reason: the labels and text box appear, and Submit needs text
        // or a label. Three or more stars hide both and allow submitting at once.
        if (mStar < 3) {
            mSubmit.setEnabled(TextUtils.isEmpty(getGradeText()) && getGradeNum() <= 0 ? false : true);
            mGradeEt.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(mGradeEt, View.VISIBLE);
            mLabelBreakLayout.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(mLabelBreakLayout, View.VISIBLE);
        } else {
            mSubmit.setEnabled(true);
            mGradeEt.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(mGradeEt, View.GONE);
            mLabelBreakLayout.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(mLabelBreakLayout, View.GONE);
        }
    }

    @Override
    public void onLabelClick(String label) {
        // Label taps re-run the same enable rule as typing, but using the trimmed text.
        mSubmit.setEnabled(!TextUtils.isEmpty(getGradeText()) || getGradeNum() > 0);
    }

    /**
     * Encodes the selected labels as a bitmask over the current label set and returns 0 at three
     * stars or more, even if labels were picked earlier at a lower rating. Example with four
     * labels, first and third selected: grade goes 1, 2, 5, 10, so the result is 10 (binary 1010).
     */
    private int getGradeNum() {
        int grade = 0;
        if (mStar < 3) {
            String[] labels = getLabels();
            List<String> selectLabels = mLabelBreakLayout.getSelectedLabels();
            // one bit per label, first label is the highest bit
            for (int n=0; n<labels.length; ++n) {
                grade <<= 1;
                if (selectLabels.contains(labels[n])) {
                    grade +=1;
                }
            }
        }
        return grade;
    }

    private String getGradeText() {
        return mGradeEt.getText().toString().trim();
    }

    private void submit() {
        NetRequest.getInstance().post(UrlConstants.ADVENTURE_GRADE, new NetworkCallback() {
            // Computed once when submit is called, so the sent value and the analytics value agree
            // even if labels change while the request is in flight.
            private final int gradeNum = getGradeNum();

            @Override
            public Map<String, String> getParams() {
                final Map<String, String> params = new HashMap<String, String>();
                params.put("round_id", String.valueOf(mRoundId));
                if (mUser != null) {
                    params.put("to_id", String.valueOf(mUser.getOriginId()));
                    params.put("to_source", String.valueOf(mUser.getOrigin()));
                }
                // score is the star count (0 if no star was tapped). comment carries the label
                // bitmask as a decimal string, and extra carries the trimmed text.
                params.put("score", String.valueOf(mStar));
                params.put("comment", String.valueOf(gradeNum));
                params.put("extra", getGradeText());
                return params;
            }

            @Override
            public void onSuccess(JSONObject data) {
                ToastUtil.Short(R.string.request_committed);
                // Records the grade with the stats SDK and with the app's stat service before
                // closing.
                StatSDK.onEvent(getContext(), "1v1_grade", String.valueOf(mRoundId), String.valueOf(mUser != null ? mUser.getOriginId() : 0), String.valueOf(mStar), String.valueOf(gradeNum));
                AppUtils.getInstance().getUserInfoProvider().getStatService().onCallGradeEvent(mUser, isAnchor, mRoundId, mStar, gradeNum, getGradeText());
                dismiss();
            }

            @Override
            public void onFailed(int code, String message) {
                ToastUtil.Short(message);
                // These four codes close the dialog after showing the message; any other failure
                // leaves it open so the user can submit again.
                if (code == -501 || code == -502 || code == -503 || code == -504) {
                    dismiss();
                }
            }
        });
    }

    @Override
    protected boolean cancelOutside() {
        return false;
    }
}
