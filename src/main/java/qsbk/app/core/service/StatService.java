/*
 * A contract of fire-and-forget statistics hooks. Each method reports one kind of app event,
 * grouped as social actions, user, image and video impressions and clicks, payments, list paging,
 * generic named events, page naming, banner tracking, one-to-one calls, audio-room mic use,
 * instant messages and live-room activity. Every method returns void, so callers get no result and
 * cannot learn whether an event was recorded. DefaultStatService is an implementation whose
 * methods all do nothing.
 */
package qsbk.app.core.service;

import android.app.Activity;
import android.view.View;

import java.util.List;

import org.json.JSONObject;

import qsbk.app.core.model.GiftData;
import qsbk.app.core.model.User;

/**
 * Implementations are passed plain model objects (User, GiftData) and JSON extras. Nothing here
 * says whether they may be null, so callers should not count on null being rejected.
 */
public interface StatService {
    void onFollowEvent(User otherUser);
    void onSendGiftEvent(User user, GiftData gift, String scene);

    void onUserClickEvent(User user, String scene);
    void onUserShowEvent(User user, String scene);

    /**
     * The two payment hooks take the same request, currency, product id and sign values. They
     * differ only in a gift id versus a number of VIP months.
     */
    void onPayEvent(String request, float money, long giftId, String currency, String productId, String sign);
    void onVipPayEvent(String request, float money, int vipMonth, String currency, String productId, String sign);

    void onImageViewedEvent(Object source, int position, String scene);
    void onImageShowEvent(Object source, String scene);

    /**
     * The video play event carries a float duration and an int size next to the scene string. Show
     * and click carry only the source and scene.
     */
    void onVideoPlayEvent(Object source, float duration, int vSize, String scene);
    void onVideoShowEvent(Object source, String scene);
    void onVideoClickEvent(Object source, String scene);

    void onUserPageGalleryEvent(User user, int position);
    void onUserPageEvent(User user, long duration);

    void onLoadMoreEvent(final String page);
    void onRefreshEvent(final String page);

    /**
     * The overloads go from a single target name, to a name with a JSON extra, to a name with both
     * a Number value and an extra.
     */
    void onEvent(String target);
    void onEvent(String event, Number value, JSONObject extra);
    void onEvent(String event, JSONObject extra);
    /**
     * Page-level hooks take the Activity itself, so what they tag depends on the screen instance
     * passed in.
     */
    void setPageVariable(Activity activity, JSONObject extra);
    void setPageName(Activity activity, String pageName);

    void trackBanner(View bannerView, List<String> images);

    /**
     * Call events share the user, the video-call flag and the room id. State adds a connection id,
     * a type and the dialler and invisible flags.
     */
    void onCallStateEvent(User user, boolean isVideoCall, long roomId, String connId, long time, String type, boolean isDialler, boolean isInvisible);
    void onCallCloseEvent(User user, boolean isVideoCall, long roomId, long duration, long desc);
    void onCallGradeEvent(User user, boolean isVideoCall, long roomId, int lostGold, int lostMoney, String desc);


    void onAudioRoomRequestMicEvent(User user, long roomId);
    void onAudioRoomMicDurationEvent(User user, long roomId, int pos, long duration);
    void onAudioRoomTalkDurationEvent(User user, long roomId, int pos, long duration);


    void onSendIMMessageEvent(User user, String source, String pageName);

    /**
     * Live-room hooks share the user, room id and a long score. The two game hooks add point and
     * round counts.
     */
    void onLiveRoomDurationEvent(User user, long roomId, String type, long duration, long score);
    void onLiveRoomSendMessageEvent(User user, long roomId, String type, long score, String access, int length);
    void onLiveRoomSendGiftEvent(User user, long roomId, String type, long score, GiftData gift);
    void onLiveRoomShareEvent(User user, long roomId, String type, long score, String access);
    void onLiveRoomGameBetPoint(User user, long roomId, long score, long pointCount, long roundCount);
    void onLiveRoomGameGetPoint(User user, long roomId, long score, long pointCount, long roundCount);

}
