/*
 * Keeps downloaded gift and animation resources in line with the current config. checkUpdate
 * throttles calls and checks network and storage, then runs buildIncrementUpdateUrlIfRequired on a
 * worker thread. That pass binds one OkDownload task per resource group entry whose stored md5 or
 * local files do not match. Each task carries a "$"-separated tag (id, type, md5, key), which the
 * completion listener parses to unzip or copy the file into the key's cache directory, record the
 * md5, update GiftResHelper and notify the listener. mLastUpdateTime, hasNewTask, buildingTask and
 * checkFileCount are static state shared by these steps, and a handler-posted runnable re-enters
 * checkUpdate after errors and while downloads run.
 */
package qsbk.app.core.utils;

import android.text.TextUtils;

import com.liulishuo.okdownload.DownloadContext;
import com.liulishuo.okdownload.DownloadTask;
import com.liulishuo.okdownload.OkDownload;
import com.liulishuo.okdownload.core.Util;
import com.liulishuo.okdownload.core.cause.ResumeFailedCause;
import com.liulishuo.okdownload.core.connection.DownloadOkHttp3Connection;
import com.liulishuo.okdownload.core.dispatcher.DownloadDispatcher;
import com.liulishuo.okdownload.core.listener.DownloadListener3;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.OkHttpClient;

import org.json.JSONArray;

import qsbk.app.core.model.FrameAnimationData;
import qsbk.app.core.model.GiftCategory;
import qsbk.app.core.model.GiftData;
import qsbk.app.core.model.LevelData;
import qsbk.app.core.model.MarketData;
import qsbk.app.core.net.UrlConstants;
import qsbk.app.core.net.okhttp.OkHttpNetwork;

/**
 * Every member is static; the static initializer configures OkDownload and the download directory
 * once, when the class is first used.
 */
public class GiftResSync {
    private static final String TAG = GiftResSync.class.getSimpleName();

    /**
     * checkUpdate hands the task-building pass to this pool, and each completed download hands its
     * unzip or copy work to it, so neither runs on the calling thread or the download callback
     * thread.
     */
    private static final ExecutorService executorService = Executors.newFixedThreadPool(3);
    /**
     * Held softly, so the listener may be collected under memory pressure;
     * notifyGiftResSyncCompleted then drops the event without error.
     */
    private static SoftReference<GiftResSyncListener> mGiftResSyncListener = null;
    /**
     * Starts true so the first checkUpdateIfHasNewTask runs a pass. Each pass resets it to false,
     * and binding any task sets it back to true, so after a pass that started downloads the next
     * checkUpdateIfHasNewTask runs again.
     */
    private static boolean hasNewTask = true;
    /**
     * True only until the first pass finishes; during that pass a frame directory whose file count
     * differs from the expected frame total counts as not downloaded, and later passes check only
     * the md5 and that the directory is non-empty.
     */
    private static boolean checkFileCount = true;
    /**
     * Set and tested under the class lock so a second caller returns at once while a pass is still
     * building tasks.
     */
    private static volatile boolean buildingTask = false;
    /**
     * Milliseconds: checkUpdate starts no new pass within this time of mLastUpdateTime, and it is
     * also the upper bound of the retry delay.
     */
    private static final int CHECK_UPDATE_INTERVAL = 30000;
    /**
     * createDownloadFilename uses group 1 of the last match in a URL as the file name, falling
     * back to an md5 of the URL when there is no match or the group is empty.
     */
    private static final Pattern TMP_FILE_NAME_PATTERN = Pattern.compile(".*\\\\|/([^\\\\|/|?]*)\\??");
    private static File mDownloadPathFile;
    /**
     * Re-enters checkUpdate; checkUpdateOnDownloadError keeps at most one copy of it pending on
     * the app handler.
     */
    private static Runnable mCheckUpdateOnDownloadErrorRunnable;
    /**
     * Zero until the first pass, which lets that pass skip cancelAll; download callbacks keep
     * refreshing it, so the throttle is measured from the latest download activity.
     */
    private static long mLastUpdateTime = 0;

