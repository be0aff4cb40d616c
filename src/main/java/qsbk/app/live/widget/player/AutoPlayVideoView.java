/*
 * Shows a rounded cover image, a TextureView for video and a play button, and drives one
 * VideoPlayer through prepare, play, pause, stop and release. When the texture becomes available,
 * a Surface is made from it. prepare then plays from the local cache file if there is one, and
 * otherwise streams from the network while writing to a cache path. The player is created lazily
 * and discarded on release. The texture's alpha hides the video whenever playback is not running,
 * so the cover shows through. mLastPlayProgress stores how far playback got as a percentage. A
 * fair lock keeps prepare from the texture callback from overlapping with invokePrepare.
 */
package qsbk.app.live.widget.player;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.SurfaceTexture;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.AspectRatioMeasure;
import com.facebook.drawee.view.SimpleDraweeView;
import com.cytatro.statsdk.StatSDK;

import java.util.concurrent.locks.ReentrantLock;

import qsbk.app.core.utils.FileUtils;
import qsbk.app.core.utils.LogUtils;
import qsbk.app.core.utils.NetworkUtils;
import qsbk.app.core.utils.SdcardUtils;
import qsbk.app.core.utils.ToastUtil;
import qsbk.app.core.utils.WindowUtils;
import qsbk.app.live.R;
import qsbk.app.live.utils.Cache;
import qsbk.app.live.utils.LocalPath;
import qsbk.app.live.utils.Utils;
import qsbk.app.ye.videotools.player.VideoPlayer;

public class AutoPlayVideoView extends LinearLayout {

    private static final String TAG = AutoPlayVideoView.class.getSimpleName();

    private Context mContext;

    private VideoPlayer mVideoPlayer;

    /**
     * Fair lock held while the surface is stored and prepare runs from the texture callback or
     * invokePrepare.
     */
    private ReentrantLock mMutexLock;

    /**
     * Set true at the end of prepare and cleared by stop; invokePrepare prepares only while it is
     * false.
     */
    private boolean mutex = false;

    private SimpleDraweeView mCoverView;

    private TextureView mTextureView;

    private ImageView mPlayBtnIV;

    /**
     * Null until the texture is available and again after it is destroyed; prepare and the error
     * retries pass it as is.
     */
    private Surface mSurface;

    private int mSurfaceWidth;

    private int mSurfaceHeight;

    private String mVideoPath;

    /**
     * Set when an info progress value reaches 100 or playback completes; on detach it makes the
     * finished cache file get saved.
     */
    private boolean mCacheComplete = false;

    private boolean mIsPlaying = false;

    /**
     * Together with mAutoPlay, this decides whether a newly available texture starts preparing on
     * its own.
     */
    private boolean mHasWindowFocus = true;

    private boolean mAutoPlay = false;

    /**
     * Read only inside prepare, so setMute affects the next prepare and not a player already
     * prepared.
     */
    private boolean mMute = true;

    /**
     * Duration reported in onPrepared; used as the divisor for the progress percentage.
     */
    private long mLastDuration;

    /**
     * Zero means no network load is being timed; it is set when streaming starts and reset by
     * stop.
     */
    private long mBeginLoadtime = 0;

    /**
     * Lets the first info event of type 2 be logged once per view.
     */
    private boolean reportBreakPoint = true;

    private final AspectRatioMeasure.Spec mMeasureSpec = new AspectRatioMeasure.Spec();
    /**
     * Stays 0 until setAspectRatio is called, and is passed to onMeasure on every measure.
     */
    private float mAspectRatio = 0;

    public AutoPlayVideoView(Context context) {
        this(context, null);
    }

