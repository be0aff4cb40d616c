package qsbk.app.live.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Upstream message: type, the id it is about (the room's anchor for room messages, else the
 * sender) and a client message id the server echoes back.
 */
public class LiveMessageBase extends LiveMessageType {
    private static final AtomicLong sClientMessageId = new AtomicLong(System.currentTimeMillis());

    @JsonProperty("i")
    public long userId; // 房间消息为主播id，其余为发送者id

    @JsonProperty("ci")
    public long clientMessageId;

    public LiveMessageBase() {
    }

    public LiveMessageBase(long userId, int type) {
        this.userId = userId;
        this.p = type;
        this.clientMessageId = sClientMessageId.incrementAndGet();
    }

    public LiveMessageBase(String userId, int type) {
        this(parseId(userId), type);
    }

    private static long parseId(String id) {
        try {
            return id != null ? Long.parseLong(id.trim()) : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public long getClientMessageId() {
        return clientMessageId;
    }
}