    static {
        // OkDownload's connections are built from the resource-download OkHttp client, so they
        // share its configuration.
        OkHttpClient.Builder okHttpClientBuilder = OkHttpNetwork.getResDownloadOkHttpClient().newBuilder();

        OkDownload.Builder builder = new OkDownload.Builder(AppUtils.getInstance().getAppContext());
        builder.connectionFactory(new DownloadOkHttp3Connection.Factory().setBuilder(okHttpClientBuilder));
        OkDownload okDownload = builder.build();
        try {
            OkDownload.setSingletonInstance(okDownload);
        } catch (Throwable throwable) {
            // already set, ignore
        }

        // Allows two parallel downloads on low-specification devices and three on others.
        DownloadDispatcher.setMaxParallelRunningCount(AppUtils.getInstance().isLowSpecificationDevice() ? 2 : 3);

        // Every task downloads into this temp directory; the completion handler then unzips or
        // copies each file into its key's cache directory.
        mDownloadPathFile = new File(CachePath.getDownloadTempPath());
        mCheckUpdateOnDownloadErrorRunnable = new Runnable() {
            @Override
            public void run() {
                checkUpdate();
            }
        };
    }

    /**
     * Lets callers trigger a sync only while the last pass left bound tasks or none has run yet.
     */
    public static void checkUpdateIfHasNewTask() {
        if (hasNewTask) {
            checkUpdate();
        }
    }

    public static void checkUpdate() {
        checkUpdate(false);
    }

