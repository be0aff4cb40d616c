/*
 * Saves a post's video to external storage and records a statistics event naming where the save
 * was started. The article and circle-article overloads start the save, then choose a usage tag
 * from the calling activity, or from the fragment on the main screen, and report it through
 * ShareStatUtils. The save itself asks for storage permission and builds a timestamped target
 * file. It then binds to DownloadVideoService, hands it the URL, and shows the outcome as a toast
 * on the main thread.
 */
package qsbk.app.business.media.common;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Environment;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.app.Fragment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import qsbk.app.QsbkApp;
import qsbk.app.activity.MainActivity;
import qsbk.app.activity.VideoImmersionActivity2;
import qsbk.app.business.media.video.VideoUtils;
import qsbk.app.business.share.utils.ShareStatUtils;
import qsbk.app.common.download.DownloadVideoService;
import qsbk.app.common.permissions.HandleDenyCallback;
import qsbk.app.common.permissions.QsbkPermission;
import qsbk.app.me.userhome.UserHomeActivity;
import qsbk.app.model.ShareArticleOrCircleArticle;
import qsbk.app.model.ShareImageExtraData;
import qsbk.app.model.qarticle.Article;
import qsbk.app.model.qycircle.CircleArticle;
import qsbk.app.qycircle.detail.CircleTopicActivity;
import qsbk.app.qycircle.detail.VideoImmersionCircleActivity;
import qsbk.app.utils.SchedulerUtils;
import qsbk.app.utils.Statistic;
import qsbk.app.utils.ToastAndDialog;

public class VideoDownloadHelper {

    /**
     * The statistic is sent straight after the save is requested, whether or not permission is
     * granted or the download succeeds. The tag defaults to qbf_detail, and the first matching
     * context type replaces it.
     */
    public static void downloadVideo(Context context, CircleArticle circleArticle, Fragment fragment) {
        downloadVideo(context, circleArticle.getVideoUrl(), circleArticle.content);
        String usedfor = "qbf_detail";
        if (context instanceof VideoImmersionCircleActivity) {
            usedfor = "qbf_immersive";
        }else if(context instanceof MainActivity && fragment!=null){
            usedfor = Statistic.getCircleBrowseType(fragment.getClass().getSimpleName());
        }else if(context instanceof UserHomeActivity){
            usedfor = "qbf_user_home";
        }else if(context instanceof CircleTopicActivity){
            usedfor = "qbf_topic_detail";
        }

        ShareArticleOrCircleArticle shareArticleOrCircleArticle = new ShareArticleOrCircleArticle(null, circleArticle);
        ShareStatUtils.statSaveImage("video", shareArticleOrCircleArticle, circleArticle.id, usedfor, new ShareImageExtraData(shareArticleOrCircleArticle.getArticleUserId(), 0, "0", "0", "dynamic", circleArticle.id));
    }

    /**
     * Same flow for plain articles, with their own tag names (default detail) and qiushi as the
     * content type in the extra data.
     */
    public static void downloadVideo(Context context, Fragment fragment, Article article) {
        downloadVideo(context, article.getVideoUrl(), article.getContent());
        String usedfor = "detail";
        if (context instanceof VideoImmersionActivity2) {
            usedfor = "immersive";
        }else if(context instanceof MainActivity && fragment!=null){
            usedfor = Statistic.getReportArticleType(fragment.getClass().getSimpleName());
        }else if(context instanceof UserHomeActivity){
            usedfor = "user_home";
        }

        ShareArticleOrCircleArticle shareArticleOrCircleArticle = new ShareArticleOrCircleArticle(article, null);
        ShareStatUtils.statSaveImage("video", shareArticleOrCircleArticle, article.id, usedfor, new ShareImageExtraData(shareArticleOrCircleArticle.getArticleUserId(), 0, "0", "0", "qiushi", article.id));
    }

    public static void downloadVideo(Context context, Article article) {
        // Passes a null fragment, so a save started from the main activity keeps the detail tag.
        downloadVideo(context, null, article);
    }

