/*
 * Base of incoming messages and factory for the outgoing ones. Subclasses declare their own m and
 * override getLiveMessageContent. Every accessor here goes through that method, so the same code
 * reads whichever content a subclass holds. User and text getters fall back to null or 0 when the
 * content or user is missing. The type checks compare the inherited field p with fixed codes. The
 * static create methods pick the concrete class and type code for each outgoing message and fill
 * in its content.
 */
package qsbk.app.live.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import qsbk.app.core.model.RedEnvelopes;
import qsbk.app.core.model.User;

/**
 * Downstream message. Subclasses declare their own content field m; the sender comes in m.u.
 */
public class LiveMessage extends LiveMessageBase {
    /**
     * Hidden by a subclass's own m. Only getUser, setUser and setContent touch this field
     * directly, as a fallback.
     */
    public LiveCommonMessageContent m;

    @JsonProperty("sq")
    public long seqId;

    @JsonProperty("oc")
    public long onlineUserCount;

    @JsonProperty("gc")
    public long receivedGiftCount;

    @JsonProperty("gw")
    public long receivedGiftWeekCount;

    @JsonProperty("r")
    public LiveRedirect redirect;

    public LiveMessage() {
    }

    public LiveMessage(long userId, int type) {
        super(userId, type);
    }

    /**
     * Overridden by subclasses to return their own m. getContent, getUser and the user getters all
     * read through this method.
     */
    public LiveCommonMessageContent getLiveMessageContent() {
        return m;
    }

    public long getSeqId() {
        return seqId;
    }

    public long getOnlineUserCount() {
        return onlineUserCount;
    }

    public long getReceivedGiftCount() {
        return receivedGiftCount;
    }

    public long getReceivedGiftWeekCount() {
        return receivedGiftWeekCount;
    }

    /**
     * Returns m.m when it is set. When m.m is null and the content is comment content, it falls
     * back to c. For example, a comment with m.m null and c "hi" gives "hi", while other content
     * with m.m null gives null.
     */
    public String getContent() {
        LiveCommonMessageContent content = getLiveMessageContent();
        if (content == null) {
            return null;
        }
        if (content.m == null && content instanceof LiveCommentMessageContent) {
            return ((LiveCommentMessageContent) content).c;
        }
        return content.m;
    }

    /**
     * Looks first at the user in the overriding content, then at the base field m. That fallback
     * lets a user stored by setUser on a subclass whose own m is null still be found.
     */
    public LiveUser getUser() {
        LiveCommonMessageContent content = getLiveMessageContent();
        if (content != null && content.u != null) {
            return content.u;
        }
        return m != null ? m.u : null;
    }

    /**
     * When getLiveMessageContent returns null, the user is stored in the base m, which is created
     * if needed. getUser reads it back from there as its fallback.
     */
    public void setUser(LiveUser user) {
        LiveCommonMessageContent content = getLiveMessageContent();
        if (content == null) {
            if (m == null) {
                m = new LiveCommonMessageContent();
            }
            content = m;
        }
        content.u = user;
    }

    public User getConvertedUser() {
        LiveUser user = getUser();
        User converted = user != null ? user.convertToUser() : null;
        // A non-null converted user implies a non-null user, so reading user.m is reached only
        // when a user exists.
        if (converted != null) converted.is_admin = user.m;
        return converted;
    }

    /**
     * Like the getters below, it returns 0 or null when there is no user.
     */
    public long getUserId() {
        LiveUser user = getUser();
        return user != null ? user.id : 0;
    }

    public long getOrigin() {
        LiveUser user = getUser();
        return user != null ? user.origin : 0;
    }

    public String getUserName() {
        LiveUser user = getUser();
        return user != null ? user.getName() : null;
    }

    public String getUserAvatar() {
        LiveUser user = getUser();
        return user != null ? user.getAvatar() : null;
    }

    public int getUserLevel() {
        LiveUser user = getUser();
        return user != null ? user.level : 0;
    }

