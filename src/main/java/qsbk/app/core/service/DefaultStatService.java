/*
 * A do-nothing implementation of StatService. Every tracking hook, from follows and gifts to
 * payments, media, calls, audio rooms and live rooms, has an empty body. Callers can report any
 * event and nothing is recorded or sent. No fields are kept, so calls may come in any order and on
 * any thread, and null arguments are simply ignored.
 */
package qsbk.app.core.service;

import android.app.Activity;
import android.view.View;

import java.util.List;

import org.json.JSONObject;

import qsbk.app.core.model.GiftData;
import qsbk.app.core.model.User;

/**
 * Callers can hold a StatService and use this class when no real statistics backend is wanted.
 * Every argument is dropped on entry.
 */
public class DefaultStatService implements StatService {
    @Override
    public void onFollowEvent(User otherUser) {

    }

    @Override
    public void onSendGiftEvent(User user, GiftData gift, String scene) {

    }

    @Override
    public void onUserClickEvent(User user, String scene) {

    }

    @Override
    public void onUserShowEvent(User user, String scene) {

    }

    /**
     * The payment request, amount, currency, product id and sign string are accepted but never
     * read, checked or stored.
     */
    @Override
    public void onPayEvent(String request, float money, long giftId, String currency, String productId, String sign) {

    }

    @Override
    public void onVipPayEvent(String request, float money, int vipMonth, String currency, String productId, String sign) {

    }

    @Override
    public void onImageViewedEvent(Object source, int position, String scene) {

    }

    @Override
    public void onImageShowEvent(Object source, String scene) {

    }

    @Override
    public void onVideoPlayEvent(Object source, float duration, int vSize, String scene) {

    }

    @Override
    public void onVideoShowEvent(Object source, String scene) {

    }

    @Override
    public void onVideoClickEvent(Object source, String scene) {

    }

    @Override
    public void onUserPageGalleryEvent(User user, int position) {

    }

    @Override
    public void onUserPageEvent(User user, long duration) {

    }

    @Override
    public void onLoadMoreEvent(String page) {

    }

    @Override
    public void onRefreshEvent(String page) {

    }

    /**
     * All three onEvent overloads are empty as well. A named event with a numeric value and a JSON
     * extra is discarded just like a bare target string.
     */
    @Override
    public void onEvent(String target) {

    }

    @Override
    public void onEvent(String event, Number value, JSONObject extra) {

    }

    @Override
    public void onEvent(String event, JSONObject extra) {

    }

    /**
     * The Activity is not kept, so calling this or setPageName cannot hold a reference to a
     * finished screen.
     */
    @Override
    public void setPageVariable(Activity activity, JSONObject extra) {

    }

    @Override
    public void setPageName(Activity activity, String name) {

    }

    /**
     * The banner view and its image list are not touched, so an empty or null list causes no error
     * here.
     */
    @Override
    public void trackBanner(View banner, List<String> images) {

    }

    /**
     * The eight call-state values, including the flags for the dialling side and invisibility, are
     * ignored. The close and grade hooks below do the same with their call data.
     */
    @Override
    public void onCallStateEvent(User user, boolean isVideoCall, long roomId, String connId, long time, String type, boolean isDialler, boolean isInvisible) {

    }

    @Override
    public void onCallCloseEvent(User user, boolean isVideoCall, long roomId, long time, long duration) {

    }

    @Override
    public void onCallGradeEvent(User user, boolean isVideoCall, long roomId, int lostGold, int lostMoney, String desc) {

    }

    @Override
    public void onAudioRoomRequestMicEvent(User user, long roomId) {

    }

    @Override
    public void onAudioRoomMicDurationEvent(User user, long roomId, int pos, long duration) {

    }

    @Override
    public void onAudioRoomTalkDurationEvent(User user, long roomId, int pos, long duration) {

    }

    @Override
    public void onSendIMMessageEvent(User user, String access, String imType) {

    }

    /**
     * The live-room hooks for duration, messages, gifts, sharing and the game bet and get points
     * all return at once without using the streamer, room id or scores.
     */
    @Override
    public void onLiveRoomDurationEvent(User streamer, long roomId, String type, long duration, long score) {

    }

    @Override
    public void onLiveRoomSendMessageEvent(User user, long roomId, String type, long score, String access, int length) {

    }

    @Override
    public void onLiveRoomSendGiftEvent(User user, long roomId, String type, long userId, GiftData gift) {

    }

    @Override
    public void onLiveRoomShareEvent(User streamer, long roomId, String type, long userId, String access) {

    }

    @Override
    public void onLiveRoomGameBetPoint(User streamer, long roomId, long score, long pointCount, long roundCount) {

    }

    @Override
    public void onLiveRoomGameGetPoint(User streamer, long roomId, long score, long pointCount, long roundCount) {

    }
}
