/*
 * Keeps a uid-to-remark map for one logged-in owner. The map is first filled from a JSON string in
 * the "remarks" preferences file, keyed by the owner id. init then replaces it with the server's
 * list, and insertOrUpdate changes it locally. getRemarkManager replaces the single instance when
 * the logged-in user changes and drops it on logout. Map access is guarded by the instance's own
 * monitor, and save writes the whole map back as one JSON object. uploadedRemark only sends one
 * remark to the server and leaves the local map untouched.
 */
package qsbk.app.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import qsbk.app.Constants;
import qsbk.app.QsbkApp;
import qsbk.app.common.http.HttpCallBack;
import qsbk.app.common.http.HttpTask;
import qsbk.app.model.me.Remark;

/**
 * The logged-in user's names for other users, kept on the server and cached on the device.
 */
public class RemarkManager {

    public interface UploadCallBack {
        void uploadSucc();

        void uploadFail(String msg);
    }

    private static RemarkManager sInstance;

    private final String mOwnerId;
    private final Map<String, String> mRemarks = new HashMap<>();

    private RemarkManager(String ownerId) {
        mOwnerId = ownerId;
        // An empty default means nothing is saved. A string that fails to parse is swallowed and
        // leaves the map empty or partly filled.
        String saved = prefs().getString(mOwnerId, "");
        if (!TextUtils.isEmpty(saved)) {
            try {
                JSONObject json = new JSONObject(saved);
                for (Iterator<String> it = json.keys(); it.hasNext(); ) {
                    String uid = it.next();
                    mRemarks.put(uid, json.optString(uid));
                }
            } catch (Exception ignored) {
            }
        }
    }

    /** The manager of the logged-in user, null when nobody is logged in. */
    public static synchronized RemarkManager getRemarkManager() {
        if (!QsbkApp.isUserLogin()) {
            // Clearing on logout means the next login always loads that user's entry afresh.
            sInstance = null;
            return null;
        }
        String uid = QsbkApp.getLoginUserInfo().userId;
        // A different owner id builds a fresh manager from that owner's saved entry, and the old
        // instance is simply dropped.
        if (sInstance == null || !TextUtils.equals(sInstance.mOwnerId, uid)) {
            sInstance = new RemarkManager(uid);
        }
        return sInstance;
    }

    /** The remark for uid, or null when there is none. */
    public static String getRemark(String uid) {
        RemarkManager manager = getRemarkManager();
        if (manager == null || TextUtils.isEmpty(uid)) {
            return null;
        }
        synchronized (manager) {
            String remark = manager.mRemarks.get(uid);
            // An empty stored remark is reported the same as a missing one.
            return TextUtils.isEmpty(remark) ? null : remark;
        }
    }

    /** Loads every remark of the user from the server ({"remarks": [{"uid", "remark"}]}). */
    public void init() {
        new HttpTask(Constants.REMARK_LIST, new HttpCallBack() {
            @Override
            public void onSuccess(String flag, JSONObject json) {
                JSONArray array = json.optJSONArray("remarks");
                synchronized (RemarkManager.this) {
                    // Clearing before filling makes the server list fully replace the cache, so
                    // remarks removed on the server disappear here. A failed request leaves the
                    // cache as it was.
                    mRemarks.clear();
                    for (int i = 0; array != null && i < array.length(); i++) {
                        JSONObject item = array.optJSONObject(i);
                        if (item != null) {
                            mRemarks.put(item.optString("uid"), item.optString("remark"));
                        }
                    }
                }
                // save runs outside this block but takes the same monitor, so the map is written
                // out in one piece.
                save();
            }

            @Override
            public void onFailure(String flag, String errMsg) {
            }
        }).execute();
    }

    public void uploadedRemark(Remark remark, final UploadCallBack callBack) {
        Map<String, Object> params = new HashMap<>();
        params.put("uid", remark.uid);
        // A null remark is sent as an empty string.
        params.put("remark", remark.remark == null ? "" : remark.remark);
        HttpTask task = new HttpTask(Constants.REMARK_SET, new HttpCallBack() {
            @Override
            public void onSuccess(String flag, JSONObject json) {
                if (callBack != null) {
                    callBack.uploadSucc();
                }
            }

            @Override
            public void onFailure(String flag, String errMsg) {
                if (callBack != null) {
                    callBack.uploadFail(errMsg);
                }
            }
        });
        task.setMapParams(params);
        task.execute();
    }

    /** An empty remark removes the entry. */
    public void insertOrUpdate(Remark remark, boolean persist) {
        synchronized (this) {
            // An empty remark deletes the key, so getRemark returns null for that user.
            if (TextUtils.isEmpty(remark.remark)) {
                mRemarks.remove(remark.uid);
            } else {
                mRemarks.put(remark.uid, remark.remark);
            }
        }
        // With persist false, the change lives only in memory until a later save, from init or a
        // persisting insertOrUpdate.
        if (persist) {
            save();
        }
    }

    private synchronized void save() {
        // apply writes the preference asynchronously. The map is serialized while the monitor is
        // held.
        prefs().edit().putString(mOwnerId, new JSONObject(mRemarks).toString()).apply();
    }

    private static SharedPreferences prefs() {
        return QsbkApp.getInstance().getSharedPreferences("remarks", Context.MODE_PRIVATE);
    }
}
