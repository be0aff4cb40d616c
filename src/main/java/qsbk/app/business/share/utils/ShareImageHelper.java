/*
 * Turns an image URL into a local file that the share code can send, then hands that file to
 * ShareUtils. Still images go through the Fresco pipeline as decoded bitmaps forced to a static
 * frame, and are written as .webp under the external cache's qsbk/share folder. GIFs are handled
 * in one of two ways: their encoded bytes are fetched through BaseGifDataSubscriber and copied to
 * a .gif in that folder, or UpdateHelper downloads them into qsbk/video. Cached share files are
 * named from the MD5 of the URL, so a later request for the same URL and kind reuses the file
 * without loading again. Results reach callers through ShareFrescoListener callbacks, and
 * shareImage picks the path for each target and posts the final share to the main thread.
 */
package qsbk.app.business.share.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.facebook.common.executors.CallerThreadExecutor;
import com.facebook.common.internal.Closeables;
import com.facebook.common.memory.PooledByteBuffer;
import com.facebook.common.memory.PooledByteBufferInputStream;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.BaseDataSubscriber;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.animated.base.AnimatedImageResult;
import com.facebook.imagepipeline.common.ImageDecodeOptions;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.image.CloseableAnimatedImage;
import com.facebook.imagepipeline.image.CloseableBitmap;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import qsbk.app.QsbkApp;
import qsbk.app.business.share.ShareUtils;
import qsbk.app.common.exception.CytatroException;
import qsbk.app.core.utils.SdcardUtils;
import qsbk.app.model.ShareArticleOrCircleArticle;
import qsbk.app.model.ShareImageExtraData;
import qsbk.app.model.common.ImageInfo;
import qsbk.app.model.common.MediaFormat;
import qsbk.app.model.common.ShareMsgItem;
import qsbk.app.model.qarticle.ArticleImage;
import qsbk.app.utils.FileUtils;
import qsbk.app.utils.LogUtil;
import qsbk.app.utils.Md5;
import qsbk.app.utils.SchedulerUtils;
import qsbk.app.utils.StringUtils;
import qsbk.app.utils.ToastAndDialog;
import qsbk.app.utils.ToastUtil;
import qsbk.app.utils.UpdateHelper;
import qsbk.app.utils.audit.BitmapUtil;

/**
 * 分享的图片有关的逻辑
 * <p>
 * 加载图片，分享的时候，需要从Fresco的缓存或者SDCard获取，
 * </p>
 */
public final class ShareImageHelper {

    public static final String TAG = "qsbk.share";
    /**
     * Together with SHARE_SD_BASE_DIR, this forms the external-cache subpath qsbk/share where
     * getSdcardShareFile places each cached share image.
     */
    public static final String SHARE_SD_DIR = "share";
    public static final String SHARE_SD_BASE_DIR = "qsbk";


    /**
     * 获取Bitmap用于分享
     * <p>
     * 如果SDCard上已有缓存文件，直接返回；
     * 否则通过Fresco加载图片，并保存到本地
     *
     * @param url           分享的图片的URL
     * @param listener      结果回调
     */
    public static void getShareBitmapFromDataSource(Context context, final String url, final ShareFrescoListener listener) {
        // Passing false means the lookup never creates the folder or the file, so a miss leaves
        // storage untouched. A hit calls onSuccess synchronously on the caller's thread, without
        // subscribing to Fresco at all.
        File shareBitmapSdcardFile = checkShareImageExists(url, false);
        if (shareBitmapSdcardFile != null) {
            LogUtil.i(TAG, "getShareBitmapFromDataSource 存在缓存文件，直接返回：" + shareBitmapSdcardFile.getAbsolutePath() + "，url：" + url);
            if (listener != null) {
                listener.onSuccess(shareBitmapSdcardFile.getAbsolutePath());
            }
            return;
        }

        ImageDecodeOptions imageDecodeOptions = ImageDecodeOptions.newBuilder()
                .setForceStaticImage(true)     //使用，目的是加载GIF的第一帧图片作为分享的图片
                .build();

        ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(url))
                .setProgressiveRenderingEnabled(true)
                .setImageDecodeOptions(imageDecodeOptions)
                .setResizeOptions(new ResizeOptions(2048,2048, 1024 * 1024))    //默认使用(2048, 2048)
                .build();


