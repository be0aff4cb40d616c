/*
 * Drives gift sending in a live room: it reacts to picks in the gift box, shows the combo send
 * button and its "add ten" companion, builds gift messages and hands them to the activity.
 * onGiftItemClick records mCurrentGift and either routes special gifts to a dialog or web page, or
 * prepares doodle drawing and the combo icon. Combo and add-ten clicks call sendGift(long), which
 * reuses the gift and recipient stored by the last three-argument sendGift, so that call must
 * happen first or nothing is sent. Each repeat of the combo button's wave animation sends one more
 * gift, and its end hides the combo controls. It also places a banner above the open gift box and
 * loads room-specific gifts, retrying on failure.
 */
package qsbk.app.live.presenter;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.reflect.TypeToken;
import com.growingio.android.sdk.autoburry.VdsAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import qsbk.app.core.model.GiftBanner;
import qsbk.app.core.model.GiftData;
import qsbk.app.core.model.GiftSendCount;
import qsbk.app.core.model.IUser;
import qsbk.app.core.model.User;
import qsbk.app.core.net.Callback;
import qsbk.app.core.net.NetRequest;
import qsbk.app.core.net.UrlConstants;
import qsbk.app.core.utils.AppUtils;
import qsbk.app.core.utils.ConfigInfoUtil;
import qsbk.app.core.utils.WindowUtils;
import qsbk.app.core.web.ui.FullScreenWebActivity;
import qsbk.app.core.web.ui.WebActivity;
import qsbk.app.live.R;
import qsbk.app.live.adapter.GiftSendCountAdapter;
import qsbk.app.live.model.LiveGiftMessage;
import qsbk.app.live.model.LiveGiftMsg;
import qsbk.app.live.model.LiveMessage;
import qsbk.app.live.ui.noble.NobleActivity;
import qsbk.app.live.widget.doodle.GiftDoodleDrawView;
import qsbk.app.live.widget.gift.AudioRoomGiftBox;
import qsbk.app.live.widget.gift.GiftBox;
import qsbk.app.live.widget.gift.LiveGiftBox;
import qsbk.app.live.widget.gift.SendContinueButton;

public class GiftSendPresenter extends LivePresenter implements GiftBox.GiftBoxListener, View.OnClickListener {

    private ImageView mAddTenGift;
    private FrameLayout mSendContinueFL;
    private FrameLayout mSendContinueContainer;
    private SendContinueButton mSendContinueBtn;
    private GiftBox mGiftBox;
    private GiftDoodleDrawView mGiftDoodleDrawView;
    private SimpleDraweeView mSendContinueGift;
    /**
     * Gift last picked or sent; sendGift(long), doSendGift and the count option list all read it.
     */
    private GiftData mCurrentGift;
    /**
     * Recipient stored by the last sendGift(GiftData, IUser, long); combo clicks and wave repeats
     * reuse it so they go to the same user.
     */
    private IUser mUser;

    /**
     * Time of the last ripple, used to allow at most one ripple per 100 ms.
     */
    private long lastShowRippleTime = 0;
    /**
     * Banner added by showChooseGift; null means none is attached, which keeps showChooseGift from
     * adding a second one and lets hideChooseGift know what to remove.
     */
    private SimpleDraweeView mGiftBoxBanner;