    public static void downloadVideo(final Context context, final String videoUrl, final String title) {
        // The body of onGranted runs only once external-storage permission is granted; a refusal
        // goes to HandleDenyCallback.
        QsbkPermission.with(context).externalstorage().callback(new HandleDenyCallback(context) {
            @Override
            public void onGranted(List<String> permissionsGranted) {
                File cacheFile = new File(VideoUtils.getCacheFilePath(videoUrl));
                // A fresh timestamped path is built for each save, so saving the same video twice
                // gives two files.
                final File localFile = new File(getSaveFile().getAbsolutePath());
                ToastAndDialog.makeNeutralToast(QsbkApp.mContext, "保存中").show();

                if (!localFile.getParentFile().exists()) {
                    localFile.getParentFile().mkdirs();
                }
                // Checked again after mkdirs, so a folder that could not be made ends the save
                // with a failure toast before any service is bound.
                if (!localFile.getParentFile().exists()) {
                    ToastAndDialog.makeNegativeToast(QsbkApp.mContext, "保存失败，请检测是否具有SDCard 读写权限。").show();
                    return;

                }
                // The download is only handed to the service once the binding connects, through
                // the binder's getService.
                ServiceConnection connection = new ServiceConnection() {
                    @Override
                    public void onServiceConnected(ComponentName name, IBinder service) {
                        DownloadVideoService.DownloadBinder binder = (DownloadVideoService.DownloadBinder) service;
                        DownloadVideoService downloadVideoService = binder.getService();
                        downloadVideoService.download(title, videoUrl, localFile, new DownloadVideoService.DownloadCallback() {
                            @Override
                            public void onPrepare() {

                            }

                            @Override
                            public void onProgress(int progress) {

                            }

                            @Override
                            public void onComplete(String name) {
                                // The callback thread is not fixed, so the toast is shown at once
                                // when already on the main looper and posted to it otherwise.
                                if (Looper.myLooper() == Looper.getMainLooper()) {
                                    ToastAndDialog.makePositiveToast(QsbkApp.mContext, "保存成功，文件保存于/sdcard/qsbk/video下").show();
                                } else {
                                    SchedulerUtils.runInMain(new Runnable() {
                                        @Override
                                        public void run() {
                                            ToastAndDialog.makePositiveToast(QsbkApp.mContext, "保存成功，文件保存于/sdcard/qsbk/video下").show();
                                        }
                                    });
                                }

                            }

                            @Override
                            public void onFail(String message) {
                                if (Looper.myLooper() == Looper.getMainLooper()) {
                                    ToastAndDialog.makeNegativeToast(QsbkApp.mContext, "保存失败").show();
                                } else {
                                    SchedulerUtils.runInMain(new Runnable() {
                                        @Override
                                        public void run() {
                                            ToastAndDialog.makeNegativeToast(QsbkApp.mContext, "保存失败").show();
                                        }
                                    });
                                }
                                // On failure the target file is deleted after the toast is shown
                                // or scheduled, so a partial file is not left in the folder.
                                localFile.delete();
                            }
                        });
                    }

                    @Override
                    public void onServiceDisconnected(ComponentName name) {

                    }
                };
                // Binding uses the application instance rather than the caller's context, and
                // BIND_AUTO_CREATE starts the service if it is not already running.
                Intent intent = new Intent(QsbkApp.getInstance(), DownloadVideoService.class);
                QsbkApp.getInstance().bindService(intent, connection, Context.BIND_AUTO_CREATE);
            }
        }).request();
    }

    private static File getSaveFile() {
        // The name carries the date and time down to milliseconds, giving
        // qsbk/video/video_<stamp>.mp4 under external storage, the folder named in the success
        // toast.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddhhmmssSSS");
        String date = sdf.format(new Date(System.currentTimeMillis()));
        return new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/qsbk/video/video_" + date + ".mp4");
    }

    /**
     * Callback type with error, success and integer progress methods.
     */
    public interface CallBack {
        void onError(String msg);

        void onSuccess();

        void onProcess(int value);
    }
}
