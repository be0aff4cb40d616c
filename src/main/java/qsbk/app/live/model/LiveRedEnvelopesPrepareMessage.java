/*
 * Wraps the red-envelope prepare message, exposing the envelope id and the two countdown values
 * from the content, each 0 when no content arrived.
 */
package qsbk.app.live.model;

/**
 * 红包准备消息
 */
public class LiveRedEnvelopesPrepareMessage extends LiveMessage {
    public LiveRedEnvelopesPrepareMessageContent m;

    /**
     * @return 获取红包Id
     */
    public long getRedEnvelopesId() {
        return m != null ? m.id : 0;
    }

    /**
     * @return 获取 可抢红包时间，即抢红包进入按钮可以点击的时间
     */
    public long getStaySeconds() {
        return m != null ? m.staySeconds : 0;
    }

    /**
     * @return 获取 还有多少秒可以抢红包，即抢红包进入按钮的倒计时
     */
    public long getWaitingSeconds() {
        return m != null ? m.waitingSeconds : 0;
    }
}
