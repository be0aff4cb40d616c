/*
 * Schedules game downloads through a single manager object: each game is keyed by its URL hash,
 * holds a DownloadInfo in mInfoMap, and moves from the pending queue to the working queue and task
 * map. startDownload marks the info pending and wakes a dedicated schedule thread, which waits on
 * mDownloadWorking until a slot is free and then starts a MultiSegmentsDownloadTask on the
 * executor. FileDownloadListener callbacks update state, free slots and post events through
 * DownloadEventHandler on the main looper, which returns to handleMessage for notifications and
 * the external listener. Network changes pause or resume known downloads, and started but
 * unfinished games are persisted through CacheManager for later resuming.
 */
package com.netease.cg.filedownload;

import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.netease.cg.center.sdk.GlobalInfo;
import com.netease.cg.center.sdk.NCGCenter;
import com.netease.cg.center.sdk.gamemanager.NCGGameInfo;
import com.netease.cg.center.sdk.utils.NCGLog;
import com.netease.cg.filedownload.cache.CacheManager;
import com.netease.cg.filedownload.download.DownloadEventHandler;
import com.netease.cg.filedownload.download.DownloadListener;
import com.netease.cg.filedownload.download.MultiSegmentsDownloadTask;
import com.netease.cg.filedownload.model.DownloadInfo;
import com.netease.cg.filedownload.model.GameDownLoadState;
import com.netease.cg.filedownload.net.NCGNetFriendProxy;
import com.netease.cg.filedownload.net.NetChangeListener;
import com.netease.cg.filedownload.notification.NCGNotificationManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class DownloadTaskManager implements Handler.Callback,NetChangeListener {

    /**
     * Operations for updateCacheData: ADD on start, REMOVE on success.
     */
    private static final int ADD = 1;
    private static final int REMOVE = 2;

    private static class SingletonHolder {
        private static final DownloadTaskManager INSTANCE = new DownloadTaskManager();
    }

    public static DownloadTaskManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Loaded from CacheManager on the executor after construction and kept in step with started
     * and finished downloads.
     */
    private HashMap<String, NCGGameInfo> mCachedMap;

    private Thread mTaskSchedule;
    private ExecutorService mExecutor;

    /*
     * 同时下载任务的最大并发执行任务
     */
    private static final int sMaximumPoolSize = 10;

    /**
     * 允许同时下载的最大数量，最多{@link #sMaximumPoolSize}个
     */
    private static int sMaxDownloadCount = 1;

    /**
     * Seconds an idle thread above the core size may live before the pool ends it.
     */
    private static final int sKeepAliveTime = 60;

    /**
     * 等待下载的任务队列
     */
    private final Queue<String> mDownloadPending;

    /**
     * key --> info
     */
    private final Map<String, DownloadInfo> mInfoMap;

    /**
     * 工作中的任务队列
     */
    private final Queue<String> mDownloadWorking;

    /**
     * 工作中的任务--> http下载任务对象
     */
    private final Map<String, MultiSegmentsDownloadTask> mHttpDownloadMap;

    private NCGGameDownloadListener mDownloadListener;

    private NCGNetFriendProxy mNetFriendProxy;

    private DownloadEventHandler mEventHandler;

    private DownloadTaskManager() {
        // Clamps the configured parallel count into 1..10: 0 gives 1, 3 stays 3, 16 gives 10. The
        // same value is the pool's core size; with an unbounded LinkedBlockingQueue the pool does
        // not create threads beyond the core, so downloads and cache jobs share those threads in
        // submission order.
        sMaxDownloadCount = Math.min(sMaximumPoolSize, Math.max(NCGCenter.get().getConfig().getMaxParallelTask(), 1));
        // Events are delivered on the main thread, with this manager as the Handler.Callback
        // receiving them in handleMessage.
        mEventHandler = new DownloadEventHandler(Looper.getMainLooper(), this);
        mExecutor = new ThreadPoolExecutor(sMaxDownloadCount, sMaximumPoolSize, sKeepAliveTime, TimeUnit.SECONDS,
            new LinkedBlockingQueue<Runnable>());
        mDownloadPending = new LinkedList<>();
        mInfoMap = new HashMap<>();
        mDownloadWorking = new LinkedList<>();
        mHttpDownloadMap = new HashMap<>();
        // Registering here means network changes reach onNetChange for the lifetime of the
        // singleton.
        ConnectionChangeHelper.getInstance().addNetChangeListener(this);
        ensureScheduleRun();
        // Cache restore runs asynchronously on the executor after the schedule thread exists.
        initCacheData();
    }

    private void ensureScheduleRun() {
        if(mTaskSchedule != null) {
            return;
        }
        // A single long-lived thread drains the pending queue; the null check keeps a second one
        // from being started.
        mTaskSchedule = new Thread("TaskScheduleThread"){
            @Override
            public void run() {
                while (true){
                    try {
                        synchronized (mDownloadWorking){
                            // Waits while nothing is pending or all slots are busy;
                            // wakeUpPendingQueue notifies this monitor, and continue re-checks
                            // both conditions after each wake.
                            if(mDownloadPending.isEmpty() || mDownloadWorking.size() >= sMaxDownloadCount){
                                mDownloadWorking.wait();
                                continue;
                            }
                        }
                        // Takes the key under the manager monitor alone: a pause, which holds it and
                        // then wakes this queue, finds the key pending or working, never between.
                        scheduleDownloadTask();
                    } catch (Exception e) {
                        // Any exception is logged and the loop sleeps five seconds before
                        // retrying, so a repeating failure does not spin the thread.
                        NCGLog.e("ensureScheduleRun error", e);
                        try {
                            Thread.sleep(5000);
                        } catch (InterruptedException e1) {
                            e1.printStackTrace();
                        }
                    }

                }
            }
        };
        mTaskSchedule.start();
    }
    /**
     * call in task schedule thread
     */
    private synchronized void scheduleDownloadTask(){
        // Can return null if a pause emptied the queue after the check in the loop; mInfoMap then
        // yields null and nothing is started.
        String key = mDownloadPending.poll();
        final DownloadInfo downloadInfo = mInfoMap.get(key);
        if (downloadInfo == null) {
            return;
        }
        // Cancels any task still registered under this key so one key never has two live tasks.
        removeExistDownloader(downloadInfo);
        final MultiSegmentsDownloadTask task = MultiSegmentsDownloadTask.create(downloadInfo);
        // Registered as working before the task runs, so the schedule loop counts it against
        // sMaxDownloadCount at once.
        mDownloadWorking.add(key);
        mHttpDownloadMap.put(key, task);
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                NCGLog.d("run-start:" + downloadInfo.toString());
                task.startDownload();
                NCGLog.d("run-over:" + downloadInfo.toString());
            }
        });
    }

    private synchronized void removePendingDownloader(DownloadInfo info) {
        mDownloadPending.remove(info.getKey());
    }

    /**
     * Cancels the running task if any and frees its slot; callers wake the schedule thread
     * afterwards so the slot can be reused.
     */
    private synchronized void removeExistDownloader(DownloadInfo info) {
        String key = info.getKey();
        MultiSegmentsDownloadTask d = mHttpDownloadMap.get(key);
        if (d != null) {
            d.cancel();
        }
        mDownloadWorking.remove(key);
        mHttpDownloadMap.remove(key);
    }

    /**
     * 手动暂停下载
     */
    public synchronized void pauseDownload(NCGGameInfo info) {
        if (info == null) {
            return;
        }
        String key = FileDownloadHelper.getKeyByInfo(info);
        pauseDownload(key);
    }

    /**
     * A pause goes through the info's listener, so it removes the key from both queues, sets PAUSE
     * and emits the pause event; a key that is neither pending nor working is left untouched.
     */
    public synchronized void pauseDownload(String key) {
        DownloadInfo downloadInfo = mInfoMap.get(key);
        if (downloadInfo == null) {
            return;
        }
        if (isPendingOrWorking(downloadInfo.getKey())) {
            downloadInfo.getListener().onPause(downloadInfo);
        }
    }

    /**
     * Takes the same monitor the schedule thread waits on, which notifyAll requires.
     */
    private void wakeUpPendingQueue() {
        synchronized (mDownloadWorking) {
            mDownloadWorking.notifyAll();
        }
    }

    /**
     * Needs the info already in mInfoMap, so callers insert it first. Keys already queued or
     * running are ignored; otherwise onStart marks the info PENDING and caches it before the key
     * is queued and the schedule thread woken.
     */
    public synchronized void startDownload(String key) {
        if (isPendingOrWorking(key)) {
            return;
        }
        DownloadInfo downloadInfo = mInfoMap.get(key);
        if (downloadInfo == null) {
            return;
        }
        downloadInfo.getListener().onStart(downloadInfo);
        mDownloadPending.offer(key);
        wakeUpPendingQueue();
    }

    /**
     * Linear scans of both queues; each caller holds the manager monitor.
     */
    private boolean isPendingOrWorking(String key) {
        return mDownloadPending.contains(key) || mDownloadWorking.contains(key);
    }


    private NCGNotificationManager getNotificationMgr() {
        return NCGNotificationManager.getInstance();
    }

    /**
     * When a net-friend proxy is set, it is given the stored info through handleMobileNetDownload
     * and a true result means it took over; otherwise, or without a proxy, the download starts
     * directly.
     */
    public synchronized void startDownloadWithCheck(Application application, NCGGameInfo gameInfo) {
        boolean handled = false;
        if (mNetFriendProxy != null && gameInfo != null) {
            DownloadInfo downloadInfo = insertToInfoMap(gameInfo);
            handled = mNetFriendProxy.handleMobileNetDownload(application, downloadInfo);
        }
        if (!handled) {
            startDownload(gameInfo);
        }
    }

    public synchronized void startDownload(NCGGameInfo gameInfo) {
        if (gameInfo == null) {
            return;
        }
        String key = FileDownloadHelper.getKeyByInfo(gameInfo);
        insertToInfoMap(key, gameInfo);
        startDownload(key);
    }

    /**
     * 将下载用info对象加入信息表{@link #mInfoMap}中
     *
     * @param gameInfo
     * @return
     */
    private DownloadInfo insertToInfoMap(String key, NCGGameInfo gameInfo) {
        if (!mInfoMap.containsKey(key)) {
            DownloadInfo downloadInfo = DownloadInfo.create(gameInfo, new FileDownloadListener());
            if (downloadInfo == null) {
                NCGLog.d("game info is invalidate");
                return null;
            }
            mInfoMap.put(key, downloadInfo);
        }
        return mInfoMap.get(key);
    }

    /**
     * 将下载用info对象加入信息表{@link #mInfoMap}中
     *
     * @param gameInfo
     * @return
     */
    private DownloadInfo insertToInfoMap(NCGGameInfo gameInfo) {
        String key = FileDownloadHelper.getKeyByInfo(gameInfo);
        return insertToInfoMap(key, gameInfo);
    }

    public void setGameDownLoadListener(NCGGameDownloadListener l) {
        this.mDownloadListener = l;
    }

    public void setNetFriend(NCGNetFriendProxy netFriend) {
        this.mNetFriendProxy = netFriend;
    }

    /**
     * Receives each download's lifecycle calls and turns them into queue changes, state updates
     * and main-thread events; the queue changes go through synchronized helpers.
     */
    public class FileDownloadListener implements DownloadListener {

        @Override
        public void onStart(DownloadInfo downloadInfo) {
            downloadInfo.setDownLoadState(GameDownLoadState.PENDING);
            mEventHandler.notifyDownLoadStart(downloadInfo);
            updateCacheData(ADD, downloadInfo);
        }

        @Override
        public void onSuccess(DownloadInfo downloadInfo, boolean autoInstall) {
            NCGLog.d("Download onSuccess ," + downloadInfo.toString());
            // Frees the slot first so the success event and the next scheduled download see it
            // gone; the cache entry is then dropped because the game no longer needs resuming.
            removeExistDownloader(downloadInfo);
            downloadInfo.setProgress(100.0f);
            downloadInfo.setDownLoadState(GameDownLoadState.DOWNLOADED);
            mEventHandler.notifyDownLoadSuccess(downloadInfo);
            wakeUpPendingQueue();
            updateCacheData(REMOVE, downloadInfo);
            installOnSuccess(autoInstall, downloadInfo);
        }

        @Override
        public void onPause(DownloadInfo downloadInfo) {
            // Removes the key from both queues, whichever one it is in, before marking it paused.
            removePendingDownloader(downloadInfo);
            removeExistDownloader(downloadInfo);
            downloadInfo.setDownLoadState(GameDownLoadState.PAUSE);
            mEventHandler.notifyDownLoadPause(downloadInfo);
            wakeUpPendingQueue();
        }

        @Override
        public void onFail(DownloadInfo downloadInfo, Exception exception, boolean retry) {
            // The slot is freed and the queue woken before any retry is handed to the proxy.
            removeExistDownloader(downloadInfo);
            downloadInfo.setDownLoadState(GameDownLoadState.FAILED);
            mEventHandler.notifyDownLoadFail(downloadInfo, exception.getMessage());
            wakeUpPendingQueue();
            retryOnFailed(downloadInfo.getGameInfo(), retry);
        }

        @Override
        public void onUpdate(DownloadInfo downloadInfo, long downloadedSize) {
            if (downloadedSize <= 0 || downloadInfo.getFileSize() <= 0) {
                return;
            }
            // Truncates to one decimal place: 12,345 of 100,000 bytes gives (int) 123.45 = 123,
            // then 12.3. Values at or above 100 are capped.
            float progress = (int) (downloadedSize * 1000f / downloadInfo.getFileSize()) / 10f;
            if (!(progress < 100.0f)) {
                progress = 100.0f;
            }
            // Skipping unchanged percentages limits events to about one per 0.1%.
            if (downloadInfo.getProgress() == progress) {
                return;
            }
            NCGLog.d("doOnDownloading"+downloadInfo.toString());
            downloadInfo.setDownloadSize(downloadedSize);
            downloadInfo.setDownLoadState(GameDownLoadState.DOWNLOADING);
            downloadInfo.setProgress(progress);

            mEventHandler.notifyDownLoadUpdate(downloadInfo, progress);
        }
    }

    /**
     * To handle messages from download threads
     */
    public boolean handleMessage(Message message) {
        DownloadInfo downloadInfo = null;
        String errorMessage = "";
        float progress = 0;
        Bundle bundle = message.getData();
        if (bundle != null) {
            downloadInfo = (DownloadInfo) bundle.getSerializable("downloadInfo");
            errorMessage = bundle.getString("message");
            progress = bundle.getFloat("progress");
        }
        if (downloadInfo == null) {
            return true;
        }

        getNotificationMgr().notifyStateChange(downloadInfo);

        if (mDownloadListener == null) {
            return true;
        }

        switch (message.what) {
            case 995:
                mDownloadListener.onProgress(downloadInfo.getGameInfo(), progress);
                break;
            case 998:
                mDownloadListener.onSuccess(downloadInfo.getGameInfo());
                break;
            case 992:
                mDownloadListener.onPause(downloadInfo.getGameInfo());
                break;
            case 997:
                mDownloadListener.onFailed(downloadInfo.getGameInfo(), errorMessage);
                break;
            case 994:
                mDownloadListener.onStartDownload(downloadInfo.getGameInfo(), downloadInfo.getProgress());
                break;
        }
        return true;
    }

    /**
     * 网络变更监听回调
     *
     * @param networkType 网络类型，0 时恢复下载，其它类型暂停下载
     * @param connected   是否已连接 true-连接 false-未连接
     */
    @Override
    public void onNetChange(int networkType, boolean connected) {
        // Only a connected network acts: type 0 resumes, any other type pauses, and a disconnect
        // changes nothing.
        if (connected) {// 保证下载的确定可用网络
            if (networkType == 0) {
                autoDownLoadResumeAll();
            } else {
                autoDownLoadPauseAll();
            }
        }
    }

    /**
     * 自动下载继续
     */
    private synchronized void autoDownLoadResumeAll() {
        // Finished games are skipped, and startDownload ignores keys already pending or working,
        // so only entries that are neither downloaded nor queued are started.
        for (Map.Entry<String, DownloadInfo> entry : mInfoMap.entrySet()) {
            DownloadInfo info = entry.getValue();
            if (info == null) {
                continue;
            }
            if (info.getDownLoadState() == GameDownLoadState.DOWNLOADED) {
                continue;
            }
            startDownload(entry.getKey());
        }
    }

    /**
     * 自动下载暂停
     */
    private synchronized void autoDownLoadPauseAll() {
        for (Map.Entry<String, DownloadInfo> entry : mInfoMap.entrySet()) {
            DownloadInfo info = entry.getValue();
            if (info == null) {
                continue;
            }
            // Only active keys are paused, so idle entries do not emit pause events.
            if (isPendingOrWorking(info.getKey())) {
                info.getListener().onPause(info);
            }
        }
    }

    /**
     * 只将游戏信息加入信息表，不开始下载
     *
     * @param info 游戏信息
     */
    public void startDownLoadWithWifi(NCGGameInfo info) {
        // Returns without queueing; a later resume on network type 0 picks the game up through
        // autoDownLoadResumeAll.
        insertToInfoMap(info);
    }

    /**
     * 默认用恢复的数据执行自动下载任务
     *
     * @param app   application上下文
     * @param infos 缓存的下载任务
     */
    public synchronized void autoDownloadContinueAll(Application app, Map<String, NCGGameInfo> infos) {
        // Without a net-friend proxy nothing is restored. Each non-null game is inserted into
        // mInfoMap and the whole list is handed to the proxy's handleDownloadContinue in one call.
        if (mNetFriendProxy == null || infos == null || infos.entrySet() == null) {
            return;
        }
        Iterator<Map.Entry<String, NCGGameInfo>> it = infos.entrySet().iterator();
        DownloadInfo downloadInfo;
        Map.Entry<String, NCGGameInfo> entry;
        List<DownloadInfo> downloadInfoList = new ArrayList<>();
        while (it.hasNext()) {
            entry = it.next();
            NCGGameInfo ncgGameInfo = entry.getValue();
            if (ncgGameInfo == null) {
                continue;
            }
            downloadInfo = insertToInfoMap(ncgGameInfo);
            downloadInfoList.add(downloadInfo);
        }
        mNetFriendProxy.handleDownloadContinue(app, downloadInfoList);
    }


    private synchronized void retryOnFailed(NCGGameInfo gameInfo, boolean retry) {
        if (retry && gameInfo != null && mNetFriendProxy != null) {
            mNetFriendProxy.handleDownloadApkBroken(gameInfo);
        }
    }

    /**
     * Install is delegated to the proxy only when the task asked for it and a proxy is set.
     */
    private void installOnSuccess(boolean autoInstall, DownloadInfo downloadInfo) {
        if (autoInstall && downloadInfo != null && mNetFriendProxy != null) {
            mNetFriendProxy.handleAutoInstall(GlobalInfo.getApp(), downloadInfo);
        }
    }

    //-------------------------持久化业务处理-------------------------

    /**
     * 初始化恢复下载缓存数据到内存
     */
    private void initCacheData() {
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // Runs off the main thread; the restored map replaces mCachedMap and is passed
                // straight on for resuming.
                mCachedMap = CacheManager.getInstance().get();
                autoDownloadContinueAll(GlobalInfo.getApp(), mCachedMap);
            }
        });
    }

    /**
     * 更新下载缓存数据，用于恢复下载
     */
    private synchronized void updateCacheData(int operate, DownloadInfo info) {
        // Both operations skip the disk write when the map would not change, e.g. a second ADD for
        // the same key.
        if (info == null || info.getGameInfo() == null || info.getKey() == null) {
            return;
        }
        if (mCachedMap == null) {
            mCachedMap = new HashMap<>();
        }
        if (operate == ADD) {
            boolean cachedAlready = mCachedMap.containsKey(info.getKey());
            if (cachedAlready) {
                return;
            }
            mCachedMap.put(info.getKey(), info.getGameInfo());
        } else if (operate == REMOVE) {
            boolean cachedAlready = mCachedMap.containsKey(info.getKey());
            if (!cachedAlready) {
                return;
            }
            mCachedMap.remove(info.getKey());
        }

        // The whole map is written on the executor while holding the manager monitor, so
        // synchronized callers cannot change it mid-write.
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                synchronized (DownloadTaskManager.this) {
                    CacheManager.getInstance().update(mCachedMap);
                }
            }
        });
    }

}
