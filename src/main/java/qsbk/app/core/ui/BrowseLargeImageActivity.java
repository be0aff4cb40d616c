/*
 * A full-screen viewer for one remote image with an option to save it. initData reads the "url"
 * extra, drops any query string and loads the image into a Fresco drawee with a spinner. It also
 * fetches the decoded bitmap a second time through the image pipeline and keeps a copy in mBitmap.
 * The download button calls saveImage, which writes that copy as a PNG into the CachePath save
 * directory on a new thread. mBitmap is the only state shared between the pipeline callback and
 * the save thread. Tapping the wrapper closes the screen.
 */
package qsbk.app.core.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.facebook.common.executors.CallerThreadExecutor;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.cytatro.httpdns.lib.AppContext;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Date;

import qsbk.app.core.R;
import qsbk.app.core.ui.base.BaseActivity;
import qsbk.app.core.utils.CachePath;
import qsbk.app.core.utils.FileUtils;
import qsbk.app.core.utils.ToastUtil;

public class BrowseLargeImageActivity extends BaseActivity {
    protected RelativeLayout mWrapper;
    protected SimpleDraweeView ivFloatImage;
    private ProgressBar pbLoading;
    private ImageView iv_download;
    /**
     * This stays null until the subscriber in initData delivers a result. It is written from the
     * pipeline's delivery thread and read on the save thread.
     */
    private Bitmap mBitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_browse_large_image;
    }

    @Override
    protected void initView() {
        mWrapper = findViewById(R.id.wrapper);
        ivFloatImage = findViewById(R.id.iv_float_image);
        pbLoading = findViewById(R.id.loading);
        iv_download = findViewById(R.id.iv_download);
        // Saving can be tapped at any time, even before the bitmap has arrived. That case ends in
        // the failure toast from saveImage.
        iv_download.setOnClickListener(new View.OnClickListener() {
	
	
	    public void onClick(View view) {
		    VdsAgent.onClick(this, view);
		    saveImage();
	    }
        });
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Each time the window gains focus, the drawee is resized to the full display size. For
        // example, a 1080x1920 display gives layout params of 1080 by 1920. The cast requires the
        // drawee's parent to be a RelativeLayout.
        if (hasFocus) {
            int winWidth = getResources().getDisplayMetrics().widthPixels;
            int winHeight = getResources().getDisplayMetrics().heightPixels;
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) ivFloatImage.getLayoutParams();
            lp.width = winWidth;
            lp.height = winHeight;
            ivFloatImage.setLayoutParams(lp);
        }
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        String imgUrlString = null;
        if (null != intent) {
            imgUrlString = intent.getStringExtra("url");
        }
        // With no intent or an empty url, nothing is loaded and the spinner is hidden. mBitmap
        // then stays null.
        if (!TextUtils.isEmpty(imgUrlString)) {
            pbLoading.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(pbLoading, View.VISIBLE);
            // Whether the load succeeds or fails, the spinner is hidden. Only a failure also shows
            // a toast.
            BaseControllerListener controllerListener = new BaseControllerListener<ImageInfo>() {
                @Override
                public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable) {
                    super.onFinalImageSet(id, imageInfo, animatable);
                    pbLoading.setVisibility(View.GONE);
                    VdsAgent.onSetViewVisibility(pbLoading, View.GONE);
                }

                @Override
                public void onFailure(String id, Throwable throwable) {
                    ToastUtil.Short(getString(R.string.browse_large_image_get_avatar_fail));
                    pbLoading.setVisibility(View.GONE);
                    VdsAgent.onSetViewVisibility(pbLoading, View.GONE);
                }
            };

            // Load the image without its query string
            int endIndex = imgUrlString.indexOf("?");
            Uri uri;
            // For example, "img.jpg?w=200" gives an index of 7, and the substring "img.jpg" is
            // loaded. A url without "?" is parsed as it is.
            if (endIndex != -1) uri = Uri.parse(imgUrlString.substring(0, endIndex));
            else uri = Uri.parse(imgUrlString);
            ImageRequest request = ImageRequestBuilder.newBuilderWithSource(uri)
                    .setLocalThumbnailPreviewsEnabled(true)
                    .build();
            // Passing the old controller lets Fresco reuse it. The same uri goes to both
            // setImageRequest and setUri.
            AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                    .setControllerListener(controllerListener)
                    .setImageRequest(request)
                    .setOldController(ivFloatImage.getController())
                    .setUri(uri).build();
            ivFloatImage.setController(controller);
            ImagePipeline imagePipeline = Fresco.getImagePipeline();
            // This second fetch of the same request runs apart from the drawee. It exists only to
            // obtain a Bitmap that saveImage can compress.
            DataSource<CloseableReference<CloseableImage>>
                    dataSource = imagePipeline.fetchDecodedImage(request, this);

            dataSource.subscribe(new BaseBitmapDataSubscriber() {

                @Override
                public void onNewResultImpl(Bitmap bitmap) {
                    // The pipeline may recycle its bitmap once this returns, so a copy is kept.
                    mBitmap = bitmap.copy(bitmap.getConfig(), false);
                }

                // On failure nothing is stored, so mBitmap keeps its earlier value, or null.
                @Override
                public void onFailureImpl(DataSource dataSource) {

                }
            }, CallerThreadExecutor.getInstance());

        } else {
            pbLoading.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(pbLoading, View.GONE);
        }

        // A tap anywhere on the wrapper finishes the activity, whether or not the image has
        // loaded.
        mWrapper.setOnClickListener(new View.OnClickListener() {
	
	
	    public void onClick(View view) {
		    VdsAgent.onClick(this, view);
		    finish();
	    }
        });
    }

    protected void saveImage() {
        // File work runs off the UI thread. Toasts are handed to postDelayed instead of being
        // shown from this thread.
        new Thread(new Runnable() {
        @Override
            public void run() {
            try {
                // The "yyyyMMddhhmmss" pattern gives a 14-digit stamp, and ".png" is appended to
                // it. Two saves within the same second produce the same name.
                String ts = DateFormat.format("yyyyMMddhhmmss", new Date()).toString();
                final String fileName = ts + ".png";
                final String mPath = CachePath.getSavePath();

                File filePath = new File(mPath);
                // The directory is created when it is missing or is not a directory. The result of
                // mkdirs is not checked, so a failure only shows up when the stream is opened.
                if (!filePath.exists() || !filePath.isDirectory()) {
                    filePath.mkdirs();
                }
                File saveFile = new File(mPath, fileName);
                FileOutputStream mOutputStream = new FileOutputStream(saveFile);

                // PNG is lossless, so the quality value of 100 does not change the output. If
                // mBitmap is null, this throws, and the catch below reports it.
                mBitmap.compress(Bitmap.CompressFormat.PNG, 100, mOutputStream);
                mOutputStream.flush();
                mOutputStream.close();
                // The success message has the directory path appended, not the file name.
                postDelayed(new Runnable() {
                          @Override
                          public void run() {
                              ToastUtil.Long(getString(R.string.browse_large_image_save_success) + mPath);
                          }
                      });
                // The media scanner is told about the file only after the write has finished.
                FileUtils.notifyMediaScannerScanFile(AppContext.getContext(), saveFile);
            } catch (final Throwable x) {
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.Long(getString(R.string.browse_large_image_save_fail));
                    }
                });
                x.printStackTrace();
            }
            }
        }).start();
    }
}
