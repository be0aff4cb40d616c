/*
 * Shows one long image as a page of the media browser. A small preview appears first. Once the
 * page is both resumed and visible to the user, the full image is taken from the Fresco disk cache
 * or fetched through the Fresco pipeline and shown in a tiled, subsampling view, and the preview
 * fades out when tiles load. The isLoaded flag keeps the big image from being requested twice and
 * is cleared when a download fails, so reloadAgain can retry. Saving reads the same cached file,
 * adds a watermark and writes a JPEG named from the image's hash code.
 */
package qsbk.app.image.ui;

import android.animation.Animator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.facebook.common.memory.PooledByteBuffer;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.datasource.DataSubscriber;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.facebook.imagepipeline.request.ImageRequest;
import com.growingio.android.sdk.autoburry.VdsAgent;

import java.io.File;

import qsbk.app.QsbkApp;
import qsbk.app.R;
import qsbk.app.common.widget.FingerPanGroup;
import qsbk.app.common.widget.QBImageView;
import qsbk.app.common.widget.imageviewer.DisplayOptimizeListener;
import qsbk.app.common.widget.imageviewer.ImageDownloadSubscriber;
import qsbk.app.image.FrescoImageloader;
import qsbk.app.model.common.ImageInfo;
import qsbk.app.utils.DeviceUtils;
import qsbk.app.utils.FileUtils;
import qsbk.app.utils.HttpUtils;
import qsbk.app.utils.ImageUtils;
import qsbk.app.utils.SchedulerUtils;
import qsbk.app.utils.ToastAndDialog;

public class BrowseLongImgFragment extends BrowseBaseFragment
{

    public static final String TAG = BrowseLongImgFragment.class.getSimpleName();

    /**
     * Callback for touches on the long image; the host activity is taken as this listener in
     * onAttach when it implements the interface.
     */
    public interface OnLongImgTouchListener {
        void onLongImgTouch(MotionEvent e);
    }

    SubsamplingScaleImageView mBigImageview;
    QBImageView mImageView;
    ImageInfo mImageInfo;
    /**
     * Set only when the attaching activity implements OnLongImgTouchListener, otherwise it stays
     * null.
     */
    public OnLongImgTouchListener longImgTouchListener;
    /**
     * True from the moment a big-image load starts or a cached file is set, so later resume or
     * visibility calls do not start another fetch; cleared in onViewCreated and when a download
     * fails.
     */
    private boolean isLoaded;

