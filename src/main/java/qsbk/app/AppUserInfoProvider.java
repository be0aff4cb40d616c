/*
 * Supplies the live/core layer with the app's logged-in user, the live level and balances, a
 * follow cache and a stat service, and sends its navigation requests to this app's screens. Login
 * data is read from QsbkApp on each call, except that getUser caches a converted User in mUser.
 * Level, balance and package coin live only in fields the live layer sets. Named network requests
 * are looked up in REQUESTS and forwarded to NetRequest, and shares go through toShareItem, which
 * builds the message from the video's share block.
 */
package qsbk.app;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import org.json.JSONObject;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import qsbk.app.activity.MainActivity;
import qsbk.app.business.share.WebShareActivity;
import qsbk.app.business.share.qq.ShareQQ;
import qsbk.app.business.share.qq.qzone.ShareQzone;
import qsbk.app.business.share.utils.ShareListener;
import qsbk.app.business.share.weibo.ShareWeibo;
import qsbk.app.business.share.weixin.ShareWx;
import qsbk.app.core.model.CommonVideo;
import qsbk.app.core.model.Gallery;
import qsbk.app.core.model.User;
import qsbk.app.core.net.NetRequest;
import qsbk.app.core.net.NetworkCallback;
import qsbk.app.core.net.UrlConstants;
import qsbk.app.core.service.StatService;
import qsbk.app.core.ui.BrowseLargeImageActivity;
import qsbk.app.core.utils.AppUtils;
import qsbk.app.core.web.ui.WebActivity;
import qsbk.app.live.share.ImageShareActivity;
import qsbk.app.live.ui.GiftRankActivity;
import qsbk.app.live.ui.LivePullActivity;
import qsbk.app.live.ui.LivePushActivity;
import qsbk.app.live.ui.audio.AudioRoomActivity;
import qsbk.app.me.login.ActionBarLoginActivity;
import qsbk.app.me.settings.account.BindPhoneActivity;
import qsbk.app.me.userhome.UserHomeActivity;
import qsbk.app.me.userhome.edit.InfoCompleteActivity;
import qsbk.app.model.common.ShareMsgItem;
import qsbk.app.model.me.UserInfo;
import qsbk.app.pay.ui.WithdrawRecordActivity;
import qsbk.app.pay.ui.auth.AuthCardActivity;
import qsbk.app.qycircle.publish.CirclePublishActivity;
import qsbk.app.utils.LiveUtil;

/**
 * The app's side of the live/core layer: the logged-in user, the live balance and level, and the app's screens.
 */
public class AppUserInfoProvider implements AppUtils.UserInfoProvider {
    /**
     * Maps the request names the live layer uses to urls. networkRequest only serves names listed
     * here, and only liveDetail is registered.
     */
    private static final Map<String, String> REQUESTS = new HashMap<>();
    // sub-tabs of the live tab, in LiveTabFragment's page order
    private static final List<String> LIVE_SUB_TABS = Arrays.asList("hot", "new", "audiolist", "found");

    static {
        REQUESTS.put("liveDetail", UrlConstants.LIVE_DETAIL);
    }

    private final StatService mStatService = new AppStatService();
    /**
     * A ConcurrentHashMap, so reads and updates from different threads need no extra lock.
     */
    private final Map<Long, Boolean> mFollowCache = new ConcurrentHashMap<>();
    private User mUser;
    private int mLevel;
    private long mBalance;
    private long mPackageCoin;

    @Override
    public boolean isLogin() {
        return QsbkApp.isUserLogin();
    }

    @Override
    public User getUser() {
        UserInfo info = QsbkApp.getLoginUserInfo();
        if (info == null) {
            return null;
        }
        // a user the live part set is kept while it is still the logged-in one (it carries the platform id)
        if (mUser == null || mUser.origin != LiveUtil.ORIGIN_QIUBAI || mUser.origin_id != getUserId()) {
            // The cached user is rebuilt when there is none, when it has another origin, or when
            // the login changed. A cached origin_id of 42 with a logged-in id of 43 is replaced.
            mUser = LiveUtil.convert2User(info);
        }
        return mUser;
    }

    @Override
    public void setUser(User user) {
        mUser = user;
    }