    public int getUserAdmin() {
        LiveUser user = getUser();
        return user != null ? user.m : 0;
    }

    public long getNobleLevel() {
        LiveUser user = getUser();
        return user != null ? user.nl : 0;
    }

    /**
     * Follows the same path as setUser. The text goes into the overriding content if there is one;
     * otherwise the base m is created if needed and the text goes there.
     */
    public void setContent(String text) {
        LiveCommonMessageContent content = getLiveMessageContent();
        if (content == null) {
            if (m == null) {
                m = new LiveCommonMessageContent();
            }
            content = m;
        }
        content.m = text;
    }

    public boolean isMysteryMan() {
        LiveUser user = getUser();
        return user != null && user.isMysteryMan();
    }

    public boolean isCommentMessage() {
        return p == 1;
    }

    /**
     * A type 1 message counts as history only when its clientMessageId is exactly -1.
     */
    public boolean isHistoryCommentMessage() {
        return p == 1 && clientMessageId == -1;
    }

    public boolean isLoveMessage() {
        return p == 3;
    }

    /**
     * Both 4 and 144 count as enter messages.
     */
    public boolean isEnterMessage() {
        return p == 4 || p == 144;
    }

    /**
     * Both 6 and 56 count as gift messages. The gift factories below build type 6, so their
     * messages pass this check.
     */
    public boolean isGiftMessage() {
        return p == 6 || p == 56;
    }

    public boolean isConnectMessage() {
        return p == -1;
    }

    public boolean isRemindMessage() {
        return p == 105;
    }

    public boolean isGuideMessage() {
        return p == 106;
    }

    /**
     * A null text leaves m null, so getContent on the result returns null, as with
     * createFollowMessage.
     */
    private static LiveMessage create(long userId, int type, String text) {
        LiveMessage message = new LiveMessage(userId, type);
        if (text != null) {
            message.m = new LiveCommonMessageContent();
            message.m.m = text;
        }
        return message;
    }

    /**
     * Returns a bare LiveMessageBase with type 0, so it carries no content or user.
     */
    public static LiveMessageBase createHeartBeatMessage(long userId) {
        return new LiveMessageBase(userId, 0);
    }

    /**
     * User id 0 and type -1, so isConnectMessage is true for the result.
     */
    public static LiveMessage createConnectMessage(String text) {
        return create(0, -1, text);
    }

    public static LiveMessage createAnchorSuspendMessage(long anchorId, String text) {
        return create(anchorId, -2, text);
    }

    public static LiveMessage createSystemMessage(long anchorId, String text) {
        // Fills the content before passing it to the LiveSystemMessage constructor with type 13.
        LiveSystemMessageContent content = new LiveSystemMessageContent();
        content.m = text;
        return new LiveSystemMessage(anchorId, 13, content);
    }

    public static LiveMessage createCommentMessage(long anchorId, String content, User atUser) {
        // Builds a LiveCommentMsg that carries an at-user. createCommentLiveMessage below builds a
        // LiveCommentMessage instead; both pass type 1.
        return new LiveCommentMsg(anchorId, 1, content, atUser);
    }

    public static LiveMessage createCommentLiveMessage(long anchorId, String content) {
        LiveCommentMessage message = new LiveCommentMessage(anchorId, 1);
        message.m = new LiveCommentMessageContent();
        // Putting the text in m.m makes getContent return it directly, without the fallback to c.
        message.m.m = content;
        return message;
    }

    public static LiveMessage createBarrageMessage(long anchorId, String content, String barrageType, long amount, User atUser) {
        return new LiveBarrageMsg(anchorId, 24, content, barrageType, amount, atUser);
    }

    public static LiveMessage createFollowMessage(long anchorId, long userId) {
        return create(anchorId, 2, null);
    }

    public static LiveMessage createLoveMessage(long anchorId, int color) {
        // The same as createLoveLiveMessage with a value of 1.
        return new LiveLoveMessage(anchorId, 3, 1, color);
    }