    /**
     * Example: a call 10 s after the last activity has delta 10000 < 30000, so no pass starts;
     * checkUpdateOnDownloadError instead posts the recheck runnable with a 10000 ms delay.
     */
    public static void checkUpdate(boolean onlyWifi) {
        long delta = System.currentTimeMillis() - mLastUpdateTime;
        LogUtils.d(TAG, "checkUpdate onlyWifi: " + onlyWifi + ", delta: " + delta);
        if (delta < CHECK_UPDATE_INTERVAL) {
            checkUpdateOnDownloadError();
            return;
        }
        // Downloads from the previous pass are cancelled because the new pass binds again
        // everything still missing or mismatched.
        if (mLastUpdateTime > 0) {
            try {
                OkDownload.with().downloadDispatcher().cancelAll();
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }

        // Stamped before the network and storage checks, so a call that fails them still throttles
        // further calls for 30 s.
        mLastUpdateTime = System.currentTimeMillis();

        // Only sync with network (Wi-Fi if requested), external storage and enough free space
        if (NetworkUtils.getInstance().isNetworkAvailable()
                && (!onlyWifi || NetworkUtils.getInstance().isWifiAvailable())
                && DeviceUtils.isExternalStorageAvailable()
                && (DeviceUtils.getAvailableExternalMemorySize() / 1024 / 1024) >= 50
                && (DeviceUtils.getAvailableInternalMemorySize() / 1024 / 1024) >= 10) {
            // Task building reads preferences and lists directories, so it is moved off the
            // caller's thread.
            executorService.execute(new Runnable() {
                public void run() {
                    buildIncrementUpdateUrlIfRequired();
                }
            });
        }
    }


    /**
     * Collects every missing resource into one DownloadContext and starts it; the return inside
     * the lock keeps two passes from building at once.
     */
    public static void buildIncrementUpdateUrlIfRequired() {
        LogUtils.d(TAG, "buildIncrementUpdateUrlIfRequired");

        synchronized (GiftResSync.class) {
            if (buildingTask) return;
            buildingTask = true;
        }

        // Cleared before collecting; createDownloadTask and downLoadLargeWebp set it again for
        // each task they bind, so after collection it tells whether anything was bound.
        hasNewTask = false;

        // The queue's parent path lets tasks bound by bare URL, the large webp files, also land in
        // mDownloadPathFile.
        DownloadContext.Builder downloadContextBuilder = new DownloadContext.QueueSet()
                .setParentPathFile(mDownloadPathFile).commit();

        // Live gift groups are skipped when isDownloadLiveGiftResRequired says so; video
        // animations are always checked.
        if (isDownloadLiveGiftResRequired()) {
            downLoadLargeWebp(downloadContextBuilder);
            downloadLevelData(downloadContextBuilder);

            downloadLiveAnimations(downloadContextBuilder);
            downloadComboAnimations(downloadContextBuilder);
            downloadExpressAnimations(downloadContextBuilder);
            downloadFrameEnterAnimations(downloadContextBuilder);
        }

        downloadVideoAnimations(downloadContextBuilder);

        // The context is built and started only if at least one task was bound.
        if (hasNewTask) {
            DownloadContext downloadContext = downloadContextBuilder.build();
            DownloadListener3 downloadListener = new DownloadListener3() {
                @Override
                public void retry(DownloadTask task, ResumeFailedCause cause) {
                    LogUtils.d(TAG, "retry " + task.getTag() + " -> " + task.getUrl() + " " + cause.name());
                }

                @Override
                public void connected(DownloadTask task, int blockCount, long currentOffset, long totalLength) {
                    LogUtils.d(TAG, "connected " + task.getTag() + " -> " + task.getUrl() + " " + currentOffset + "/" + totalLength + "(" + blockCount + ")");
                    // connected, progress and started refresh the timestamp, so while data flows
                    // checkUpdate stays throttled and does not cancel the running pass.
                    mLastUpdateTime = System.currentTimeMillis();
                }

                @Override
                public void progress(DownloadTask task, long currentOffset, long totalLength) {
                    mLastUpdateTime = System.currentTimeMillis();
                }

                @Override
                protected void started(DownloadTask task) {
                    LogUtils.d(TAG, "started " + task.getTag() + " -> " + task.getUrl());
                    mLastUpdateTime = System.currentTimeMillis();
                }

                @Override
                protected void completed(DownloadTask task) {
                    LogUtils.d(TAG, "completed " + task.getTag() + " -> " + task.getUrl());
                    mLastUpdateTime = System.currentTimeMillis();
                    // File work is moved to the pool, away from the download callback thread.
                    executorService.execute(new Runnable() {
                        @Override
                        public void run() {
                            File file = task.getFile();
                            if (file != null && file.exists() && task.getTag() instanceof String) {
                                String tag = (String) task.getTag();
                                if (tag.contains("$")) {
                                    String[] values = tag.split("\\$");
                                    // Tags from createDownloadTag and downloadAlphaVideos split
                                    // into four fields, e.g. "123$zip$abc$giftId_" gives giftId
                                    // 123, type zip, mob5 abc and key giftId_, with destZipDir the
                                    // gift path plus "123"; tags with any other field count are
                                    // ignored.
                                    if (values.length == 4) {
                                        final String giftId = values[0];
                                        String type = values[1];
                                        final String mob5 = values[2];
                                        final String key = values[3];

                                        // 解压目录
                                        final String destZipDir = getPathByKey(key) + giftId;
                                        // The old directory is deleted and recreated so frames
                                        // from an earlier version cannot mix with the new ones.
                                        if (type.equals("zip")) {
                                            File destDirFile = new File(destZipDir);
                                            if (destDirFile.exists()) {
                                                FileUtils.deleteDir(destZipDir, true);
                                            }
                                            destDirFile.mkdirs();

                                            final String srcZipPath = file.getAbsolutePath();
                                            // The zip is unpacked only if its md5 equals the md5
                                            // from the tag; otherwise both the directory and the
                                            // downloaded file are removed and no md5 is stored, so
                                            // the next pass binds it again.
                                            if (file.exists() && destDirFile.exists() && mob5.equals(Md5Utils.getMd5ByFile(file, true))) {
                                                try {
                                                    CompressUtils.unZipFile(srcZipPath, destZipDir, new CompressUtils.CompressListener() {
                                                        @Override
                                                        public void onFinished() {
                                                            FileUtils.deleteFileIfExist(srcZipPath);

                                                            // Extracted files are transformed by encrypt except
                                                            // on low-specification devices and for market
                                                            // resources.
                                                            if (!AppUtils.getInstance().isLowSpecificationDevice() && !key.equals("marketId_")) {
                                                                encrypt(destZipDir);
                                                            }
                                                            // The md5 is stored only after the unzip finished,
                                                            // and isGiftResNotDownload compares against this
                                                            // stored value.
                                                            PreferenceUtils.instance().putString(key + giftId, mob5);
                                                            GiftResHelper.instance().updateDownloadedCache(Long.parseLong(giftId), key);
                                                            notifyGiftResSyncCompleted(giftId);
                                                        }
                                                    });
                                                } catch (Throwable ex) {
                                                    // A failed unzip removes the directory, so the empty
                                                    // listing marks the resource as not downloaded on
                                                    // the next pass.
                                                    FileUtils.deleteDir(destZipDir, true);
                                                }
                                            } else {
                                                // delete
                                                FileUtils.deleteDir(destZipDir, true);
                                                FileUtils.deleteFileIfExist(srcZipPath);
                                            }
                                        } else if (type.equals("mp4")) {
                                            // Copy video
                                            File destMp4 = new File(destZipDir);
                                            // The md5 preference, the helper's cache and the
                                            // listener are updated only when the copy succeeds.
                                            if (FileUtils.copyfile(file, destMp4, true)) {
                                                PreferenceUtils.instance().putString(key + giftId, mob5);
                                                GiftResHelper.instance().updateDownloadedCache(Long.parseLong(giftId), key);
                                                notifyGiftResSyncCompleted(giftId);
                                            }
                                        }
                                    }
                                } else {
                                    // Large webp downloads are tagged with giftData.gd as text,
                                    // which has no '$'. The listener receives that tag as is.
                                    notifyGiftResSyncCompleted(tag);
                                }
                            }
                        }
                    });
                }

                @Override
                protected void canceled(DownloadTask task) {
                    LogUtils.d(TAG, "canceled " + task.getTag() + " -> " + task.getUrl());
                }

                @Override
                protected void error(DownloadTask task, Exception e) {
                    LogUtils.d(TAG, "error " + task.getTag() + " -> " + task.getUrl() + ", error: " + e);
                    // A failed task schedules a recheck instead of retrying at once.
                    checkUpdateOnDownloadError();
                }

                @Override
                protected void warn(DownloadTask task) {
                    LogUtils.d(TAG, "warn " + task.getTag() + " -> " + task.getUrl());
                }
            };

            downloadContext.startOnParallel(downloadListener);

            // Also posted after starting, so the runnable acts as a watchdog: while callbacks keep
            // refreshing mLastUpdateTime it only reschedules itself, and once activity stops for
            // 30 s it runs a new pass.
            checkUpdateOnDownloadError();
        } else {
            LogUtils.d(TAG, "without new task");
            // A pass that binds nothing removes the pending recheck, which ends the watchdog loop.
            AppUtils.getInstance().getHandler().removeCallbacks(mCheckUpdateOnDownloadErrorRunnable);
        }

        // checkFileCount is cleared here, so only the first finished pass checks frame counts.
        buildingTask = false;
        checkFileCount = false;
    }

    /**
     * Posts the recheck runnable with a delay equal to the time since the last activity, clamped
     * to 5000 ms when outside 5–30 s. Example: 2 s or 40 s since activity gives 5000 ms, and 12 s
     * gives 12000 ms; removing first keeps only one pending.
     */
    private static void checkUpdateOnDownloadError() {
        long delta = System.currentTimeMillis() - mLastUpdateTime;
        if (delta > CHECK_UPDATE_INTERVAL || delta < 5000) {
            delta = 5000;
        }
        AppUtils.getInstance().getHandler().removeCallbacks(mCheckUpdateOnDownloadErrorRunnable);
        AppUtils.getInstance().getHandler().postDelayed(mCheckUpdateOnDownloadErrorRunnable, delta);
    }

    /**
     * Defaults to true; for the special app it is true only if the "launch_audio_list_show"
     * preference equals 1 or the "launch_tab_order" JSON array contains "live". Malformed JSON is
     * caught and leaves it false.
     */
    private static boolean isDownloadLiveGiftResRequired() {
        boolean download = true;
        if (AppUtils.getInstance().isSpecialApp()) {
            download = PreferenceUtils.instance().getInt("launch_audio_list_show", 0) == 1;
            if (!download) {
                String launchTabOrder = PreferenceUtils.instance().getString("launch_tab_order", "");
                if (!TextUtils.isEmpty(launchTabOrder)) {
                    try {
                        JSONArray jsonArray = new JSONArray(launchTabOrder);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            if (TextUtils.equals(jsonArray.optString(i), "live")) {
                                download = true;
                                break;
                            }
                        }
                    } catch (Throwable t) {
                        t.printStackTrace();
                    }
                }
            }
        }

        return download;
    }

