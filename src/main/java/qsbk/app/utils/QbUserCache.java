/*
 * Keeps a process-wide store of up to 200 IUser objects keyed by uid. Registered listeners are
 * told when put stores a user that differs from the previous one in uid, icon, name, thumbUrl or
 * mediumUrl. All state is static, and clear empties the cache and drops every listener.
 */
package qsbk.app.utils;

import android.support.v4.util.LruCache;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import qsbk.app.model.me.IUser;

public class QbUserCache {

    /**
     * The 200 limit counts entries, since sizeOf is not overridden.
     */
    private static final LruCache<String, IUser> sUserCache = new LruCache<>(200);
    private static final List<OnUserChangeListener> sListeners = new ArrayList<>();

    public interface OnUserChangeListener {
        void onUserChange(IUser oldUser, IUser newUser);
    }

    public static IUser get(String uid) {
        if (TextUtils.isEmpty(uid)) {
            return null;
        }

        return sUserCache.get(uid);
    }

    public static IUser put(String uid, IUser user) {
        if (TextUtils.isEmpty(uid)) {
            return null;
        }

        IUser old = sUserCache.put(uid, user);
        // equalsUser is false when either side is null, so a first insert also notifies, with
        // oldUser null. A null user makes LruCache.put throw.
        if (!equalsUser(old, user)) {
            synchronized (sListeners) {
                // Listeners run on the caller's thread while the list lock is held.
                for (OnUserChangeListener listener : sListeners) {
                    try {
                        listener.onUserChange(old, user);
                    } catch (Exception e) {
                        // 忽略单个监听器的异常
                    }
                }
            }
        }

        return old;
    }

    public static void registerListener(OnUserChangeListener listener) {
        // A listener already in the list is not added again, so it is called once per change.
        if (listener == null || sListeners.contains(listener)) {
            return;
        }

        synchronized (sListeners) {
            sListeners.add(listener);
        }
    }

    public static void unregisterListener(OnUserChangeListener listener) {
        if (listener == null) {
            return;
        }

        synchronized (sListeners) {
            sListeners.remove(listener);
        }
    }

    public static IUser remove(String uid) {
        if (TextUtils.isEmpty(uid)) {
            return null;
        }

        return sUserCache.remove(uid);
    }

    private static boolean equalsUser(IUser user1, IUser user2) {
        return user1 != null && user2 != null && TextUtils.equals(user1.uid(), user2.uid())
                && TextUtils.equals(user1.icon(), user2.icon())
                && TextUtils.equals(user1.name(), user2.name())
                && TextUtils.equals(user1.thumbUrl(), user2.thumbUrl())
                && TextUtils.equals(user1.mediumUrl(), user2.mediumUrl());
    }

    public static void clear() {
        sUserCache.evictAll();
        synchronized (sListeners) {
            sListeners.clear();
        }
    }

}
