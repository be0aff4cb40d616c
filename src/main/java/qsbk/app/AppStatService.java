/*
 * Implements the live/core layer's StatService by turning each callback into one StatSDK event
 * with a label and three params. The name is fixed per callback, or the caller's own name for the
 * onEvent overloads. event passes every value through String.valueOf, so numbers and booleans
 * become their usual text, a JSONObject its JSON text and a null "null". id and giftId give empty
 * strings for a missing user or gift. Each event is recorded with the app context from AppUtils.
 */
package qsbk.app;

import android.app.Activity;
import android.view.View;

import com.cytatro.statsdk.StatSDK;

import org.json.JSONObject;

import java.util.List;

import qsbk.app.core.model.GiftData;
import qsbk.app.core.model.User;
import qsbk.app.core.service.StatService;
import qsbk.app.core.utils.AppUtils;

/**
 * The live/core layer's analytics, forwarded as events to the app's own StatSDK.
 */
public class AppStatService implements StatService {

    /**
     * Always passes three params, so the StatSDK overload that records params is used. Callers
     * fill the slots they do not need with empty strings.
     */
    private static void event(String event, Object label, Object p1, Object p2, Object p3) {
        StatSDK.onEvent(AppUtils.getInstance().getAppContext(), event, String.valueOf(label), String.valueOf(p1), String.valueOf(p2), String.valueOf(p3));
    }

    private static String id(User user) {
        // Joins origin and origin id with an underscore: origin 1 and origin id 42 give "1_42".
        return user == null ? "" : user.getOrigin() + "_" + user.getOriginId();
    }

    private static Object giftId(GiftData gift) {
        return gift == null ? "" : gift.gd;
    }

    @Override
    public void onFollowEvent(User otherUser) { event("live_follow", id(otherUser), "", "", ""); }

    @Override
    public void onSendGiftEvent(User user, GiftData gift, String scene) { event("live_send_gift", id(user), giftId(gift), scene, ""); }

    @Override
    public void onUserClickEvent(User user, String scene) { event("live_user_click", id(user), scene, "", ""); }

    @Override
    public void onUserShowEvent(User user, String scene) { event("live_user_show", id(user), scene, "", ""); }

    /**
     * The request string is the label, and money, giftId and productId fill the three params.
     * money prints through String.valueOf(float), so 6 becomes "6.0".
     */
    @Override
    public void onPayEvent(String request, float money, long giftId, String currency, String productId, String sign) { event("live_pay", request, money, giftId, productId); }

    /**
     * Same layout as onPayEvent, with vipMonth in the slot the gift id takes there.
     */
    @Override
    public void onVipPayEvent(String request, float money, int vipMonth, String currency, String productId, String sign) { event("live_vip_pay", request, money, vipMonth, productId); }

    @Override
    public void onImageViewedEvent(Object source, int position, String scene) { event("live_image_viewed", source, position, scene, ""); }

    @Override
    public void onImageShowEvent(Object source, String scene) { event("live_image_show", source, scene, "", ""); }

    @Override
    public void onVideoPlayEvent(Object source, float duration, int vSize, String scene) { event("live_video_play", source, duration, vSize, scene); }

    @Override
    public void onVideoShowEvent(Object source, String scene) { event("live_video_show", source, scene, "", ""); }

    @Override
    public void onVideoClickEvent(Object source, String scene) { event("live_video_click", source, scene, "", ""); }

    @Override
    public void onUserPageGalleryEvent(User user, int position) { event("live_user_page_gallery", id(user), position, "", ""); }

    @Override
    public void onUserPageEvent(User user, long duration) { event("live_user_page", id(user), duration, "", ""); }

    @Override
    public void onLoadMoreEvent(String page) { event("live_load_more", page, "", "", ""); }

    @Override
    public void onRefreshEvent(String page) { event("live_refresh", page, "", "", ""); }

