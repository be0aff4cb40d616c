/*
 * Plays face-effect bundles that arrive as LiveFacePictureMessage during a push stream. addPic
 * shows a message at once if the slot is available or the message is a PK punishment, and queues
 * it in picList otherwise. A shown bundle stays for its bundle time; then
 * mRetrieveNextMessageRunnable restores the beauty effect and pulls the next message. Bundles that
 * are missing or fail the MD5 check are downloaded with a 5-second timeout, and a finished
 * download re-enters addPic. All timing goes through the activity's postDelayed and removeDelayed.
 */
package qsbk.app.live.utils;

import android.text.TextUtils;

import com.liulishuo.okdownload.DownloadTask;
import com.cytatro.statsdk.StatSDK;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import qsbk.app.core.utils.CachePath;
import qsbk.app.core.utils.DownloadHelper;
import qsbk.app.core.utils.FileUtils;
import qsbk.app.core.utils.Md5Utils;
import qsbk.app.live.faceu.FURenderer;
import qsbk.app.live.model.LiveFacePictureMessage;
import qsbk.app.live.ui.LivePushActivity;

/**
 * 人脸图片/原子能力道具图片处理
 */

public final class FacePictureUtils {
    /**
     * FIFO of waiting messages: retrieveFirstMessage takes from the front, and cancelled downloads
     * are appended at the back.
     */
    private ArrayList<LiveFacePictureMessage> picList = new ArrayList<>();
    private LivePushActivity activity;
    private DownloadHelper fileDownloadHelper;

    /**
     * False while a non-punishment bundle is being shown or downloaded. A punishment message
     * leaves it true, so later messages are not queued behind it.
     */
    private volatile boolean isAvailable;
    /**
     * On timeout the pending download is cancelled and its message re-queued at the back. Then the
     * slot is freed and the front message is started, which can be that same message if the queue
     * held nothing else.
     */
    private Runnable mDownloadTimeOutRunnable = new Runnable() {
        @Override
        public void run() {
            cancelCurrentTask();
            setAvailable(true);
            retrieveFirstMessage();
        }
    };

    private DownloadTask mCurrentDownloadTask;

    private FURenderer mFuRenderer;
    private boolean isShowingPkPunishPic;
    //PK惩罚时，显示小猪猪，真人照片或者其他图片，作为管理，不显示即此变量为null
    private LiveFacePictureMessage mPkPunishMessage;

    public FacePictureUtils(final LivePushActivity activity) {
        this.activity = activity;
        setAvailable(true);
        fileDownloadHelper = new DownloadHelper();
        fileDownloadHelper.setDownLoadListener(new DownloadHelper.DownLoadListener() {
            @Override
            public void onDownloadStart(Object tag) {

            }

            @Override
            public void onDownLoadError(Object tag, Throwable e) {
                StatSDK.onEvent(activity, "face pic download fail", e != null ? e.getMessage() : null);
            }

            @Override
            public void onDownLoadSuccess(Object tag) {
                // Only message-tagged downloads are handled. The timeout is cancelled first, then
                // addPic checks the file again before showing it.
                if (tag instanceof LiveFacePictureMessage) {
                    activity.removeDelayed(mDownloadTimeOutRunnable);
                    mCurrentDownloadTask = null;
                    setAvailable(true);
                    LiveFacePictureMessage receive = (LiveFacePictureMessage) tag;
                    addPic(receive);
                }
            }

            @Override
            public void onDownloadProgress(Object tag, int progress) {

            }
        });
    }

    public void setFuRenderer(FURenderer fuRenderer) {
        mFuRenderer = fuRenderer;
    }

    public boolean isAvailable() {
        return isAvailable;
    }

    public void setAvailable(boolean available) {
        isAvailable = available;
    }


