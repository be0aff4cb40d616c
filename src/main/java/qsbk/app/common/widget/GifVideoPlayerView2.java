/*
 * Plays the GIF-style videos of a post one after another on a single TextureView, which is moved
 * over the thumbnail of the item being played. setData stores the item list and counts its GIF
 * items. play obtains a shared player, sets the playing flag and calls playInternal. playInternal
 * walks the list from the current index, skips non-GIF items, asks the ViewLocationProvider where
 * the item sits, moves the texture there and starts the player. Player events move on to the next
 * GIF when one ends and precache the following one when it is ready. stop saves the index in a
 * static cache keyed by the id's hash, so circle and qiushi can resume from it later.
 */
package qsbk.app.common.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.growingio.android.sdk.autoburry.VdsAgent;

import java.util.ArrayList;
import java.util.List;

import qsbk.app.business.media.common.IQBPlayer;
import qsbk.app.business.media.common.QBBasePlayer;
import qsbk.app.business.media.common.QBPlayerManager;
import qsbk.app.business.media.common.exception.IQBPlayException;
import qsbk.app.business.media.video.PlayWidget;
import qsbk.app.business.media.video.PlayWidgetManager;
import qsbk.app.business.media.video.cache.VideoCacheHelper;
import qsbk.app.model.common.ImageInfo;
import qsbk.app.model.common.MediaFormat;
import qsbk.app.model.qarticle.Article;
import qsbk.app.model.qycircle.CircleArticle;
import qsbk.app.utils.UIHelper;

public class GifVideoPlayerView2 extends FrameLayout implements PlayWidget {
    // 按 id 的 hashCode 缓存上次播放到的位置
    static SparseArray<Integer> indexCache = new SparseArray<>();
    /**
     * A child added at index 0. It is measured and laid out to mSurfaceRect, not to this view's
     * full size.
     */
    private TextureView mTextureView;
    private QBBasePlayer mPlayer;
    private ViewLocationProvider mLocationProvider; // 获取准确的视图位置
    /**
     * Bounds in this view's coordinates where the texture sits; replaced by the rect the location
     * provider returns.
     */
    private Rect mSurfaceRect = new Rect();

    /**
     * The number of GIF items only, not the list size; it decides between looping, advancing and
     * doing nothing.
     */
    private int mGifSize;
    private String mId = "";
    private int mCurrentPlayIndex = 0;
    /**
     * True exactly when there is one GIF; setPlayer applies it to a newly attached player.
     */
    private boolean mNeedLoop;

    /**
     * When true, playback wraps from the end of the list back to index 0, but only if there is
     * more than one GIF.
     */
    private boolean mIsCirculation = true;
    private boolean mIsPreloadEnable = true;
    private List<ImageInfo> mVideoList = new ArrayList<>();
    private boolean mSoundsEnable = false;
    /**
     * Set by play and cleared by stop. playInternal starts nothing while it is false.
     */
    private boolean mIsPlaying;
    private String mVideoUrl;//当前播放的视频url
    /**
     * True from the stop at the end of one item until the next source reaches buffering, so
     * isPlaying still reports playing during that switch.
     */
    private boolean internalStop;
    private Matrix mMatrix = new Matrix();

    private IQBPlayer.OnEventListener mComponentListener = new IQBPlayer.OnEventListener() {
        @Override
        public void onPlayStateChanged(IQBPlayer player, int oldState, int newState) {
            // With several GIFs, the end of one item advances to the next. The flag is set before
            // stopping, so the switch is not seen as a real stop. A single GIF is instead looped
            // by the player.
            if (newState == IQBPlayer.PlayState.STATE_END && mGifSize > 1) {
                mCurrentPlayIndex++;
                internalStop = true;
                mPlayer.stop();
                playInternal(mCurrentPlayIndex);
            }

            // Once the new source has reached buffering or a later state, the switch is over.
            if (newState >= IQBPlayer.PlayState.STATE_BUFFERING) {
                internalStop = false;
            }

            if (newState == IQBPlayer.PlayState.STATE_READY) {
                prepareNextOne();
            }
        }

        @Override
        public void onError(IQBPlayException error) {

        }

        @Override
        public void onFirstFrameRendered(IQBPlayer player) {
            // Reveals the texture that setLocation made transparent, so it stays invisible until
            // the new video has rendered a frame.
            mTextureView.setAlpha(1.0f);
        }

        @Override
        public void onDataSourceChanged(Uri uri) {

        }

        @Override
        public void onVideoSizeChanged(IQBPlayer player, int width, int height) {
            if (mTextureView == null) {
                return;
            }

            // Centre-crop against the texture's default stretch. For example, a 200x100 view with
            // a 100x100 video gives sx 2, sy 1 and s 2, so the matrix scales by (1, 2) about the
            // centre: the video fills the width, keeps its aspect ratio and is cropped at the top
            // and bottom.
            final float sx = mTextureView.getWidth() * 1.0f / width;
            final float sy = mTextureView.getHeight() * 1.0f / height;
            float s = Math.max(sx, sy);

            // s is 0 when the texture has no size yet, so there is nothing to scale.
            if (s == 0) {
                return;
            }
            int cx = mTextureView.getWidth() / 2;
            int cy = mTextureView.getHeight() / 2;
            mMatrix.setScale(s / sx, s / sy, cx, cy);

            if (mTextureView != null) {
                mTextureView.setTransform(mMatrix);
            }
        }
    };

