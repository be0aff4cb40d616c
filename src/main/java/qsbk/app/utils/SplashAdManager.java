/*
 * A lazily created singleton fetches the ad list on a background thread and wraps it in a
 * SplashAdGroup. It then downloads each item's picture into the app cache before publishing the
 * group. Callers that need the group hand work to doTaskOnLoaded: tasks queued before a load
 * finishes run on the loading thread, and later ones run at once on the caller's thread. Display
 * state is kept in shared preferences keyed by item id, so it survives restarts: the last start
 * time, each item's last-shown value and its closed flag.
 */
package qsbk.app.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import qsbk.app.Constants;
import qsbk.app.QsbkApp;
import qsbk.app.core.net.UrlConstants;
import qsbk.app.im.IMTimer;

/**
 * Loads the splash-ad and in-app activity items from the server, keeps their pictures in the
 * cache folder and remembers when each item was last shown.
 */
public class SplashAdManager {

    /**
     * Five minutes in milliseconds: 5 * 60 * 1000 = 300000.
     */
    private static final long INNER_INTERVAL = 5 * 60 * 1000;
    private static final String LAST_START = "splash_last_start";
    private static SplashAdManager sInstance;

    /**
     * Null until a load succeeds. It is set under the instance lock at the same moment mOnLoaded
     * is drained.
     */
    private SplashAdGroup mGroup;
    /**
     * Stops a second loading thread from starting while one runs. It is cleared when the thread
     * ends, whether or not the load succeeded, so a failed load can be retried.
     */
    private boolean mLoading;
    private boolean mMainActivityLaunched;
    /**
     * Tasks waiting for a successful load. After a failed load they stay queued for the next one.
     */
    private final List<Runnable> mOnLoaded = new ArrayList<>();

    public static synchronized SplashAdManager instance() {
        if (sInstance == null) {
            sInstance = new SplashAdManager();
        }
        return sInstance;
    }

    public SplashAdGroup getGroup() {
        return mGroup;
    }

    public boolean isMainActivityLaunched() {
        return mMainActivityLaunched;
    }

    public void setMainActivityLaunched(boolean launched) {
        mMainActivityLaunched = launched;
    }

    /**
     * True when the app was last started less than five minutes ago: such a quick return shows
     * no ad. Each call records this start.
     */
    public boolean innerInterval() {
        long now = System.currentTimeMillis();
        long last = SharePreferenceUtils.getSharePreferencesLongValue(LAST_START);
        // The start is saved before the check, so every call resets the window, including calls
        // that return true.
        SharePreferenceUtils.setSharePreferencesValue(LAST_START, now);
        // Example: last = 100000 and now = 250000 give 150000 < 300000, so true. On the very first
        // start the key is missing and reads 0, so the result is false.
        return last > 0 && now - last < INNER_INTERVAL;
    }

    public int getLastShowTime(int id) {
        // Stored under "splash_show_" + id, for example "splash_show_7". An item never recorded
        // reads 0.
        return SharePreferenceUtils.getSharePreferencesIntValue("splash_show_" + id);
    }

    public void setLastShowTime(int id, int time) {
        SharePreferenceUtils.setSharePreferencesValue("splash_show_" + id, time);
    }

    /**
     * Synchronized with the loading thread's hand-off, so a task is either run now or drained
     * later and cannot slip between the check and the add.
     */
    public synchronized void doTaskOnLoaded(Runnable task) {
        if (mGroup != null) {
            task.run();
        } else {
            mOnLoaded.add(task);
        }
    }

    public synchronized void loadSplashAd() {
        if (mLoading) {
            return;
        }
        mLoading = true;
        new Thread("qbk-SplashAd") {
            @Override
            public void run() {
                SplashAdGroup group = null;
                // A failed fetch or parse leaves group null, and nothing is published. A failed
                // download stops the remaining downloads, but the parsed group is still published.
                try {
                    group = new SplashAdGroup(new JSONObject(HttpClient.getIntentce().get(Constants.SPLASH_AD)));
                    for (SplashAdItem item : group.mItems) {
                        group.download(item);
                    }
                } catch (Exception e) {
                    LogUtil.e("splash ad load failed: " + e);
                }
                List<Runnable> tasks;
                // The group is published and the queue copied under the lock, but the tasks run
                // after the lock is released, so they do not block other threads calling
                // synchronized methods.
                synchronized (SplashAdManager.this) {
                    mLoading = false;
                    if (group == null) {
                        // A failed load keeps any earlier group and leaves the queued tasks
                        // waiting.
                        return;
                    }
                    mGroup = group;
                    tasks = new ArrayList<>(mOnLoaded);
                    mOnLoaded.clear();
                }
                for (Runnable task : tasks) {
                    task.run();
                }
            }
        }.start();
    }