    public static LiveMessage createLoveLiveMessage(long anchorId, int value, int color) {
        return new LiveLoveMessage(anchorId, 3, value, color);
    }

    public static LiveMessage createShareMessage(long anchorId, String streamId) {
        return create(anchorId, 5, streamId);
    }

    public static LiveMessageBase createCloseMessage(long anchorId) {
        return new LiveMessageBase(anchorId, 12);
    }

    public static LiveGiftMsg createGiftMessage(long userId, long giftId, long origin, long originId, long count, int usingDiamond) {
        // The LiveGiftMsg constructor creates m, so the target origin, id and diamond flag can be
        // set on it right after.
        LiveGiftMsg message = new LiveGiftMsg(userId, 6, giftId, count);
        message.m.o = origin;
        message.m.r = originId;
        message.m.d = usingDiamond;
        return message;
    }

    public static LiveGiftMsg createGiftMessage(long userId, long giftId, long origin, long originId, int usingDiamond) {
        // Sends a count of 1.
        return createGiftMessage(userId, giftId, origin, originId, 1, usingDiamond);
    }

    public static LiveGiftMsg createGiftSendAllMessage(long userId, long giftId) {
        LiveGiftMsg message = new LiveGiftMsg(userId, 6, giftId, 1);
        // Sets al to 1 and leaves the target's o and r at 0.
        message.m.al = 1;
        return message;
    }

    public static LiveMessageBase createFreeGiftMessage(long anchorId) {
        return new LiveFreeGiftMsg(anchorId, 73);
    }

    public static LiveMessageBase createSilentMessage(long anchorId, long origin, long originId) {
        return new LiveSilentMsg(anchorId, 7, origin, originId);
    }

    public static LiveMessageBase createSilentCancelMessage(long anchorId, long origin, long originId) {
        return new LiveSilentMsg(anchorId, 8, origin, originId);
    }

    public static LiveMessageBase createAdminMessage(long anchorId, long originId, long origin, boolean admin) {
        // Granting admin uses type 27 and revoking it uses 28; the same class builds both.
        return new LiveAdminMsg(anchorId, admin ? 27 : 28, originId, origin);
    }

    public static LiveMessage createMicMessage(long anchorId, int operation, String channel, long origin, long originId) {
        return new LiveMicMessage(anchorId, 52, operation, channel, origin, originId);
    }

    public static LiveMessage createPkMessage(int pkStatus, long initiatorId, long initiatorSource, long initiatorRoomId,
                                              long receiverId, long receiverSource, long receiverRoomId) {
        return new LivePkMessage(111, pkStatus, initiatorId, initiatorSource, initiatorRoomId, receiverId, receiverSource, receiverRoomId);
    }

    public static LiveMessage createLiveWidgetMessage(long userId, int widgetId, int widgetKind, double widgetScale, double duration, String url) {
        return new LiveWidgetMessage(userId, 226, widgetId, widgetKind, widgetScale, duration, url);
    }

    public static LiveMessageBase createSendRedEnvelopesMessage(long anchorId, String password, RedEnvelopes redEnvelopes) {
        return new LiveSendRedEnvelopesMsg(anchorId, 100, password, redEnvelopes);
    }

    public static LiveMessageBase createRobRedEnvelopesMessage(long anchorId, String password, long redEnvelopesId) {
        return new LiveRobRedEnvelopesMsg(anchorId, 101, password, redEnvelopesId);
    }

    public static LiveMessageBase createUnfoldRedEnvelopesMessage(long anchorId, long rewardId) {
        return new LiveUnfoldRedEnvelopesMessage(anchorId, rewardId);
    }

    public static LiveMessageBase createOpenBigGiftBoxMessage(long anchorId, long boxId) {
        return new LiveBigGiftBoxOpenMessage(anchorId, 120, boxId);
    }

    public static LiveMessageBase createFollowHintMessage(long userId, int hintType) {
        return new LiveSendFollowHintMsg(userId, 141, hintType);
    }
}
