/*
 * A lazily created singleton maps user id to user info, with every access synchronized and entries
 * kept in insertion order. put ignores null users and users without an id, and a repeat id
 * replaces the stored user while keeping its original position.
 */
package qsbk.app.business.storage;

import java.util.LinkedHashMap;
import java.util.Map;

import qsbk.app.model.me.BaseUserInfo;

/**
 * Contacts loaded while the add-friends screens are open, by user id.
 */
public class ContactCache {

    private static ContactCache sInstance;

    private final Map<String, BaseUserInfo> mUsers = new LinkedHashMap<>();

    public static synchronized ContactCache getInstance() {
        if (sInstance == null) {
            sInstance = new ContactCache();
        }
        return sInstance;
    }

    public synchronized void put(BaseUserInfo user) {
        if (user != null && user.userId != null) {
            mUsers.put(user.userId, user);
        }
    }

    public synchronized BaseUserInfo get(String userId) {
        return mUsers.get(userId);
    }

    public synchronized void clear() {
        mUsers.clear();
    }
}
