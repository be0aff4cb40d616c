/*
 * Wraps red-envelope messages whose content holds a list of envelopes.
 */
package qsbk.app.live.model;

/**
 * 红包消息体封装
 */
public class LiveRedEnvelopesMessage extends LiveMessage {
    public LiveRedEnvelopesMessageContent m;

    /**
     * 获取红包信息
     *
     * @return 红包信息，如果没有返回null
     */
    public LiveRedEnvelopes getRedEnvelopes() {
        // Returns only the first envelope; null covers a missing content, a missing list and an
        // empty list alike.
        if (m == null || m.items == null || m.items.isEmpty()) {
            return null;
        }
        return m.items.get(0);
    }

    /**
     * Counts the envelopes, returning 0 when the content or the list is missing.
     */
    public int getNum() {
        if (m == null || m.items == null) {
            return 0;
        }
        return m.items.size();
    }
}
