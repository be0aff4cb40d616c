package qsbk.app.live.ui;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import com.growingio.android.sdk.autoburry.VdsAgent;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import qsbk.app.core.model.User;
import qsbk.app.core.net.NetRequest;
import qsbk.app.core.net.NetworkCallback;
import qsbk.app.core.net.UrlConstants;
import qsbk.app.core.utils.AppUtils;
import qsbk.app.core.utils.ConfigInfoUtil;
import qsbk.app.core.utils.LogUtils;
import qsbk.app.core.utils.PreferenceUtils;
import qsbk.app.core.web.ui.WebInterface;
import qsbk.app.live.R;
import qsbk.app.live.adapter.LiveMessageAdapter;
import qsbk.app.live.adapter.LiveOnlineUserAdapter;
import qsbk.app.live.model.LiveActivityMessage;
import qsbk.app.live.model.LiveCommentMsg;
import qsbk.app.live.model.LiveDataMessageContent;
import qsbk.app.live.model.LiveEnterMessage;
import qsbk.app.live.model.LiveFreeGiftAvailableMessage;
import qsbk.app.live.model.LiveFreeGiftGetMessage;
import qsbk.app.live.model.LiveFreeGiftStartMessage;
import qsbk.app.live.model.LiveGameBetMessage;
import qsbk.app.live.model.LiveGiftMessage;
import qsbk.app.live.model.LiveGuardCountMessage;
import qsbk.app.live.model.LiveMessage;
import qsbk.app.live.model.LiveMessageBase;
import qsbk.app.live.model.LiveOnlineUser;
import qsbk.app.live.model.LiveProTopMessage;
import qsbk.app.live.model.LiveSendErrorMessage;
import qsbk.app.live.model.LiveUser;
import qsbk.app.live.presenter.GamePresenter;
import qsbk.app.live.presenter.GiftSendPresenter;
import qsbk.app.live.presenter.LiveActivityPresenter;
import qsbk.app.live.presenter.LiveWebSocketPresenter;
import qsbk.app.live.receiver.PhoneStateReceiver;
import qsbk.app.live.ui.helper.LiveMessageListener;
import qsbk.app.live.ui.mic.MicConnectBaseActivity;
import qsbk.app.live.widget.UserCardDialog;
import qsbk.app.live.widget.barrage.HighLevelUserEnterView;
import qsbk.app.live.widget.barrage.SuperUserEnterAnimLayout;
import qsbk.app.live.widget.gift.FreeGiftView;
import qsbk.app.live.widget.gift.GiftBox;
import qsbk.app.live.widget.gift.LiveGiftBox;
import qsbk.app.live.widget.live.ProTopRankView;

