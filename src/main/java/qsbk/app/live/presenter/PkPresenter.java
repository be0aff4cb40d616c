/*
 * Runs the PK (two-anchor battle) mode of a live room on top of the mic-connection base presenter.
 * Live messages come in through filterMessage, which sends invite and matching messages (anchor
 * only), room-wide PK progress messages and gift-effect messages to handlers. Those handlers
 * inflate the PK layout and update points, rank lists, fog and blood prop timers, countdowns,
 * results and punishment animations. Once both anchors are known, the anchor side joins an RTC
 * channel and republishes a side-by-side transcoded stream to its push URL. The pull side instead
 * probes the stream size with a monitor player to decide when to switch the video layout. Shared
 * fields (mPkAnchorOwner, mPkAnchorOther, mPkChannel, hadInflatePkView, isInPkMode) link these
 * steps, and doPkPunishEnd resets them to leave PK mode.
 */
package qsbk.app.live.presenter;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.CountDownTimer;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import io.agora.rtc.RtcEngine;
import io.agora.rtc.live.LiveTranscoding;
import io.agora.rtc.video.VideoCanvas;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

import qsbk.app.core.model.User;
import qsbk.app.core.net.NetRequest;
import qsbk.app.core.net.NetworkCallback;
import qsbk.app.core.net.UrlConstants;
import qsbk.app.core.utils.AppUtils;
import qsbk.app.core.utils.DeviceUtils;
import qsbk.app.core.utils.LogUtils;
import qsbk.app.core.utils.PlayerManager;
import qsbk.app.core.utils.TimeUtils;
import qsbk.app.core.utils.ToastUtil;
import qsbk.app.core.utils.WindowUtils;
import qsbk.app.core.widget.FrameAnimationView;
import qsbk.app.live.R;
import qsbk.app.live.adapter.LiveOnlineUserAdapter;
import qsbk.app.live.model.LiveGlobalGiftMessage;
import qsbk.app.live.model.LiveMessage;
import qsbk.app.live.model.LiveOnlineUser;
import qsbk.app.live.model.LivePkConstant;
import qsbk.app.live.model.LivePkEffectMessage;
import qsbk.app.live.model.LivePkMessage;
import qsbk.app.live.model.LivePkRoomMessage;
import qsbk.app.live.model.PkAnchor;
import qsbk.app.live.ui.LivePullActivity;
import qsbk.app.live.widget.barrage.GlobalGiftView;
import qsbk.app.live.widget.gift.CustomFadingEdgeRecyclerView;
import qsbk.app.live.widget.pk.PkCloseDialog;
import qsbk.app.live.widget.pk.PkCountDownView;
import qsbk.app.live.widget.pk.PkFogView;
import qsbk.app.live.widget.pk.PkInviteDialog;
import qsbk.app.live.widget.pk.PkListDialog;
import qsbk.app.live.widget.pk.PkMatchMissDialog;
import qsbk.app.live.widget.pk.PkPropView;
import qsbk.app.live.widget.pk.PkRejectDialog;
import qsbk.app.live.widget.pk.PkValueView;
import qsbk.app.live.widget.pk.PkWaitingDialog;
import qsbk.app.ye.videotools.player.VideoPlayer;

public class PkPresenter extends MicBasePresenter {

    /**
     * Set once the names and avatars of both anchors have been written from a data refresh. It is
     * reset each time the PK view is set up anew, so the header is refreshed from room data once
     * per PK session.
     */
    private boolean hadRefreshAnchorInfo = false;
    /**
     * True from the first inflatePkView of a session until doPkPunishEnd. Count-down, result,
     * punish-end, refresh, fog and blood messages are ignored while it is false, because the views
     * they write to may not be looked up yet.
     */
    private boolean hadInflatePkView = false;

    private PkListDialog mPkListDialog;
    private PkWaitingDialog mPkWaitingDialog;
    private PkInviteDialog mPkInviteDialog;

    /**
     * RTC channel name for doPkMicConnect. Empty or null means no connection has been started,
     * which retryPkMicConnect(roomMessage) checks before connecting; doPkPunishEnd sets it back to
     * "".
     */
    private String mPkChannel;
    /**
     * Taken from the accept message; closePk uses it to turn the owner/other pair back into
     * initiator/receiver order.
     */
    private boolean mIsInitiator;
    /**
     * Owner is the anchor of this room and Other is the opponent; every Owner/Other view pair
     * below follows this split, whoever initiated the PK.
     */
    protected PkAnchor mPkAnchorOwner;
    protected PkAnchor mPkAnchorOther;

    protected FrameLayout mPkView;
    protected GlobalGiftView mPkGlobalGiftView;

    protected PkCountDownView mPkCountDownView;
    protected SimpleDraweeView mPkAvatarOwner;
    protected TextView mPkNameOwner;
    protected ImageView mPkStatus;
    protected ImageView mPkFollowOwner;
    protected TextView tvNobleCountPk;
    protected TextView mPkNickIdOwner;
    protected TextView mPkOnlineUserCountOwner;
    /**
     * Whole seconds left on the compact status-bar timer, updated on each tick.
     * clickPkStatusLayout passes it to the reopened dialog so the dialog resumes from the same
     * remaining time.
     */
    private long mSecondUntilFinished;
    private TextView mPkWinTimeOwner;

    protected TextView mPkTimeLeft;

    protected SimpleDraweeView mPkAvatarOther;
    protected TextView mPkNameOther;
    protected ImageView mPkFollowOther;
    protected TextView mPkOnlineUserCountOther;

    protected CustomFadingEdgeRecyclerView mPkOnlineUserRecyclerViewOwner;
    protected CustomFadingEdgeRecyclerView mPkOnlineUserRecyclerViewOther;
    protected LinearLayoutManager mPkOnlineUserLayoutManagerOwner;
    protected LinearLayoutManager mPkOnlineUserLayoutManagerOther;
    protected LiveOnlineUserAdapter mPkOnlineUserAdapterOwner;
    protected LiveOnlineUserAdapter mPkOnlineUserAdapterOther;
    protected List<LiveOnlineUser> mPkOnlineUserDataOwner = new ArrayList<>();
    protected List<LiveOnlineUser> mPkOnlineUserDataOther = new ArrayList<>();

    protected PkValueView mPkValueView;
    protected FrameLayout mPkFogView;
    protected TextView mPkFogOwnerValueTv;
    protected TextView mPkFogOtherValueTv;
    protected PkPropView mViewOwnerBlood;
    protected PkPropView mViewOwnerFog;
    protected PkPropView mViewOtherBlood;
    protected PkPropView mViewOtherFog;
    protected FrameLayout mPkSurfaceContainerOwner;
    protected FrameLayout mPkSurfaceContainerOther;
    protected SurfaceView mPkSurfaceOther;
    protected ImageView mPkResultOwner;
    protected ImageView mPkResultOther;
    protected LinearLayout mPkPublish;
    protected ImageView mPkPublishIcon1;
    protected ImageView mPkPublishIcon2;
    protected ImageView mPkPublishIcon3;
    protected ImageView mPkPublishIcon4;
    private FrameAnimationView mAnimPkGiftUser;

    protected ImageView mPkFirstGift;
    private TextView mAnimPkName;
    private SimpleDraweeView mAnimPkAvatar;
    private TextView mPkWinTimeOther;

    /**
     * Timer behind the compact status layout shown by showPkMatching and showPkWaiting;
     * cancelPkStatusCountDownTimer cancels it and sets it to null.
     */
    private CountDownTimer mPkStatusCountDownTimer;
    /**
     * Non-null means the status layout stands for a pending invite to this anchor; null means it
     * stands for random matching. clickPkStatusLayout picks the dialog to reopen by this value.
     */
    private PkAnchor mPkStatusWaitingAnchor;

