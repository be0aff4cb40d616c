package qsbk.app.im;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Unread chat message counts of the logged-in user, per conversation.
 */
public class MessageCountManager {

    private static MessageCountManager sInstance;

    private final String mUid;
    private final Map<String, Integer> mUnread = new HashMap<>();

    private MessageCountManager(String uid) {
        mUid = uid;
    }

    public static synchronized MessageCountManager getMessageCountManager(String uid) {
        if (sInstance == null || !TextUtils.equals(sInstance.mUid, uid)) {
            sInstance = new MessageCountManager(uid);
        }
        return sInstance;
    }

    public synchronized void increase(String peerId) {
        mUnread.put(peerId, getUnread(peerId) + 1);
    }

    public synchronized int getUnread(String peerId) {
        Integer count = mUnread.get(peerId);
        return count == null ? 0 : count;
    }

    public synchronized void clear(String peerId) {
        mUnread.remove(peerId);
    }

    public synchronized int getTotalUnread() {
        int total = 0;
        for (int count : mUnread.values()) {
            total += count;
        }
        return total;
    }
}