    @Override
    public long getUserId() {
        UserInfo info = QsbkApp.getLoginUserInfo();
        try {
            // A missing login and a user id that is not a decimal number both give 0.
            return info != null ? Long.parseLong(info.userId) : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    @Override
    public long getUserOrigin() {
        return LiveUtil.ORIGIN_QIUBAI;
    }

    @Override
    public String getPlatformId() {
        User user = getUser();
        // Uses the platform id when it is positive, otherwise the origin id, so id 0 and origin_id
        // 42 give "42". Without a logged-in user the result is empty.
        return user == null ? "" : String.valueOf(user.id > 0 ? user.id : user.origin_id);
    }

    @Override
    public String getUserPlatformId() {
        return getPlatformId();
    }

    @Override
    public String getToken() {
        UserInfo info = QsbkApp.getLoginUserInfo();
        return info != null ? info.token : null;
    }

    @Override
    public int getLevel() {
        return mLevel;
    }

    @Override
    public void setLevel(int level) {
        mLevel = level;
    }

    @Override
    public long getBalance() {
        return mBalance;
    }

    @Override
    public long getPackageCoin() {
        return mPackageCoin;
    }

    /** A negative value (callers pass -1) leaves that amount as it was. */
    @Override
    public void setBalance(long balance, long packageCoin) {
        if (balance >= 0) mBalance = balance;
        if (packageCoin >= 0) mPackageCoin = packageCoin;
    }

    @Override
    public Map<Long, Boolean> getFollowCache() {
        return mFollowCache;
    }

    @Override
    public void updateFollowCache(User user) {
        // Keyed by the user's platform id, so a later state for the same user overwrites the
        // earlier one.
        if (user != null) mFollowCache.put(user.getPlatformId(), user.isFollow());
    }

    @Override
    public StatService getStatService() {
        return mStatService;
    }

    @Override
    public void networkRequest(final String name, final Map<String, String> params, final NetworkCallback callback) {
        // An unknown name fails at once with ERROR_NETWORK, and onPreExecute and onFinished are
        // not called for it.
        String url = REQUESTS.get(name);
        if (url == null) {
            callback.onFailed(NetRequest.ERROR_NETWORK, "unknown request " + name);
            return;
        }
        // The anonymous wrapper hands NetRequest the caller's params and headers and forwards each
        // lifecycle callback unchanged, so the caller sees the same sequence NetRequest produces.
        NetRequest.getInstance().get(url, new NetworkCallback() {
            public Map<String, String> getParams() { return params; }
            public Map<String, String> getHeaders() { return callback.getHeaders(); }
            public void onPreExecute() { callback.onPreExecute(); }
            public void onSuccess(JSONObject response) { callback.onSuccess(response); }
            public void onFailed(int code, String error) { callback.onFailed(code, error); }
            public void onFinished() { callback.onFinished(); }
        }, name, true);
    }

    @Override
    public void toLogin(Activity activity, int requestCode) {
        // Login is started for a result, so the caller gets requestCode back when the login screen
        // finishes.
        activity.startActivityForResult(new Intent(activity, ActionBarLoginActivity.class), requestCode);
    }

    @Override
    public void toMain(Activity activity) {
        toMain(activity, null, null);
    }

    @Override
    public void toMain(Activity activity, String tab) {
        toMain(activity, tab, null);
    }

    /** The live part names tabs "live", "video", "tab_live", ...; "video" is the posts tab. */
    @Override
    public void toMain(Activity activity, String tab, String subTab) {
        // null stays null and "video" becomes MainActivity.TAB_QIUSHI. Names that already start
        // with "tab_" pass through, and any other name gets the prefix, so "live" becomes
        // "tab_live".
        String mainTab = tab == null ? null : "video".equals(tab) ? MainActivity.TAB_QIUSHI : tab.startsWith("tab_") ? tab : "tab_" + tab;
        // The sub-tab becomes its index in LIVE_SUB_TABS, so "audiolist" gives 2, and null or an
        // unknown name gives -1.
        MainActivity.launch(activity, mainTab, LIVE_SUB_TABS.indexOf(subTab));
    }

    @Override
    public void toLive(Activity activity, CommonVideo video) {
        toLive(activity, video, null, 0, LivePullActivity.FROM_NORMAL);
    }

    /** An audio room (also the one the go-live screen creates) opens the audio screen, one's own video room the push screen. */
    @Override
    public void toLive(Activity activity, CommonVideo video, String tabIndex, int position, int from) {
        if (video == null) return;
        // An audio room wins even when its author is the current user. Otherwise the user's own
        // room opens LivePushActivity and anyone else's opens LivePullActivity.
        Class<?> screen = video.isAudioRoom() ? AudioRoomActivity.class
                : video.author != null && video.author.isMe() ? LivePushActivity.class : LivePullActivity.class;
        // tabIndex travels as "stSource" and position as "tapIndex".
        activity.startActivity(new Intent(activity, screen).putExtra("live", video).putExtra("from", from)
                .putExtra("stSource", tabIndex).putExtra("tapIndex", position));
    }

    @Override
    public void toLive(Activity activity, String uid, long origin) {
        toLive(activity, uid, null, origin, null);
    }

    @Override
    public void toLive(Activity activity, String uid, long origin, String type) {
        toLive(activity, uid, null, origin, type);
    }

    /** type "audio" opens an audio room; other types only tag the visit. */
    @Override
    public void toLive(Activity activity, String uid, String platformId, long origin, String type) {
        // uid and origin identify the host. platformId is null when it comes from the String
        // overloads that pass null.
        activity.startActivity(new Intent(activity, "audio".equals(type) ? AudioRoomActivity.class : LivePullActivity.class)
                .putExtra("liveUserId", uid).putExtra("liveUserSource", origin)
                .putExtra("livePlatformId", platformId).putExtra("stSource", type));
    }

    @Override
    public void toLive(Activity activity, long uid, long platformId, long origin, String type) {
        // The numeric ids become strings, so a platformId of 0 is sent as "0" rather than null.
        toLive(activity, String.valueOf(uid), String.valueOf(platformId), origin, type);
    }

    @Override
    public void toUserPage(Activity activity, User user) {
        // Opens the user home by origin id; a null user opens nothing.
        if (user != null) UserHomeActivity.launch(activity, String.valueOf(user.getOriginId()));
    }

    @Override
    public void toUserGiftRank(Activity activity, User user, boolean isAnchor, long giftCount) {
        activity.startActivity(new Intent(activity, GiftRankActivity.class).putExtra("user", user)
                .putExtra("isAnchor", isAnchor).putExtra("total", giftCount));
    }

    @Override
    public void toShare(Activity activity, CommonVideo video) {
        ShareMsgItem item = toShareItem(video);
        // Nothing opens when the video has no share url.
        if (item != null) activity.startActivity(new Intent(activity, WebShareActivity.class).putExtra("share_msg_item", item));
    }

    /** Callers pass the live share platform here: 1 WeChat, 2 WeChat moments, 3 Weibo, 4 QQ, 5 QZone. */
    @Override
    public void toShare(Activity activity, CommonVideo video, int requestCode) {
        ShareMsgItem item = toShareItem(video);
        // One default listener serves WeChat, QQ and QZone; Weibo is called with null and 1
        // instead.
        ShareListener listener = ShareListener.DefaultShareListener.getShareListener();
        if (item == null) return;
        // Codes 1 and 2 both go to WeChat, passing 4 for code 1 and 8 for code 2. Any code outside
        // 1 to 5 falls back to the generic share screen.
        if (requestCode == 1 || requestCode == 2) ShareWx.webShareToWeixin(activity, requestCode == 1 ? 4 : 8, item, listener);
        else if (requestCode == 3) ShareWeibo.webShareWeibo(activity, null, item, 1);
        else if (requestCode == 4) ShareQQ.webShareToQQ(activity, item, listener);
        else if (requestCode == 5) ShareQzone.webShareToQZone(activity, item, listener);
        else toShare(activity, video);
    }

    @Override
    public void toShare(Activity activity, CommonVideo video, String type) {
        toShare(activity, video);
    }

    private static ShareMsgItem toShareItem(CommonVideo video) {
        if (video == null || video.share == null || TextUtils.isEmpty(video.share.url)) return null;
        ShareMsgItem item = new ShareMsgItem();
        // An empty title falls back to the author name and an empty image url to the video
        // thumbnail; the caption is copied as it is, even when null.
        item.title = !TextUtils.isEmpty(video.share.title) ? video.share.title : video.getAuthorName();
        item.content = video.share.caption;
        item.link = video.share.url;
        item.imageUrl = !TextUtils.isEmpty(video.share.imageUrl) ? video.share.imageUrl : video.getThumbUrl();
        return item;
    }

    /** platform: 0 WeChat moments, 1 WeChat, 2 QQ, 3 QZone (ImageShareActivity's "type"). */
    @Override
    public void shareImage(Activity activity, String path, int platform, String extra) {
        // The platform number is passed through unchanged as the screen's "type" extra.
        activity.startActivity(new Intent(activity, ImageShareActivity.class).putExtra("imgUrl", path).putExtra("type", platform));
    }

    /** The native charge screen (diamonds, then ChoosePayWayDialog). */
    @Override
    public void toPay(Activity activity, int requestCode) {
        qsbk.app.pay.ui.ChargeActivity.launch(activity, requestCode);
    }

    @Override
    public void toVipPay(Activity activity, int requestCode) {
        // The VIP page opens in WebActivity for a result, so the caller's requestCode comes back
        // when it closes.
        activity.startActivityForResult(new Intent(activity, WebActivity.class).putExtra("url", UrlConstants.PAY_VIP_CHARGE_PAGE), requestCode);
    }

    @Override
    public void toWithdraw(Activity activity) {
        activity.startActivity(new Intent(activity, WithdrawRecordActivity.class));
    }

    @Override
    public void toMobileBind(Activity activity) {
        BindPhoneActivity.launch(activity);
    }

    @Override
    public void toMobileBind(Activity activity, int from) {
        BindPhoneActivity.launch(activity);
    }

    @Override
    public void toAuth(Activity activity) {
        activity.startActivity(new Intent(activity, AuthCardActivity.class));
    }

    @Override
    public void toEdit(Activity activity) {
        InfoCompleteActivity.launch(activity, 0);
    }

    /** The large-image screen shows one picture: the first one with a url. */
    @Override
    public void toPrevieImage(Activity activity, List<Gallery> pics, int x, int y) {
        // pics must not be null. Only the first entry with a non-empty gallery_url is opened, and
        // a list with none opens nothing.
        for (Gallery pic : pics) {
            if (pic != null && !TextUtils.isEmpty(pic.gallery_url)) {
                activity.startActivity(new Intent(activity, BrowseLargeImageActivity.class).putExtra("url", pic.gallery_url));
                return;
            }
        }
    }

    @Override
    public void toDynamicForAnchor(Activity activity, int from) {
        CirclePublishActivity.launch(activity);
    }
}