    public AutoPlayVideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AutoPlayVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initWidget(context, attrs, defStyleAttr);
    }

    private boolean mHidePlayIcon = false;
    private float mLastPlayProgress = 0;

    /**
     * Percentage recorded at stop or release. For example, position 3000 ms in a 12000 ms video
     * gives 25.
     */
    public float getLastPlayProgress() {
        return mLastPlayProgress;
    }

    /**
     * The corner radius defaults to 5 dp. The roundedCornerRadius attribute of
     * GenericDraweeHierarchy can override it, and it is then applied to both the root view and the
     * cover image.
     */
    private void initWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        mContext = context;

        int defRadius = WindowUtils.dp2Px(5);
        if(attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.GenericDraweeHierarchy);
            try {
                defRadius = typedArray.getDimensionPixelSize(R.styleable.GenericDraweeHierarchy_roundedCornerRadius, defRadius);
            } finally {
                typedArray.recycle();
            }
        }

        mMutexLock =  new ReentrantLock(true);
        View rootView = LayoutInflater.from(context).inflate(R.layout.layout_auto_video_player_view, this);
        Utils.setCornerAfterLollipop(rootView, defRadius);

        mCoverView = rootView.findViewById(R.id.cover);

        RoundingParams roundingParams = mCoverView.getHierarchy().getRoundingParams();
        if(roundingParams == null) {
            roundingParams = RoundingParams.fromCornersRadius(defRadius);
        } else {
            roundingParams.setCornersRadius(defRadius);
        }
        mCoverView.getHierarchy().setRoundingParams(roundingParams);

        mPlayBtnIV = rootView.findViewById(R.id.play_btn);

        mTextureView = findViewById(R.id.textureView);
        mTextureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {
                LogUtils.d(TAG,"onSurfaceTextureUpdated playing:" + mIsPlaying);
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
                LogUtils.d(TAG,"onSurfaceTextureSizeChanged width:" + width + ", height:" + height);
            }

            // The Surface built on this texture is released first, then the player, because it can
            // no longer draw. Returning true lets the TextureView free its SurfaceTexture.
            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                LogUtils.d(TAG,"onSurfaceTextureDestroyed");
                if(mSurface != null) {
                    mSurface.release();
                    mSurface = null;
                }
                release();
                return true;
            }

            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                LogUtils.d(TAG,"onSurfaceTextureAvailable width:" + width + "  height:" + height + ", object:" + AutoPlayVideoView.this.toString());
                // Surface and size are stored under the lock. Prepare starts only if auto play is
                // on and the window has focus; otherwise a later play call uses the stored
                // surface.
                mMutexLock.lock();
                mSurface = new Surface(surface);
                mSurfaceWidth = width;
                mSurfaceHeight = height;
                if(mAutoPlay && mHasWindowFocus) {
                    prepare(mSurface, mSurfaceWidth, mSurfaceHeight);
                }
                mMutexLock.unlock();
            }
        });
    }

    public void loadCover(String coverPath) {
        mCoverView.setImageURI(coverPath);
    }

    public void setVideoPath(String videoPath) {
        mVideoPath = videoPath;
        LogUtils.d(TAG,"setVideoPath videoPath:" + videoPath + ", object:" + toString());
    }

    /**
     * Prepares only when a surface exists and no prepare has happened since the last stop, so
     * repeated calls do not set up the player twice.
     */
    private void invokePrepare() {
        mMutexLock.lock();
        if(mSurface != null && !mutex) {
            prepare(mSurface, mSurfaceWidth, mSurfaceHeight);
        }
        mMutexLock.unlock();
    }

    public boolean hasSetVideoPath() {
        return !TextUtils.isEmpty(mVideoPath);
    }

    /**
     * Only paths ending in .mp4 count as video. The helper starts those with toPlay, and anything
     * else with play.
     */
    public boolean isVideo() {
        return hasSetVideoPath() && mVideoPath.endsWith(".mp4");
    }

    public boolean isVideoPlaying() {
        return mIsPlaying;
    }

    private void prepare(final Surface surface, final int width, final int height) {
        prepare(surface, width, height, true);
    }

    /**
     * Every caller in this class goes through the three-argument overload, so autoPlay is always
     * true and a prepared player starts at once. A missing path returns before anything is
     * created. VideoPlayer.create may return null; that case is reported as an event and aborted.
     */
    private void prepare(final Surface surface, final int width, final int height, final boolean autoPlay) {
        LogUtils.d(TAG,"prepare videoPath:" + mVideoPath + ", object:" + toString());
        if(!hasSetVideoPath()) return;
        if (mVideoPlayer == null) {
            mVideoPlayer = VideoPlayer.create();
        }
        if (mVideoPlayer == null) {
            StatSDK.onEvent(mContext, "player_create_failed","video play");
            return;
        }
        // An existing cache file is played from disk. Otherwise the cache folder is created, the
        // network path is played with the cache path given to the player, and the load timer
        // starts, so the time until onPrepared gets logged.
        final String localPath = Cache.getLocalVideoFilePath(mVideoPath);
        if (FileUtils.isFileExist(localPath)) {
            mVideoPlayer.setDataSource(localPath);
        } else {
            SdcardUtils.createFolder(LocalPath.getVideoCacheRoot());
            mVideoPlayer.setDataSource(mVideoPath, Cache.getCacheVideoFilePath(mVideoPath));
            mBeginLoadtime = System.currentTimeMillis();
        }
        mVideoPlayer.setSurface(surface, width, height);
        mVideoPlayer.prepareAsync();
        mVideoPlayer.setLoop(-1);
        mVideoPlayer.setVolumeRate(mMute ? 0.0 : 1.0);
        mVideoPlayer.setOnPreparedListener(new VideoPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(VideoPlayer mp) {
                LogUtils.e(TAG, "onPrepared mp:" + mp);
                // toPlay runs here after preparation, when mVideoPlayer exists, so it starts the
                // player instead of preparing again.
                if (autoPlay) {
                    toPlay();
                }
                if (0 < mBeginLoadtime) {
                    long loadtime = System.currentTimeMillis() - mBeginLoadtime;
                    LogUtils.d(TAG,"First Ready to play begin at: " + mBeginLoadtime + "; loadtime: " + loadtime);
                }
                // Kept for the progress percentage computed in stop and release.
                mLastDuration = mp.getDuration();
            }
        });
        mVideoPlayer.setOnErrorListener(new VideoPlayer.OnErrorListener() {
            @Override
            public void onError(VideoPlayer mp, int what, int extra) {
                LogUtils.e(TAG,"onError what:" + what + ", extra:" + extra + ", playing:" + mIsPlaying);
                switch (what) {
                    // Codes 1 and 2 delete the local copy and prepare again, so a bad cached file
                    // falls back to the network on retry; a failed network load is not retried.
                    case 1:
                    case 2:
                        // FIXME: 如果当前播放时的缓存文件有问题该如何处理？
                        if (FileUtils.isFileExist(localPath)) {
                            FileUtils.deleteFileIfExist(localPath);
                            prepare(mSurface, mSurfaceWidth, mSurfaceHeight);
                        }
                        break;
                    case 3:
                    case 4:
                        // With no network, a toast is shown. Otherwise a retry happens only while
                        // a surface exists and playback was requested.
                        if (!NetworkUtils.getInstance().isNetworkAvailable()) {
                            ToastUtil.Short(R.string.network_not_well);
                        } else if (mSurface != null && mIsPlaying) {
                            prepare(mSurface, mSurfaceWidth, mSurfaceHeight);
                        }
                        break;
                }
            }
        });
        mVideoPlayer.setOnInfoListener(new VideoPlayer.OnInfoListener() {
            @Override
            public void onInfo(VideoPlayer mp, int what, int extra) {
                LogUtils.e(TAG,"onInfo what: " + what + ", extra:" + extra);
                switch (what) {
                    case 1:
                        // extra is read as a percentage of caching; 100 or more marks the cache as
                        // complete.
                        mCacheComplete = (extra >= 100);
                        return;
                    case 2:
                        if (reportBreakPoint) {
                            reportBreakPoint = false;
                            LogUtils.d(TAG,"The first Break Point occurs");
                        }
                        return;
                    case 3: // KPLAYER_INFO_BUFFERING_END
                        LogUtils.e(TAG,"KPLAYER_INFO_BUFFERING_END extra:" + extra);
                        return;
                }
            }
        });
        mVideoPlayer.setOnCompletionListener(new VideoPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(VideoPlayer mp) {
                mCacheComplete = true;
                if(mOnPlayListener != null) {
                    mOnPlayListener.onCompletion();
                }
            }
        });
        // Marks the player as prepared until stop clears the flag.
        mutex = true;
    }

    /**
     * mIsPlaying is set first, so the error retry can see that playback is wanted. With no player
     * yet, it falls back to play, which prepares; onPrepared then calls this again and reaches
     * start. Setting alpha to 1 shows the video over the cover.
     */
    public void toPlay() {
        LogUtils.e(TAG, "toPlay");
        mIsPlaying = true;
        if(!mHidePlayIcon) {
            mPlayBtnIV.setVisibility(View.INVISIBLE);
        }
        if (mVideoPlayer == null) {
            play();
        } else {
            mTextureView.setAlpha(1);
            mVideoPlayer.start();
            if(mOnPlayListener != null) {
                mOnPlayListener.onPlay();
            }
        }
    }

    /**
     * Records progress, then discards the player so the next prepare creates a new one, notifies
     * onPause and hides the texture. mIsPlaying and mutex are left as they were.
     */
    public void release() {
        LogUtils.e(TAG, "release");
        if (mVideoPlayer != null) {
            if(mVideoPlayer.getCurrentPosition()>0) {
                mLastPlayProgress = (mVideoPlayer.getCurrentPosition()*100f)/(float)mLastDuration;
            }
            mVideoPlayer.release();
            mVideoPlayer = null;
        }
        if(mOnPlayListener != null) {
            mOnPlayListener.onPause();
        }
        mTextureView.setAlpha(0);
    }

    /**
     * Unlike release, this keeps the player instance but stops it. Clearing mutex lets
     * invokePrepare prepare again, and mIsPlaying is cleared so error handling will not retry.
     */
    public void stop() {
        LogUtils.e(TAG, "stop");
        mBeginLoadtime = 0;
        mutex = false;

        //假设是十个数，播放到第七个后往回播一点，如果还是第七个，则没更新
        if (mVideoPlayer != null&&mVideoPlayer.getCurrentPosition()>0) {
            mLastPlayProgress = (mVideoPlayer.getCurrentPosition()*100f)/(float)mLastDuration;
        }
        mIsPlaying = false;
        if (mVideoPlayer != null) {
            mVideoPlayer.stop();
        }
        mTextureView.setAlpha(0);
        if(mOnPlayListener != null) {
            mOnPlayListener.onPause();
        }
    }

    /**
     * Always prepares with the current surface, which is null until the texture is available;
     * playback starts only when onPrepared calls toPlay.
     */
    public void play() {
        LogUtils.e(TAG, "play");
        mPlayBtnIV.setVisibility(View.INVISIBLE);
        prepare(mSurface, mSurfaceWidth, mSurfaceHeight);
    }

    /**
     * The player is paused and the play button shown only if playback was running. The listener
     * call and hiding the texture happen every time.
     */
    public void pause() {
        LogUtils.e(TAG, "pause");
        if(mIsPlaying) {
            mIsPlaying = false;
            if (mVideoPlayer != null) {
                mVideoPlayer.pause();
            }
            if(!mHidePlayIcon) {
                mPlayBtnIV.setVisibility(View.VISIBLE);
            }
        }

        if(mOnPlayListener != null) {
            mOnPlayListener.onPause();
        }

        mTextureView.setAlpha(0);
    }

    public void setMute(boolean mute) {
        mMute = mute;
    }

    public void setAutoPlay(boolean autoPlay) {
        mAutoPlay = autoPlay;
    }

    /**
     * A completely cached video is handed to LocalPath.saveVideoFileToLocal before the player is
     * released, and the flag is cleared so it is saved once.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mCacheComplete) {
            mCacheComplete = false;
            LocalPath.saveVideoFileToLocal(mVideoPath);
        }
        release();
    }

    /**
     * Losing focus pauses. The stored flag also blocks auto prepare in a texture that becomes
     * available while the window is unfocused.
     */
    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        LogUtils.e(TAG, "onWindowFocusChanged " + hasWindowFocus);
        mHasWindowFocus = hasWindowFocus;
        if(!hasWindowFocus) {
            pause();
        }
    }

    /**
     * An unchanged ratio skips the relayout.
     */
    public void setAspectRatio(float aspectRatio) {
        if (aspectRatio == mAspectRatio) {
            return;
        }
        mAspectRatio = aspectRatio;
        requestLayout();
    }

    /**
     * One third of screen width minus 20 dp, computed once when the view is created; it is the
     * size unit for calculateSpace.
     */
    private int mLineHeight = (WindowUtils.getScreenWidth() - WindowUtils.dp2Px(20))/3;

    /**
     * Writes only the layout params and does not call requestLayout; the view must already have
     * layout params. If mLineHeight is 340, a 1600x900 video (ratio 1.78) gets 680 wide by 382
     * high. A 3000x1000 one gets 340 high, and its width of 1020 is capped at 906. A 500x2000 one
     * gets 680 high, and its width of 170 is raised to 226. Non-positive sizes become a 680x680
     * square.
     */
    public void calculateSpace(float width,float height) {
        final float DEF_RATIO = 1f;
        float ratio = DEF_RATIO;
        if (width > 0 && height > 0) {
            ratio = width / height;
        } else {
            width = DEF_RATIO;
            height = DEF_RATIO;
        }
        //批量静音自动播放宽度计算
        if(ratio>=0.5f && ratio<=2) {
            if(width>height) {
                getLayoutParams().width = mLineHeight * 2;
                getLayoutParams().height = (int) (getLayoutParams().width * height / width);
            }else {
                getLayoutParams().height = mLineHeight * 2;
                getLayoutParams().width = (int) (getLayoutParams().height * width / height);
            }
        }else if(ratio<0.5f) {
            getLayoutParams().height = mLineHeight * 2;
            getLayoutParams().width = (int) (getLayoutParams().height * width / height);
            if(getLayoutParams().width<mLineHeight *2/3 ) {
                getLayoutParams().width =  mLineHeight *2/3;
            }
        }else {
            getLayoutParams().height = mLineHeight;
            getLayoutParams().width = (int) (getLayoutParams().height * width / height);
            if(getLayoutParams().width>mLineHeight *8/3 ) {
                getLayoutParams().width =  mLineHeight *8/3;
            }
        }
    }

    public float getAspectRatio() {
        return mAspectRatio;
    }

    /**
     * The incoming specs are adjusted for mAspectRatio and padding before LinearLayout measures
     * with them.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        mMeasureSpec.width = widthMeasureSpec;
        mMeasureSpec.height = heightMeasureSpec;

        AspectRatioMeasure.updateMeasureSpec(
                mMeasureSpec,
                mAspectRatio,
                getLayoutParams(),
                getPaddingLeft() + getPaddingRight(),
                getPaddingTop() + getPaddingBottom());

        super.onMeasure(mMeasureSpec.width, mMeasureSpec.height);
    }

    /**
     * The icon is GONE when hidden. The flag also stops toPlay and pause from toggling it
     * afterwards.
     */
    public void setHidePlayIcon(boolean hidePlayIcon) {
        mHidePlayIcon = hidePlayIcon;
        mPlayBtnIV.setVisibility(mHidePlayIcon?GONE:VISIBLE);
    }

    /**
     * Single listener. It is told when playback starts, and onPause comes from pause, stop and
     * release alike.
     */
    private OnPlayListener mOnPlayListener;

    public void setOnPlayListener(OnPlayListener onPlayListener) {
        mOnPlayListener = onPlayListener;
    }

    public interface OnPlayListener {
        void onPlay();
        void onPause();
        void onCompletion();
    }
}