    public GifVideoPlayerView2(Context context) {
        this(context, null);
    }

    public GifVideoPlayerView2(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GifVideoPlayerView2(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    protected void init() {
        mTextureView = new TextureView(getContext());
        // Rounds the texture's corners by 5dp through UIHelper.
        UIHelper.setCornerAfterLollipop(mTextureView, UIHelper.dip2px(5.0F));
        LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.CENTER;
        this.addView(mTextureView, 0, layoutParams);

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        mTextureView.measure(MeasureSpec.makeMeasureSpec(mSurfaceRect.width(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(mSurfaceRect.height(), MeasureSpec.EXACTLY));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        mTextureView.layout(mSurfaceRect.left, mSurfaceRect.top, mSurfaceRect.right, mSurfaceRect.bottom);
    }

    private void prepareNextOne() {
        if (!mIsPreloadEnable) {
            //不启用预缓存
            return;
        }

        if (mGifSize > 1) {
            //缓存下一个视频
            int toCachedIndex = (mCurrentPlayIndex + 1) % mGifSize;
            VideoCacheHelper.cache(mVideoList.get(toCachedIndex).getVideoUrl());
        }
    }

    public void circle(CircleArticle article) {
        String id = "circle" + article.id;
        // Resumes from the index saved by stop, or 0. The "circle" and "article" prefixes keep the
        // two kinds of id apart.
        int index = indexCache.get(id.hashCode(), 0);
        setData(id, index, article.picUrls);
    }

    public void qiushi(Article article) {
        String id = "article" + article.id;
        // Skips a rebind of the same post with the same item count, so the current playback
        // continues.
        if (TextUtils.equals(mId , id) && mVideoList.size() == article.imageInfos.size()) {
            //不重复设置
            return;
        }
        int index = indexCache.get(id.hashCode(), 0);
        setData(id, index, article.imageInfos);
    }

    public void setData(String id, int originIndex, List<? extends ImageInfo> imageInfos) {
        mId = id;
        mCurrentPlayIndex = originIndex;
        // Stops any current playback before the list is replaced.
        reset();

        mVideoList.clear();
        mGifSize = 0;
        if (imageInfos != null && imageInfos.size() > 0) {
            //列表数据有效，播放列表
            mVideoList.addAll(imageInfos);
        }

        // Only GIF_ORIGIN and IMAGE_GIF_VIDEO items count; playInternal skips everything else.
        if (mVideoList.size() > 0) {
            //检查mVideoList中gif的个数
            for (ImageInfo imageInfo : mVideoList) {
                if (imageInfo.mediaFormat == MediaFormat.GIF_ORIGIN
                        || imageInfo.mediaFormat == MediaFormat.IMAGE_GIF_VIDEO) {
                    mGifSize++;
                }
            }
        }
        mNeedLoop = mGifSize == 1;

        // Updates looping on a player that is already attached; a later setPlayer applies
        // mNeedLoop instead.
        if (mPlayer != null) {
            if (mGifSize == 1) {
                mPlayer.setLoop(true);
            } else {
                mPlayer.setLoop(false);
            }
        }
    }

    private void setLocation(Rect rect) {
        // Moves the texture immediately, without waiting for a layout pass, and hides it until the
        // first frame.
        mSurfaceRect = rect;
        mTextureView.setAlpha(0f);
        mTextureView.setTop(mSurfaceRect.top);
        mTextureView.setLeft(mSurfaceRect.left);
        mTextureView.setRight(mSurfaceRect.right);
        mTextureView.setBottom(mSurfaceRect.bottom);
    }

    public void setData(String videoUrl) {
        // An empty URL stops playback; otherwise the URL is handed to the player.
        if (TextUtils.isEmpty(videoUrl)) {
            reset();
            return;
        }

        if (mPlayer != null) {
            videoUrl.equals(mPlayer.getDataSource());
            mPlayer.setDataSource(videoUrl);
        }
    }

    @Override
    public void setPlayer(QBBasePlayer player) {
        if (mPlayer != null) {
            // Detaches from the previous player so its events no longer reach this view.
            mPlayer.removeOnEventListener(mComponentListener);
        }

        this.mPlayer = player;

        if (mPlayer != null) {
            mPlayer.addOnEventListener(mComponentListener);
            // Binds the texture as output and applies the mute and loop settings to the new
            // player.
            mPlayer.setVideoTextureView(mTextureView);
            mPlayer.mute(isMute());
            mPlayer.setLoop(mNeedLoop);
        }
    }

    public void playInternal() {
        playInternal(mCurrentPlayIndex);
    }

    private void playInternal(int index) {
        // Without a provider or a player the surface cannot be placed, so playback stops.
        if (mLocationProvider == null || mPlayer == null) {
            //无效的状态下不能播放
            stop();
            return;
        }

        if (!mIsPlaying) {
            return;
        }

        if (mVideoList.size() > 0) {
            //循环播放
            if (mVideoList.size() > index) {
                ImageInfo item = mVideoList.get(index);
                if (item.mediaFormat == MediaFormat.GIF_ORIGIN
                        || item.mediaFormat == MediaFormat.IMAGE_GIF_VIDEO) {
                    Rect rect = mLocationProvider.provide(item);
                    // An empty rect means the thumbnail is not laid out yet. A one-shot pre-draw
                    // listener retries play before the next frame, and returning false cancels
                    // that frame's draw. stop runs first, so play's isPlaying check lets the retry
                    // go through.
                    if (rect == null || rect.isEmpty()) {
                        if (mLocationProvider instanceof View) {
                            final View view = (View) mLocationProvider;
                            ViewTreeObserver viewTreeObserver = view.getViewTreeObserver();
                            viewTreeObserver.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                                @Override
                                public boolean onPreDraw() {
                                    view.getViewTreeObserver().removeOnPreDrawListener(this);
                                    play();
                                    return false;
                                }
                            });
                        }
                        stop();
                        return;
                    }
                    setLocation(rect);
                    mVideoUrl = item.getVideoUrl();
                    setData(mVideoUrl);
                    mPlayer.start();
                } else {
                    // Non-GIF items are skipped by advancing the index and recursing.
                    mCurrentPlayIndex++;
                    playInternal();
                }
            } else {
                // Past the end, the index goes back to 0. For example, 2 GIFs in a list of 3
                // restart from 0; a single GIF stops here instead.
                mCurrentPlayIndex = 0;
                if (mIsCirculation && mGifSize > 1) {
                    playInternal();
                } else {
                    stop();
                }
            }
        }
    }

    private boolean isMute() {
        return !mSoundsEnable;
    }

    @Override
    public boolean isPlaying() {
        // Reports playing when the player is playing, or during an internal switch between items
        // while mIsPlaying is set.
        if (mPlayer != null && mPlayer.isPlaying()) {
            return true;
        }

        if (mPlayer == null) {
            return false;
        }

        if (!mPlayer.isPlaying() && !internalStop) {
            return false;
        }

        return mIsPlaying && mPlayer != null;
    }

    @Override
    public void setSoundsEnable(boolean isEnable) {
        this.mSoundsEnable = isEnable;
    }

    @Override
    public void autoPlay() {
        play();
    }

    public void play() {
        // Nothing happens when the list has no GIFs.
        if (mGifSize <= 0) {
            return;
        }

        if (!isPlaying()) {
            if (mPlayer == null) {
                // The shared player is obtained by the type from getPlayerType.
                setPlayer(QBPlayerManager.getInstance().getPlayer(getPlayerType()));
            }
            // Keeps the screen awake while playing, but only when the context is an Activity.
            keepScreenOn(true);
            mTextureView.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(mTextureView, View.VISIBLE);
            mIsPlaying = true;
            playInternal();
        }
    }

    @Override
    public void stop() {
        keepScreenOn(false);
        // Saves the position under the id's hash so circle and qiushi can resume from it.
        indexCache.put(mId.hashCode(), mCurrentPlayIndex);
        if (null != mPlayer && mPlayer.isPlaying()) {
            mPlayer.stop();
        }
        PlayWidgetManager.onPlayWidgetPause(this);
        mIsPlaying = false;
        internalStop = false;
        // The texture is hidden whenever playback stops.
        mTextureView.setVisibility(View.INVISIBLE);
        VdsAgent.onSetViewVisibility(mTextureView, View.INVISIBLE);
    }

    @Override
    public void pause() {
        stop();
    }

    public void reset() {
        stop();
    }

    @Override
    public QBBasePlayer getQBPlayer() {
        return mPlayer;
    }

    @Override
    public int getPlayerType() {
        return 1;
    }

    public void setIndex(int index) {
        mCurrentPlayIndex = index;
        // Also saves the index, so a later circle or qiushi call resumes from it.
        indexCache.put(mId.hashCode(), mCurrentPlayIndex);
    }

    public void setViewLocationProvider(ViewLocationProvider locationProvider) {
        this.mLocationProvider = locationProvider;
    }

    protected void keepScreenOn(boolean on) {
        Context context = getContext();
        if (context instanceof Activity) {
            Window window = ((Activity) context).getWindow();
            if (on) {
                window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            } else {
                window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        }
    }

    @Override
    public boolean isDisplayOnScreen() {
        Rect rect = new Rect();
        getGlobalVisibleRect(rect);
        // The view counts as on screen when more than half its height is visible: with a height of
        // 300, a visible height of 160 is more than 150, so it returns true.
        return rect.bottom - rect.top > getMeasuredHeight() / 2;
    }
}
