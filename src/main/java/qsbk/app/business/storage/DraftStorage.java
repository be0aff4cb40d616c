package qsbk.app.business.storage;

import qsbk.app.utils.SharePreferenceUtils;

/**
 * Unsent comment and post texts, kept per key until sent or cleared.
 */
public class DraftStorage {

    private static final String PREFIX = "draft_";

    public static void putDraft(String key, String content) {
        SharePreferenceUtils.setSharePreferencesValue(PREFIX + key, content);
    }

    public static String getDraft(String key) {
        return SharePreferenceUtils.getSharePreferencesValue(PREFIX + key);
    }

    public static void removeDraft(String key) {
        SharePreferenceUtils.remove(PREFIX + key);
    }
}
