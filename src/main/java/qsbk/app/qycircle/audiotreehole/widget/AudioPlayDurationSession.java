/*
 * Remembers one audio playback position at a time, keyed by an MD5 digest of the source string and
 * held in a static pair. saveAudioPlayProgress replaces whatever was stored. hasAudioPlaySession
 * and getLastAudioPlayProgress report a position only when the digest matches and the stored
 * progress is above zero. removeAudioPlayProgress clears the entry.
 */
package qsbk.app.qycircle.audiotreehole.widget;

import android.text.TextUtils;

import qsbk.app.utils.Md5;

/**
 * 暂停，音频播放时长的session
 */
public class AudioPlayDurationSession {
    private static volatile AudioPlayDurationSession sInstance;

    /**
     * Double-checked locking on the volatile field, so concurrent first calls still create a
     * single instance.
     */
    public static AudioPlayDurationSession getInstance() {
        if (sInstance == null) {
            synchronized (AudioPlayDurationSession.class) {
                if (sInstance == null) {
                    sInstance = new AudioPlayDurationSession();
                }
            }
        }
        return sInstance;
    }

    /**
     * 保存单个audio listView的播放播放位置
     */
    public static void saveAudioPlayProgress(String source, int progress) {
        // A null or empty source is logged and ignored, so any previously saved entry stays in
        // place.
        if (!checkDataSouce(source)) {
            Utils.logw("记录上次audio播放位置失败，progress:" + progress + "，source为null");
            return;
        }

        // The key is stored as a digest, and hasAudioPlaySession hashes its argument the same way
        // before comparing.
        source = Md5.MD5(source);
        // The pair is allocated once and then overwritten, so saving for source B replaces the
        // entry for source A; only one source is remembered.
        if (curSaveAudioPlay == null) {
            curSaveAudioPlay = Pair.create(source, progress);
        }
        curSaveAudioPlay.first = source;
        curSaveAudioPlay.second = progress;
    }

    /**
     * 是否有对应的当前session
     */
    public static boolean hasAudioPlaySession(String source) {
        if (!checkDataSouce(source)) {
            return false;
        }
        if (curSaveAudioPlay == null) {
            return false;
        }

        if (!TextUtils.equals(Md5.MD5(source), curSaveAudioPlay.first)) {
            return false;
        }

        // A stored progress of 0 or less counts as no session, so getLastAudioPlayProgress falls
        // back to 0 either way.
        return curSaveAudioPlay.second > 0;
    }

    /**
     * 获取上一个播放audio的播放位置
     */
    public static int getLastAudioPlayProgress(String source) {
        if (hasAudioPlaySession(source)) {
            return curSaveAudioPlay.second;
        } else {
            return 0;
        }
    }

    public static void removeAudioPlayProgress() {
        curSaveAudioPlay = null;
    }

    /**
     * Mutable pair whose fields are reassigned in place by saveAudioPlayProgress. equals compares
     * both fields with null-safe equality, and hashCode XORs their hashes, with 0 for null.
     */
    public static class Pair<F, S> {
        public F first;
        public S second;

        public Pair(F first, S second) {
            this.first = first;
            this.second = second;
        }

        @Override public boolean equals(Object o) {
            if (!(o instanceof Pair)) {
                return false;
            }
            Pair<?,?> p = (Pair<?,?>) o;
            return equals(p.first, first) && equals(p.second, second);
        }

        private static boolean equals(Object a, Object b) {
            return a == b || (a != null && a.equals(b));
        }

        @Override public int hashCode() {
            return (first == null ? 0 : first.hashCode()) ^ (second == null ? 0 : second.hashCode());
        }

        @Override public String toString() {
            return "Pair{" + first + " " + second + "}";
        }

        public static <A, B> Pair <A, B> create(A a, B b) {
            return new Pair<A, B>(a, b);
        }
    }

    private static Pair<String, Integer> curSaveAudioPlay;

    /**
     * Only null and the empty string are rejected; any other text, including whitespace, passes.
     */
    private static boolean checkDataSouce(String source) {
        if (TextUtils.isEmpty(source)) {
            return false;
        }
        return true;
    }

}