    /**
     * target is the event name itself, not a label; the label and all params are empty.
     */
    @Override
    public void onEvent(String target) { event(target, "", "", "", ""); }

    /**
     * The value becomes the label and the JSONObject's text the first param; a null extra is sent
     * as "null".
     */
    @Override
    public void onEvent(String event, Number value, JSONObject extra) { event(event, value, extra, "", ""); }

    @Override
    public void onEvent(String event, JSONObject extra) { event(event, "", extra, "", ""); }

    /**
     * Labels by the activity's simple class name, so two instances of one screen class record the
     * same label.
     */
    @Override
    public void setPageVariable(Activity activity, JSONObject extra) { event("live_page_variable", activity.getClass().getSimpleName(), extra, "", ""); }

    @Override
    public void setPageName(Activity activity, String pageName) { event("live_page_name", activity.getClass().getSimpleName(), pageName, "", ""); }

    /**
     * Only the number of images is recorded, and a null list counts as 0.
     */
    @Override
    public void trackBanner(View bannerView, List<String> images) { event("live_banner", images == null ? 0 : images.size(), "", "", ""); }

    /**
     * The last param packs three flags and the time with underscores: a video call by the dialler,
     * not invisible, at time 1000 gives "true_true_false_1000".
     */
    @Override
    public void onCallStateEvent(User user, boolean isVideoCall, long roomId, String connId, long time, String type, boolean isDialler, boolean isInvisible) { event("live_call_state", id(user), roomId, type, isVideoCall + "_" + isDialler + "_" + isInvisible + "_" + time); }

    /**
     * duration and desc share the last param as "duration_desc", so 60 and 2 give "60_2".
     */
    @Override
    public void onCallCloseEvent(User user, boolean isVideoCall, long roomId, long duration, long desc) { event("live_call_close", id(user), roomId, isVideoCall, duration + "_" + desc); }

    /**
     * lostGold and lostMoney share one param, so 5 and 3 give "5_3".
     */
    @Override
    public void onCallGradeEvent(User user, boolean isVideoCall, long roomId, int lostGold, int lostMoney, String desc) { event("live_call_grade", id(user), roomId, lostGold + "_" + lostMoney, desc); }

    @Override
    public void onAudioRoomRequestMicEvent(User user, long roomId) { event("live_audio_request_mic", id(user), roomId, "", ""); }

    @Override
    public void onAudioRoomMicDurationEvent(User user, long roomId, int pos, long duration) { event("live_audio_mic_duration", id(user), roomId, pos, duration); }

    @Override
    public void onAudioRoomTalkDurationEvent(User user, long roomId, int pos, long duration) { event("live_audio_talk_duration", id(user), roomId, pos, duration); }

    @Override
    public void onSendIMMessageEvent(User user, String source, String pageName) { event("live_send_im", id(user), source, pageName, ""); }

    @Override
    public void onLiveRoomDurationEvent(User user, long roomId, String type, long duration, long score) { event("live_room_duration", id(user), roomId, type, duration); }

    @Override
    public void onLiveRoomSendMessageEvent(User user, long roomId, String type, long score, String access, int length) { event("live_room_message", id(user), roomId, type, access); }

    @Override
    public void onLiveRoomSendGiftEvent(User user, long roomId, String type, long score, GiftData gift) { event("live_room_gift", id(user), roomId, type, giftId(gift)); }

    @Override
    public void onLiveRoomShareEvent(User user, long roomId, String type, long score, String access) { event("live_room_share", id(user), roomId, type, access); }

    @Override
    public void onLiveRoomGameBetPoint(User user, long roomId, long score, long pointCount, long roundCount) { event("live_room_game_bet", id(user), roomId, pointCount, roundCount); }

    @Override
    public void onLiveRoomGameGetPoint(User user, long roomId, long score, long pointCount, long roundCount) { event("live_room_game_get", id(user), roomId, pointCount, roundCount); }
}
