/*
 * Provides the shared shell for media-browsing pages. onCreateView wraps the subclass's createView
 * result in a frame holding a progress indicator, a network error layer and a reload icon, then
 * raises those overlays above it. The overlay helpers switch between loading, reload and error
 * states, and both retry controls lead to reloadAgain. onAttach takes the host activity as click
 * listener and, when it implements them, as back-swipe and download listener; a FingerPanGroup or
 * the GestureDetector built in onViewCreated forwards taps, long presses and swipe changes to
 * them. After a download, onDownloaded has the media scanner index the file, and onDestroy drops
 * any live scanner connection.
 */
package qsbk.app.image.ui;

import android.app.Activity;
import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.List;

import qsbk.app.QsbkApp;
import qsbk.app.R;
import qsbk.app.common.permissions.HandleDenyCallback;
import qsbk.app.common.permissions.QsbkPermission;
import qsbk.app.common.widget.FingerPanGroup;
import qsbk.app.common.widget.imageviewer.ProgressImageView;
import qsbk.app.common.widget.video.VideoErrorLayout;
import qsbk.app.fragments.BaseFragment;
import qsbk.app.utils.LogUtil;

public abstract class BrowseBaseFragment extends BaseFragment {

    protected GestureDetector gestureDetector;
    public MediaClickListener mMediaClickListener;
    public MediaDownloadedListener mMediaDownloadedListener;
    /**
     * Connection made by the latest onDownloaded call; each call replaces it, and releaseMSC
     * disconnects it.
     */
    protected MediaScannerConnection mMSc;
    protected OnImageBackListener onImageBackListener;
    protected ProgressImageView mProgressBar;
    protected VideoErrorLayout mErrorLayout;
    protected ImageView mReloadImg;

    /**
     * The host activity must implement this interface, or onAttach throws.
     */
    public interface MediaClickListener {
        void onMediaClick();

        boolean onDoubleClick(MotionEvent motionEvent);

        void onLongClick();
    }

    public interface MediaDownloadedListener {
        void onMediaDownloaded();
    }

    public abstract boolean isMediaSaved();