public abstract class LiveBaseActivity extends MicConnectBaseActivity implements View.OnClickListener,
		View.OnTouchListener, UserCardDialog.OnUserCardBtnClickListener,
        LiveMessageListener, WebInterface, PhoneStateReceiver.OnPhoneStateListener {
    protected static final String TAG = LiveBaseActivity.class.getSimpleName();

    protected LiveMessageAdapter mAdapter;

	public FreeGiftView mFreeGiftView;
    public GamePresenter mGamePresenter;

    public LiveActivityPresenter mLiveActivityPresenter;

    public HighLevelUserEnterView mEnterMarqueeView;
    public LiveUser mLoginUser;
    public boolean mLiving;
    protected long mLiveDuration;
    protected long mLiveGiftCount;
    protected long mLiveGiftTotal;
    protected long mLiveLikeCount;
    protected List<LiveMessage> mItems = new LinkedList<>();
    protected long mOnlineUserCount = 1;
    protected Map<String, String> mAvatarCacheMap = new HashMap<>();
    protected int mLoveColorIndex = 0;
    private LiveMessage mLastShowComment;
    protected SuperUserEnterAnimLayout mSuperUserEnterAnimLayout;
    public GiftBox mGiftBox;
    public GiftSendPresenter mGiftSendPresenter;
    public User mUser;

	protected LiveWebSocketPresenter mWebSocketPresenter;
	
	protected ProTopRankView mTopThreeView;

    protected void showAddTenButton() {
        if (mGiftSendPresenter != null) {
            mGiftSendPresenter.showAddTenButton();
        }
    }

    protected void showSendContinueBtn() {
        if (mGiftSendPresenter != null) {
            mGiftSendPresenter.showSendContinueBtn();
        }
    }

    protected void hideGiftBoxIfNeed(LiveGiftMessage message) {
        if (mGiftSendPresenter != null) {
            mGiftSendPresenter.hideGiftBoxIfNeed(message);
        }
    }

    /**
     * Fills each user's avatar from mAvatarCacheMap, keyed "id_source", and requests only the
     * misses as one comma-joined list, e.g. "12_1,40_2". After a successful response it calls
     * itself again, so the now-cached users get their avatars.
     */
    public void getOnlineUserAvatarCache(final List<LiveOnlineUser> onlineUsers, final LiveOnlineUserAdapter onlineUserAdapter) {
        StringBuilder ids = new StringBuilder();
        for (LiveOnlineUser onlineUser : onlineUsers) {
            String key = onlineUser.id + "_" + onlineUser.source;
            if (mAvatarCacheMap.containsKey(key)) {
                onlineUser.avatar = mAvatarCacheMap.get(key);
            } else {
                if (ids.length() > 0) {
                    ids.append(",");
                }
                ids.append(key);
            }
        }
        // No request goes out when every user is already cached or the activity is finishing. The
        // adapter below is still refreshed, so cached avatars show at once.
        if (ids.length() > 0 && !isFinishing()) {
            final String idsStr = ids.toString();
            NetRequest.getInstance().get(UrlConstants.LIVE_USER_AVATAR, new NetworkCallback() {

                @Override
                public Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("ids", idsStr);
                    return params;
                }

                @Override
                public void onSuccess(JSONObject jsonObject) {
                    JSONArray data = jsonObject.optJSONArray("a");
                    if (data != null && data.length() > 0) {
                        Map<String, String> imageTemplateMap = mWebSocketPresenter.getImageTemplateMap();
                        for (int i = 0; i < data.length(); i++) {
                            JSONObject user = data.optJSONObject(i);
                            // Entries are skipped while the presenter has no image templates yet,
                            // because the full avatar URL is built from a template.
                            if (user != null && !imageTemplateMap.isEmpty()) {
                                String id = user.opt("i") + "_" + user.opt("s");
                                String avatar = user.optString("a");
                                String templateKey = user.optString("t");
                                // Builds the avatar URL by replacing the "$" placeholder in the
                                // template chosen by "t" with the returned avatar value.
                                avatar = imageTemplateMap.get(templateKey).replace("$", avatar);
                                mAvatarCacheMap.put(id, avatar);
                            }
                        }
                        getOnlineUserAvatarCache(onlineUsers, onlineUserAdapter);
                    }
                }
            }, "live_user_avatar_" + idsStr, true);
        }
        onlineUserAdapter.notifyDataSetChanged();
    }

    protected int genRandomLoveColorIndex() {
        // Gives 1..10 from the clock's last millisecond digit, e.g. a time ending in 37 ms gives 7
        // + 1 = 8.
        return (int) (1 + System.currentTimeMillis() % 10);
    }

    public void updateBalance(long balance, long giftBlance) {
        AppUtils.getInstance().getUserInfoProvider().setBalance(balance, giftBlance);
        // mGamePresenter must already be set, because it is not null-checked here, unlike
        // mGiftBox.
        mGamePresenter.updateBalance(balance, giftBlance);
        if (mGiftBox != null) {
            mGiftBox.setBalanceView(balance, giftBlance);
        }
    }

    public void sendLiveMessageAndRefreshUI(LiveMessageBase liveMessage) {
        if (liveMessage != null) {
            // The message is always sent to the socket. The local echo below is added only once
            // the list already holds messages.
            mWebSocketPresenter.sendMessage(liveMessage);
            if (mItems.size() > 0) {
                LiveMessage message = null;
                // Type 3 echoes a single love with the current colour index. Type 1 echoes the
                // comment text. Other types get no local echo.
                if (liveMessage.getMessageType() == 3) {
                    message = LiveMessage.createLoveLiveMessage(mUser.getOriginId(), 1, mLoveColorIndex);
                } else if (liveMessage.getMessageType() == 1) {
                    message = LiveMessage.createCommentLiveMessage(mUser.getOriginId(), ((LiveCommentMsg) liveMessage).m.c);
                }
                if (message != null) {
                    // Falls back to a LiveUser built from mUser when no valid login user exists
                    // yet, so the echoed message still carries a name, avatar and levels.
                    if ((mLoginUser == null || !mLoginUser.isValid()) && mUser != null) {
                        mLoginUser = new LiveUser();
                        mLoginUser.name = mUser.name;
                        mLoginUser.avatar = mUser.headurl;
                        mLoginUser.level = mUser.level;
                        mLoginUser.fl = mUser.family_level;
                    }
                    message.setUser(mLoginUser);
                    receiveMessageAndRefreshUI(message, false);
                }
            }
        }
    }

    public void removeOldMessages() {
        Iterator<LiveMessage> iterator = mItems.iterator();
        // Drops at most 200 of the oldest messages from the head. Removing from the front of a
        // LinkedList avoids shifting the remaining items.
        for (int i = 0; iterator.hasNext() && i < 200; i++) {
            iterator.next();
            iterator.remove();
        }
    }

    /**
     * A low-level enter message with no entry animation may be replaced by the next message. A
     * game bet may be replaced by a newer bet from the same user, origin and role whose total is
     * not lower.
     */
    private boolean canBeReplaced(LiveMessage addMessage, LiveMessage lastMessage) {
        if (lastMessage != null) {
            if (lastMessage.isEnterMessage()) {
                return lastMessage.getUserLevel() <= ConfigInfoUtil.instance().getEnterMarqueeMinLevel()
                        && ((LiveEnterMessage) lastMessage).getEnterAnimId() == 0;
            } else if (addMessage.getMessageType() == 48 &&
                    lastMessage.getMessageType() == 48 &&
                    ((LiveGameBetMessage) addMessage).getGameUserId() == ((LiveGameBetMessage) lastMessage).getGameUserId() &&
                    ((LiveGameBetMessage) addMessage).getGameUserOrigin() == ((LiveGameBetMessage) lastMessage).getGameUserOrigin() &&
                    ((LiveGameBetMessage) addMessage).getRoleId() == ((LiveGameBetMessage) lastMessage).getRoleId() &&
                    ((LiveGameBetMessage) addMessage).getGameRoleBetTotal() >= ((LiveGameBetMessage) lastMessage).getGameRoleBetTotal()) {
                return true;
            }
        }
        return false;
    }

    protected long getShowLiveMessageDelay() {
        // Messages are shown at half the rate, 500 ms instead of 250 ms, when overloaded, on a
        // low-end device, or while not resumed.
        return isMessageOverloadOrLowDevice() || !isOnResume ? 500L : 250L;
    }

    // Handles the side effects of an incoming message; the result tells whether it is filtered out.
    protected boolean filterMessage(final LiveMessage liveMessage) {
        // Returning false keeps the message in the list. Cases that only break fall through to
        // true, so those messages are handled here and not listed.
        int messageType = liveMessage.getMessageType();
        switch (messageType) {
            case -2:
            case -1:
                return false;
            case 12: {
                // Living is cleared at once. For the pull side, the close runs 5 s later,
                // otherwise immediately.
                mLiving = false;
                long liveCloseDelay = 0;
				if (getActivity() instanceof LivePullActivity) {
                    liveCloseDelay = 5000;
                }
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        LogUtils.d(TAG, "live close message");
                        doLiveClose();
                    }
                }, liveCloseDelay);
                return false;
            }
            case 13:
                return true;
            case 27:
            case 28: {
                // 27 grants admin and 28 revokes it. The local user is updated before the
                // listeners and the dialog see it.
                mUser.is_admin = messageType == 27 ? 1 : 0;
                onAdminStatusUpdate(mUser);
                showConfirmDialog(liveMessage, R.string.setting_confirm);
                return true;
            }
            case 104:
                // Filtered only in the special app build.
                return AppUtils.getInstance().isSpecialApp();
            case 105:
                return false;
            case 118:
            case 119:
                showBigGiftBox(liveMessage);
                return true;
            case 1:
            case 24: {
                if (mAdapter != null) {
                    // A comment from someone else with the same text as the previous one, and not
                    // from history, is marked for the "+1" display. Otherwise -1024 clears the
                    // mark.
                    if (mLastShowComment != null && !liveMessage.isHistoryCommentMessage() && !isMe(liveMessage)
                            && TextUtils.equals(mLastShowComment.getContent(), liveMessage.getContent())) {
                        mAdapter.setShowCommentAddOneMsgId(liveMessage.getClientMessageId());
                    } else {
                        mAdapter.setShowCommentAddOneMsgId(-1024L);
                    }
                }
                // Always recorded, including history and own comments, so the next comparison uses
                // the latest one.
                mLastShowComment = liveMessage;
                return false;
            }
            case 2:
            case 3:
            case 5:
            case 6:
            case 7:
                return false;
            case 4:
            case 144: {
                // Enter messages of the anchor, and type 4 on the anchor's own device, are
                // filtered. While stopped, no entry effect runs and only this check decides.
                boolean hasReceived = isAnchor(liveMessage) || (isAnchor() && liveMessage.getMessageType() == 4);
                if (isOnStop || hasReceived) {
                    return hasReceived;
                }
                LiveEnterMessage enterMessage = (LiveEnterMessage) liveMessage;
                // Entry effects run for the user's own entrance, or when the device is neither
                // overloaded nor low-end, and never for mystery users.
                if ((isMe(liveMessage) || !isMessageOverloadOrLowDevice())
                        && !liveMessage.isMysteryMan()) {
                    boolean isSuperUserComing = isSuperUserComing(enterMessage);
                    if (isSuperUserComing && !enterMessage.isSmallFrameAnim()) {
                        // The stub is inflated once and the layout kept in the field, because
                        // after inflating the stub is replaced and can no longer be found.
                        if (mSuperUserEnterAnimLayout == null) {
                            ViewStub superUserEnterViewStub = (ViewStub) findViewById(R.id.special_user_enter_view_stub);
                            if (superUserEnterViewStub != null) {
                                mSuperUserEnterAnimLayout = (SuperUserEnterAnimLayout) superUserEnterViewStub.inflate();
                                mSuperUserEnterAnimLayout.setLiveMessageListener(this);
                            }
                        }
                        if (mSuperUserEnterAnimLayout != null) {
                            mSuperUserEnterAnimLayout.addEnterMessage(enterMessage);
                        }
                    } else if (ConfigInfoUtil.instance().getEnterConfigByLevel(enterMessage.getActivityLevel()) != null) {
                        mEnterMarqueeView.setVisibility(View.VISIBLE);
                        VdsAgent.onSetViewVisibility(mEnterMarqueeView, View.VISIBLE);
                        mEnterMarqueeView.addEnterMessage(enterMessage);
                    } else if (enterMessage.getUserLevel() > ConfigInfoUtil.instance().getEnterMarqueeMinLevel()
                            || enterMessage.isSmallFrameAnim()) {
                        mEnterMarqueeView.setVisibility(View.VISIBLE);
                        VdsAgent.onSetViewVisibility(mEnterMarqueeView, View.VISIBLE);
                        mEnterMarqueeView.addEnterMessage(enterMessage);
                    } else if (enterMessage.getUser() != null && enterMessage.getUser().showFamilyEnterEffect()) {
                        mEnterMarqueeView.setVisibility(View.VISIBLE);
                        VdsAgent.onSetViewVisibility(mEnterMarqueeView, View.VISIBLE);
                        mEnterMarqueeView.addEnterMessage(enterMessage);
                    }
                }
                return false;
            }
            case 9: {
                LiveSendErrorMessage errorMessage = (LiveSendErrorMessage) liveMessage;
                final int errorCode = errorMessage.getErrorCode();
                // Error codes from -199 to -100 force a config refresh. For -101 to -103, the
                // stored barrage switch is reset and the switch shown again once the refresh
                // succeeds.
                if (errorCode > -200 && errorCode <= -100) {
                    // The callback is registered before the update starts, so it is in place when
                    // the update finishes.
                    ConfigInfoUtil.instance().setUpdateConfigCallback(new ConfigInfoUtil.UpdateConfigCallback() {
                        @Override
                        public void onSuccess() {
                            if (errorCode == -101
                                    || errorCode == -102
                                    || errorCode == -103) {
                                PreferenceUtils.instance().removeKey("live_barrage_switch");
                                showBarrageSwitch();
                            }
                        }
                    });
                    ConfigInfoUtil.instance().updateConfigInfo(true);
                }
                break;
            }
            case 41: {
                LiveProTopMessage proTopMessage = (LiveProTopMessage) liveMessage;
                mTopThreeView.addProMessage(proTopMessage);
                break;
            }
            case 48: {
                boolean hasReceived = true;
                // Bets are listed only on the anchor's device while the game content is visible
                // there. Everywhere else they are filtered.
                if (isAnchor() && mGamePresenter.isGameContentVisible()) {
                    hasReceived = false;
                }
                if (isGameLive()) {
                    LiveGameBetMessage msg = (LiveGameBetMessage) liveMessage;
                    // In a game live, the bet's text is replaced by the name of the role bet on.
                    msg.setContent(mGamePresenter.getGameRoleName(msg.getRoleId()));
                }
                return hasReceived;
            }
            case 51:
            case 133:
            case 138:
            case 154:
            case 225:
                return false;
            case 61: {
                mLiveActivityPresenter.showFullActivity(((LiveActivityMessage) liveMessage).getWebUrl(), ((LiveActivityMessage) liveMessage).getShowTime());
                break;
            }
            case 131: {
                openBigGiftBox(liveMessage);
                break;
            }
            case 150:
                onUpdateGuardCount(((LiveGuardCountMessage) liveMessage).getGuardCount());
                break;
            case 16: {
                doFilterAndBeauty(liveMessage.getLiveMessageContent());
                break;
            }
            case 17: {
                doAnchorSuspend();
                return false;
            }
            case 18: {
                doAnchorContinue();
                return false;
            }
            case 19: {
                LiveDataMessageContent content = (LiveDataMessageContent) liveMessage.getLiveMessageContent();
                if (content != null) {
                    // Server-side live totals replace the local counters before the data view is
                    // refreshed.
                    mOnlineUserCount = content.i;
                    mLiveGiftCount = content.c;
                    mLiveDuration = content.d;
                    mLiveLikeCount = content.v;
                    mLiveGiftTotal = content.p;
                    refreshLiveData();
                }
                break;
            }
            case 21:
            case 22:
                return false;
            case 23: {
                LiveUser user = liveMessage.getUser();
                if (user != null) {
                    doUserLevelUp(user);
                    if (isMe(liveMessage)) {
                        AppUtils.getInstance().getUserInfoProvider().setLevel(user.level);
                        // The user's own level-up stores the new level and forces a gift config
                        // reload 20 s (20 * 1000 ms) later.
                        postDelayed(mForceUpdateGiftConfigRunnable, 20 * 1000);
                        if (mGiftBox instanceof LiveGiftBox) {
                            ((LiveGiftBox) mGiftBox).onUpdateLevel();
                        }
                    }
                }
                break;
            }
            case 71: {
                // The free gift view stays hidden while the game's outside view is showing, and
                // stays disabled until the countdown task allows it.
                this.mFreeGiftView.setVisible(!mGamePresenter.isOutsideVisible(), true);
                this.mFreeGiftView.setEnabled(false);
                LiveFreeGiftStartMessage message = (LiveFreeGiftStartMessage) liveMessage;
                this.mFreeGiftView.startNewTask(message.getGiftUrl(), message.getDuration());
                break;
            }
            case 72: {
                if (!TextUtils.isEmpty(((LiveFreeGiftAvailableMessage) liveMessage).getGiftUrl())) {
                    this.mFreeGiftView.setVisible(!mGamePresenter.isOutsideVisible(), true);
                    this.mFreeGiftView.startNewTask(((LiveFreeGiftAvailableMessage) liveMessage).getGiftUrl(), 0);
                }
                break;
            }
            case 73: {
                this.mFreeGiftView.setEnabled(false);
                boolean hasNextRound = ((LiveFreeGiftGetMessage) liveMessage).hasNextRound();
                // After a free gift is collected, the view stays visible only if another round
                // follows.
                this.mFreeGiftView.setVisible(!mGamePresenter.isOutsideVisible() && hasNextRound, hasNextRound);
                onUpdateFreeGiftCount(((LiveFreeGiftGetMessage) liveMessage).getGiftId(), ((LiveFreeGiftGetMessage) liveMessage).getGiftCount());
                doGift(6);
                break;
            }
            default:
                break;
        }
		return true;
    }

    private Runnable mForceUpdateGiftConfigRunnable = new Runnable() {
        @Override
        public void run() {
            // Drops the stored config before fetching, so gift data tied to the user's level is
            // fetched again.
            ConfigInfoUtil.instance().deleteConfigAndUpdate();
        }
    };

}