    /**
     * The status-layout views are looked up only when mLivePushActivity is non-null. Otherwise
     * these fields stay null, and hidePkStatusLayout and stopPkAnim null-check them.
     */
    public PkPresenter(Activity activity) {
        super(activity);
        if (mLivePushActivity != null) {
            mPkStatusLoading = findViewById(R.id.pk_status_loading);
            mPkStatusText = findViewById(R.id.tv_pk_status);
            mPkStatusLayout = findViewById(R.id.fl_pk_status);
            mPkStatusLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickPkStatusLayout();
                }
            });
        }
    }

    /**
     * Returns true for message types 112, 111 and 134 even when the inner status matches no case,
     * so the caller treats them as consumed. All other types return false and are left to other
     * handlers.
     */
    @Override
    public boolean filterMessage(LiveMessage message) {
        switch (message.getMessageType()) {
            // Type 112 messages are cast to LivePkRoomMessage and reach every client in the room;
            // the inner PK status selects the handler.
            case 112:
                LivePkRoomMessage roomMessage = (LivePkRoomMessage) message;
                switch (roomMessage.getPkStatus()) {
                    // A status 6 message can be the first PK message a client sees, so when no
                    // opponent is known yet the refresh type is forced to 3 to fill both rank
                    // lists. doPkBegin must run before doPkRefreshData because it inflates the
                    // views that the refresh writes to.
                    case 6:
                        if (mPkAnchorOther == null) {
                            roomMessage.setPkRankRefreshType(3);
                        }
                        doPkBegin(roomMessage);
                        doPkRefreshData(roomMessage);
                        hidePkMatching();
                        break;
                    case 7:
                        if (hadInflatePkView) {
                            // The count-down sound plays only when isAnchor() is false and the
                            // stored status is the value 6 that doPkBegin sets, not the 9 set for
                            // punishment.
                            if (!isAnchor() && mActivity.mLive.pk_status == 6) {
                                PlayerManager.getInstance().play("android.resource://" + AppUtils.getInstance().getAppContext().getPackageName() + "/raw/" + R.raw.pk_count_down);
                            }
                            doPkCountDown(roomMessage.getPkLeftTime());
                        }
                        break;
                    case 8:
                        if (hadInflatePkView) {
                            doPkResult(roomMessage);
                        }
                        break;
                    case 9:
                        // Status 9 builds its own views through doPkPunishBegin and, like status
                        // 6, forces a full rank refresh when no opponent is known yet.
                        if (mPkAnchorOther == null) {
                            roomMessage.setPkRankRefreshType(3);
                        }
                        doPkPunishBegin(roomMessage);
                        doPkRefreshData(roomMessage);
                        break;
                    case 10:
                        if (hadInflatePkView) {
                            doPkPunishEnd();
                        }
                        break;
                    case 11:
                        if (hadInflatePkView) {
                            doPkRefreshData(roomMessage);
                        }
                        break;
                    case 12:
                        // Only the anchor sees the close dialog; viewers ignore status 12.
                        if (isAnchor()) {
                            new PkCloseDialog(mActivity, 0, null).show();
                        }
                        break;
                    case 13:
                        if (hadInflatePkView) {
                            // Fog times arrive as an initiator/receiver pair and are swapped into
                            // owner/other order. For example, in the room that received the
                            // invite, the receiver's fog time goes to the owner prop view and the
                            // initiator's time goes to the other prop view.
                            if (roomMessage.isInitiator(mActivity.getLiveUser())) {
                                doPkRefreshFogTime(roomMessage.getInitiatorFogTime(), roomMessage.getReceiverFogTime());
                                doPkRefreshFogDisableTime(roomMessage.getInitiatorFogDisableTime(), roomMessage.getReceiverFogDisableTime());
                            } else {
                                doPkRefreshFogTime(roomMessage.getReceiverFogTime(), roomMessage.getInitiatorFogTime());
                                doPkRefreshFogDisableTime(roomMessage.getReceiverFogDisableTime(), roomMessage.getInitiatorFogDisableTime());
                            }
                        }
                        break;
                    case 14:
                        if (hadInflatePkView) {
                            if (roomMessage.isInitiator(mActivity.getLiveUser())) {
                                doPkRefreshBloodTime(roomMessage.getInitiatorBloodTime(), roomMessage.getReceiverBloodTime());
                            } else {
                                doPkRefreshBloodTime(roomMessage.getReceiverBloodTime(), roomMessage.getInitiatorBloodTime());
                            }
                        }
                        break;
                    default:
                        break;
                }
                break;
            case 111:
                // Type 111 carries invitation and matching traffic between anchors. Non-anchors
                // skip it, but the outer switch still makes filterMessage return true.
                if (!isAnchor()) break;

                LivePkMessage pkMessage = (LivePkMessage) message;
                switch (pkMessage.getPkStatus()) {
                    case 1://发起pk
                        // The round id is kept in a static field of LivePkConstant, where code
                        // outside this presenter can read it.
                        LivePkConstant.mPkRoundId = pkMessage.getRoundId();
                        // requestPk creates mPkWaitingDialog without showing it; this echo of
                        // status 1 shows it with the room id and time left. If no dialog was
                        // created, the initiator shows nothing here.
                        if (pkMessage.isInitiator()) {
                            if (mPkWaitingDialog != null) {
                                if (pkMessage.getLiveMessageContent() != null) {
                                    mPkWaitingDialog.setAnchorRoomId(pkMessage.getLiveMessageContent().rr);
                                    mPkWaitingDialog.setLeftTime(pkMessage.getPkLeftTime());
                                }
                                mPkWaitingDialog.show();
                            }
                        } else {
                            // Each status 1 for the receiver builds a new invite dialog;
                            // dismissPkInviteDialog acts only on the latest one.
                            mPkInviteDialog = new PkInviteDialog(mLivePushActivity, pkMessage.getInitiator(), pkMessage.getPkLeftTime());
                            mPkInviteDialog.show();
                        }
                        break;
                    case 2://取消pk请求
                        if (pkMessage.isInitiator()) {
                            dismissPkWaitingDialog();
                        } else {
                            dismissPkInviteDialog();
                            ToastUtil.Short(R.string.live_pk_invite_cancel);
                        }
                        break;
                    case 3://对方拒绝pk
                        if (pkMessage.isInitiator()) {
                            dismissPkWaitingDialog();
                            new PkRejectDialog(mLivePushActivity).show();
                        }
                        break;
                    case 4://对方接受pk
                        // Accepting ends any matching that is in progress before the PK view is
                        // built.
                        hidePkMatching();

                        mPkChannel = pkMessage.getChannel();
                        mIsInitiator = pkMessage.isInitiator();
                        // In both branches this room's anchor goes into the owner slot. The
                        // initiator passes the initiator first, and the receiver passes the
                        // receiver first.
                        if (mIsInitiator) {
                            inflatePkView(pkMessage.getInitiator(), pkMessage.getReceiver());
                            dismissPkWaitingDialog();
                            ToastUtil.Short(R.string.live_pk_accept);
                        } else {
                            inflatePkView(pkMessage.getReceiver(), pkMessage.getInitiator());
                            dismissPkInviteDialog();
                        }
                        mPkStatus.setImageResource(R.drawable.live_pk_status_running);

                        // The normal push stops and the RTC channel takes over. The connection
                        // starts only when both anchors are set, because doPkMicConnect reads both
                        // mic ids.
                        if (mPkAnchorOwner != null && mPkAnchorOther != null) {
                            mLivePushActivity.stopPush(false);
                            mLivePushActivity.showConnecting();
                            doPkMicConnect(mPkAnchorOwner.mic_id, mPkAnchorOther.mic_id);
                        }
                        break;
                    case 5:
                        // Status 5 is handled like a rejection on the initiator side, and like a
                        // cancellation without a toast on the receiver side.
                        if (pkMessage.isInitiator()) {
                            dismissPkWaitingDialog();
                            new PkRejectDialog(mLivePushActivity).show();
                        } else {
                            dismissPkInviteDialog();
                        }
                        break;
                    case 15://请求匹配
                        // Matching progress is shown in the list dialog while one is tracked;
                        // otherwise the compact status layout runs its own timer.
                        if (mPkListDialog != null) {
                            mPkListDialog.startMatch(pkMessage.getPkLeftTime());
                        } else {
                            showPkMatching(pkMessage.getPkLeftTime());
                        }
                        break;
                    case 16://取消匹配
                        if (mPkListDialog != null) {
                            mPkListDialog.cancelMatch();
                        } else {
                            hidePkStatusLayout();
                        }
                        break;
                    case 12:
                        ToastUtil.Short(R.string.live_pk_closing);
                        break;
                    default:
                        break;
                }
                break;
            case 134:
                // Type 134 carries gift effects: 1 plays the first-gift animation and 2 plays the
                // MVP animation 2000 ms later. Both share the same avatar, name and frame views,
                // so a later effect replaces the earlier one.
                final LivePkEffectMessage pkEffectMessage = (LivePkEffectMessage) message;
                switch (pkEffectMessage.getType()) {
                    case 1:
                        animPkFirstGift(pkEffectMessage);
                        break;
                    case 2:
                        postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                animPkMVP(pkEffectMessage);
                            }
                        }, 2000);
                        break;
                    default:
                        break;
                }
                break;
            default:
                return false;
        }
        return true;
    }

    /**
     * Global gift banners go to the PK layout's own banner view; before the PK view has been
     * inflated they are dropped.
     */
    public void addGlobalGift(LiveGlobalGiftMessage message) {
        if (mPkGlobalGiftView != null) {
            mPkGlobalGiftView.addGlobalGift(message);
        }
    }

    /**
     * Sends status 15 with this anchor as sender and zero target fields. It keeps the dialog so
     * that the echoed 15/16 messages update it instead of the status layout.
     */
    public void requestPkMatch(PkListDialog dialog) {
        mActivity.sendLiveMessageAndRefreshUI(LiveMessage.createPkMessage(15,
                mActivity.mUser.getOriginId(),
                mActivity.mUser.getOrigin(),
                mActivity.getRoomId(), 0, 0, 0));

        mPkListDialog = dialog;
    }

    /**
     * Sends status 16 with the same field layout as requestPkMatch and keeps the dialog for the
     * echoed cancel.
     */
    public void cancelPkMatch(PkListDialog dialog) {
        mActivity.sendLiveMessageAndRefreshUI(LiveMessage.createPkMessage(16,
                mActivity.mUser.getOriginId(),
                mActivity.mUser.getOrigin(),
                mActivity.getRoomId(), 0, 0, 0));

        mPkListDialog = dialog;
    }

    /**
     * Sends status 1 with this anchor in the initiator fields and the chosen anchor in the
     * receiver fields. The waiting dialog is only created here; it is shown when status 1 comes
     * back to the initiator.
     */
    public void requestPk(PkAnchor anchor) {
        mActivity.sendLiveMessageAndRefreshUI(LiveMessage.createPkMessage(1,
                mActivity.mUser.getOriginId(),
                mActivity.mUser.getOrigin(),
                mActivity.getRoomId(),
                anchor.AnchorId,
                anchor.AnchorSource,
                anchor.room_id));

        mPkWaitingDialog = new PkWaitingDialog(mLivePushActivity, anchor);
    }

    /**
     * Sends status 2 with the same initiator/receiver order as requestPk; the echo dismisses the
     * waiting dialog or invite dialog.
     */
    public void cancelPk(PkAnchor anchor) {
        mActivity.sendLiveMessageAndRefreshUI(LiveMessage.createPkMessage(2,
                mActivity.mUser.getOriginId(),
                mActivity.mUser.getOrigin(),
                mActivity.getRoomId(),
                anchor.AnchorId,
                anchor.AnchorSource,
                anchor.room_id));
    }

    /**
     * The receiver replies with the status chosen by the caller. The inviting anchor fills the
     * initiator fields and this anchor fills the receiver fields, the reverse of requestPk.
     */
    public void dealPk(int type, PkAnchor anchor) {
        mActivity.sendLiveMessageAndRefreshUI(LiveMessage.createPkMessage(type,
                anchor.AnchorId,
                anchor.AnchorSource,
                anchor.room_id,
                mActivity.mUser.getOriginId(),
                mActivity.mUser.getOrigin(),
                mActivity.getRoomId()));
    }

    /**
     * The close message lists the initiator first, so the pair is reordered from mIsInitiator. For
     * example, if this room accepted the invite, mIsInitiator is false and the opponent is sent as
     * initiator.
     */
    public void closePk() {
        PkAnchor initiator = mIsInitiator ? mPkAnchorOwner : mPkAnchorOther;
        PkAnchor receiver = mIsInitiator ? mPkAnchorOther : mPkAnchorOwner;

        mActivity.sendLiveMessageAndRefreshUI(LiveMessage.createPkMessage(12,
                initiator.AnchorId,
                initiator.AnchorSource,
                initiator.room_id,
                receiver.AnchorId,
                receiver.AnchorSource,
                receiver.room_id));
    }

    /**
     * Dismisses only a dialog that is showing; the reference is kept, and status 1 replaces it
     * with a new one.
     */
    private void dismissPkInviteDialog() {
        if (mPkInviteDialog != null && mPkInviteDialog.isShowing()) {
            mPkInviteDialog.dismiss();
        }
    }

    /**
     * Clears whichever waiting UI is active. A showing dialog is dismissed and dropped, so the
     * next requestPk creates a new one; otherwise a compact waiting status is cleared and its
     * timer cancelled.
     */
    private void dismissPkWaitingDialog() {
        if (mPkWaitingDialog != null && mPkWaitingDialog.isShowing()) {
            mPkWaitingDialog.dismiss();
            mPkWaitingDialog = null;
        } else if (mPkStatusWaitingAnchor != null) {
            mPkStatusWaitingAnchor = null;
            hidePkStatusLayout();
        }
    }

    /**
     * Called from the accept message, doPkBegin and doPkPunishBegin, so it can run several times
     * per session. The ViewStub is removed from the hierarchy once inflated, so view lookups and
     * listeners are set up once, while visibility changes and anchor headers run on every call.
     */
    public void inflatePkView(PkAnchor anchorOwner, PkAnchor anchorOther) {
        LogUtils.d("PkMicConnect", "inflatePkView");

        // Set before anything else so that the stream monitor and the auto punish-end runnable see
        // PK mode while the layout is still being built.
        isInPkMode = true;

        ViewStub pkViewStub = findViewById(R.id.view_stub_live_pk);
        if (pkViewStub != null) {
            mPkView = (FrameLayout) pkViewStub.inflate();
            tvNobleCountPk = $(R.id.tv_noble_count_pk);
            tvNobleCountPk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mActivity.showNobleList();
                }
            });
            AppUtils.addSupportForTransparentStatusBarMargin(findViewById(R.id.pk_adjust_view));
            AppUtils.addSupportForTransparentStatusBarMargin(findViewById(R.id.pk_surface_container));
            AppUtils.addSupportForTransparentStatusBarMargin(findViewById(R.id.pk_gift_user_container));
            AppUtils.addSupportForTransparentStatusBarMargin(findViewById(R.id.view_pk_bg));

            mPkGlobalGiftView = $(R.id.pk_global_gift_view);
            mPkAvatarOwner = $(R.id.iv_pk_avatar_owner);
            mPkAvatarOther = $(R.id.iv_pk_avatar_other);
            mPkNameOwner = $(R.id.tv_pk_name_owner);
            mPkNameOther = $(R.id.tv_pk_name_other);
            mPkOnlineUserCountOwner = $(R.id.tv_pk_online_user_count_owner);
            mPkOnlineUserCountOther = $(R.id.tv_pk_online_user_count_other);
            mPkFollowOwner = $(R.id.iv_pk_follow_owner);
            mPkFollowOther = $(R.id.iv_pk_follow_other);
            mPkOnlineUserRecyclerViewOwner = $(R.id.pk_gift_rich_owner);
            mPkOnlineUserRecyclerViewOther = $(R.id.pk_gift_rich_other);
            mPkNickIdOwner = $(R.id.tv_pk_nick_id_owner);
            mPkCountDownView = $(R.id.view_pk_count_down);
            mPkStatus = $(R.id.iv_pk_status);
            mPkTimeLeft = $(R.id.tv_pk_time_left);
            mPkValueView = $(R.id.view_pk_value);
            mPkFogView = $(R.id.view_pk_fog);
            mPkFogOwnerValueTv = $(R.id.tv_pk_value_owner_fog);
            mPkFogOtherValueTv = $(R.id.tv_pk_value_other_fog);
            mViewOwnerBlood = $(R.id.view_owner_blood);
            mViewOwnerFog = $(R.id.view_owner_fog);
            mViewOtherBlood = $(R.id.view_other_blood);
            mViewOtherFog = $(R.id.view_other_fog);
            mPkSurfaceContainerOwner = $(R.id.pk_surface_container_owner);
            mPkSurfaceContainerOther = $(R.id.pk_surface_container_other);
            mPkResultOwner = $(R.id.pk_result_owner);
            mPkResultOther = $(R.id.pk_result_other);
            mPkPublish = $(R.id.pk_publish);
            mPkPublishIcon1 = $(R.id.pk_publish_1);
            mPkPublishIcon2 = $(R.id.pk_publish_2);
            mPkPublishIcon3 = $(R.id.pk_publish_3);
            mPkPublishIcon4 = $(R.id.pk_publish_4);
            mPkFirstGift = $(R.id.iv_pk_first_gift);
            mPkWinTimeOwner = $(R.id.tv_pk_win_time_owner);
            mPkWinTimeOther = $(R.id.tv_pk_win_time_other);
            mAnimPkName = $(R.id.anim_pk_name);
            mAnimPkAvatar = $(R.id.anim_pk_avatar);
            mAnimPkGiftUser = $(R.id.anim_pk_gift_user);

            // Horizontal fading edges are turned off when the device model contains one brand
            // string in either of two capitalizations. The opponent's list uses fading-edge
            // gravity 0, so its fade sits on a different side than the owner's.
            String deviceModel = DeviceUtils.getDeviceModel();
            boolean fadingEdgeEnable = !(deviceModel.contains("Meitu") || deviceModel.contains("meitu"));
            mPkOnlineUserRecyclerViewOwner.setHorizontalFadingEdgeEnabled(fadingEdgeEnable);
            mPkOnlineUserRecyclerViewOther.setHorizontalFadingEdgeEnabled(fadingEdgeEnable);
            mPkOnlineUserRecyclerViewOther.setFadingEdgeGravity(0);

            //init rich list
            mPkOnlineUserLayoutManagerOwner = new LinearLayoutManager(mActivity, LinearLayoutManager.HORIZONTAL, false);
            mPkOnlineUserRecyclerViewOwner.setLayoutManager(mPkOnlineUserLayoutManagerOwner);
            mPkOnlineUserAdapterOwner = new LiveOnlineUserAdapter(mActivity, mPkOnlineUserDataOwner);
            mPkOnlineUserRecyclerViewOwner.setAdapter(mPkOnlineUserAdapterOwner);
            mPkOnlineUserRecyclerViewOwner.setHasFixedSize(true);
            // The handler reads the list at click time and checks the position against its current
            // size, since refreshes clear and refill the list in place.
            mPkOnlineUserAdapterOwner.setOnItemClickListener(new LiveOnlineUserAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    if (position < mPkOnlineUserDataOwner.size()) {
                        User user = new User();
                        LiveOnlineUser liveUser = mPkOnlineUserDataOwner.get(position);
                        user.id = liveUser.id;
                        user.headurl = liveUser.avatar;
                        user.origin = liveUser.source;
                        mActivity.onUserNameClicked(user);
                    }
                }
            });

            mPkOnlineUserLayoutManagerOther = new LinearLayoutManager(mActivity, LinearLayoutManager.HORIZONTAL, false);
            mPkOnlineUserRecyclerViewOther.setLayoutManager(mPkOnlineUserLayoutManagerOther);
            mPkOnlineUserAdapterOther = new LiveOnlineUserAdapter(mActivity, mPkOnlineUserDataOther);
            mPkOnlineUserRecyclerViewOther.setAdapter(mPkOnlineUserAdapterOther);
            mPkOnlineUserRecyclerViewOther.setHasFixedSize(true);
            mPkOnlineUserAdapterOther.setOnItemClickListener(new LiveOnlineUserAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    if (position < mPkOnlineUserDataOther.size()) {
                        User user = new User();
                        LiveOnlineUser liveUser = mPkOnlineUserDataOther.get(position);
                        user.id = liveUser.id;
                        user.headurl = liveUser.avatar;
                        user.origin = liveUser.source;
                        mActivity.onUserNameClicked(user);
                    }
                }
            });

            // Tapping an anchor header opens that anchor's profile from the PkAnchor fields; until
            // the anchor is set, the tap does nothing.
            findViewById(R.id.ll_pk_info_owner).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mPkAnchorOwner != null) {
                        User user = new User();
                        user.name = mPkAnchorOwner.Name;
                        user.headurl = mPkAnchorOwner.Avatar;
                        user.origin = mPkAnchorOwner.AnchorSource;
                        user.origin_id = mPkAnchorOwner.AnchorId;
                        mActivity.onUserNameClicked(user);
                    }
                }
            });

            findViewById(R.id.ll_pk_info_other).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mPkAnchorOther != null) {
                        User user = new User();
                        user.name = mPkAnchorOther.Name;
                        user.headurl = mPkAnchorOther.Avatar;
                        user.origin = mPkAnchorOther.AnchorSource;
                        user.origin_id = mPkAnchorOther.AnchorId;
                        mActivity.onUserNameClicked(user);
                    }
                }
            });

            // The owner follow goes through the activity's follow flow. The button is hidden
            // before the request, whatever its outcome.
            mPkFollowOwner.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mPkFollowOwner.setVisibility(View.GONE);
                    mActivity.doFollowAnchor();
                }
            });

            // Following the opponent posts straight to the follow endpoint with the opponent's
            // source and id. If the opponent is not set yet, the parameter map is empty.
            mPkFollowOther.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mPkFollowOther.setVisibility(View.GONE);
                    NetRequest.getInstance().post(UrlConstants.USER_FOLLOW_NEW, new NetworkCallback() {
                        @Override
                        public Map<String, String> getParams() {
                            Map<String, String> params = new HashMap<>();
                            if (mPkAnchorOther != null) {
                                params.put("f_source", String.valueOf(mPkAnchorOther.AnchorSource));
                                params.put("f_uid", String.valueOf(mPkAnchorOther.AnchorId));
                            }
                            return params;
                        }
                    }, "follow_anchor", true);
                }
            });

            findViewById(R.id.btn_close_pk).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mActivity.doClose(true);
                }
            });

            mPkFirstGift.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mActivity.doGift();
                }
            });
        }
        // Normal-room widgets are hidden and the PK layout is shown. The large count-down view
        // stays hidden until the last ten seconds of the fight phase.
        mActivity.dynamicAdjustContain.setVisibility(View.GONE);
        mActivity.mDecorPresenter.setVisibility(View.GONE);
        mActivity.mLiveWidgetPresenter.setLiveWidgetVisibility(View.GONE);
        mActivity.btnClose.setVisibility(View.GONE);
        mPkView.setVisibility(View.VISIBLE);
        mPkCountDownView.setVisibility(View.GONE);
        mActivity.onAutoAdjustChatRoomHeight();
        mActivity.mLiveActivityPresenter.adjustPkActivityPosition();
        mActivity.mGlobalGiftView.clearAnim();

        View backgroundView = findViewById(R.id.view_pk_bg);
        backgroundView.setVisibility(View.VISIBLE);

        // The owner header is rewritten on every call. The win-streak label shows only when
        // win_time is above zero; for example, win_time 0 hides it and 3 shows it.
        if (anchorOwner != null) {
            mPkAnchorOwner = anchorOwner;
            mPkNameOwner.setText(anchorOwner.Name);
            mPkAvatarOwner.setImageURI(anchorOwner.Avatar);
            loadPkAnchorFollowStatus(mPkAnchorOwner, mPkFollowOwner);
            mPkWinTimeOwner.setVisibility(anchorOwner.win_time > 0 ? View.VISIBLE : View.GONE);
            mPkWinTimeOwner.setText(AppUtils.getString(R.string.live_pk_win_owner, anchorOwner.win_time));
            mPkOnlineUserCountOwner.setText(String.valueOf(anchorOwner.visitor));
        }

        // With no opponent yet, the opponent row is made invisible, which keeps its space. Points
        // are written only when both anchors are present, since the value bar compares the two.
        if (anchorOther != null) {
            findViewById(R.id.ll_pk_info_other).setVisibility(View.VISIBLE);
            mPkAnchorOther = anchorOther;
            mPkNameOther.setText(anchorOther.Name);
            mPkAvatarOther.setImageURI(anchorOther.Avatar);
            loadPkAnchorFollowStatus(mPkAnchorOther, mPkFollowOther);
            mPkWinTimeOther.setVisibility(anchorOther.win_time > 0 ? View.VISIBLE : View.GONE);
            mPkWinTimeOther.setText(AppUtils.getString(R.string.live_pk_win_other, anchorOther.win_time));
            if (anchorOwner != null) {
                updatePkPoint(anchorOwner.point, anchorOther.point);
            }
        } else {
            findViewById(R.id.ll_pk_info_other).setVisibility(View.INVISIBLE);
        }

        // A one-time reset per PK session. It clears frame animations, punishment icons, result
        // images, the value bar, prop timers and MVP marks left over from an earlier session.
        if (!hadInflatePkView) {
            hadInflatePkView = true;
            hadRefreshAnchorInfo = false;

            if (mActivity.getLiveUser() != null) {
                mPkNickIdOwner.setText(mActivity.getString(R.string.user_nick_id, mActivity.getLiveUser().nick_id));
                mPkNickIdOwner.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        AppUtils.copyToClipboard(AppUtils.getInstance().getAppContext(), mActivity.getLiveUser().nick_id, R.string.nick_id_copy_success);
                        return false;
                    }
                });
            }

            mAnimPkName.setVisibility(View.GONE);
            mAnimPkAvatar.setVisibility(View.GONE);
            mAnimPkGiftUser.setVisibility(View.GONE);

            mPkPublishIcon1.setVisibility(View.INVISIBLE);
            mPkPublishIcon2.setVisibility(View.INVISIBLE);
            mPkPublishIcon3.setVisibility(View.INVISIBLE);
            mPkPublishIcon4.setVisibility(View.INVISIBLE);

            mPkResultOwner.setVisibility(View.GONE);
            mPkResultOther.setVisibility(View.GONE);
            mPkValueView.reset();

            // Zero fog time also hides the fog overlay and shows the value bar again, through
            // setPkFogViewVisibleTime(0).
            doPkRefreshFogTime(0, 0);
            doPkRefreshBloodTime(0, 0);

            mPkOnlineUserAdapterOwner.setMvpUser(0, 0);
            mPkOnlineUserAdapterOther.setMvpUser(0, 0);

            mActivity.showLoadingBackground();

            // The resize waits, through the posted runnable, until the PK surface container has a
            // top offset; on the pull side without this branch, the stream-size monitor triggers
            // it instead.
            if (isAnchor() || mPkAnchorOther == null) {
                resizePKCameraViewSize();//自己开播或者没有停止pk时，立即调整视频大小
            }

            // The monitor returns at once unless the activity is a LivePullActivity, so on the
            // push side this call has no effect.
            if (!isAnchor() || mPkAnchorOther == null) {//主播未pk恢复，监听流变化
                checkPKStreamSize();
            }

        }
    }

    /**
     * Posts the adjust runnable instead of resizing directly, because the container's top is not
     * known until layout has run.
     */
    public void resizePKCameraViewSize() {
        postDelayed(mRunnableAdjustCameraView);
    }

    /**
     * Reposts itself until pk_surface_container reports a top above zero, meaning it has been laid
     * out below the PK header. It then places the camera view at that offset; while the top stays
     * 0 it keeps reposting.
     */
    private Runnable mRunnableAdjustCameraView = new Runnable() {
        @Override
        public void run() {
            View pkSurfaceContainerView = findViewById(R.id.pk_surface_container);
            if (pkSurfaceContainerView != null && pkSurfaceContainerView.getTop() > 0) {
                resizeCameraViewSize(pkSurfaceContainerView.getTop());
            } else {
                postDelayed(this);
            }
        }
    };


    /**
     * Start of the current monitoring window. checkPKStreamSize resets it, and the 20-second limit
     * in the monitor is measured from it.
     */
    private long mStartMonitorTime;

    /**
     * Starts a fresh monitoring window and probes at once; checkPKStreamSizeWithDelay keeps the
     * window and probes again after 1000 ms.
     */
    private void checkPKStreamSize() {
        mStartMonitorTime = System.currentTimeMillis();
        postDelayed(mPKStreamSizeMonitorRunnable);
    }

    private void checkPKStreamSizeWithDelay() {
        postDelayed(mPKStreamSizeMonitorRunnable, 1000L);
    }

    private VideoPlayer mMonitorPlayer;
    /**
     * Opens the room's pull URL in a separate VideoPlayer only to read the stream's video size.
     * The size is compared with the canvas size that cdnLayout uses for the PK composite.
     */
    private Runnable mPKStreamSizeMonitorRunnable = new Runnable() {
        @Override
        public void run() {
            if (!(mActivity instanceof LivePullActivity)) return;

            if (mActivity.mLive == null) return;

            // The player and its listeners are created once. Later runs stop the current playback
            // before setting the data source again.
            if (mMonitorPlayer == null) {
                mMonitorPlayer = VideoPlayer.create();
                mMonitorPlayer.setOnPreparedListener(new VideoPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(VideoPlayer mp) {
                        int videoWidth = mp.getVideoWidth();
                        int videoHeight = mp.getVideoHeight();

                        LogUtils.d("PkMicConnect", "pk stream size monitor, pk mode: " + isInPkMode() + ", width:" + videoWidth + ", height:" + videoHeight);

                        // A stream the size of the PK canvas means the composite is live, so the
                        // PK layout is applied. Before PK mode has started, polling goes on until
                        // the mode changes.
                        if (videoWidth == canvasWidth && videoHeight == canvasHeight) {
                            resizePKCameraViewSize();
                            if (!isInPkMode()) {//pk未开始，继续监听pk流
                                checkPKStreamSizeWithDelay();
                            }
                        } else if (videoWidth > 0 && videoHeight > 0) {
                            // A stream with normal size keeps the full-screen layout. In PK mode
                            // it is polled again for up to 20 s from the window start; for
                            // example, a normal-size probe at 25 s ends PK without restarting the
                            // monitor. Sizes of zero fall through to another delayed probe.
                            resizeNormalCameraViewSize();
                            if (isInPkMode() && (System.currentTimeMillis() - mStartMonitorTime) <= 20000) {//20秒内，pk流不变化，继续监听
                                checkPKStreamSizeWithDelay();
                            } else if (mPkView != null && mPkView.getVisibility() == View.VISIBLE) {
                                doPkPunishEnd(false);
                            }
                        } else {//get size failed，监听
                            checkPKStreamSizeWithDelay();
                        }
                        // The probe stops playback after reading the size; the player object
                        // itself stays for the next probe.
                        mp.stop();
                    }
                });
                mMonitorPlayer.setOnErrorListener(new VideoPlayer.OnErrorListener() {
                    @Override
                    public void onError(VideoPlayer mp, int what, int extra) {
                        LogUtils.d("PkMicConnect", "pk stream size monitor, onError what:" + what + ", extra:" + extra);
                        checkPKStreamSizeWithDelay();//出错继续检测
                    }
                });
            } else {
                mMonitorPlayer.stop();
            }
            mMonitorPlayer.setDataSource(mActivity.mLive.getLiveUrl());
            mMonitorPlayer.prepareAsync();

            LogUtils.d("PkMicConnect", "pk stream " + mActivity.mLiveStreamId + " size monitor, start checking " + mActivity.mLive.getLiveUrl());
        }
    };

    /**
     * Skips the request only when both id and source match the current user, so no follow button
     * appears for oneself. The button shows only when the response's is_follow is false.
     */
    private void loadPkAnchorFollowStatus(final PkAnchor anchor, final ImageView followBtn) {
        if (anchor != null && (anchor.AnchorId != mActivity.mUser.getOriginId() || anchor.AnchorSource != mActivity.mUser.getOrigin())) {
            NetRequest.getInstance().get(UrlConstants.LIVE_USER_INFO, new NetworkCallback() {
                @Override
                public Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    params.put("query_source", String.valueOf(anchor.AnchorSource));
                    params.put("query_source_id", String.valueOf(anchor.AnchorId));
                    return params;
                }

                @Override
                public void onSuccess(JSONObject result) {
                    if (!result.optBoolean("is_follow")) {
                        followBtn.setVisibility(View.VISIBLE);
                    } else {
                        followBtn.setVisibility(View.GONE);
                    }
                }
            }, "load_follow_status_" + anchor.AnchorId, true);
        }
    }

    /**
     * A single timer shared by the fight and punishment phases; doPkCountDown cancels the previous
     * one before creating a new one.
     */
    protected CountDownTimer mPkCountDownTimer;

    /**
     * Removes any pending auto punish-end and cancels the old timer first, so only one countdown
     * drives the labels. A left time of zero or less shows 0 and hides the large count-down.
     */
    private void doPkCountDown(int pkLeftTime) {
        removeDelayed(mAutoPunishEndRunnable);

        if (mPkCountDownTimer != null) {
            mPkCountDownTimer.cancel();
        }

        if (pkLeftTime <= 0) {
            mPkTimeLeft.setText(TimeUtils.secToHour(0));
            mPkCountDownView.setVisibility(View.GONE);
        } else {
            // Ticks every 200 ms. The large count-down updates only in the last ten seconds while
            // the stored status is 6; for example, 9800 ms left gives 9 seconds.
            mPkCountDownTimer = new CountDownTimer(pkLeftTime * 1000, 200) {
                @Override
                public void onTick(long millisUntilFinished) {
                    if (mPkTimeLeft != null) {
                        mPkTimeLeft.setText(TimeUtils.secToHour(millisUntilFinished));
                    }
                    long seconds = millisUntilFinished / 1000;
                    if (seconds <= 10 && mPkCountDownView != null && mActivity.mLive.pk_status == 6) {
                        mPkCountDownView.setCurrentTime(seconds);
                    }
                }

                // The result images are visible only after a result message or during punishment.
                // If the timer ends in that state, PK mode is closed 5 s later, even when no
                // status 10 message arrives.
                @Override
                public void onFinish() {
                    mPkTimeLeft.setText(TimeUtils.secToHour(0));
                    mPkCountDownView.setCurrentTime(0);
                    if (mPkResultOwner != null && mPkResultOwner.getVisibility() == View.VISIBLE && isInPkMode) {
                        postDelayed(mAutoPunishEndRunnable, 5000);
                    }
                }
            };
            mPkCountDownTimer.start();
        }
    }

    /**
     * Checks isInPkMode again at run time, since PK may already have ended during the 5 s delay.
     */
    private Runnable mAutoPunishEndRunnable = new Runnable() {
        @Override
        public void run() {
            if (isInPkMode) {
                doPkPunishEnd();
            }
        }
    };

    /**
     * A positive time covers the value bar with the fog overlay and schedules the restore after
     * that many seconds; zero restores it at once. For example, 8 restores the value bar after
     * 8000 ms.
     */
    private void setPkFogViewVisibleTime(long pkFogTime) {
        if (pkFogTime > 0) {
            postDelayed(mPkFogGoneRunnable, pkFogTime * 1000);
            mPkFogView.setVisibility(View.VISIBLE);
            mPkValueView.setVisibility(View.GONE);
        } else {
            mPkFogView.setVisibility(View.GONE);
            mPkValueView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Restores the value bar through the zero-time branch.
     */
    private Runnable mPkFogGoneRunnable = new Runnable() {
        @Override
        public void run() {
            setPkFogViewVisibleTime(0);
        }
    };

    /**
     * The overlay lasts as long as the longer of the two fog times. For example, owner 5 s and
     * other 12 s keep the fog for 12 s, while each prop view counts down its own time.
     */
    private void doPkRefreshFogTime(int ownerFogTime, int otherFogTime) {
        mViewOwnerFog.setCountDown(ownerFogTime, mPkFogOwnerValueTv);
        mViewOtherFog.setCountDown(otherFogTime, mPkFogOtherValueTv);

        int maxFogTime = Math.max(ownerFogTime, otherFogTime);
        setPkFogViewVisibleTime(maxFogTime);
    }

    /**
     * Passes each side's fog-disable time to its own fog prop view; this does not touch the
     * overlay.
     */
    private void doPkRefreshFogDisableTime(int ownerFogDisableTime, int otherFogDisableTime) {
        mViewOwnerFog.setFogDisableTime(ownerFogDisableTime);
        mViewOtherFog.setFogDisableTime(otherFogDisableTime);
    }

    /**
     * Blood props only count down; unlike fog, they do not change the value bar.
     */
    private void doPkRefreshBloodTime(int ownerBloodTime, int otherBloodTime) {
        mViewOwnerBlood.setCountDown(ownerBloodTime);
        mViewOtherBlood.setCountDown(otherBloodTime);
    }

    /**
     * Owner/other order follows whether this room's anchor is the initiator. Stored status 6 gates
     * the count-down sound, the large count-down and the first-gift animation.
     */
    protected void doPkBegin(LivePkRoomMessage roomMessage) {
        LogUtils.d("PkMicConnect", "doPkBegin");

        if (roomMessage.isInitiator(mActivity.getLiveUser())) {
            inflatePkView(roomMessage.getInitiator(), roomMessage.getReceiver());
        } else {
            inflatePkView(roomMessage.getReceiver(), roomMessage.getInitiator());
        }

        mPkStatus.setVisibility(View.VISIBLE);
        mPkStatus.setImageResource(R.drawable.live_pk_status_running);
        mActivity.mLive.pk_status = 6;

        doPkCountDown(roomMessage.getPkLeftTime());
        // The anchor also connects to the channel here, which covers a PK resumed through room
        // messages without a status 4 accept.
        if (isAnchor()) {
            retryPkMicConnect(roomMessage);
        }
    }

    /**
     * Chooses owner/other order by the same initiator check as doPkBegin before refreshing.
     */
    private void doPkRefreshData(LivePkRoomMessage roomMessage) {
        if (roomMessage.isInitiator(mActivity.getLiveUser())) {
            doPkRefreshData(roomMessage.getInitiator(), roomMessage.getReceiver(), roomMessage.getPkRankRefreshType());
        } else {
            doPkRefreshData(roomMessage.getReceiver(), roomMessage.getInitiator(), roomMessage.getPkRankRefreshType());
        }
    }

    /**
     * Names and avatars are written once per session, and only when all four strings are
     * non-empty. Visitor counts and points update on every refresh.
     */
    private void doPkRefreshData(PkAnchor pkAnchorOwner, PkAnchor pkAnchorOther, int refreshType) {
        if (!hadRefreshAnchorInfo && !TextUtils.isEmpty(pkAnchorOwner.Name) && !TextUtils.isEmpty(pkAnchorOwner.Avatar)
                && !TextUtils.isEmpty(pkAnchorOther.Name) && !TextUtils.isEmpty(pkAnchorOther.Avatar)) {
            hadRefreshAnchorInfo = true;

            mPkNameOwner.setText(pkAnchorOwner.Name);
            mPkNameOther.setText(pkAnchorOther.Name);
            mPkAvatarOwner.setImageURI(pkAnchorOwner.Avatar);
            mPkAvatarOther.setImageURI(pkAnchorOther.Avatar);
            findViewById(R.id.ll_pk_info_other).setVisibility(View.VISIBLE);
        }

        mPkOnlineUserCountOwner.setText(String.valueOf(pkAnchorOwner.visitor));
        mPkOnlineUserCountOther.setText(String.valueOf(pkAnchorOther.visitor));

        // The value bar still holds the previous points here, so the difference is the gain since
        // the last refresh. For example, 120 before and 150 now shows a floating "+30".
        long pointDiffOwner = pkAnchorOwner.point - mPkValueView.getOwnerPoint();
        // Under fog, a side's gain is animated only if that side's value text is visible.
        // Decreases and unchanged points show nothing.
        if (pointDiffOwner > 0 && (mPkFogView.getVisibility() != View.VISIBLE || mPkFogOwnerValueTv.getVisibility() == View.VISIBLE)) {
            addPkValueAnimation(mPkSurfaceContainerOwner, pointDiffOwner, "#F0455D");
        }
        long pointDiffOther = pkAnchorOther.point - mPkValueView.getOtherPoint();
        if (pointDiffOther > 0 && (mPkFogView.getVisibility() != View.VISIBLE || mPkFogOtherValueTv.getVisibility() == View.VISIBLE)) {
            addPkValueAnimation(mPkSurfaceContainerOther, pointDiffOther, "#55A9F9");
        }
        updatePkPoint(pkAnchorOwner.point, pkAnchorOther.point);

        // Refresh type 1 rebuilds the owner rank list, 2 the opponent's, 3 both. Each list is
        // cleared in place, since its adapter holds the same list object.
        if (refreshType == 1 || refreshType == 3) {
            mPkOnlineUserDataOwner.clear();
            if (pkAnchorOwner.gift_rank != null && pkAnchorOwner.gift_rank.size() > 0) {
                mPkOnlineUserDataOwner.addAll(pkAnchorOwner.gift_rank);
            }
            mActivity.getOnlineUserAvatarCache(mPkOnlineUserDataOwner, mPkOnlineUserAdapterOwner);
        }

        if (refreshType == 2 || refreshType == 3) {
            mPkOnlineUserDataOther.clear();
            if (pkAnchorOther.gift_rank != null && pkAnchorOther.gift_rank.size() > 0) {
                mPkOnlineUserDataOther.addAll(pkAnchorOther.gift_rank);
            }
            mActivity.getOnlineUserAvatarCache(mPkOnlineUserDataOther, mPkOnlineUserAdapterOther);
        }
    }

    /**
     * The first-gift prompt shows only while both sides are at zero. The fog-mode texts read the
     * points back from the value bar rather than using the arguments.
     */
    private void updatePkPoint(long pointOwner, long pointOther) {
        mPkValueView.setPoint(pointOwner, pointOther);

        mPkFirstGift.setVisibility(pointOwner == 0 && pointOther == 0 ? View.VISIBLE : View.GONE);

        mPkFogOwnerValueTv.setText(AppUtils.getString(R.string.live_pk_value_owner, mPkValueView.getOwnerPoint()));
        mPkFogOtherValueTv.setText(AppUtils.getString(R.string.live_pk_value_other, mPkValueView.getOtherPoint()));
    }

    /**
     * Switches only between VISIBLE and INVISIBLE, so a prompt set to GONE by updatePkPoint after
     * scoring is not shown again from outside.
     */
    public void setPkFirstGiftVisible(boolean visible) {
        if (mPkFirstGift != null) {
            if (mPkFirstGift.getVisibility() == View.VISIBLE && !visible) {
                mPkFirstGift.setVisibility(View.INVISIBLE);
            } else if (mPkFirstGift.getVisibility() == View.INVISIBLE && visible) {
                mPkFirstGift.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Adds a temporary "+N" label in the side's colour. It fades in over 40 ms, then rises 60 dp
     * while fading out over 960 ms. The removal is posted to run after the end callback returns.
     */
    private void addPkValueAnimation(final FrameLayout container, long pointDiff, String color) {
        final TextView valueTv = new TextView(mActivity);
        valueTv.setText(String.format(Locale.getDefault(), "+%d", pointDiff));
        valueTv.setTextColor(Color.parseColor(color));
        valueTv.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        valueTv.setTextSize(14);
        valueTv.setGravity(Gravity.CENTER_HORIZONTAL);

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.topMargin = WindowUtils.dp2Px(60);
        container.addView(valueTv);

        Animator animator1 = ObjectAnimator.ofFloat(valueTv, View.ALPHA, 0.0f, 1.0f).setDuration(40);
        Animator animator2 = ObjectAnimator.ofFloat(valueTv, View.TRANSLATION_Y, 0, -WindowUtils.dp2Px(60));
        Animator animator3 = ObjectAnimator.ofFloat(valueTv, View.ALPHA, 1.0f, 0.0f);

        AnimatorSet set2 = new AnimatorSet();
        set2.playTogether(animator2, animator3);
        set2.setDuration(960);

        AnimatorSet set = new AnimatorSet();
        set.playSequentially(animator1, set2);
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        container.removeView(valueTv);
                    }
                });
            }
        });
        set.start();
    }

    /**
     * Sets the win, lose or draw images before both start the same entrance animation.
     */
    private void doPkResult(LivePkRoomMessage roomMessage) {
        showPkResult(roomMessage);
        animatePkResult(mPkResultOwner);
        animatePkResult(mPkResultOther);
    }

    /**
     * The result jumps 120 dp up at once, then scales from 2.8 to 2.0 while fading in over 280 ms.
     * It holds for 800 ms, then shrinks to normal size and drops back to its place.
     */
    private void animatePkResult(View resultView) {
        Animator animatorTransY1 = ObjectAnimator.ofFloat(resultView, View.TRANSLATION_Y, 0, -WindowUtils.dp2Px(120)).setDuration(0);

        Animator animatorSX1 = ObjectAnimator.ofFloat(resultView, View.SCALE_X, 2.8f, 2.0f);
        Animator animatorSY1 = ObjectAnimator.ofFloat(resultView, View.SCALE_Y, 2.8f, 2.0f);
        Animator animatorA1 = ObjectAnimator.ofFloat(resultView, View.ALPHA, 0.0f, 1.0f);
        AnimatorSet set1 = new AnimatorSet();
        set1.playTogether(animatorSX1, animatorSY1, animatorA1);
        set1.setDuration(280);

        Animator animatorA2 = ObjectAnimator.ofFloat(resultView, View.ALPHA, 1.0f, 1.0f).setDuration(800);

        Animator animatorSX3 = ObjectAnimator.ofFloat(resultView, View.SCALE_X, 2.0f, 1.0f);
        Animator animatorSY3 = ObjectAnimator.ofFloat(resultView, View.SCALE_Y, 2.0f, 1.0f);
        Animator animatorTransY3 = ObjectAnimator.ofFloat(resultView, View.TRANSLATION_Y, -WindowUtils.dp2Px(120), 0);
        AnimatorSet set2 = new AnimatorSet();
        set2.playTogether(animatorSX3, animatorSY3, animatorTransY3);
        animatorTransY3.setDuration(320);

        AnimatorSet pkResultSet = new AnimatorSet();
        pkResultSet.playSequentially(animatorTransY1, set1, animatorA2, set2);
        pkResultSet.start();
    }

    /**
     * The result is given from the initiator's side: 1 means the initiator won, 2 means the
     * receiver won, anything else is a draw. For example, result 1 in the receiving room shows
     * lost for the owner and win for the other.
     */
    private void showPkResult(LivePkRoomMessage roomMessage) {
        int pkResult = roomMessage.getPkResult();
        if (pkResult == 1) {
            if (roomMessage.isInitiator(mActivity.getLiveUser())) {
                mPkResultOwner.setImageResource(R.drawable.icon_pk_win);
                mPkResultOther.setImageResource(R.drawable.icon_pk_lost);
            } else {
                mPkResultOwner.setImageResource(R.drawable.icon_pk_lost);
                mPkResultOther.setImageResource(R.drawable.icon_pk_win);
            }
        } else if (pkResult == 2) {
            if (roomMessage.isInitiator(mActivity.getLiveUser())) {
                mPkResultOwner.setImageResource(R.drawable.icon_pk_lost);
                mPkResultOther.setImageResource(R.drawable.icon_pk_win);
            } else {
                mPkResultOwner.setImageResource(R.drawable.icon_pk_win);
                mPkResultOther.setImageResource(R.drawable.icon_pk_lost);
            }
        } else {
            mPkResultOwner.setImageResource(R.drawable.icon_pk_draw);
            mPkResultOther.setImageResource(R.drawable.icon_pk_draw);
        }
        mPkResultOwner.setVisibility(View.VISIBLE);
        mPkResultOther.setVisibility(View.VISIBLE);
    }

    /**
     * This can be the first message a client receives, so it inflates the views and shows the
     * result without the entrance animation. It also clears prop timers, sets stored status 9,
     * restarts the countdown and marks the MVP in both rank lists.
     */
    private void doPkPunishBegin(LivePkRoomMessage roomMessage) {
        LogUtils.d("PkMicConnect", "doPkPunishBegin");

        if (roomMessage.isInitiator(mActivity.getLiveUser())) {
            inflatePkView(roomMessage.getInitiator(), roomMessage.getReceiver());
        } else {
            inflatePkView(roomMessage.getReceiver(), roomMessage.getInitiator());
        }

        doPkRefreshFogTime(0, 0);
        doPkRefreshBloodTime(0, 0);

        showPkResult(roomMessage);

        mPkStatus.setImageResource(R.drawable.live_pk_status_punish);
        mActivity.mLive.pk_status = 9;
        doPkCountDown(roomMessage.getPkLeftTime());
        animatePunishBegin();

        if (isAnchor()) {
            retryPkMicConnect(roomMessage);
        }

        mPkOnlineUserAdapterOwner.setMvpUser(roomMessage.getMvpUid(), roomMessage.getMvpSource());
        mPkOnlineUserAdapterOwner.notifyDataSetChanged();

        mPkOnlineUserAdapterOther.setMvpUser(roomMessage.getMvpUid(), roomMessage.getMvpSource());
        mPkOnlineUserAdapterOther.notifyDataSetChanged();
    }

    /**
     * Resets the punishment panel's scale and translation, since a previous session left it
     * shrunk. The four icons drop in at 0, 140, 420 and 700 ms; at 1500 ms the panel shrinks to
     * 15% while moving 22 dp left and 134 dp up.
     */
    private void animatePunishBegin() {
        mPkPublish.setScaleX(1.0f);
        mPkPublish.setScaleY(1.0f);
        mPkPublish.setTranslationX(0);
        mPkPublish.setTranslationY(0);

        mPkStatus.setVisibility(View.INVISIBLE);
        animatePunishIcon(mPkPublishIcon1);
        postDelayed(new Runnable() {
            @Override
            public void run() {
                animatePunishIcon(mPkPublishIcon2);
            }
        }, 140);

        postDelayed(new Runnable() {
            @Override
            public void run() {
                animatePunishIcon(mPkPublishIcon3);
            }
        }, 420);

        postDelayed(new Runnable() {
            @Override
            public void run() {
                animatePunishIcon(mPkPublishIcon4);
            }
        }, 700);

        postDelayed(new Runnable() {
            @Override
            public void run() {
                Animator translateX = ObjectAnimator.ofFloat(mPkPublish, View.TRANSLATION_X, 0, -WindowUtils.dp2Px(22));
                Animator translateY = ObjectAnimator.ofFloat(mPkPublish, View.TRANSLATION_Y, 0, -WindowUtils.dp2Px(134));
                Animator scaleX = ObjectAnimator.ofFloat(mPkPublish, View.SCALE_X, 1.0f, 0.15f);
                Animator scaleY = ObjectAnimator.ofFloat(mPkPublish, View.SCALE_Y, 1.0f, 0.15f);

                AnimatorSet set = new AnimatorSet();
                set.playTogether(translateX, translateY, scaleX, scaleY);
                set.setDuration(280);
                set.start();
            }
        }, 1500);
    }

    /**
     * Each icon slides down 60 dp into place while fading in over 280 ms. It is made visible only
     * after the fade-in starts from alpha 0.
     */
    private void animatePunishIcon(ImageView view) {
        Animator translateY = ObjectAnimator.ofFloat(view, View.TRANSLATION_Y, -WindowUtils.dp2Px(60), 0);
        Animator alpha = ObjectAnimator.ofFloat(view, View.ALPHA, 0.0f, 1.0f);
        AnimatorSet set = new AnimatorSet();
        set.playTogether(translateY, alpha);
        set.setDuration(280);
        set.start();

        view.setVisibility(View.VISIBLE);
    }

    /**
     * Used by status 10 and the auto-end runnable, and ends with a new stream-size probe on the
     * pull side.
     */
    public void doPkPunishEnd() {
        doPkPunishEnd(true);
    }

    /**
     * Clears the session state so the next status 6 or 9 rebuilds the PK views, and restores the
     * normal room widgets. The anchor returns to full size and closes the mic connection. A pull
     * client either probes the stream again or, when checkPkStreamSize is false, resizes to full
     * screen at once.
     */
    public void doPkPunishEnd(boolean checkPkStreamSize) {
        LogUtils.d("PkMicConnect", "doPkPunishEnd");
        hadInflatePkView = false;
        isInPkMode = false;
        mPkChannel = "";
        mActivity.mLive.pk_status = 10;
        if (mPkSurfaceContainerOwner != null) {
            mPkSurfaceContainerOwner.removeAllViews();
        }
        if (mPkSurfaceContainerOther != null) {
            mPkSurfaceContainerOther.removeAllViews();
        }

        // Dropped so that the next opponent video creates a fresh renderer in the emptied
        // container.
        mPkSurfaceOther = null;

        stopPkAnim();

        if (mPkView != null) {
            mPkView.setVisibility(View.GONE);
        }

        mActivity.ivBackground.setVisibility(View.VISIBLE);
        mActivity.onAutoAdjustChatRoomHeight();
        mActivity.mLiveActivityPresenter.resetPkActivityPosition();
        mActivity.dynamicAdjustContain.setVisibility(View.VISIBLE);
        mActivity.mDecorPresenter.setVisibility(View.VISIBLE);
        mActivity.mLiveWidgetPresenter.setLiveWidgetVisibility(View.VISIBLE);
        mActivity.btnClose.setVisibility(View.VISIBLE);

        View backgroundView = findViewById(R.id.view_pk_bg);
        backgroundView.setVisibility(View.GONE);

        if (isAnchor()) {
            resizeNormalCameraViewSize();
            closeMicConnect(false);
        } else if (checkPkStreamSize) {
            checkPKStreamSize();
        } else {
            resizeNormalCameraViewSize();
        }
    }

    /**
     * A top margin of zero selects the full-screen branch of resizeCameraViewSize.
     */
    public void resizeNormalCameraViewSize() {
        resizeCameraViewSize(0);
    }

    /**
     * A positive margin means PK layout at mPkCameraHeight. The anchor's own camera takes half the
     * screen width, while a pull client shows the composite stream at full width. For example, on
     * a 1080 px wide screen the anchor gets 540 px.
     */
    public void resizeCameraViewSize(int topMargin) {
        int width = (topMargin > 0 && isAnchor()) ? (WindowUtils.getScreenWidth() / 2) : WindowUtils.getScreenWidth();
        int height = topMargin > 0 ? mPkCameraHeight : WindowUtils.getScreenExactHeight();

        View cameraView = mActivity.mCameraView;
        // Layout params are rewritten only when width or height differ, which avoids a relayout on
        // repeated calls.
        if (cameraView.getWidth() != width || cameraView.getHeight() != height) {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) cameraView.getLayoutParams();
            params.width = width;
            params.height = height;
            params.gravity = Gravity.TOP;
            params.topMargin = topMargin;
            cameraView.setLayoutParams(params);

            LogUtils.d("PkMicConnect", "update camera view width: " + width + ", height:" + height + ", topMargin:" + topMargin);
        }
    }

    /**
     * Height of the camera area in PK layout, used whenever resizeCameraViewSize gets a positive
     * margin.
     */
    public int mPkCameraHeight = WindowUtils.dp2Px(300);

    /**
     * Plays only while the stored status is 6. The side comes from the effect's room id: equal to
     * the owner's room selects the owner frames, anything else the other frames. This effect uses
     * a 133 dp frame and loops for 3200 ms.
     */
    private void animPkFirstGift(LivePkEffectMessage pkEffectMessage) {
        final User user = pkEffectMessage.getGiftUser();
        if (user == null || mAnimPkGiftUser == null || mActivity.mLive.pk_status != 6) {
            return;
        }

        boolean isOwner = mPkAnchorOwner != null && pkEffectMessage.getRoomId() == mPkAnchorOwner.room_id;
        String startAnim = isOwner ? "pk_first_gift_owner_start" : "pk_first_gift_other_start";
        String loopAnim = isOwner ? "pk_first_gift_owner_loop" : "pk_first_gift_other_loop";

        FrameLayout.LayoutParams avatarParams = (FrameLayout.LayoutParams) mAnimPkAvatar.getLayoutParams();
        avatarParams.topMargin = WindowUtils.dp2Px(36);
        FrameLayout.LayoutParams textParams = (FrameLayout.LayoutParams) mAnimPkName.getLayoutParams();
        textParams.topMargin = WindowUtils.dp2Px(98);
        FrameLayout.LayoutParams animParams = (FrameLayout.LayoutParams) mAnimPkGiftUser.getLayoutParams();
        animParams.width = WindowUtils.dp2Px(133);
        animParams.height = WindowUtils.dp2Px(133);

        animPkGiftUser(user, startAnim, loopAnim, 3200);
    }

    /**
     * Removes any pending hide from an earlier first-gift effect so that it cannot cut the MVP
     * loop short. It uses a larger 167 dp frame and runs in any status.
     */
    private void animPkMVP(LivePkEffectMessage pkEffectMessage) {
        final User user = pkEffectMessage.getGiftUser();
        if (user == null || mAnimPkGiftUser == null) {
            return;
        }

        removeDelayed(mStopAnimGiftUserRunnable);

        FrameLayout.LayoutParams avatarParams = (FrameLayout.LayoutParams) mAnimPkAvatar.getLayoutParams();
        avatarParams.topMargin = WindowUtils.dp2Px(52);
        FrameLayout.LayoutParams textParams = (FrameLayout.LayoutParams) mAnimPkName.getLayoutParams();
        textParams.topMargin = WindowUtils.dp2Px(120);
        FrameLayout.LayoutParams animParams = (FrameLayout.LayoutParams) mAnimPkGiftUser.getLayoutParams();
        animParams.width = WindowUtils.dp2Px(167);
        animParams.height = WindowUtils.dp2Px(167);

        animPkGiftUser(user, "pk_mvp_start", "pk_mvp_loop", 4160);
    }

    /**
     * Plays the start frames once; onStart pops in the avatar and name over 250 ms. onEnd detaches
     * the listener before switching to the looping frames so the loop cannot fire it again, then
     * schedules the hide after loopTime.
     */
    private void animPkGiftUser(final User user, String startAnim, final String loopAnim, final long loopTime) {
        mAnimPkGiftUser.setFramesInAssets(startAnim);
        mAnimPkGiftUser.loop(false);
        mAnimPkGiftUser.setFillAfter(true);
        mAnimPkGiftUser.setAnimationListener(new FrameAnimationView.AnimationListener() {
            @Override
            public void onStart() {
                mAnimPkAvatar.setVisibility(View.VISIBLE);
                mAnimPkAvatar.setImageURI(user.getAvatar());

                mAnimPkName.setVisibility(View.VISIBLE);
                mAnimPkName.setText(user.getName());

                Animator animatorX2 = ObjectAnimator.ofFloat(mAnimPkAvatar, View.SCALE_X, 0.0f, 1.0f);
                Animator animatorY2 = ObjectAnimator.ofFloat(mAnimPkAvatar, View.SCALE_Y, 0.0f, 1.0f);
                Animator animatorText = ObjectAnimator.ofFloat(mAnimPkName, View.ALPHA, 0.0f, 1.0f);
                AnimatorSet animatorSet2 = new AnimatorSet();
                animatorSet2.playTogether(animatorX2, animatorY2, animatorText);
                animatorSet2.setDuration(250);
                animatorSet2.start();

                mAnimPkGiftUser.setVisibility(View.VISIBLE);
            }

            @Override
            public void onEnd() {
                mAnimPkGiftUser.setAnimationListener(null);
                mAnimPkGiftUser.setFramesInAssets(loopAnim);
                mAnimPkGiftUser.loop(true);
                mAnimPkGiftUser.play();

                postDelayed(mStopAnimGiftUserRunnable, loopTime);
            }
        });
        mAnimPkGiftUser.play();
        mAnimPkGiftUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.onUserNameClicked(user);
            }
        });
    }

    /**
     * Hides the frame view together with the avatar and name it overlays.
     */
    private Runnable mStopAnimGiftUserRunnable = new Runnable() {
        @Override
        public void run() {
            mAnimPkGiftUser.setVisibility(View.GONE);
            mAnimPkAvatar.setVisibility(View.GONE);
            mAnimPkName.setVisibility(View.GONE);
        }
    };

    /**
     * Connects only when no channel is set yet, which is the case when PK is resumed through room
     * messages instead of a status 4 accept. It does not release an existing worker.
     */
    private void retryPkMicConnect(LivePkRoomMessage roomMessage) {
        if (TextUtils.isEmpty(mPkChannel)) {
            mPkChannel = roomMessage.getChannel();
            if (mPkAnchorOwner != null && mPkAnchorOther != null) {
                mLivePushActivity.stopPush(false);
                mLivePushActivity.showConnecting();
                doPkMicConnect(mPkAnchorOwner.mic_id, mPkAnchorOther.mic_id);
            }
        }
    }

    /**
     * Needs a known channel and both anchors. It releases the current worker before stopping the
     * push and joining again.
     */
    public void retryPkMicConnect() {
        if (!TextUtils.isEmpty(mPkChannel) && mPkAnchorOwner != null && mPkAnchorOther != null) {
            releaseMicWorker();
            mLivePushActivity.stopPush(false);
            mLivePushActivity.showConnecting();
            doPkMicConnect(mPkAnchorOwner.mic_id, mPkAnchorOther.mic_id);
        }
    }

    /**
     * Joins with this anchor's own mic id as uid. otherUid is only logged; the opponent's stream
     * is matched later in onFirstRemoteVideoDecoded through mPkAnchorOther.
     */
    private void doPkMicConnect(int ownerUid, int otherUid) {
        mActivity.statEvent("mic_pk_info", String.valueOf(mPkAnchorOwner.AnchorId), "doPkMicConnect: " + mPkChannel, "ownerUid: " + ownerUid, "otherUid: " + otherUid);

        initMicConnect();
        setVideoSource();
        rtcEngine().setDefaultAudioRoutetoSpeakerphone(true);

        worker().joinChannel(mPkChannel, ownerUid);
        LogUtils.d("PkMicConnect", "doPkMicConnect channel:" + mPkChannel + ", ownerUid:" + ownerUid + ", otherUid:" + otherUid);
    }

    /**
     * Builds the composite canvas: the owner fills the left half, and the opponent fills the right
     * half when addOtherStream is true. For example, with canvasWidth 720 each half is 360 wide
     * and the opponent starts at x 360.
     */
    private void cdnLayout(boolean addOtherStream) {
        LiveTranscoding liveTranscoding = new LiveTranscoding();
        liveTranscoding.width = canvasWidth;
        liveTranscoding.height = canvasHeight;
        liveTranscoding.videoBitrate = videoBitrate;
        liveTranscoding.videoFramerate = videoFrameRate;
        liveTranscoding.audioSampleRate = LiveTranscoding.AudioSampleRateType.TYPE_32000;

        ArrayList<LiveTranscoding.TranscodingUser> transcodingUsers = new ArrayList<>();

        if (mPkAnchorOwner != null) {
            LiveTranscoding.TranscodingUser transcodingUser = new LiveTranscoding.TranscodingUser();
            transcodingUser.uid = mPkAnchorOwner.mic_id;
            transcodingUser.alpha = 1.0f;
            transcodingUser.zOrder = 0;
            transcodingUser.audioChannel = 0;
            transcodingUser.x = 0;
            transcodingUser.y = 0;
            transcodingUser.width = (int) (canvasWidth * 0.5);
            transcodingUser.height = canvasHeight;
            transcodingUsers.add(transcodingUser);
        }

        if (addOtherStream && mPkAnchorOther != null) {
            LiveTranscoding.TranscodingUser transcodingUser = new LiveTranscoding.TranscodingUser();
            transcodingUser.uid = mPkAnchorOther.mic_id;
            transcodingUser.alpha = 1.0f;
            transcodingUser.zOrder = 1;
            transcodingUser.audioChannel = 0;
            transcodingUser.x = (int) (canvasWidth * 0.5);
            transcodingUser.y = 0;
            transcodingUser.width = (int) (canvasWidth * 0.5);
            transcodingUser.height = canvasHeight;
            transcodingUsers.add(transcodingUser);
        }

        liveTranscoding.setUsers(transcodingUsers);
        rtcEngine().setLiveTranscoding(liveTranscoding);
    }

    /**
     * Once joined, the anchor posts a layout with only its own stream, so the push URL receives
     * video before the opponent's stream arrives.
     */
    @Override
    public void onJoinChannelSuccess(final String channel, final int uid, int elapsed) {
        super.onJoinChannelSuccess(channel, uid, elapsed);

        mActivity.statEvent("mic_pk_info", String.valueOf(mPkAnchorOwner.AnchorId), "onJoinChannelSuccess: " + channel, "uid: " + uid, "elapsed: " + elapsed);

        postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isAnchor() && rtcEngine() != null) {
                    mActivity.statEvent("mic_pk_info", String.valueOf(mPkAnchorOwner.AnchorId), "addPublishStreamUrl: " + channel, String.valueOf(uid), mLivePushActivity.mLivePushUrl);
                    cdnLayout(false);
                    rtcEngine().addPublishStreamUrl(mLivePushActivity.mLivePushUrl, true);
                }
            }
        });
    }

    @Override
    public void onStreamPublished(String url, int error) {
        super.onStreamPublished(url, error);

        mActivity.statEvent("mic_pk_info", String.valueOf(mPkAnchorOwner.AnchorId), "onStreamPublished", String.valueOf(error), url);

        // Any result other than 0 or 19 adds the push URL again; each later failure comes back
        // through this callback and repeats the attempt.
        if (!(error == 0 || error == 19)) {
            addPublishStreamUrl();
        }
    }

    /**
     * Posted like the other engine calls. Any throwable from addPublishStreamUrl is printed rather
     * than propagated.
     */
    private void addPublishStreamUrl() {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    rtcEngine().addPublishStreamUrl(mLivePushActivity.mLivePushUrl, true);
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onUserJoined(int uid, int elapsed) {
        super.onUserJoined(uid, elapsed);

        mActivity.statEvent("mic_pk_info", String.valueOf(mPkAnchorOwner.AnchorId), "onUserJoined: " + mPkChannel, "uid: " + uid, "elapsed: " + elapsed);
    }

    @Override
    public void onUserOffline(int uid, int reason) {
        super.onUserOffline(uid, reason);

        mActivity.statEvent("mic_pk_info", String.valueOf(mPkAnchorOwner.AnchorId), "onUserOffline: " + mPkChannel, "uid: " + uid, "reason: " + reason);
    }

    /**
     * Only the opponent's mic uid is handled. The renderer view is created once per session and
     * reused, and the transcoding switches to two streams after the remote view is bound.
     */
    @Override
    public void onFirstRemoteVideoDecoded(final int uid, final int width, final int height, int elapsed) {
        super.onFirstRemoteVideoDecoded(uid, width, height, elapsed);

        mActivity.statEvent("mic_pk_info", String.valueOf(mPkAnchorOwner.AnchorId), "onFirstRemoteVideoDecoded: " + mPkChannel, "uid: " + uid, "elapsed: " + elapsed);
        LogUtils.d("PkMicConnect", "onFirstRemoteVideoDecoded ownerUid:" + mPkAnchorOwner.mic_id + ", otherUid:" + mPkAnchorOther.mic_id);

        if (mPkAnchorOther != null && mPkAnchorOther.mic_id == uid) {
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mPkSurfaceOther == null) {
                        mPkSurfaceOther = RtcEngine.CreateRendererView(mActivity);
                        mPkSurfaceContainerOther.addView(mPkSurfaceOther);
                    }

                    mActivity.hideConnecting();

                    if (rtcEngine() != null) {
                        rtcEngine().setupRemoteVideo(new VideoCanvas(mPkSurfaceOther, VideoCanvas.RENDER_MODE_HIDDEN, uid));
                        cdnLayout(true);
                    }
                }
            });
        }
    }

    /**
     * Matches both id and source, checking the owner first, and hides that anchor's follow button
     * after a follow made elsewhere.
     */
    public void refreshAnchorFollowStatus(User user) {
        if (mPkFollowOwner != null && mPkAnchorOwner != null && user.getOriginId() == mPkAnchorOwner.AnchorId && user.getOrigin() == mPkAnchorOwner.AnchorSource) {
            mPkFollowOwner.setVisibility(View.GONE);
        } else if (mPkFollowOther != null && mPkAnchorOther != null && user.getOriginId() == mPkAnchorOther.AnchorId && user.getOrigin() == mPkAnchorOther.AnchorSource) {
            mPkFollowOther.setVisibility(View.GONE);
        }
    }

    /**
     * Does nothing until inflatePkView has looked up the label.
     */
    public void updateNobleCount(String text) {
        if (tvNobleCountPk != null) {
            tvNobleCountPk.setText(text);
        }
    }

    /**
     * Opens a fresh list dialog; the reference is kept so that echoed match messages go to it.
     */
    public void showPkListDialog() {
        mPkListDialog = new PkListDialog(mLivePushActivity);
        mPkListDialog.show();
    }


    private FrameLayout mPkStatusLayout;
    private FrameAnimationView mPkStatusLoading;
    private TextView mPkStatusText;

    /**
     * Clears the waiting anchor so a tap on the layout reopens the list dialog. The 500 ms ticks
     * track the seconds left, and when time runs out the layout hides and a match-miss dialog
     * appears.
     */
    public void showPkMatching(long leftTime) {
        mPkStatusWaitingAnchor = null;

        mPkStatusLoading.setFramesInAssets("pk_loading");
        mPkStatusLoading.loop(true);
        mPkStatusLoading.start();
        mPkStatusLayout.setVisibility(View.VISIBLE);
        mPkStatusText.setText(R.string.live_pk_matching);
        mPkStatusCountDownTimer = new CountDownTimer(leftTime * 1000, 500) {
            @Override
            public void onTick(long millisUntilFinished) {
                mSecondUntilFinished = millisUntilFinished / 1000;
            }

            @Override
            public void onFinish() {
                mPkStatusLayout.setVisibility(View.GONE);
                PkMatchMissDialog dialog = new PkMatchMissDialog(mLivePushActivity);
                dialog.show();
            }
        };
        mPkStatusCountDownTimer.start();
    }

    /**
     * Dismisses a showing waiting dialog first and then marks the layout as waiting for this
     * anchor. When the timer runs out, the layout simply hides.
     */
    public void showPkWaiting(long leftTime, PkAnchor anchor) {
        dismissPkWaitingDialog();

        mPkStatusWaitingAnchor = anchor;

        mPkStatusLoading.setFramesInAssets("pk_loading");
        mPkStatusLoading.loop(true);
        mPkStatusLoading.start();
        mPkStatusLayout.setVisibility(View.VISIBLE);
        mPkStatusText.setText(R.string.live_pk_waiting);
        mPkStatusCountDownTimer = new CountDownTimer(leftTime * 1000, 500) {
            @Override
            public void onTick(long millisUntilFinished) {
                mSecondUntilFinished = millisUntilFinished / 1000;
            }

            @Override
            public void onFinish() {
                mPkStatusLayout.setVisibility(View.GONE);
            }
        };
        mPkStatusCountDownTimer.start();
    }

    /**
     * Reopens the matching dialog that fits the current mode, passing the seconds left so its own
     * timer continues from there.
     */
    private void clickPkStatusLayout() {
        hidePkStatusLayout();
        if (mPkStatusWaitingAnchor != null) {
            mPkWaitingDialog = new PkWaitingDialog(mLivePushActivity, mPkStatusWaitingAnchor, mSecondUntilFinished);
            mPkWaitingDialog.show();
        } else {
            mPkListDialog = new PkListDialog(mLivePushActivity, mSecondUntilFinished);
            mPkListDialog.show();
        }
    }

    /**
     * Cancels the timer before hiding so a later onFinish cannot reopen the layout or show the
     * match-miss dialog.
     */
    private void hidePkStatusLayout() {
        cancelPkStatusCountDownTimer();
        
        if (mPkStatusLayout != null) {
            mPkStatusLayout.setVisibility(View.GONE);
        }
    }

    private void cancelPkStatusCountDownTimer() {
        if (mPkStatusCountDownTimer != null) {
            mPkStatusCountDownTimer.cancel();
            mPkStatusCountDownTimer = null;
        }
    }

    /**
     * Cancels the match in the list dialog, dismisses it and drops the reference, so later 15/16
     * messages fall back to the status layout.
     */
    private void hidePkMatching() {
        if (mPkListDialog != null) {
            mPkListDialog.cancelMatch();
            mPkListDialog.dismiss();
            mPkListDialog = null;
        }
        hidePkStatusLayout();
    }

    public boolean isInPkMode() {
        return isInPkMode;
    }

    /**
     * Cancels both timers and releases the frame animations and the four prop views. It runs when
     * PK ends and when the activity detaches, and each member is null-checked because the PK view
     * may never have been inflated.
     */
    private void stopPkAnim() {
        cancelPkStatusCountDownTimer();

        if (mPkCountDownTimer != null) {
            mPkCountDownTimer.cancel();
            mPkCountDownTimer = null;
        }

        if (mPkStatusLoading != null) {
            mPkStatusLoading.release();
        }

        if (mAnimPkGiftUser != null) {
            mAnimPkGiftUser.release();
        }

        if (mPkValueView != null) {
            mPkValueView.stop();
        }

        if (mViewOwnerBlood != null) {
            mViewOwnerBlood.releaseResource();
        }

        if (mViewOwnerFog != null) {
            mViewOwnerFog.releaseResource();
        }

        if (mViewOtherBlood != null) {
            mViewOtherBlood.releaseResource();
        }

        if (mViewOtherFog != null) {
            mViewOtherFog.releaseResource();
        }
    }

    /**
     * Dismisses any invite or waiting dialog, then releases animations, banner, value bar and the
     * fog child if it is a PkFogView. It then empties the PK layout and releases the monitor
     * player.
     */
    @Override
    public void detachActivity() {
        super.detachActivity();

        dismissPkInviteDialog();
        dismissPkWaitingDialog();

        isInPkMode = false;
        stopPkAnim();
        if (mPkGlobalGiftView != null) {
            mPkGlobalGiftView.releaseResource();
        }
        if (mPkValueView != null) {
            mPkValueView.releaseResource();
        }
        if (mPkFogView != null && mPkFogView.getChildAt(0) instanceof PkFogView) {
            ((PkFogView) mPkFogView.getChildAt(0)).releaseResource();
        }
        if (mPkView != null) {
            mPkView.removeAllViews();
        }
        releaseMonitorPlayer();
    }


    /**
     * Sets the field to null after release, so the next monitor run creates a new player with
     * fresh listeners.
     */
    public void releaseMonitorPlayer() {
        if (mMonitorPlayer != null) {
            mMonitorPlayer.stop();
            mMonitorPlayer.release();
            mMonitorPlayer = null;
        }
    }

}