    /**
     * Each file not already ending in ".ecp" is read, transformed in place, deleted and rewritten
     * with ".png" stripped and ".ecp" appended, e.g. "0001.png" becomes "0001.ecp" and "a.json"
     * becomes "a.json.ecp". Skipping ".ecp" files keeps a second run from transforming them twice.
     */
    public static void encrypt(String zipDir) {
        File zipDirFile = new File(zipDir);
        if (zipDirFile.exists()) {
            File[] pngFiles = zipDirFile.listFiles();
            if (pngFiles == null) {
                return;
            }
            for (File file : pngFiles) {
                if (!file.getAbsolutePath().endsWith(".ecp")) {
                    try {
                        byte[] bytes = FileUtils.fileToBytes(file.getAbsolutePath());
                        if (bytes != null) {
                            encrypt(bytes);

                            String path = file.getAbsolutePath();
                            if (path.endsWith(".png")) {
                                path = path.substring(0, path.length() - 4);
                            }
                            File ecpFile = new File(path + ".ecp");

                            file.delete();

                            FileOutputStream fos = new FileOutputStream(ecpFile);
                            fos.write(bytes);
                            fos.flush();
                            fos.close();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * XORs byte i with i for the first 100 bytes, e.g. byte 3 with value 0x10 becomes 0x13;
     * applying it twice restores the data.
     */
    private static void encrypt(byte[] bytes) {
        byte byteXor = 0;
        for (int i = 0; i < 100; i++) {
            bytes[i] = (byte) (bytes[i] ^ byteXor++);
        }
    }

    /**
     * Scene resources use the map key as the id, priority 9 and a frame total of -1, so their file
     * count is never checked.
     */
    private static void downloadLevelData(DownloadContext.Builder builder) {
        Map<String, LevelData> astrolabe = ConfigInfoUtil.instance().getSceneDataMap();
        if (astrolabe != null) {
            for (Map.Entry<String, LevelData> entry : astrolabe.entrySet()) {
                LevelData levelData = entry.getValue();
                if (!TextUtils.isEmpty(levelData.z) && UrlConstants.isValidUrl(levelData.z) && isGiftResNotDownload("scene_", entry.getKey(), levelData.zm, -1)) {
                    builder.bind(createDownloadTask(levelData.z, 9, "scene_")).setTag(createDownloadTag(entry.getKey(), levelData.zm, "scene_"));
                }
            }
        }
    }

    /**
     * Large webp files are bound by URL alone and tagged with the gift's gd as plain text, so the
     * completion handler only notifies the listener. A null flag makes canDownload check only that
     * the URL is non-empty, and hasNewTask is set here because createDownloadTask is not used.
     */
    private static void downLoadLargeWebp(DownloadContext.Builder builder) {
        // 下载大礼物
        LinkedBlockingDeque<GiftData> giftList = ConfigInfoUtil.instance().getGiftList();
        if (giftList != null) {
            for (GiftData giftData : giftList) {
                if (canDownload(giftData.getId(), giftData.an, null)) {
                    builder.bind(giftData.an).setTag(String.valueOf(giftData.gd));
                    hasNewTask = true;
                }
            }
        }
    }

    /**
     * Looks for the last URL segment inside the temp directory, e.g. "x/y/b.webp" maps to the temp
     * path plus "/b.webp"; it returns null when that file is absent.
     */
    public static String getDownloadedGiftResPath(String largeWebpUrl) {
        String[] split = largeWebpUrl.split("/");
        if (split.length > 0) {
            String fileName = split[split.length - 1];
            String path = CachePath.getDownloadTempPath() + "/" + fileName;
            if (FileUtils.isFileExist(path)) {
                return path;
            }
        }

        return null;
    }

    /**
     * The maps are copied so removals leave the config untouched. Gifts listed in gift or audio
     * categories are bound at priority 10 in category order, and each id is removed on first sight
     * so it is not bound twice. Entries left over are bound at priority 7; a gift with both an
     * alpha video and a frame animation gets the alpha video at 10 and the frame animation at 7.
     */
    public static void downloadLiveAnimations(DownloadContext.Builder builder) {
        // giftId -> animation data
        Map<Long, FrameAnimationData> alphaVideos = new HashMap<>(ConfigInfoUtil.instance().getAlphaVideos());
        Map<Long, FrameAnimationData> frameAnims = new HashMap<>(ConfigInfoUtil.instance().getFrameAnimations());

        List<GiftCategory> categories = ConfigInfoUtil.instance().getGiftCategories();
        if (categories != null && !categories.isEmpty()) {
            for (GiftCategory category : categories) {
                if (category == null || category.order == null) {
                    continue;
                }
                for (long giftId : category.order) {
                    FrameAnimationData data = alphaVideos.remove(giftId);
                    if (data != null) {
                        downloadAlphaVideos(giftId, data, builder, "alphaVideoId_", 10);
                    } else {
                        data = frameAnims.remove(giftId);
                        if (data != null) {
                            downloadFrameAnimations(giftId, data, builder, "giftId_", 10);
                        }
                    }
                }
            }
        }

        List<GiftCategory> audioCategories = ConfigInfoUtil.instance().getAudioGiftCategories();
        if (audioCategories != null && !audioCategories.isEmpty()) {
            for (GiftCategory category : audioCategories) {
                if (category == null || category.order == null) {
                    continue;
                }
                for (long giftId : category.order) {
                    FrameAnimationData data = alphaVideos.remove(giftId);
                    if (data != null) {
                        downloadAlphaVideos(giftId, data, builder, "alphaVideoId_", 10);
                    } else {
                        data = frameAnims.remove(giftId);
                        if (data != null) {
                            downloadFrameAnimations(giftId, data, builder, "giftId_", 10);
                        }
                    }
                }
            }
        }

        downloadAlphaVideos(alphaVideos, builder, "alphaVideoId_", 7);
        downloadFrameAnimations(frameAnims, builder, "giftId_", 7);
    }

    /**
     * The "video" prefix on both flags makes canDownload look the gift up in VideoConfigInfoUtil;
     * these tasks use priority 8.
     */
    public static void downloadVideoAnimations(DownloadContext.Builder builder) {
        downloadAlphaVideos(
                VideoConfigInfoUtil.instance().getAlphaVideos(), builder,
                "videoAlphaVideoId_", 8);
        downloadFrameAnimations(
                VideoConfigInfoUtil.instance().getFrameAnimations(), builder,
                "videoGiftId_", 8);
    }

    /**
     * Combo animations get priority 0, the lowest used in this class.
     */
    public static void downloadComboAnimations(DownloadContext.Builder builder) {
        downloadFrameAnimations(
                ConfigInfoUtil.instance().getComboAnimations(), builder,
                "combo_", 0);
    }

    /**
     * The "express_" flag makes canDownload skip the gift lookup, so any non-empty resource URL
     * qualifies.
     */
    public static void downloadExpressAnimations(DownloadContext.Builder builder) {
        downloadFrameAnimations(
                ConfigInfoUtil.instance().getExpressAnimations(), builder,
                "express_", 9);
    }

    public static void downloadFrameAnimations(Map<Long, FrameAnimationData> giftFrameAnimations, DownloadContext.Builder builder, String flag, int priority) {
        if (giftFrameAnimations != null) {
            for (Map.Entry<Long, FrameAnimationData> entry : giftFrameAnimations.entrySet()) {
                downloadFrameAnimations(entry.getKey(), entry.getValue(), builder, flag, priority);
            }
        }
    }

    /**
     * A resource already on disk with a matching md5 is not downloaded again but still registered
     * in GiftResHelper's downloaded cache.
     */
    public static void downloadFrameAnimations(long giftId, FrameAnimationData data,
                                                DownloadContext.Builder builder, String flag, int priority) {
        if (canDownload(giftId, data.r, flag)) {
            if (isGiftResNotDownload(flag, giftId, data.m, data.f)) {
                builder.bind(createDownloadTask(data.r, priority, flag))
                        .setTag(createDownloadTag(giftId, data.m, flag));
            } else {
                // 已下载
                GiftResHelper.instance().updateDownloadedCache(giftId, flag);
            }
        }
    }

    /**
     * Rules: an empty resource is never downloaded; a null or empty flag, or "express_", allows
     * it; any other flag requires the id to be found among gifts or animation effects with pgd
     * equal to 0. Example: a gift found with pgd 1 returns false.
     */
    private static boolean canDownload(long id, String resource, String flag) {
        if (TextUtils.isEmpty(resource)) {
            return false;
        }

        if (!TextUtils.isEmpty(flag) && !TextUtils.equals("express_", flag)) {
            ConfigInfoUtil configInfoUtil = flag.startsWith("video") ? VideoConfigInfoUtil.instance() : ConfigInfoUtil.instance();
            GiftData giftData = configInfoUtil.getGiftDataById(id);
            if (giftData == null) {
                giftData = configInfoUtil.getAnimEffectById(id);
            }
            return giftData != null && giftData.pgd == 0;
        }

        return true;
    }

    public static void downloadAlphaVideos(Map<Long, FrameAnimationData> alphaAnims, DownloadContext.Builder builder, String flag, int priority) {
        if (alphaAnims != null) {
            for (Map.Entry<Long, FrameAnimationData> entry : alphaAnims.entrySet()) {
                downloadAlphaVideos(entry.getKey(), entry.getValue(), builder, flag, priority);
            }
        }
    }

    /**
     * Same flow as the frame version, but the tag type is "mp4" so completion copies the file
     * instead of unzipping it.
     */
    public static void downloadAlphaVideos(long id, FrameAnimationData data,
                                            DownloadContext.Builder builder, String flag, int priority) {
        if (canDownload(id, data.r, flag)) {
            if (isAlphaVideoNotDownload(flag, id, data.m)) {
                builder.bind(createDownloadTask(data.r, priority, flag))
                        .setTag(String.format("%s$mp4$%s$%s", String.valueOf(id), data.m, flag));
            } else {
                // 已下载
                GiftResHelper.instance().updateDownloadedCache(id, flag);
            }
        }
    }

    /**
     * Market entries whose URL ends in "svga" are skipped; the others are bound at priority 9 and
     * keyed by the market id.
     */
    public static void downloadFrameEnterAnimations(DownloadContext.Builder builder) {
        Map<Long, MarketData> marketDataMap = ConfigInfoUtil.instance().getMarketDataMap();
        if (marketDataMap != null) {
            for (Map.Entry<Long, MarketData> entry : marketDataMap.entrySet()) {
                MarketData marketData = entry.getValue();
                if (!TextUtils.isEmpty(marketData.r)) {
                    if (!marketData.r.endsWith("svga") && isGiftResNotDownload("marketId_", marketData.i, marketData.m, -1)) {
                        builder.bind(createDownloadTask(marketData.r, 9, "marketId_"))
                                .setTag(createDownloadTag(marketData.i, marketData.m, "marketId_"));
                    }
                }
            }
        }
    }

    /**
     * Marks the pass as having new work. Each task uses five connections, reports progress at most
     * once a minute, and is named by createDownloadFilename from the URL without the tag
     * parameter.
     */
    private static DownloadTask.Builder createDownloadTask(String url, int priority, String frag) {
        hasNewTask = true;

        DownloadTask.Builder taskBuilder = new DownloadTask.Builder(
                createDownloadUrl(url, frag), mDownloadPathFile);

        taskBuilder.setPriority(priority);
        taskBuilder.setConnectionCount(5);
        taskBuilder.setMinIntervalMillisCallbackProcess(60000);
        taskBuilder.setReadBufferSize(8192);
        taskBuilder.setFlushBufferSize(32768);
        taskBuilder.setFilename(createDownloadFilename(url, frag));

        return taskBuilder;
    }

    /**
     * Example: "a/b.zip" with key "combo_" becomes "a/b.zip?tag=combo_", and "a/b.zip?x=1" becomes
     * "a/b.zip?x=1&tag=combo_".
     */
    private static String createDownloadUrl(String url, String key) {
        if (!url.contains("?")) {
            url += "?tag=" + key;
        } else {
            url += "&tag=" + key;
        }
        return url;
    }

    /**
     * The flag prefix keeps equal file names from different groups apart in the shared temp
     * directory.
     */
    private static String createDownloadFilename(String url, String frag) {
        Matcher m = TMP_FILE_NAME_PATTERN.matcher(url);
        String filename = null;
        while (m.find()) {
            filename = m.group(1);
        }
        return frag + "_" + (Util.isEmpty(filename) ? Util.md5(url) : filename);
    }

    private static String createDownloadTag(long giftId, String mob5, String key) {
        return createDownloadTag(String.valueOf(giftId), mob5, key);
    }

    /**
     * Produces "id$zip$md5$key", the four-field form the completion handler splits on "$".
     */
    private static String createDownloadTag(String giftId, String mob5, String key) {
        return String.format("%s$zip$%s$%s", giftId, mob5, key);
    }

    /**
     * With no stored value the preference read returns "md5", which a real md5 will not equal; a
     * missing or zero-length file also counts as not downloaded.
     */
    public static boolean isAlphaVideoNotDownload(String flag, long alphaVideoId, String md5) {
        String dbMd5 = PreferenceUtils.instance().getString(flag + alphaVideoId, "md5");
        String filePath = getPathByKey(flag);
        File mp4File = new File(filePath + alphaVideoId);
        return !TextUtils.equals(dbMd5, md5) || !mp4File.exists() || mp4File.length() == 0;
    }

    public static boolean isGiftResNotDownload(String flag, long giftId, String md5, int totalFrames) {
        return isGiftResNotDownload(flag, String.valueOf(giftId), md5, totalFrames);
    }

    /**
     * listFiles returns null when the directory is missing; the frame-count test applies only
     * during the first pass and only when totalFrames is positive.
     */
    public static boolean isGiftResNotDownload(String flag, String giftId, String md5, int totalFrames) {
        String dbMd5 = PreferenceUtils.instance().getString(flag + giftId, "md5");
        String giftFilePath = getPathByKey(flag);
        File giftFileDir = new File(giftFilePath + giftId);
        File[] pngFiles = giftFileDir.listFiles();
        return !TextUtils.equals(dbMd5, md5) || pngFiles == null || pngFiles.length == 0
                // 验证本地文件的合法性
                || (checkFileCount && totalFrames > 0 && pngFiles.length != totalFrames);
    }

    /**
     * Maps each flag to its cache directory; any other key yields an empty string, so the id alone
     * becomes the path.
     */
    private static String getPathByKey(String key) {
        if (key.equals("alphaVideoId_")) {
            return CachePath.getAlphaVideoPath();
        } else if (key.equals("videoAlphaVideoId_")) {
            return CachePath.getVideoAlphaVideoPath();
        } else if (key.equals("giftId_")) {
            return CachePath.getGiftPath();
        } else if (key.equals("videoGiftId_")) {
            return CachePath.getVideoGiftPath();
        } else if (key.equals("marketId_")) {
            return CachePath.getMarketPath();
        } else if (key.equals("scene_")) {
            return CachePath.getScenePath();
        } else if (key.equals("combo_")) {
            return CachePath.getComboPath();
        } else if (key.equals("express_")) {
            return CachePath.getExpressPath();
        }
        return "";
    }

    /**
     * Only one listener is kept; the previous reference is cleared before the new one replaces it.
     */
    public static void setGiftResSyncListener(GiftResSyncListener listener) {
        if (mGiftResSyncListener != null) {
            mGiftResSyncListener.clear();
        }
        mGiftResSyncListener = new SoftReference<GiftResSyncListener>(listener);
    }

    /**
     * The argument is either the gift id from a four-field tag or the plain-text tag of a large
     * webp download.
     */
    private static void notifyGiftResSyncCompleted(String extra) {
        if (mGiftResSyncListener != null) {
            GiftResSyncListener listener = mGiftResSyncListener.get();
            if (listener != null) {
                listener.onGiftResSyncCompleted(extra);
            }
        }
    }

    public interface GiftResSyncListener {
        public void onGiftResSyncCompleted(String giftId);
    }
}
