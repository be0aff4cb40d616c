/*
 * Result of a grab attempt, exposing the coin amount and envelope id from its content, or 0 for
 * either when the content is null.
 */
package qsbk.app.live.model;

/**
 * 抢红包返回的结果
 */
public class LiveRobRedEnvelopesResultMessage extends LiveMessage {
    public LiveRobRedEnvelopesResultMessageContent m;

    public long getCoin() {
        return m != null ? m.coin : 0;
    }

    public long getRedEnvelopesId() {
        return m != null ? m.id : 0;
    }

    @Override
    public LiveCommonMessageContent getLiveMessageContent() {
        return m;
    }
}