    /**
     * Passes taps on the big image to the base fragment's media click listener, after
     * VdsAgent.onClick reports the click to the analytics SDK.
     */
    View.OnClickListener mediaClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View arg0) {
            VdsAgent.onClick(this, arg0);
            mMediaClickListener.onMediaClick();
        }
    };

    /**
     * Stores the ImageInfo under the "img" key that onCreate reads back; ImageFragmentPagerAdapter
     * uses the same key when it builds fragments by reflection.
     */
    public static BrowseLongImgFragment newInstance(ImageInfo imageInfo) {
        BrowseLongImgFragment fragment = new BrowseLongImgFragment();
        Bundle args = new Bundle();
        args.putSerializable("img", imageInfo);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof OnLongImgTouchListener) {
            longImgTouchListener = (OnLongImgTouchListener) activity;
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            // Stays null when no arguments were set; loadSmall and loadImage both use it, so the
            // fragment needs an "img" argument before its view is created.
            mImageInfo = (ImageInfo) args.getSerializable("img");
        }
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so no layout params from the container are applied to the
        // root.
        View v = inflater.inflate(R.layout.fragmenet_browse_long, null);

        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mImageView = view.findViewById(R.id.image);

        // The low-resolution preview is shown at once and covers the big view until its tiles
        // start loading.
        loadSmall();

        mImageView.setOnClickListener(null);

        mBigImageview = view.findViewById(R.id.big_image);

        // Disable any device specific orientation for this ImageView, let the EXIF data set
        // and lock the orientation.
        mBigImageview.setOrientation(SubsamplingScaleImageView.ORIENTATION_USE_EXIF);

        mBigImageview.setLayerType(View.LAYER_TYPE_HARDWARE, null);

        mBigImageview.setOnClickListener(mediaClickListener);
        // SCALE_TYPE_CUSTOM makes the view honour an explicitly set minimum scale rather than
        // computing one from its built-in fit rules.
        mBigImageview.setMinimumScaleType(SubsamplingScaleImageView.SCALE_TYPE_CUSTOM);

        mBigImageview.setOnImageEventListener(new DisplayOptimizeListener(mBigImageview) {

            @Override
            public void onTileLoaded() {
                mBigImageview.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mImageView.animate().alpha(0.0f).setListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animator) {
                            }

                            @Override
                            public void onAnimationEnd(Animator animator) {
                                // Hidden only at the end of the fade, so the preview does not
                                // vanish before the big image is drawn beneath it; GONE also frees
                                // its layout space.
                                mImageView.setVisibility(View.GONE);
                            }

                            @Override
                            public void onAnimationCancel(Animator animator) {
                            }

                            @Override
                            public void onAnimationRepeat(Animator animator) {
                            }
                        }).setDuration(100).start();
                    }
                }, 200);
            }
        });

        mBigImageview.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (mMediaClickListener != null) {
                    mMediaClickListener.onLongClick();
                }
                // Returning true consumes the long press so it does not also fire as a click.
                return true;
            }
        });
        // The SimpleOnGestureListener only satisfies the constructor; the double-tap callbacks are
        // attached below and all return false.
        final GestureDetector doubleTapDetector = new GestureDetector(view.getContext(), new GestureDetector.SimpleOnGestureListener());
        // Feeds every touch to the detector but returns false, so the event still reaches the
        // SubsamplingScaleImageView, which keeps its own pan, zoom and double-tap handling.
        mBigImageview.setOnTouchListener((v, event) -> { doubleTapDetector.onTouchEvent(event); return false; });
        doubleTapDetector.setOnDoubleTapListener(new GestureDetector.OnDoubleTapListener(){
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e)
            {
                return false;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e)
            {
                return false;
            }

            @Override
            public boolean onDoubleTapEvent(MotionEvent e)
            {
                return false;
            }
        });

        // The root layout is a FingerPanGroup handed to the base fragment.
        setFingerPanGroup((FingerPanGroup) view.findViewById(R.id.root_id));
        // A recreated view starts unloaded, so the big image is set again on the new
        // SubsamplingScaleImageView.
        isLoaded = false;
    }


    @Override
    public void onResume() {
        super.onResume();

        // onResume and setUserVisibleHint each check the other's condition, so the load starts on
        // whichever happens last; a pager page made visible before it is resumed loads here.
        if (this.getUserVisibleHint())
            loadImage();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (isVisibleToUser && isResumed())
            loadImage();
    }

    /**
     * Order matters. An already loaded page only hides the progress indicator. With no network,
     * the unavailable state is shown and isLoaded stays false, so a later call can retry.
     * Otherwise isLoaded is set before any async work, so a second call during the download
     * returns early.
     */
    private void loadImage()
    {
        if (isLoaded)
        {
            hideProgress();
            return;
        }
        if (!HttpUtils.netIsAvailable())
        {
            showNetworkUnavailable();
            return;
        }
        isLoaded = true;
        // A file already in Fresco's disk cache is shown directly, with no progress indicator and
        // no fetch.
        File file = FrescoImageloader.getDiskCacheFile(Uri.parse(mImageInfo.getBigImageUrl()));
        if (file != null && file.exists())
        {
            doBigImageLoaded(file);
        }
        else
        {
            showProgress();
            ImageRequest request = ImageRequest.fromUri(mImageInfo.getBigImageUrl());
            ImagePipeline imagePipeline = Fresco.getImagePipeline();
            DataSource<CloseableReference<PooledByteBuffer>> dataSource = imagePipeline.fetchEncodedImage(request, true);

            DataSubscriber downloadSubscriber = new ImageDownloadSubscriber(getContext().getApplicationContext())
            {
                @Override
                protected void onSuccess(final File image)
                {
                    // Callbacks are delivered on Fresco's background executor (see the subscribe
                    // call below), so setting the image is posted to the view's UI thread unless
                    // this already runs on the main looper.
                    if (Looper.getMainLooper() == Looper.myLooper())
                    {
                        doBigImageLoaded(image);
                    }
                    else
                    {
                        mBigImageview.post(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                doBigImageLoaded(image);
                            }
                        });
                    }
                    SchedulerUtils.runInMain(new Runnable() {
                        @Override
                        public void run() {
                            hideProgress();
                        }
                    });
                }

                @Override
                protected void onFail(Throwable t)
                {
                    t.printStackTrace();
                    // Clearing the flag lets reloadAgain start a new fetch.
                    isLoaded = false;
                    SchedulerUtils.runInMain(new Runnable() {
                        @Override
                        public void run() {
                            hideProgress();
                            showReloadIcon();
                        }
                    });
                }

                @Override
                protected void onProgress(int progress)
                {
                }

                @Override
                public void onProgressUpdate(DataSource<CloseableReference<PooledByteBuffer>> dataSource)
                {
                    // Pipeline progress is a fraction from 0 to 1, scaled to percent: 0.42 becomes
                    // 42.
                    setProgress((int) (dataSource.getProgress() * 100));
                }
            };
            dataSource.subscribe(downloadSubscriber, FrescoImageloader.getExecutorSupplier().forBackgroundTasks());
        }
    }

    @Override
    protected void reloadAgain()
    {
        loadImage();
    }

    private void loadSmall() {
        mImageView.setVisibility(View.VISIBLE);
        // The preview is anchored to the top, where a long image starts.
        mImageView.getHierarchy().setActualImageScaleType(FrescoImageloader.SCALE_CENTER_TOP);
        FrescoImageloader.displayImage(mImageView, mImageInfo.getImageUrl());
    }

    protected void doBigImageLoaded(File file) {
        // Loaded from a file URI so the view decodes tiles from disk on demand instead of holding
        // the whole long bitmap in memory.
        ImageSource imageSource = ImageSource.uri(Uri.fromFile(file));
        mBigImageview.setImage(imageSource);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBigImageview != null) {
            // Releases the bitmaps and tiles held by the big view.
            mBigImageview.recycle();
        }
    }

    @Override
    public boolean isMediaSaved()
    {
        if(mImageInfo == null)
            return false;

        // Uses the same file name and folder that saveMedia writes, so this reports whether this
        // image was saved before. The name depends only on hashCode: a hash of 12345 gives
        // "12345.jpg".
        File file = FileUtils.getSaveDrawableFile(""+mImageInfo.hashCode() + ".jpg", "qsbk/cytatro");
        return (file != null && file.exists());
    }

    @Override
    public void saveMedia(boolean showWaterMark, String watermarkUrl)
    {
        // Saving works only from the cached big image; if it has not been downloaded yet, only a
        // short failure toast is shown.
        File file = FrescoImageloader.getDiskCacheFile(Uri.parse(mImageInfo.getBigImageUrl()));
        // The application context keeps the toasts independent of the fragment still being
        // attached.
        Context context = QsbkApp.mContext;
        if (file != null && file.exists())
        {
            // An empty SD path is treated as no usable external storage.
            if(TextUtils.isEmpty(DeviceUtils.getSDPath()))
            {
                ToastAndDialog.makeNeutralToast(context, "保存失败，请确保SD卡能正确访问，并有足够的剩余空间。",
                        Toast.LENGTH_LONG).show();
                return;
            }

            // Builds a new bitmap from the cached file and the watermark URL; null means it could
            // not be built.
            Bitmap bitmapFinal = ImageUtils.createBitmapForWatermark(file.getPath(), watermarkUrl);
            if(bitmapFinal == null){
                ToastAndDialog.makeNeutralToast(context, "保存失败，请确保SD卡能正确访问，并有足够的剩余空间。", Toast.LENGTH_LONG).show();
                return;
            }
            String result = FileUtils.saveDrawable(bitmapFinal, mImageInfo.hashCode() + ".jpg", "qsbk/cytatro");
            // A non-empty result is treated as the saved path, shown to the user and passed on.
            if (result != null && !result.isEmpty())
            {
                ToastAndDialog.makeNeutralToast(context, "图片已保存到 " + result, Toast.LENGTH_LONG).show();
                // Reports the saved path with its MIME type to the base fragment.
                onDownloaded(result, "image/jpeg");
            }
            else
            {
                ToastAndDialog.makeNeutralToast(context, "保存失败，请确保SD卡能正确访问，并有足够的剩余空间。", Toast.LENGTH_LONG).show();
            }
        }
        else
        {
            ToastAndDialog.makeNeutralToast(context, "保存失败", Toast.LENGTH_LONG).show();
        }
    }
}