    public GiftSendPresenter(Activity activity) {
        super(activity);
        mGiftBox = findViewById(R.id.gift_box);
        // The activity keeps a reference to the same gift box instance.
        mActivity.mGiftBox = mGiftBox;
        mGiftBox.setGiftBoxListener(this);
        mGiftDoodleDrawView = findViewById(R.id.gift_doodle_draw);
        mAddTenGift = findViewById(R.id.btn_add_ten);
        mAddTenGift.setOnClickListener(this);
        mSendContinueFL = findViewById(R.id.fl_send_continue);
        mSendContinueContainer = findViewById(R.id.send_continue_container);
        mSendContinueBtn = findViewById(R.id.btn_send_continue);
        mSendContinueBtn.setOnClickListener(this);
        mSendContinueBtn.setOnWaveAnimListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                //发完礼物，连击动画结束后要隐藏送礼按钮
                hideSendContinueBtn();
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                //连击动画每次回环，需要重新发送礼物，本次送礼数量是1
                sendGift(1);
            }
        });
        mSendContinueGift = findViewById(R.id.iv_send_continue_gift);
    }

    @Override
    public void onGiftItemClick(GiftData data) {
        // Picking any item hides the combo controls, so a new combo starts only after a fresh
        // send.
        mSendContinueFL.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(mSendContinueFL, View.GONE);
        mActivity.hidePopupListView();
        // A newly picked gift starts again from a count of 1.
        if (mCurrentGift != data) {
            // The reset only happens when the new item is in the selected state, and it relies on
            // mGiftBox being a LiveGiftBox.
            if (data.selected) {
                ((LiveGiftBox) mGiftBox).onUpdateSendCount("1");
            }
        }
        mCurrentGift = data;
        // Red envelopes, transparent web gifts and normal web gifts leave the box and fall through
        // to clearGiftCheck; ordinary gifts return early and keep their selection.
        if (mCurrentGift.isRedEnvelope()) {
            mActivity.showSendRedEnvelopesDialog();
        } else if (mCurrentGift.isWebTransparent()) {
            FullScreenWebActivity.launch(getActivity(), getWebUrl(mCurrentGift.getWebUrl()));
        } else if (mCurrentGift.isWebNormal()) {
            WebActivity.launch(getActivity(), getWebUrl(mCurrentGift.getWebUrl()));
        } else {
            // Drawing opens only for a selected doodle gift whose owned count from the config is
            // 0; otherwise any drawing is cleared with its enter animation and the combo icon
            // shows this gift's image.
            if (mCurrentGift.isDoodleGift() && data.selected
                    && mGiftDoodleDrawView != null
                    && ConfigInfoUtil.instance().getGiftCountById(mCurrentGift.gd) == 0) {
                mGiftDoodleDrawView.setGift(data);
                setGiftDoodleDrawViewVisible(true);
            } else {
                clearGiftDoodle(true);
                mSendContinueGift.setImageURI(mCurrentGift.ig);
            }
            return;
        }
        mGiftBox.clearGiftCheck();
    }

    /**
     * Visibility of the doodle view is the only drawing state tracked here.
     */
    public boolean isDoodleGiftDrawing() {
        return mGiftDoodleDrawView != null && mGiftDoodleDrawView.getVisibility() == View.VISIBLE;
    }

    public void setGiftDoodleDrawViewVisible(boolean visible) {
        if (mGiftDoodleDrawView != null) {
            int visibility = visible ? View.VISIBLE : View.GONE;
            mGiftDoodleDrawView.setVisibility(visibility);
            VdsAgent.onSetViewVisibility(mGiftDoodleDrawView, visibility);
            // The hint is reset on every call, including when hiding.
            mGiftDoodleDrawView.setDrawHint(R.string.live_gift_doodle_hint);
        }
    }

    /**
     * Appends the live source and the live user's origin and id as query parameters, using "&"
     * when the URL already has a query and "?" otherwise; an empty URL or a missing live user
     * returns the input unchanged.
     */
    public String getWebUrl(String webUrl) {
        User user = mActivity.getLiveUser();
        if (!TextUtils.isEmpty(webUrl) && user != null) {
            if (webUrl.contains("?")) {
                webUrl += "&";
            } else {
                webUrl += "?";
            }
            webUrl += "f=live&mc_source=" + user.getOrigin() + "&mc_uid=" + user.getOriginId();
        }
        return webUrl;
    }

    @Override
    public void toPayActivity() {
        mActivity.toPayActivity();
    }

    /**
     * A non-negative uAttachId is passed to LiveGiftBox.show; negative ids or other box types use
     * plain show(). The combo button is then moved down to a bottom margin of 0.
     */
    public void showChooseGift(long uAttachId) {
        if (uAttachId >= 0 && mGiftBox instanceof LiveGiftBox) {
            ((LiveGiftBox) mGiftBox).show(uAttachId);
        } else {
            mGiftBox.show();
        }
        WindowUtils.setNonTransparentNavigationBar(mActivity);
        setSendContinueBottom(0);
        // The banner is built in a posted runnable, so the gift box's screen position is read
        // after show() has run.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                // Only one banner per opening; none in the special app, and none when there is
                // neither a first-charge picture nor a gift banner URL.
                if (mGiftBoxBanner == null && !AppUtils.getInstance().isSpecialApp()) {
                    final String picUrl = ConfigInfoUtil.instance().getFirstChargeBanner();
                    final GiftBanner giftBanner = ConfigInfoUtil.instance().getGiftBoxBanner();
                    if (TextUtils.isEmpty(picUrl) && (giftBanner == null || TextUtils.isEmpty(giftBanner.url))) {
                        return;
                    }
                    mGiftBoxBanner = new SimpleDraweeView(mActivity);
                    // The first-charge picture wins over the gift banner, and the click handler
                    // below uses the same order.
                    mGiftBoxBanner.setImageURI(!TextUtils.isEmpty(picUrl) ? picUrl : giftBanner.url);
                    int[] location = new int[2];
                    mGiftBox.getLocationOnScreen(location);
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, WindowUtils.dp2Px(100));
                    // Height 100 dp starting 90 dp above the box top, so it overlaps the box by 10
                    // dp; e.g. at 3x density with the box top at 1200 px, the banner spans 930 to
                    // 1230 px.
                    params.topMargin = location[1] - WindowUtils.dp2Px(90);
                    mGiftBoxBanner.setLayoutParams(params);
                    mGiftBoxBanner.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            VdsAgent.onClick(this, v);
                            if (!TextUtils.isEmpty(picUrl)) {
                                toPayActivity();
                            } else {
                                // Types 1 and 2 open the redirect URL in a normal or full-screen
                                // web page, 3 opens the noble page; other values launch nothing,
                                // but the gift box is still closed.
                                switch (giftBanner.redirect_type) {
                                    case 1:
                                        WebActivity.launch(mActivity, getWebUrl(giftBanner.redirect_url));
                                        break;
                                    case 2:
                                        FullScreenWebActivity.launch(mActivity, getWebUrl(giftBanner.redirect_url));
                                        break;
                                    case 3:
                                        NobleActivity.launch(getActivity(), mActivity.getLiveUser());
                                        break;
                                }
                            }
                            hideChooseGift();
                        }
                    });
                    // Inserting at the gift box's index pushes the box one slot later, so the box
                    // is drawn over the banner's overlapping strip.
                    mActivity.flLayoutContent.addView(mGiftBoxBanner, mActivity.flLayoutContent.indexOfChild(mGiftBox));
                }
            }
        });
    }

    /**
     * Undoes showChooseGift: hides the box, restores the navigation bar, removes the banner and
     * shows the game content again.
     */
    public void hideChooseGift() {
        // Clears the sending mask that showSendContinueBtn sets while the box is open.
        mSendContinueFL.setBackgroundResource(0);
        mGiftBox.hide();
        mActivity.setTransparentNavigationBarIfNeed();
        if (mGiftBoxBanner != null) {
            mActivity.flLayoutContent.removeView(mGiftBoxBanner);
            mGiftBoxBanner = null;
        }
        if (mGiftDoodleDrawView != null) {
            mGiftDoodleDrawView.setDrawHint(R.string.live_gift_doodle_empty);
        }
        mActivity.mGamePresenter.showGameContent();
    }

    @Override
    public boolean filterMessage(LiveMessage message) {
        return false;
    }

    @Override
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        if (v.getId() == R.id.btn_send_continue || v.getId() == R.id.btn_add_ten) {
            showSendContinueBtn();
            boolean isAddTen = v.getId() == R.id.btn_add_ten; // isAddTen = true表示点击的10连按钮
            // The add-ten click sends 10 now and starts the wave, whose repeats each send 1 more
            // through the listener set in the constructor.
            if (isAddTen) {
                mSendContinueBtn.startWave();
                sendGift(10);
            } else {
                sendGift(1);
            }
            // Ripples are skipped when the activity reports message overload or a low-end device.
            if (!mActivity.isMessageOverloadOrLowDevice()) {
                showRippleAnimation(isAddTen);
            }
        }
    }

    /**
     * The drawing is cleared only if it is on screen, but the view is always hidden afterwards.
     */
    public void clearGiftDoodle(boolean startEnterAnim) {
        if (mGiftDoodleDrawView != null && mGiftDoodleDrawView.getVisibility() == View.VISIBLE) {
            mGiftDoodleDrawView.clear(startEnterAnim);
        }
        setGiftDoodleDrawViewVisible(false);
    }

    public void showAddTenButton() {
        // No re-animation when already shown, and no button at all while "send to all" is selected
        // in an audio room.
        if (mAddTenGift.getVisibility() == View.VISIBLE) return;
        if (mGiftBox instanceof AudioRoomGiftBox
                && ((AudioRoomGiftBox) mGiftBox).isGiftAllSelected()) {
            return;
        }

        // addTen按钮的放大缩小动画
        ObjectAnimator animX1 = ObjectAnimator.ofFloat(mAddTenGift, View.SCALE_X, 0, 1);
        ObjectAnimator animY1 = ObjectAnimator.ofFloat(mAddTenGift, View.SCALE_Y, 0, 1);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(300);
        animatorSet.playTogether(animX1, animY1);

        // addTen按钮的弹跳动画
        ObjectAnimator animY2_1 = ObjectAnimator.ofFloat(mAddTenGift, View.TRANSLATION_Y,
                WindowUtils.dp2Px(64), -WindowUtils.dp2Px(5));
        ObjectAnimator animY2_2 = ObjectAnimator.ofFloat(mAddTenGift, View.TRANSLATION_Y,
                -WindowUtils.dp2Px(5), WindowUtils.dp2Px(5));
        ObjectAnimator animY2_3 = ObjectAnimator.ofFloat(mAddTenGift, View.TRANSLATION_Y,
                WindowUtils.dp2Px(5), 0);
        animY2_1.setDuration(300);
        animY2_2.setDuration(30);
        animY2_3.setDuration(20);
        AnimatorSet animatorSet2 = new AnimatorSet();
        animatorSet2.playSequentially(animY2_1, animY2_2, animY2_3);

        // 缩放与弹跳同时播放
        AnimatorSet animatorSet3 = new AnimatorSet();
        animatorSet3.playTogether(animatorSet, animatorSet2);

        mAddTenGift.setVisibility(View.VISIBLE);
        animatorSet3.start();
    }

    /**
     * Uses the stored gift and recipient; if either is null nothing is sent.
     */
    public void sendGift(long sendCount) {
        sendGift(mCurrentGift, mUser, sendCount);
    }

    /**
     * A count of -1 tells the three-argument overload to take the count from the gift box.
     */
    public void sendGift(GiftData data, IUser user) {
        mCurrentGift = data;
        mSendContinueGift.setImageURI(mCurrentGift.ig);
        sendGift(data, user, -1);
    }

    public void sendGift(GiftData gift, IUser user, long sendCount) {
        mUser = user;
        if (mUser != null && gift != null) {
            // -1 marks a one-shot send from the box; combo paths pass fixed counts 1 or 10.
            boolean sendGiftOnce = sendCount == -1;
            if (sendGiftOnce) {
                sendCount = ((LiveGiftBox) mGiftBox).getSendCount();
            }

            long uId = AppUtils.getInstance().getUserInfoProvider().getUserId();
            LiveGiftMsg msg = null;
            // In an audio room with "send to all" selected, a send-all message is built and the
            // box is closed; otherwise the recipient becomes the box's attached user, replacing
            // the one passed in.
            if (mGiftBox instanceof AudioRoomGiftBox) {
                if (((AudioRoomGiftBox) mGiftBox).isGiftAllSelected()) {
                    msg = LiveMessage.createGiftSendAllMessage(uId, gift.getId());
                    hideChooseGift();
                } else {
                    user = ((AudioRoomGiftBox) mGiftBox).getAttachUser();
                }
            }
            if (msg == null) {
                msg = LiveMessage.createGiftMessage(uId, gift.getId(), user.getOrigin(),
                        user.getOriginId(), sendCount, getUsingDiamond());
            }
            // Flag is 1 only for a one-shot send of more than one gift: a box count of 66 via
            // sendGift(data, user) gives a = 1 and then resets the box to "1", while sendGift(10)
            // gives a = 0.
            msg.m.a = sendGiftOnce && sendCount > 1 ? 1L : 0L;
            mActivity.sendLiveMessageAndRefreshUI(msg);
            if (sendGiftOnce && sendCount > 1) {
                ((LiveGiftBox) mGiftBox).onUpdateSendCount("1");
            }
        }
    }

    @Override
    public void doSendGift() {
        // Requires a selected gift; magic boxes also close the gift box, and any drawing is
        // cleared without its enter animation.
        if (mCurrentGift != null && mCurrentGift.selected) {
            mActivity.sendGift(mCurrentGift);
            if (mCurrentGift.isMagicBox()) {
                hideChooseGift();
            }
            clearGiftDoodle(false);
        }
    }

    @Override
    public void detachActivity() {
        mGiftBox.releaseResource();
    }

    public int getUsingDiamond() {
        // isUsingDiamond true maps to 0 and false to 1.
        return mGiftBox.isUsingDiamond() ? 0 : 1; // 0消耗钻石 1 消耗余额
    }

    /**
     * Sets the gift and combo icon, then drops the mask and the box's check state, since this path
     * shows the combo button outside the open box.
     */
    public void showSendContinueBtn(GiftData data) {
        mCurrentGift = data;
        mSendContinueGift.setImageURI(mCurrentGift.ig);
        showSendContinueBtn();
        mSendContinueFL.setBackgroundResource(0);
        mActivity.mGamePresenter.showGameContent();
        mGiftBox.clearGiftCheck();
    }

    public void showSendContinueBtn() {
        // No combo button while "send to all" is selected in an audio room.
        if (mGiftBox instanceof AudioRoomGiftBox
                && ((AudioRoomGiftBox) mGiftBox).isGiftAllSelected()) {
            return;
        }
        // Pops in only when hidden: scale keyframes 0, 1, 1.1, 0.9, 1 are spread evenly over 200
        // ms, 50 ms per step.
        if (mSendContinueFL.getVisibility() != View.VISIBLE) {
            mSendContinueFL.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(mSendContinueFL, View.VISIBLE);
            mSendContinueContainer.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(mSendContinueContainer, View.VISIBLE);
            ObjectAnimator animX = ObjectAnimator.ofFloat(mSendContinueContainer, View.SCALE_X,
                    0f, 1f, 1.1f, 0.9f, 1f);
            ObjectAnimator animY = ObjectAnimator.ofFloat(mSendContinueContainer, View.SCALE_Y,
                    0f, 1f, 1.1f, 0.9f, 1f);
            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.playTogether(animX, animY);
            animatorSet.setDuration(200);
            animatorSet.start();
        }
        // The mask is applied on every call while the box is open, even if the button was already
        // visible.
        if (mGiftBox.isShowing()) {
            mSendContinueFL.setBackgroundResource(R.drawable.live_gift_sending_mask);
        }
    }

    /**
     * The add-ten button shrinks and drops 64 dp in 160 ms, then the container shrinks in another
     * 160 ms; after 320 ms the frame and add-ten button are set to GONE, and the container keeps
     * scale 0 until the pop-in animates it from 0 again.
     */
    private void hideSendContinueBtn() {
        // addTen按钮的动画
        ObjectAnimator animX1 = ObjectAnimator.ofFloat(mAddTenGift, View.SCALE_X, 1, 0);
        ObjectAnimator animY1 = ObjectAnimator.ofFloat(mAddTenGift, View.SCALE_Y, 1, 0);
        ObjectAnimator animY2 = ObjectAnimator.ofFloat(mAddTenGift, View.TRANSLATION_Y, 0, WindowUtils.dp2Px(64));
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(animX1, animY1, animY2);
        animatorSet.setDuration(160);

        // 整体的动画
        ObjectAnimator animX2 = ObjectAnimator.ofFloat(mSendContinueContainer, View.SCALE_X, 1, 0);
        ObjectAnimator animY3 = ObjectAnimator.ofFloat(mSendContinueContainer, View.SCALE_Y, 1, 0);
        AnimatorSet animatorSet2 = new AnimatorSet();
        animatorSet2.playTogether(animX2, animY3);
        animatorSet2.setDuration(160);

        AnimatorSet animatorSet3 = new AnimatorSet();
        animatorSet3.playSequentially(animatorSet, animatorSet2);
        animatorSet3.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mSendContinueFL.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(mSendContinueFL, View.GONE);
                mAddTenGift.setVisibility(View.GONE);
            }
        });
        animatorSet3.start();
    }

    private void showRippleAnimation(boolean isAddTen) {

        // Taps closer than 100 ms apart get no new ripple.
        if (System.currentTimeMillis() - lastShowRippleTime > 100) {
            lastShowRippleTime = System.currentTimeMillis();

            // 创建涟漪图片
            final ImageView img = new ImageView(getActivity());
            img.setImageResource(R.drawable.live_ripple_circle);
            FrameLayout.LayoutParams lp;
            // Add-ten ripple is 50 dp, placed 35 dp from the right and 125 dp from the bottom; the
            // combo ripple is 100 dp, 10 dp from the bottom-right corner.
            if (isAddTen) { // 点击的是10连按钮
                lp = new FrameLayout.LayoutParams(WindowUtils.dp2Px(50), WindowUtils.dp2Px(50));
                lp.rightMargin = WindowUtils.dp2Px(35);
                lp.bottomMargin = WindowUtils.dp2Px(125);
            } else {
                lp = new FrameLayout.LayoutParams(WindowUtils.dp2Px(100), WindowUtils.dp2Px(100));
                lp.rightMargin = WindowUtils.dp2Px(10);
                lp.bottomMargin = WindowUtils.dp2Px(10);
            }
            lp.gravity = Gravity.BOTTOM | Gravity.RIGHT;
            img.setLayoutParams(lp);
            mSendContinueFL.addView(img);
            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.playTogether(ObjectAnimator.ofFloat(img, View.SCALE_X, 1.0f, 1.4f),
                    ObjectAnimator.ofFloat(img, View.SCALE_Y, 1.0f, 1.4f),
                    ObjectAnimator.ofFloat(img, View.ALPHA, 1.0f, 0.0f));
            // Each ripple grows to 1.4x while fading out over 800 ms.
            animatorSet.setDuration(800);
            animatorSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // Removal is deferred through postDelayed rather than done inside the end
                    // callback.
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mSendContinueFL.removeView(img);
                        }
                    });
                }
            });
            animatorSet.start();
        }
    }

    public void hideSendContinue() {
        mSendContinueFL.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(mSendContinueFL, View.GONE);
    }

    public boolean isSendContinueVisible() {
        return mSendContinueFL != null && mSendContinueFL.getVisibility() == View.VISIBLE;
    }

    /**
     * Closes the box once the current user's own combo reaches 10 or more, but only while the box
     * is open and no game is visible; both user id and origin must match.
     */
    public void hideGiftBoxIfNeed(LiveGiftMessage giftMessage) {
        if (giftMessage.getComboCount() >= 10
                && mGiftBox.isShowing()
                && !mActivity.isGameVisible()
                && giftMessage.getUserId() == AppUtils.getInstance().getUserInfoProvider().getUserId()
                && giftMessage.getOrigin() == AppUtils.getInstance().getUserInfoProvider().getUserOrigin()) {
            hideChooseGift();
        }
    }

    /**
     * The combo frame's layout params must be FrameLayout.LayoutParams for this cast to hold.
     */
    public void setSendContinueBottom(int bottomMargin) {
        ((FrameLayout.LayoutParams) mSendContinueFL.getLayoutParams()).bottomMargin = bottomMargin;
    }

    /**
     * Fetches the room's special gifts; a non-empty list replaces the box's special gifts and
     * rebuilds its view, while an empty or unparsable list changes nothing and is not retried.
     */
    public void loadSpecialGift() {
        NetRequest.getInstance().get(UrlConstants.LIVE_SPEC_GIFT, new Callback() {
            @Override
            public void onSuccess(JSONObject object) {
                List<GiftData> list = AppUtils.fromJson(object.optString("gift_list"), new TypeToken<List<GiftData>>() {
                });
                if (list != null && !list.isEmpty()) {
                    mGiftBox.setSpecialGift(list);
                    mGiftBox.initGiftView();
                }
            }

            @Override
            public Map<String, String> getParams() {
                Map<String, String> map = new HashMap<>();
                map.put("roomid", Long.toString(mActivity.getRoomId()));
                return map;
            }

            @Override
            public void onFailed(int errorCode, String errorMessage) {
                // Failures retry every 10 seconds with no limit.
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadSpecialGift();
                    }
                }, 10000);
            }
        }, "live_spec_gift", true);
    }

    /**
     * Options are a custom entry (type 1) first, then the configured counts, then an "all" entry
     * (type 2) carrying the owned count of the current gift when it is above zero.
     */
    public void showSendCountOptionList(View view) {
        final List<GiftSendCount> items = new ArrayList<>();
        items.add(new GiftSendCount(1, "", AppUtils.getString(R.string.live_gift_send_count_custom)));
        List<GiftSendCount> countList = ConfigInfoUtil.instance().getSendGiftCount();
        if (countList != null) {
            items.addAll(countList);
        }
        if (mCurrentGift != null) {
            int giftSendCount = ConfigInfoUtil.instance().getGiftCountById(mCurrentGift.getId());
            if (giftSendCount > 0) {
                items.add(new GiftSendCount(2, String.valueOf(giftSendCount), AppUtils.getString(R.string.live_gift_send_count_all)));
            }
        }
        GiftSendCountAdapter adapter = new GiftSendCountAdapter(mActivity, items);
        adapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                VdsAgent.onItemClick(this, parent, view, position, id);
                GiftSendCount count = items.get(position);
                // The custom entry closes the box, hides the drawing and opens input mode 2; any
                // other entry writes its count string into the box.
                if (count.type == 1) {
                    hideChooseGift();
                    setGiftDoodleDrawViewVisible(false);
                    mActivity.showInputCommentView(2);
                } else {
                    ((LiveGiftBox) mGiftBox).onUpdateSendCount(count.count);
                }
                mActivity.hidePopupListView();
            }
        });
        mActivity.showPopupListView(adapter, view);
    }
}
