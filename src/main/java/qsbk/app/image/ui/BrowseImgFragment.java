/*
 * Shows one still image in the viewer and saves it to storage. The ImageInfo comes from the
 * arguments, and onViewCreated sets up the view and starts loadImage, which shows the
 * low-resolution URL while the getLoadUrl image loads and records success in mLoaded. Saving reads
 * the file Fresco cached for getLoadUrl, decodes it and writes a copy under SAVE_DIR named by
 * getSaveName. autoPlay, getLoadUrl, getSaveName, getMimeType and save are protected hooks, so a
 * subclass that overrides them changes loading and saving together.
 */
package qsbk.app.image.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.imagepipeline.image.ImageInfo;

import java.io.File;

import qsbk.app.QsbkApp;
import qsbk.app.R;
import qsbk.app.common.widget.FingerPanGroup;
import qsbk.app.common.widget.QBImageView;
import qsbk.app.image.FrescoImageloader;
import qsbk.app.utils.DeviceUtils;
import qsbk.app.utils.FileUtils;
import qsbk.app.utils.HttpUtils;
import qsbk.app.utils.ImageUtils;
import qsbk.app.utils.ToastAndDialog;

/**
 * One still picture of the viewer, fitted to the screen. A tap goes to the media click listener.
 */
public class BrowseImgFragment extends BrowseBaseFragment {

    /**
     * Folder name passed to FileUtils both when writing a copy and when isMediaSaved looks for an
     * existing one.
     */
    protected static final String SAVE_DIR = "qsbk/cytatro";
    /**
     * Shown both when no storage path is available and when writing the file fails.
     */
    private static final String SAVE_FAILED = "保存失败，请确保SD卡能正确访问，并有足够的剩余空间。";

    protected QBImageView mImageView;
    protected qsbk.app.model.common.ImageInfo mImageInfo;
    /**
     * Set only when the final image arrives; it stops loadImage from starting a finished load
     * again through reloadAgain.
     */
    private boolean mLoaded;

    public static BrowseImgFragment newInstance(qsbk.app.model.common.ImageInfo imageInfo) {
        BrowseImgFragment fragment = new BrowseImgFragment();
        Bundle args = new Bundle();
        args.putSerializable("img", imageInfo);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            // Without arguments mImageInfo stays null, and loadImage, getCachedFile and
            // isMediaSaved then return early.
            mImageInfo = (qsbk.app.model.common.ImageInfo) args.getSerializable("img");
        }
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_browse_img, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mImageView = view.findViewById(R.id.image);
        // FIT_CENTER keeps the whole picture visible, scaled to fit the screen without cropping.
        mImageView.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);
        mImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mMediaClickListener != null) {
                    mMediaClickListener.onMediaClick();
                }
            }
        });
        setFingerPanGroup((FingerPanGroup) view.findViewById(R.id.root_id));
        // A recreated view holds a new image view with no controller, so the flag is reset and the
        // image is loaded again.
        mLoaded = false;
        loadImage();
    }

    /** Whether animated pictures start by themselves. */
    protected boolean autoPlay() {
        return false;
    }

    protected String getLoadUrl() {
        return mImageInfo.getBigImageUrl();
    }

    private void loadImage() {
        if (mImageInfo == null || mLoaded) {
            return;
        }
        // When offline no request is made and the network-unavailable state is shown instead of
        // the progress indicator.
        if (!HttpUtils.netIsAvailable()) {
            showNetworkUnavailable();
            return;
        }
        showProgress();
        // setOldController lets Fresco reuse the view's existing controller; the low-res request
        // uses getImageUrl and is shown until the getLoadUrl image replaces it.
        mImageView.setController(Fresco.newDraweeControllerBuilder()
                .setOldController(mImageView.getController())
                .setLowResImageRequest(com.facebook.imagepipeline.request.ImageRequest.fromUri(FrescoImageloader.get(mImageInfo.getImageUrl())))
                .setImageRequest(com.facebook.imagepipeline.request.ImageRequest.fromUri(FrescoImageloader.get(getLoadUrl())))
                .setAutoPlayAnimations(autoPlay())
                .setControllerListener(new BaseControllerListener<ImageInfo>() {
                    @Override
                    public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable) {
                        // Only the final image counts as loaded; if just the low-res image
                        // arrived, mLoaded stays false so a retry still loads the full one.
                        mLoaded = true;
                        hideProgress();
                    }

                    @Override
                    public void onFailure(String id, Throwable throwable) {
                        hideProgress();
                        // The reload icon leads back through reloadAgain to loadImage, which
                        // starts the request again.
                        showReloadIcon();
                    }
                })
                .build());
    }

    @Override
    protected void reloadAgain() {
        loadImage();
    }

    protected File getCachedFile() {
        // Looks up Fresco's disk-cache file for getLoadUrl; returns null when there is no image
        // info.
        return mImageInfo == null ? null : FrescoImageloader.getDiskCacheFile(Uri.parse(getLoadUrl()));
    }

    protected String getSaveName() {
        // Derived from mImageInfo.hashCode(), so isMediaSaved and save use the same file name for
        // a given image.
        return mImageInfo.hashCode() + ".jpg";
    }

    @Override
    public boolean isMediaSaved() {
        if (mImageInfo == null) {
            return false;
        }
        File file = FileUtils.getSaveDrawableFile(getSaveName(), SAVE_DIR);
        return file != null && file.exists();
    }

    @Override
    public void saveMedia(boolean showWaterMark, String watermarkUrl) {
        Context context = QsbkApp.mContext;
        File file = getCachedFile();
        // Saving copies from Fresco's disk cache, not the network, so it fails until the full
        // image has been cached.
        if (file == null || !file.exists()) {
            ToastAndDialog.makeNeutralToast(context, "保存失败", Toast.LENGTH_LONG).show();
            return;
        }
        // An empty storage path ends the save before any decoding or writing starts.
        if (TextUtils.isEmpty(DeviceUtils.getSDPath())) {
            ToastAndDialog.makeNeutralToast(context, SAVE_FAILED, Toast.LENGTH_LONG).show();
            return;
        }
        // When showWaterMark is false, save receives a null watermark URL; an empty result is
        // reported as a failure.
        String result = save(file, showWaterMark ? watermarkUrl : null);
        if (TextUtils.isEmpty(result)) {
            ToastAndDialog.makeNeutralToast(context, SAVE_FAILED, Toast.LENGTH_LONG).show();
            return;
        }
        ToastAndDialog.makeNeutralToast(context, "图片已保存到 " + result, Toast.LENGTH_LONG).show();
        // Passes on the saved path and the MIME type, which subclasses set through getMimeType.
        onDownloaded(result, getMimeType());
    }

    protected String getMimeType() {
        return "image/jpeg";
    }

    /** Writes the picture to the save folder; its path, or "" on failure. */
    protected String save(File cached, String watermarkUrl) {
        // Builds a bitmap from the cached file, passing on the watermark URL, and writes it as
        // getSaveName; a null bitmap becomes the empty string that saveMedia treats as failure.
        Bitmap bitmap = ImageUtils.createBitmapForWatermark(cached.getPath(), watermarkUrl);
        return bitmap == null ? "" : FileUtils.saveDrawable(bitmap, getSaveName(), SAVE_DIR);
    }
}