    /**
     * The returned view is placed under the progress, error and reload overlays.
     */
    public abstract View createView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle);

    /**
     * Final, so every subclass gets the same wrapper and supplies its content only through
     * createView.
     */
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        FrameLayout layout = (FrameLayout) inflater.inflate(R.layout.fragmenet_base_browse_img, null);
        mProgressBar = layout.findViewById(R.id.id_progress);
        mErrorLayout = layout.findViewById(R.id.error_layer);
        mReloadImg = layout.findViewById(R.id.reload_id);
        // All three overlays start hidden; showProgress, showReloadIcon and showNetworkUnavailable
        // reveal them later.
        mProgressBar.setVisibility(View.GONE);
        mErrorLayout.setVisibility(View.GONE);
        mReloadImg.setVisibility(View.GONE);

        View childView = createView(inflater, container, savedInstanceState);

        layout.addView(childView);

        // Each bringChildToFront moves the view to the end of the child list, so the subclass view
        // ends at the bottom and the reload icon ends on top.
        layout.bringChildToFront(mProgressBar);
        layout.bringChildToFront(mErrorLayout);
        layout.bringChildToFront(mReloadImg);
        QsbkApp.getInstance().getResources().getDrawable(R.drawable.download_loading_anim);
        // A reload tap hides the icon and shows progress at once; reloadAgain runs from the view's
        // queue 300 ms later.
        mReloadImg.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mReloadImg.setVisibility(View.GONE);
                showProgress();
                mReloadImg.postDelayed(new Runnable() {
                    public void run() {
                        reloadAgain();
                    }
                }, 300);
            }
        });

        // The error layer's retry view follows the same hide, show progress, delayed reloadAgain
        // sequence.
        mErrorLayout.retryView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mErrorLayout.setVisibility(View.GONE);
                showProgress();
                mErrorLayout.postDelayed(new Runnable() {
                    public void run() {
                        reloadAgain();
                    }
                }, 300);
            }
        });
        return layout;
    }

    /**
     * Does nothing here; subclasses override it to restart loading after either retry control is
     * tapped.
     */
    protected void reloadAgain() {
    }

    /**
     * Values outside 0..100 are dropped, so 120 or -1 leave the bar unchanged.
     */
    public void setProgress(int progress) {
        if (progress >= 0 && progress <= 100) {
            mProgressBar.setProgress(progress);
        }
    }

    /**
     * Math.random() * 100 truncates to 0..99, and values under 10 get 10 added, so the result lies
     * in 10..99: 3 becomes 13, 42 stays 42.
     */
    public void setRadomProgress() {
        int percent = (int) (Math.random() * 100);
        percent = percent < 10 ? percent + 10 : percent;
        mProgressBar.setProgress(percent);
    }

    /**
     * Views exist only after onCreateView, hence the null checks in this and the following
     * helpers.
     */
    protected void showProgress() {
        if (mProgressBar != null) {
            mProgressBar.setVisibility(View.VISIBLE);
        }
    }

    protected void hideProgress() {
        if (mProgressBar != null) {
            mProgressBar.setVisibility(View.GONE);
        }
    }

    /**
     * The reload icon and the error layer are never shown together: this shows the icon and hides
     * progress and the error layer, but does nothing beyond hiding progress if the icon is null.
     */
    protected void showReloadIcon() {
        hideProgress();
        if (mReloadImg != null) {
            if (mErrorLayout != null) {
                mErrorLayout.setVisibility(View.GONE);
            }
            mReloadImg.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The counterpart of showReloadIcon: it hides the icon and lets the error layer show the
     * network-unavailable text with its retry label.
     */
    protected void showNetworkUnavailable() {
        hideProgress();
        if (mErrorLayout != null) {
            if (mReloadImg != null) {
                mReloadImg.setVisibility(View.GONE);
            }
            mErrorLayout.onError("网络不可用", "点击重试");
        }
    }

    protected void needFinsishLoadAnim(boolean need) {
        if (mProgressBar != null) {
            mProgressBar.setNeedFinishAnim(need);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Rebuilt on every view creation; subclasses can supply a different detector by overriding
        // getGestureDetector.
        gestureDetector = getGestureDetector(getContext());
    }

    /**
     * Moves the progress indicator out of the frame into the given fingerLayout, centred at a
     * fixed square size. A view can have only one parent, so it must be removed from its current
     * one first.
     */
    protected void addProgressInFingerLayout(FingerPanGroup fingerLayout) {
        if (fingerLayout == null) {
            return;
        }
        // Side length of the square comes from the qb_px_48 dimension.
        int width = getResources().getDimensionPixelSize(R.dimen.qb_px_48);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(width, width);
        lp.gravity = Gravity.CENTER;
        if (mProgressBar.getParent() != null) {
            ((ViewGroup) mProgressBar.getParent()).removeView(mProgressBar);
        }
        fingerLayout.addView(mProgressBar, lp);
    }

    /**
     * Kept so the exit callback can hide the group.
     */
    private FingerPanGroup fingerPanGroup;

    /**
     * A null group is ignored; otherwise the group's click and alpha listeners are replaced.
     */
    public void setFingerPanGroup(FingerPanGroup fingerPanGroup) {
        if (fingerPanGroup == null) {
            return;
        }
        this.fingerPanGroup = fingerPanGroup;
        this.fingerPanGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mMediaClickListener != null) {
                    mMediaClickListener.onMediaClick();
                }
            }
        });
        this.fingerPanGroup.setOnAlphaChangeListener(new FingerPanGroup.onAlphaChangedListener() {

            @Override
            public void onAlphaChanged(float alpha) {
                if (onImageBackListener != null) {
                    // Only an alpha of exactly 1.0 counts as a drag starting or resetting; any
                    // other value reports the back gesture as ended.
                    if (alpha == 1.0f) {
                        onImageBackListener.onBackStartOrReset();
                    } else {
                        onImageBackListener.onBackEnd();
                    }
                }
            }

            @Override
            public void onTranslationYChanged(float f) {
                if (onImageBackListener != null) {
                    onImageBackListener.onMove(f);
                }
                Math.abs(f);
            }

            @Override
            public void actionUpAndReset() {
            }

            // The group is hidden only when the listener returns true; with no listener it stays
            // visible.
            @Override
            public void actionUpAndExit() {
                if (onImageBackListener != null) {
                    if (onImageBackListener.onActionUpAndExit()) {
                        fingerPanGroup.setVisibility(View.INVISIBLE);
                    }
                }
            }
        });
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // MediaClickListener is required; the back and download listeners are optional and are
        // looked up only after that check passes.
        if (activity instanceof MediaClickListener) {
            this.mMediaClickListener = (MediaClickListener) activity;
            if (activity instanceof OnImageBackListener) {
                onImageBackListener = (OnImageBackListener) activity;
            }
            if (activity instanceof MediaDownloadedListener) {
                mMediaDownloadedListener = (MediaDownloadedListener) activity;
            }
            return;
        }
        // The message names the offending activity class.
        throw new IllegalArgumentException(activity.getClass().getSimpleName() + " must implement MediaClickListener");
    }

    public abstract void saveMedia(boolean hasWaterMark, String waterMark);

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A scan still running when the fragment dies loses its connection here.
        releaseMSC();
    }

    /**
     * Disconnects only a live connection; mMSc itself is kept, so a later call is harmless.
     */
    public void releaseMSC() {
        if (mMSc != null && mMSc.isConnected()) {
            mMSc.disconnect();
        }
    }

    /**
     * Notifies the download listener, drops any earlier scanner connection, then opens a new one.
     * The scan starts only in onMediaScannerConnected, and the connection closes itself in
     * onScanCompleted.
     */
    protected void onDownloaded(final String filePath, final String mimetype) {
        if (mMediaDownloadedListener != null) {
            mMediaDownloadedListener.onMediaDownloaded();
        }
        releaseMSC();
        // Get a MediaScannerConnection object
        mMSc = new MediaScannerConnection(QsbkApp.mContext,
                new MediaScannerConnection.MediaScannerConnectionClient() {
                    public void onMediaScannerConnected() {
                        // Scans only if the connection is still live, since releaseMSC may have
                        // disconnected it between connect and this callback.
                        synchronized (mMSc) {
                            if (mMSc.isConnected()) {
                                mMSc.scanFile(filePath, mimetype);
                            }
                        }
                    }

                    public void onScanCompleted(String path, Uri uri) {
                        mMSc.disconnect();
                    }
                });
        mMSc.connect();
    }

    public void saveMediaWithPermission(final boolean hasWaterMark, final String waterMark) {
        // Skips the permission request when the fragment is not attached to an activity.
        if (isDetached() || !isAdded()) return;
        // saveMedia runs only after external storage permission is granted; HandleDenyCallback
        // receives the activity for the denial case.
        QsbkPermission.with(this).externalstorage().callback(new HandleDenyCallback(getActivity()) {
            @Override
            public void onGranted(List<String> permissions) {
                saveMedia(hasWaterMark, waterMark);
            }
        }).request();
    }

    /**
     * Replaces any listener onAttach took from the activity.
     */
    public void setOnImageBackListener(OnImageBackListener onImageBackListener) {
        this.onImageBackListener = onImageBackListener;
    }

    protected GestureDetector getGestureDetector(Context context) {
        // Single taps report a click only once confirmed, i.e. after the double-tap window passes;
        // double taps are only logged, and long presses call onLongClick.
        return new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent event) {
                LogUtil.d(" 单击事件 ");
                if (mMediaClickListener != null) {
                    mMediaClickListener.onMediaClick();
                }
                return super.onSingleTapConfirmed(event);
            }

            @Override
            public boolean onDoubleTap(MotionEvent event) {
                LogUtil.d(" 双击事件 ");
                return super.onDoubleTap(event);
            }

            @Override
            public boolean onDoubleTapEvent(MotionEvent event) {
                return super.onDoubleTapEvent(event);
            }

            @Override
            public void onLongPress(MotionEvent event) {
                LogUtil.d(" 长按事件 ");
                if (mMediaClickListener != null) {
                    mMediaClickListener.onLongClick();
                }
                super.onLongPress(event);
            }
        });
    }

    /**
     * Receives back-swipe progress from the FingerPanGroup given to setFingerPanGroup.
     */
    public interface OnImageBackListener {
        void onBackEnd();

        void onBackStartOrReset();

        void onMove(float f);

        /**
         * Returning true hides the FingerPanGroup when the finger lifts on an exit swipe.
         */
        boolean onActionUpAndExit();
    }
}
