/*
 * Turns each live-room websocket frame into a typed message object. A static table built at class
 * load maps numeric type ids to message classes, with several ids sharing one class. parseMessage
 * reads the frame into a JSON tree once, looks up the class for its "p" field and binds the tree
 * to that class. The heartbeat is a LiveMessage carrying the current user id. The inherited
 * handler is created on whichever thread constructs this object.
 */
package qsbk.app.live.websocket;

import android.os.Handler;

import com.fasterxml.jackson.databind.JsonNode;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import qsbk.app.core.utils.AppUtils;
import qsbk.app.core.utils.websocket.WebSocketHandler;
import qsbk.app.live.model.*;

/**
 * Live room websocket: reads the message type "p" of each frame, then parses the frame as the
 * message class of that type (LiveMessage when the type has no class of its own).
 */
public class LiveWebSocketHandler extends WebSocketHandler {
    /**
     * Filled only by the static block; later lookups read it without locking.
     */
    private static final Map<Integer, Class<? extends LiveMessage>> TYPES = new HashMap<>();

    static {
        type(LiveCommentMessage.class, 1);
        type(LiveLoveMessage.class, 3);
        type(LiveEnterMessage.class, 4, 144);
        type(LiveGiftMessage.class, 6, 56);
        type(LiveSilentMessage.class, 7, 8);
        type(LiveSendErrorMessage.class, 9);
        type(LiveBalanceMessage.class, 10, 14, 202);
        type(LiveReconnectMessage.class, 11);
        type(LiveSystemMessage.class, 13);
        type(LiveBeautyMessage.class, 16);
        type(LiveDataMessage.class, 19);
        type(LiveOnlineUserMessage.class, 22);
        type(LiveBarrageMessage.class, 24);
        type(LiveGlobalGiftMessage.class, 29);
        type(LiveProTopMessage.class, 41);
        type(LiveGameDataMessage.class, 42, 43, 44, 45, 49, 109);
        type(LiveGameBetMessage.class, 46, 47, 48);
        type(LiveMicMessage.class, 52, 53);
        type(LiveGiftWeekRankMessage.class, 57);
        type(LiveGiftWeekRankHintMessage.class, 58);
        type(LiveActivityMessage.class, 61);
        type(LiveFreeGiftStartMessage.class, 71);
        type(LiveFreeGiftAvailableMessage.class, 72);
        type(LiveFreeGiftGetMessage.class, 73);
        type(LiveNewerDiscountMessage.class, 74);
        type(LiveGameMessage.class, 96);
        type(LiveBigGiftBoxWalkInMessage.class, 97, 117);
        type(LiveRobRedEnvelopesResultMessage.class, 102);
        type(LiveRedEnvelopesMessage.class, 103);
        type(LiveRemindMessage.class, 105);
        type(LiveGuessResultHistoryMessage.class, 107);
        type(LivePkMessage.class, 111);
        type(LivePkRoomMessage.class, 112);
        type(LiveRedEnvelopesPrepareMessage.class, 115);
        type(LiveUnfoldRedEnvelopesMessage.class, 116);
        type(LiveBigGiftBoxMessage.class, 118);
        type(LiveBigGiftBoxGotMessage.class, 119);
        type(LiveDialResponseMessage.class, 122);
        type(Live1v1GameResponseMessage.class, 124);
        type(LivePkEffectMessage.class, 134);
        type(LiveNewerBindPhoneGiftMessage.class, 136);
        type(LiveTaskMenuMessage.class, 139);
        type(LiveNobleUpdateMessage.class, 140);
        type(LiveNoblePrivilegeDataMessage.class, 142);
        type(LiveGuardCountMessage.class, 150);
        type(LiveAudioRoomMicMessage.class, 203);
        type(LiveAudioRoomMicExpressMessage.class, 208);
        type(LiveAudioRoomMicQueueMessage.class, 211);
        type(LiveAudioRoomInviteMicMessage.class, 212);
        type(LiveCommentEffectMessage.class, 215);
        type(LiveNewerSpecialGiftMessage.class, 220);
        type(LivePicDialogMessage.class, 221);
        type(LiveGameMiningUpdateMessage.class, 222);
        type(LiveGameLotteryNoticeMessage.class, 225);
        type(LiveWidgetMessage.class, 226);
    }

    /**
     * Registers every id given for one class. A later put for the same id would replace the
     * earlier class.
     */
    private static void type(Class<? extends LiveMessage> clazz, int... types) {
        for (int type : types) {
            TYPES.put(type, clazz);
        }
    }

    public static Class<? extends LiveMessage> getMessageClass(int type) {
        Class<? extends LiveMessage> clazz = TYPES.get(type);
        // Unknown ids still parse, as plain LiveMessage, so a type missing from the table does not
        // make parsing fail.
        return clazz != null ? clazz : LiveMessage.class;
    }

    public static LiveWebSocketHandler create() {
        return new LiveWebSocketHandler();
    }

    protected LiveWebSocketHandler() {
        // new Handler() binds to the constructing thread's looper and throws if that thread has
        // none, so create must be called from a looper thread such as the main thread.
        mHandler = new Handler();
    }

    @Override
    protected Object parseMessage(byte[] data) throws IOException {
        JsonNode node = mObjectMapper.readTree(data);
        // path returns a missing node instead of null when "p" is absent, and asInt on it gives 0;
        // 0 has no entry, so the frame falls back to LiveMessage. treeToValue binds the tree that
        // was already parsed, so the bytes are read only once.
        return mObjectMapper.treeToValue(node, getMessageClass(node.path("p").asInt()));
    }

    @Override
    protected Object createHeartBeatMessage() {
        // The user id is fetched each time a heartbeat is built, so a login change shows in the
        // next heartbeat.
        return LiveMessage.createHeartBeatMessage(AppUtils.getInstance().getUserInfoProvider().getUserId());
    }

    @Override
    public String getTag() {
        return "live";
    }
}