        final DataSource<CloseableReference<CloseableImage>> dataSource = Fresco.getImagePipeline()
                .fetchDecodedImage(request, context);
        // CallerThreadExecutor runs these callbacks on whatever thread delivers the result, which
        // need not be the main thread. That is why shareImage reposts the share with
        // SchedulerUtils.runInMain.
        dataSource.subscribe(new BaseDataSubscriber<CloseableReference<CloseableImage>>() {

            @Override
            protected void onNewResultImpl(final DataSource<CloseableReference<CloseableImage>> dataSource) {
                // Progressive rendering can deliver intermediate results, and only the final one
                // is used, so a partial scan is never saved.
                if (!dataSource.isFinished()) {
                    return;
                }

                // The reference from getResult is owned here. The finally below closes it only
                // after the bitmap has been saved, because closing it releases the bitmap back to
                // Fresco.
                CloseableReference<CloseableImage> imageCloseableReference = dataSource.getResult();
                Bitmap bitmap = null;
                // A static decode yields a CloseableBitmap, and an animated result falls back to
                // its preview bitmap. Any other image type, or a missing preview, leaves bitmap
                // null and ends in onFail.
                if (imageCloseableReference != null && imageCloseableReference.get() instanceof CloseableBitmap) {
                    bitmap = ((CloseableBitmap) imageCloseableReference.get()).getUnderlyingBitmap();
                } else if (imageCloseableReference != null && imageCloseableReference.get() instanceof CloseableAnimatedImage) {
                    //对于GIF的静态图片，就取第一帧的预览图就可以
                    AnimatedImageResult imageResult = ((CloseableAnimatedImage) imageCloseableReference.get()).getImageResult();
                    if (imageResult != null && imageResult.getPreviewBitmap() != null) {
                        bitmap = imageResult.getPreviewBitmap().get();
                    }
                }

                try {
                    // This synchronous call to the overload below means the save finishes while
                    // the reference is still open.
                    onNewResultImpl(bitmap);
                } finally {
                    CloseableReference.closeSafely(imageCloseableReference);
                }

            }

            // Saves the bitmap as a .webp named from the URL's MD5 and reports its absolute path.
            // A null bitmap or a failed save becomes onFail instead. With no listener, nothing is
            // saved.
            public void onNewResultImpl(Bitmap bitmap) {
                if (listener == null) {
                    return;
                }

                if (bitmap == null) {
                    LogUtil.w(TAG, "getShareBitmapFromDataSource onNewResultImpl bitmap为null，url：" + url);
                    listener.onFail("getShareBitmapFromDataSource onNewResultImpl, but bitmap is null!");
                    return;
                }

                File saveFile = saveShareBitmapToSdcard(bitmap, generateShareImageFilename(url, false));
                if (saveFile == null) {
                    LogUtil.w(TAG, "getShareBitmapFromDataSource onNewResultImpl 保存Bitmap到SDCard卡失败：" + url);
                    listener.onFail("保存Bitmap到SDCard卡失败");
                    return;
                }
                listener.onSuccess(saveFile.getAbsolutePath());
            }

            @Override
            public void onFailureImpl(DataSource dataSource) {
                if (listener != null) {
                    // The full stack trace of the failure cause, not just its message, is what
                    // onFail receives.
                    String error = Log.getStackTraceString(dataSource.getFailureCause());
                    LogUtil.w(TAG, "getShareBitmapFromDataSource onFailureImpl ：" + error);
                    listener.onFail(error);
                }
            }
        }, CallerThreadExecutor.getInstance());
    }

    /**
     * 获取GIF数据，用于分享
     */
    public static void getShareGifFromDataSource(Context context, final String url, final ShareFrescoListener listener) {
        // Looks for a .gif named from the same MD5 as the URL. This file is separate from the
        // .webp that getShareBitmapFromDataSource caches for the same URL.
        File shareGifSdcardFile = checkShareImageExists(url, true);
        if (shareGifSdcardFile != null) {
            LogUtil.i(TAG, "getShareGifFromDataSource 存在缓存文件，直接返回：" + shareGifSdcardFile.getAbsolutePath() + "，url：" + url);
            if (listener != null) {
                listener.onSuccess(shareGifSdcardFile.getAbsolutePath());
            }
            return;
        }

        // No decode options are set because fetchEncodedImage returns the raw bytes, so the
        // animation is copied unchanged rather than reduced to one frame.
        ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(url))
                .setProgressiveRenderingEnabled(true)
                .build();

        final DataSource<CloseableReference<PooledByteBuffer>> dataSource =
                Fresco.getImagePipeline().fetchEncodedImage(request, context);
        dataSource.subscribe(new BaseGifDataSubscriber() {
            @Override
            protected void onGifResult(final InputStream is) {
                if (listener == null) {
                    return;
                }

                // The copy runs here, before this method returns, because the base subscriber
                // closes the underlying buffer reference then; only the callbacks move to the main
                // thread. The stream is closed in both the error and completion paths.
                Observable.just(url)
                        .map(new Function<String, File>() {
                            @Override
                            public File apply(String s) throws Exception {
                                File shareFile = getSdcardShareFile(generateShareImageFilename(url, true), true);
                                if (shareFile == null) {
                                    LogUtil.w(TAG, "getShareGifFromDataSource onNewResultImpl 获取保存GIF的文件File失败：" + url);
                                    // Throwing inside map routes the error to the error consumer
                                    // below, which passes the exception message to onFail.
                                    throw new CytatroException("获取保存GIF的文件File失败");
                                }
                                // If the copy fails, the half-written file is deleted so that
                                // checkShareImageExists cannot later return a truncated GIF.
                                File saveFile = FileUtils.copyInputStreamToFile(is, shareFile);
                                if (saveFile == null) {
                                    //保存失败
                                    if (shareFile.exists()) {
                                        shareFile.delete();
                                    }
                                    LogUtil.w(TAG, "getShareGifFromDataSource onNewResultImpl 保存GIF动图到SDCard卡失败：" + url);
                                    throw new CytatroException("保存GIF动图到SDCard卡失败: " + url);
                                }
                                return saveFile;
                            }
                        })
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<File>() {
                            @Override
                            public void accept(File saveGifFile) throws Exception {
                                listener.onSuccess(saveGifFile.getAbsolutePath());
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                listener.onFail(throwable.getMessage());
                                Closeables.closeQuietly(is);
                            }
                        }, new Action() {
                            @Override
                            public void run() throws Exception {
                                Closeables.closeQuietly(is);
                            }
                        });

            }

            @Override
            protected void onFailed(float progress, String errorMsg) {
                // Reached for unfinished, result-less or failed data sources reported by
                // BaseGifDataSubscriber, with the data source progress at that moment.
                LogUtil.e(TAG, "getShareGifFromDataSource onFailed: " + progress + "，" + errorMsg);
                if (listener != null) {
                    listener.onFail(errorMsg);
                }
            }
        }, CallerThreadExecutor.getInstance());

    }

    /**
     * 检测图片分享的文件是否存在
     * <p>
     * 如果存在，那么就直接返回这个文件，
     * 否则，返回null
     */
    private static File checkShareImageExists(String url, boolean isGif) {
        // Example: for url u the candidate is <external cache>/qsbk/share/<MD5 of u>.webp, or .gif
        // when isGif is true. A file that exists is returned as is, whatever its contents.
        File shareFile = getSdcardShareFile(generateShareImageFilename(url, isGif), false);
        if (shareFile == null || !shareFile.exists()) {
            return null;
        }

        return shareFile;
    }


    /**
     * The same URL always maps to the same name, which lets a repeat share reuse the saved file.
     * The still and GIF copies of one URL differ only by extension.
     */
    private static String generateShareImageFilename(String url, boolean isGif) {
        return Md5.MD5(url) + (isGif ? ".gif" : ".webp");
    }


    /**
     * 保存Bitmap到SDCard，用于分享
     *
     * @return 保存失败时返回null
     */
    private static File saveShareBitmapToSdcard(Bitmap bitmap, String filename) {
        //检查SDCard卡的状态
        if (!SdcardUtils.isSDCardMounted()) {
            LogUtil.e(TAG, "the SdCard not Mounted!");
            return null;
        }


        // The save is refused unless external storage reports at least 5191680 bytes available.
        if (!SdcardUtils.isAvailableSpace(5191680L)) {
            LogUtil.e(TAG, "the SdCard has not AvailableSpace,now:" + SdcardUtils.getAvailableStorage());
            return null;
        }

        // With create set, the empty target file exists before the bitmap is written, so a failed
        // write must delete it.
        File shareFile = getSdcardShareFile(filename, true);
        if (shareFile == null) {
            LogUtil.e(TAG, "the getSdcardShareFile is null!");
            return null;
        }

        File saveFile = BitmapUtil.saveBitmapFile(bitmap, shareFile.getAbsolutePath());
        if (saveFile == null) {
            //保存失败
            if (shareFile.exists()) {
                shareFile.delete();
            }
            LogUtil.e(TAG, "save bitmap to path error: " + shareFile.getAbsolutePath());
        } else {
            LogUtil.i(TAG, "save bitmap to path success: " + shareFile.getAbsolutePath());
        }
        // Null on any failure, which getShareBitmapFromDataSource turns into onFail.
        return saveFile;
    }


    /**
     * 获取分享用的文件，filename为空时返回null
     *
     * @param isNeedCreate 是否需要创建，如果不存在的话
     * @return 所在的文件夹路径为：qsbk/share/
     */
    private static File getSdcardShareFile(String filename, boolean isNeedCreate) {
        if (StringUtils.isEmpty(filename)) {
            return null;
        }
        File file = null;
        try {
            // Builds <external cache dir>/qsbk/share/<filename>. The results of mkdirs and
            // createNewFile are not checked. Only an IOException is caught, and it deletes the
            // file if present; the File object is still returned afterwards.
            File baseQsbkFile = new File(FileUtils.getExternalCacheDir(QsbkApp.getInstance()), SHARE_SD_BASE_DIR);
            File shareFolder = new File(baseQsbkFile, SHARE_SD_DIR);
            if (isNeedCreate && !shareFolder.exists()) {
                shareFolder.mkdirs();
            }
            file = new File(shareFolder, filename);
            if (isNeedCreate && !file.exists()) {
                file.createNewFile();
            }
        } catch (IOException e) {
            if (file != null && file.exists()) {
                file.delete();
            }
        }
        return file;
    }

    public static boolean isLocalUrl(String url){
        Uri uri = Uri.parse(url);
        return "file".equals(uri.getScheme());
    }

    /**
     * 分享图片，可能是GIF动图
     *
     * @param actionType 分享到目标
     * @param context    上下文
     * @param resizeImageInfo 要分享的图片信息
     */
    public static void shareImage(final Activity context, final int actionType, final Intent intent, ImageInfo resizeImageInfo, View view, final boolean asEmoji, ShareArticleOrCircleArticle shareArticleOrCircleArticle, ShareImageExtraData extraData) {

        // Action codes below 1 share nothing and return silently.
        if (actionType < 1) {
            return;
        }

        // Codes 1 and 8 set isWeChat, and 3, 4, 8, 9, 10 and 15 set isOther, so 8 is in both. Any
        // other code from 2 up skips image loading and calls doShare with no image.
        boolean isWeChat = (actionType == 1 || actionType == 8);
        boolean isOther = (actionType == 4 || actionType == 8 || actionType == 3
                            || actionType == 10 || actionType == 9 || actionType == 15);
        boolean isNeedImage = isWeChat || isOther;

        if (!isNeedImage) {
            //不需要图片的分享
            ShareUtils.doShare(actionType, context,null,null,view);
            return;
        }

        // Collects a trace of the path taken, logged once the share succeeds or fails.
        final StringBuilder sb = new StringBuilder();


        String imageUrl;
        // GIF且不是微信分享时，取动图的分享URL
        boolean isGif = resizeImageInfo.mediaFormat == MediaFormat.IMAGE_GIF || resizeImageInfo.mediaFormat == MediaFormat.IMAGE_GIF_VIDEO;
        // getShareUrl is asked for the GIF form only when the image is a GIF and the code is not
        // an isWeChat one. For isWeChat codes a GIF takes the still-image branch below.
        imageUrl = resizeImageInfo.getShareUrl(isGif && !isWeChat);

        // 作为表情分享时使用OriginUrl
        if (asEmoji && !TextUtils.isEmpty(resizeImageInfo.getOriginUrl())) {
            imageUrl = resizeImageInfo.getOriginUrl();
        }

        // GIFs for non-isWeChat codes are downloaded whole by UpdateHelper into qsbk/video/<hash
        // of downloadUrl>.gif rather than going through Fresco.
        if (!isWeChat && isGif) {
            //使用downloadUrl来下载gif图片用于分享
            ToastAndDialog.makePositiveToast(QsbkApp.mContext, "正在分享", Toast.LENGTH_SHORT).show();
            sb.append("有GIF，用downloadUrl：" + imageUrl + "-->>");
            final File downloadFile = getDownloadGifFile(resizeImageInfo);

            Uri uri = Uri.parse(imageUrl);
            // A file: URL that points at an existing file is shared directly with no download. If
            // that file is missing, the code falls through to downloading the same URL.
            if ("file".equals(uri.getScheme())) {
                File cacheFile = new File(uri.getPath());
                if (cacheFile.exists()) {
                    ShareMsgItem item = ShareMsgItem.create(cacheFile.getAbsolutePath(), true);
                    item.asEmoji = asEmoji;
                    item.imageOriginUrl = imageUrl;
                    ShareUtils.doArticleImageShare(actionType, context, item,shareArticleOrCircleArticle,extraData);
                    return;
                }
            }

            final String shareImageUrl = imageUrl;

            UpdateHelper.getInstance().download(ArticleImage.getCorrectUrl(imageUrl), downloadFile,
                    new UpdateHelper.DownloadListener() {
                        @Override
                        public void onStart(String url) {
                        }

                        @Override
                        public void onFinished(String url, String filePath) {
                            sb.append("从本地缓存或者网络下载，成功获取数据-->>");
                            sb.append("开始GIF图片分享: " + downloadFile.getAbsolutePath());
                            LogUtil.i(TAG, sb.toString());

                            // The share is posted with runInMain so it runs on the main thread,
                            // whatever thread reports the finished download.
                            SchedulerUtils.runInMain(new Runnable() {
                                @Override
                                public void run() {
                                    ShareMsgItem item = ShareMsgItem.create(downloadFile.getAbsolutePath(), true);
                                    item.asEmoji = asEmoji;
                                    // imageOriginUrl records the URL actually used, which is the
                                    // origin URL when asEmoji applied.
                                    item.imageOriginUrl = shareImageUrl;
                                    ShareUtils.doArticleImageShare(actionType, context, item,shareArticleOrCircleArticle,extraData);
                                }
                            });
                        }

                        @Override
                        public void onProgress(String url, long current, long total) {
                        }

                        @Override
                        public void onFailure(String url, Throwable error) {
                            sb.append("本地缓存没有或者开始网络下载，下载或获取失败" + error.getMessage() + ",链接：" + url + "-->>");
                            sb.append("图片GIF分享失败");
                            LogUtil.e(TAG, sb.toString());
                            // Removes any partial download so that a later attempt does not find a
                            // broken file at this path.
                            downloadFile.delete();
                        }
                    });

        } else {
            sb.append("不是GIF，用bigImage：" + imageUrl + "-->>");
            final String shareImageUrl = imageUrl;
            ToastAndDialog.makePositiveToast(QsbkApp.mContext, "正在分享", Toast.LENGTH_SHORT).show();
            // Still images, and every GIF for an isWeChat code, go through this loader, so such a
            // GIF is sent as the .webp of its first frame.
            getShareBitmapFromDataSource(context, imageUrl, new ShareFrescoListener() {
                @Override
                public void onSuccess(final String path) {
                    sb.append("从本地缓存或者网络下载，成功获取数据-->>");
                    sb.append("开始静态图片分享: " + path);
                    LogUtil.i(TAG, sb.toString());

                    SchedulerUtils.runInMain(new Runnable() {
                        @Override
                        public void run() {
                            ShareMsgItem item = ShareMsgItem.create(path, false);
                            item.asEmoji = asEmoji;
                            item.imageOriginUrl = shareImageUrl;
                            ShareUtils.doArticleImageShare(actionType, context, item,shareArticleOrCircleArticle,extraData);
                        }
                    });
                }

                @Override
                public void onFail(String error) {
                    sb.append("本地缓存没有或者开始网络下载，下载或获取失败" + error + ",链接：" + shareImageUrl + "-->>");
                    sb.append("图片静态分享失败");
                    LogUtil.e(TAG, sb.toString());
                }
            });
        }

    }


    /**
     * Callback pair for the loaders above. onSuccess receives an absolute file path, and onFail is
     * optional and does nothing unless overridden.
     */
    public static abstract class ShareFrescoListener {
        public abstract void onSuccess(String shareImagePath);

        public void onFail(String error) {
        }
    }

    private static void toasMsg(final String msg) {
        SchedulerUtils.runInMain(new Runnable() {
            @Override
            public void run() {
                // Prefixing an empty string turns a null msg into the text "null" rather than
                // passing null to the toast.
                ToastUtil.Short("" + msg);
            }
        });
    }


    /**
     * 获取分享GIF保存到sdcard的路径
     * <p/>
     * imageInfo为空或没有downloadUrl时，返回null
     */
    public static File getDownloadGifFile(ImageInfo imageInfo) {
        if (imageInfo == null || TextUtils.isEmpty(imageInfo.getDownloadUrl())) {
            return null;
        }

        // Example: a downloadUrl whose String.hashCode is -123 maps to qsbk/video/-123.gif, so the
        // name can start with a minus sign.
        String gifSaveFileName = imageInfo.getDownloadUrl().hashCode() + ".gif";
        final File shareGifFile = new File(FileUtils.getExternalCacheDir(QsbkApp.getInstance()), "qsbk/video/" + gifSaveFileName);
        return shareGifFile;
    }

    /**
     * 用于Fresco从网络下载GIF或者缓存获取GIF文件用于分享的Listener
     * <p/>
     * 在BaseDataSubscriber的基础上增加了失败后的回调函数{@link BaseGifDataSubscriber#onFailed(float, String)}
     */
    public static abstract class BaseGifDataSubscriber extends BaseDataSubscriber<CloseableReference<PooledByteBuffer>> {

        /**
         * Final, so subclasses only see onGifResult or onFailed. An unfinished data source, one
         * without a result, or a null reference each become onFailed with the current progress.
         */
        @Override
        protected final void onNewResultImpl(DataSource<CloseableReference<PooledByteBuffer>> dataSource) {
            if (!dataSource.isFinished()) {
                onFailed(dataSource.getProgress(), "dataSource is not finished!");
                return;
            }

            if (!dataSource.hasResult()) {
                onFailed(dataSource.getProgress(), "dataSource has not result!");
                return;
            }

            // The reference is owned here and closed in the finally, so onGifResult must read the
            // stream fully before it returns.
            CloseableReference<PooledByteBuffer> bufferCloseableReference = dataSource.getResult();
            if (bufferCloseableReference == null) {
                onFailed(dataSource.getProgress(), "PooledByteBuffer CloseableReference is null!");
                return;
            }

            PooledByteBuffer buffer = bufferCloseableReference.get();
            try {
                onGifResult(new PooledByteBufferInputStream(buffer));
            } finally {
                CloseableReference.closeSafely(bufferCloseableReference);
            }


        }

        @Override
        protected final void onFailureImpl(DataSource<CloseableReference<PooledByteBuffer>> dataSource) {
            // Also final. The failure cause is turned into its stack-trace text before onFailed is
            // called.
            String error = Log.getStackTraceString(dataSource.getFailureCause());
            onFailed(dataSource.getProgress(), error);
        }

        protected abstract void onGifResult(InputStream is);

        /**
         * 获取GIF失败时回调
         *
         * @param progress {@link DataSource#getProgress()}
         * @param errorMsg 错误信息（描述）
         */
        protected abstract void onFailed(float progress, String errorMsg);
    }
}