    public interface Filter {
        /**
         * Returning true rejects an item in getValidOneBy.
         */
        boolean filter(SplashAdItem item);
    }

    public interface AdCloseListener {
        void onAdClose(SplashAdItem item);
    }

    public static class SplashAdGroup {
        final List<SplashAdItem> mItems = new ArrayList<>();

        SplashAdGroup(JSONObject json) {
            JSONArray items = json.optJSONArray("items");
            for (int i = 0; items != null && i < items.length(); i++) {
                mItems.add(new SplashAdItem(items.optJSONObject(i)));
            }
        }

        /**
         * The first splash item, in server order, that is inside its time window and not
         * rejected by the filter.
         */
        public SplashAdItem getValidOneBy(Filter filter) {
            // The server-corrected clock in seconds, matching the second-based start and end
            // times. An item is in its window when startTime <= now < endTime.
            int now = (int) (IMTimer.getInstance().getCorrectTime() / 1000);
            for (SplashAdItem item : mItems) {
                if ("splash".equals(item.position) && item.startTime <= now && now < item.endTime && !filter.filter(item)) {
                    return item;
                }
            }
            return null;
        }

        /**
         * Unlike getValidOneBy, this ignores the time window and the filter, and matches any
         * position, including "splash".
         */
        public SplashAdItem getActivityItem(String position) {
            for (SplashAdItem item : mItems) {
                if (TextUtils.equals(position, item.position)) {
                    return item;
                }
            }
            return null;
        }

        public boolean isLoaded(SplashAdItem item) {
            // True only once a picture has been fully written, because download writes to a .tmp
            // file and renames it at the end.
            return item.getLocalFile().exists();
        }

        void download(SplashAdItem item) throws Exception {
            File file = item.getLocalFile();
            // Skips pictures that are already cached under the item id, and items with no URL.
            if (file.exists() || TextUtils.isEmpty(item.picUrl)) {
                return;
            }
            file.getParentFile().mkdirs();
            HttpURLConnection connection = (HttpURLConnection) new URL(UrlConstants.resolve(item.picUrl)).openConnection();
            // Writing to a side file means a half-finished download never sits under the final
            // name that isLoaded checks.
            File tmp = new File(file.getPath() + ".tmp");
            try (InputStream in = connection.getInputStream(); FileOutputStream out = new FileOutputStream(tmp)) {
                byte[] buffer = new byte[4096];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
            } finally {
                connection.disconnect();
            }
            tmp.renameTo(file);
        }
    }

    public static class SplashAdItem {
        public int id;
        public int interval;
        public int startTime;
        public int endTime;
        public String picUrl;
        public String link;
        public String position;
        public boolean allowClose;
        private AdCloseListener mAdCloseListener;

        SplashAdItem(JSONObject json) {
            id = json.optInt("id");
            interval = json.optInt("interval");
            startTime = json.optInt("start_time");
            // A missing end time means no end. A missing position counts as a splash item, and a
            // missing allow_close allows closing.
            endTime = json.optInt("end_time", Integer.MAX_VALUE);
            picUrl = json.optString("pic_url");
            link = json.optString("link");
            position = json.optString("position", "splash");
            allowClose = json.optBoolean("allow_close", true);
        }

        File getLocalFile() {
            // The path is cache/splash/<id>, so items that share an id share one picture.
            return new File(QsbkApp.getInstance().getCacheDir(), "splash/" + id);
        }

        public boolean isClosed() {
            return SharePreferenceUtils.getSharePreferencesBoolValue("splash_closed_" + id);
        }

        public void onClose() {
            // The closed flag is saved before the listener runs, so isClosed already returns true
            // inside the callback.
            SharePreferenceUtils.setSharePreferencesValue("splash_closed_" + id, true);
            if (mAdCloseListener != null) {
                mAdCloseListener.onAdClose(this);
            }
        }

        public void setAdCloseListener(AdCloseListener listener) {
            mAdCloseListener = listener;
        }

        public void onActionClick(Activity activity) {
            if (!TextUtils.isEmpty(link)) {
                // setPackage keeps the VIEW intent inside this app, so a link opens only if one of
                // the app's own activities handles it.
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)).setPackage(activity.getPackageName()));
            }
        }
    }
}