    public final void addPic(final LiveFacePictureMessage receive) {
        //是否是pk惩罚
        final boolean isPunish = receive.isPkPunishPic();
        //pk惩罚可以中断当前渲染
        if (isPunish || isAvailable()) {
            String bundleRoot = CachePath.getBeautyBundlePath();
            String filePath = bundleRoot + receive.getBundleId();
            // Bundle ids that resolve outside the bundle root, such as ones containing "../", are
            // dropped before any state changes.
            if (!isInsideFolder(bundleRoot, filePath)) {
                return;
            }
            setAvailable(isPunish);
            //如果本地已有资源，且和NS提供的Md5一致，即不再下载
            if (FileUtils.isFileExist(filePath) && TextUtils.equals(receive.getBundleMd5(), Md5Utils.getMd5ByFile(new File(filePath), true))) {
                if (mFuRenderer != null) {
                    mFuRenderer.onEffectItemSelected(filePath);
                }
                // Removing before posting keeps only one pending retrieve. The bundle time is the
                // postDelayed delay, in milliseconds.
                activity.removeDelayed(mRetrieveNextMessageRunnable);
                activity.postDelayed(mRetrieveNextMessageRunnable, receive.getBundleTime());
                if (isPunish) {
                    isShowingPkPunishPic = true;
                    mPkPunishMessage = receive;
                } else {
                    isShowingPkPunishPic = false;
                }
            } else {
                // A stale file, or one with the wrong MD5, is deleted before downloading again.
                FileUtils.deleteFileIfExist(filePath);
                //pk惩罚优先
                cancelCurrentTask();
                mCurrentDownloadTask = fileDownloadHelper.download(new qsbk.app.core.utils.DownloadTask(receive.getBundlePath(), receive, filePath));
                activity.postDelayed(mDownloadTimeOutRunnable, 5000);
            }
        } else {
            // Reached only by a non-punishment message while the slot is busy.
            picList.add(receive);
        }
    }

    /**
     * Compares canonical paths. A trailing separator is kept on the base when folder had one, so a
     * root of "/a/b/" does not accept "/a/bc/x". An IOException counts as outside.
     */
    private static boolean isInsideFolder(String folder, String filePath) {
        try {
            String base = new File(folder).getCanonicalPath();
            if (folder.endsWith(File.separator) && !base.endsWith(File.separator)) {
                base += File.separator;
            }
            return new File(filePath).getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    private void cancelCurrentTask() {
        if (mCurrentDownloadTask != null) {
            Object tag = mCurrentDownloadTask.getTag();
            if (tag instanceof LiveFacePictureMessage) {
                picList.add((LiveFacePictureMessage) tag);
            }

            mCurrentDownloadTask.cancel();
            mCurrentDownloadTask = null;

        }
    }

    private Runnable mRetrieveNextMessageRunnable = new Runnable() {
        @Override
        public void run() {
            if (isShowingPkPunishPic) {
                isShowingPkPunishPic = false;
            }

            //如果还有连续的播放现象，就此处不做恢复，最后来做
            if (mFuRenderer != null && picList.isEmpty() && mPkPunishMessage == null) {
                mFuRenderer.onEffectItemSelected(activity != null ? activity.getBeautyType() : "none");
            }
            setAvailable(true);
            retrieveFirstMessage();
        }
    };

    /**
     * With an empty queue, the remembered punishment is shown again, so it repeats every bundle
     * time until clearPkPunishMessage runs.
     */
    public void retrieveFirstMessage() {
        if (!picList.isEmpty()) {
            LiveFacePictureMessage receive = picList.remove(0);
            addPic(receive);
        } else {
            if (mPkPunishMessage != null) {
                addPic(mPkPunishMessage);
            }
        }
    }

    public boolean selectPicWhenPunishing() {
        return mPkPunishMessage != null;
    }

    /**
     * Forgets the punishment so retrieveFirstMessage stops replaying it. If a punishment is on
     * screen, it also restores the beauty effect and frees the slot.
     */
    public void clearPkPunishMessage() {
        mPkPunishMessage = null;
        if (isShowingPkPunishPic) {
            isShowingPkPunishPic = false;
            mFuRenderer.onEffectItemSelected(activity != null ? activity.getBeautyType() : "none");
            setAvailable(true);
        }
    }
}
