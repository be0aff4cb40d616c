/*
 * Wraps the native VideoPlayer in the QBBasePlayer state machine and caches network videos to a
 * local file while they stream. A surface arrives through setSurface, either from a TextureView
 * via InnerListener or from a SurfaceHolder, and triggers prepare once the view has a non-zero
 * size. prepare creates the player when needed, chooses a data source (a live stream, a finished
 * cache file, or a network URL downloading into .tmp/.cfg files), binds the surface and calls
 * prepareAsync. Player callbacks (onPrepared, onInfo, onError, onSeekComplete, completion) then
 * move the state between BUFFERING, READY, PLAYING, PAUSE, END and RESET. prepareForPlay records
 * whether READY should go straight on to playing.
 */
package qsbk.app.business.media.video;

import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.TextureView;

import com.cytatro.statsdk.StatSDK;

import java.io.File;
import java.util.concurrent.CopyOnWriteArraySet;

import qsbk.app.QsbkApp;
import qsbk.app.business.media.common.FormatChecker;
import qsbk.app.business.media.common.IQBPlayer;
import qsbk.app.business.media.common.QBBasePlayer;
import qsbk.app.business.media.common.exception.IQBPlayException;
import qsbk.app.utils.FileUtils;
import qsbk.app.utils.HttpDNSManager;
import qsbk.app.utils.HttpUtils;
import qsbk.app.utils.LogUtil;
import qsbk.app.ye.videotools.player.VideoPlayer;

/**
 * 基于{@link VideoPlayer}的播放器实现，支持边播边缓存
 */
public class SimpleQBVideoPlayer extends QBBasePlayer implements //内容播放功能接口
        VideoPlayer.OnPreparedListener,         //输入流解码准备事件
        VideoPlayer.OnFirstFrameListener,       //播放启动
        VideoPlayer.OnErrorListener,            //播放错误
        VideoPlayer.OnSeekCompleteListener      //拖动播放
{

    private static final String TAG = SimpleQBVideoPlayer.class.getSimpleName();

    /**
     * Gates only the lifecycle logs; changeStateTo logs every transition regardless.
     */
    private static final boolean DEBUG = true;

    //播放重试次数
    public static final int MAX_RETRY_COUNT = 2;

    //视频地址
    private String videoUri;
    //播放器
    private VideoPlayer player;
    //视频缓存文件地址
    private String cachePath = null;

    //准备完成后是否自动播放
    private boolean prepareForPlay = false;

    //视频最后的音量
    private int lastVolume = 100;

    /**
     * Requested volume in percent, sent to the player as volume / 100f; lastVolume is the value
     * last sent, so repeated equal values are not resent.
     */
    private int volume = 100;

    /**
     * Kept so that a player created later in prepare receives the same mute state.
     */
    private boolean isMute = false;
    /**
     * Reset when setDataSource gets a new address. With MAX_RETRY_COUNT 2, a failing source is
     * prepared at most three times: the first try and two retries.
     */
    private int mRetryCount = 0;

    /**
     * Reaches the player only when prepare creates it (-1 to loop, 0 to play once);
     * onPlayerCompletion also reads it.
     */
    private boolean loop;

    /**
     * True only after prepare has handed the surface to the player. Cleared when the texture is
     * destroyed or callbacks are removed, so the next setSurface prepares again.
     */
    private boolean surfaceBinded = false;

    //渲染的容器
    private TextureView textureView;

    private Surface surface;

    //播放器准备
    private boolean isPrepared;
    //起播时间
    private long seekTimeWhenPlay;

    //视频宽高
    private int textureViewWidth;
    /**
     * Size of the rendering view, not of the decoded video; getVideoWidth/Height return these, and
     * a zero in either makes prepare stop before binding.
     */
    private int textureViewHeight;
    //视频缓存百分比
    private int bufferingPercent;
    //视频时长
    private long duration;

    @Override
    public boolean isLoop() {
        return loop;
    }

    @Override
    public void setLoop(boolean loop) {
        this.loop = loop;
    }

    /**
     * A single instance, so removeSurfaceCallbacks can check by identity whether the view still
     * holds this listener.
     */
    private InnerListener innerListener;

    /**
     * Feeds TextureView surface lifecycle events into the player.
     */
    class InnerListener implements TextureView.SurfaceTextureListener {

        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {

            if(DEBUG) Log.i(TAG, "surface texture available");

            // The size is stored before setSurface because prepare refuses to bind while either
            // dimension is zero.
            textureViewWidth = width;
            textureViewHeight = height;

            Surface face = new Surface(surface);

            setSurface(face);

        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

            if (DEBUG) Log.i(TAG, "onSurfaceTextureSizeChanged");
            textureViewWidth = width;
            textureViewHeight = height;

            // resetSize only forwards the new size to the player once a surface is bound.
            resetSize(width, height);
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {

            if (DEBUG) Log.i(TAG, "onSurfaceTextureDestroyed");
            // Clearing the surface and the bound flag makes the next available texture run prepare
            // again through setSurface; returning true lets the TextureView release the
            // SurfaceTexture itself.
            SimpleQBVideoPlayer.this.surface = null;
            surfaceBinded = false;

            return true;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface) {

        }
    }

    public VideoPlayer getPlayer() {
        return player;
    }

    public Surface getSurface() {
        return surface;
    }

    /**
     * Always records the size; the player is resized only when it exists and a surface is bound.
     */
    public void resetSize(int w, int h) {
        textureViewWidth = w;
        textureViewHeight = h;
        if (player != null && surfaceBinded) {
            player.resetSize(w, h);
        }
    }

    public String getVideoUri() {
        return videoUri;
    }


    public SimpleQBVideoPlayer() {
        super();
        if (DEBUG) Log.i(TAG, "new SimpleQBVideoPlayer instance");
        // Records a "playerCreate" analytics event for every instance.
        StatSDK.onEvent(QsbkApp.getInstance(), "playerCreate", "SimpleQBVideoPlayer");
        // A copy-on-write set, so onError can iterate listeners while others are added or removed.
        eventListeners = new CopyOnWriteArraySet<>();
        innerListener = new InnerListener();
    }

    @Override
    public void setDataSource(Uri uri) {
        setDataSource(uri.toString());
    }

    @Override
    public void setDataSource(String videoUri) {
        //如果和上次设置的地址相同，就啥也不做
        if (TextUtils.equals(videoUri, this.videoUri)) return;
        // Captured before reset, because reset clears prepareForPlay and moves the state to RESET.
        // A source that was buffering or meant to play therefore starts again automatically on the
        // new address.
        boolean restartLoading = prepareForPlay || state == PlayState.STATE_BUFFERING;
        // An empty address skips the reset and is only stored; prepare then returns at once.
        if (!TextUtils.isEmpty(videoUri)) reset();
        //除了第一次，如果地址发生变化，就把重试次数清零
        if (!TextUtils.equals(videoUri, this.videoUri)) mRetryCount = 0;
        this.videoUri = videoUri;
        // Live streams get no cache path; after reset it is null, so they play straight from the
        // network.
        if (!FormatChecker.isQbLiveStream(videoUri)) {
            //地址如果发生变化，就立即更新缓存文件地址
            cachePath = VideoUtils.getCacheFilePath(videoUri);
        }
        if (restartLoading) {
            start();
        }
    }

    /**
     * Returns the URI unchanged for live streams, https, an empty host, a numeric host or
     * localhost. Otherwise it asks HttpDNSManager for the host's IP and appends it as an option,
     * giving "<videoUri> dns=<ip>". It falls back to the plain URI when no IP is returned or
     * anything throws.
     */
    private String getProcessedDataSource() {

        if(FormatChecker.isQbLiveStream(videoUri)) {
            return videoUri;
        }
        try {
            Uri uri = Uri.parse(videoUri);
            String host = uri.getHost();
            if (HTTPS.equalsIgnoreCase(uri.getScheme())
                    || TextUtils.isEmpty(host)
                    || host.matches("[\\d.]+")
                    || LOCAL_HOST.equalsIgnoreCase(host)) {
                return videoUri;
            } else {
                String ip = HttpDNSManager.instance().getHttpDnsIp(host);
                if (!TextUtils.isEmpty(ip)) {
                    String dataSource = videoUri + " " + DNS + "=" + ip;
                    LogUtil.d(dataSource);
                    return dataSource;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return videoUri;
    }

    public void prepare() {

        if (TextUtils.isEmpty(videoUri)) return;
        // The player is created once; listeners, loop and mute are set only here, and release
        // nulls it so the next prepare builds a fresh one.
        if (player == null) {
            player = VideoPlayer.create();
            //精准调整
            player.needPrecisionSeek(true);
            player.setOnPreparedListener(this);
            player.setOnFirstFrameListener(this);
            player.setOnErrorListener(this);
            player.setOnSeekCompleteListener(this);
            player.setLoop(loop ? -1 : 0);
            mute(isMute);
        }
        // Without a surface or with a zero-sized view, prepare only marks the player unbound.
        // setSurface or onSurfaceTextureAvailable call it again later.
        if (surface == null || isSizeZero()) {
            surfaceBinded = false;
            return;
        }

        if (player == null) {
            onError(player, 7, 0);
            return;
        }
        // The volume check below sends a rate only when volume differs from 100.
        lastVolume = 100;

        if (!TextUtils.isEmpty(videoUri) && FormatChecker.isQbLiveStream(videoUri)) {
            //直播流
            player.setDataSource(getProcessedDataSource());
        } else {
            // When the complete cache file exists, the player reads it locally. Otherwise it
            // streams while writing cachePath + ".tmp" (plus ".cfg" when random cache is on). With
            // no cache path it only streams. A start time of -1, set by reset, becomes 0.
            if (!TextUtils.isEmpty(cachePath)) {
                File cacheFile = new File(cachePath);

                File parentDir = cacheFile.getParentFile();
                // The player writes its temp file next to the cache file, so the directory is
                // created first.
                if (!parentDir.exists()) {
                    parentDir.mkdirs();
                }

                if (!cacheFile.exists()) {
                    if(enableRandomCache()) {
                        File cfgFile = new File(cachePath + SUFFIX_CFG);
                        // Any .cfg left from an earlier attempt is deleted before the player is
                        // given the .tmp and .cfg paths.
                        if (cfgFile.exists()) {
                            cfgFile.delete();
                        }
                        player.setDataSource(getProcessedDataSource(), null, seekTimeWhenPlay > 0 ? seekTimeWhenPlay : 0, 0, cachePath + SUFFIX_TEMP, cachePath + SUFFIX_CFG);
                    }else {
                        player.setDataSource(getProcessedDataSource(), null, seekTimeWhenPlay > 0 ? seekTimeWhenPlay : 0, 0, cachePath + SUFFIX_TEMP);
                    }
                } else {
                    player.setDataSource(cachePath, seekTimeWhenPlay > 0 ? seekTimeWhenPlay : 0);
                }
            } else {
                player.setDataSource(getProcessedDataSource(), seekTimeWhenPlay > 0 ? seekTimeWhenPlay : 0);
            }
        }

        if (DEBUG) Log.i(TAG, "player setSurface width = " + textureViewWidth + " height = " + textureViewHeight);

        //设置播放的视图
        player.setSurface(surface, textureViewWidth, textureViewHeight);
        // Set after binding so that setSurface does not prepare the same source twice.
        surfaceBinded = true;

        if (volume != lastVolume) {
            lastVolume = volume;

            //设置播放声音
            player.setVolumeRate(volume / 100f);
        }

        //设置播放信息变化的监听器
        player.setOnInfoListener(new VideoPlayer.OnInfoListener() {
            @Override
            public void onInfo(VideoPlayer player, int what, int extra) {
                switch (what) {
                    case 2: //开始缓冲
                        onBufferingStart();
                        bufferingPercent = extra;
                        break;
                    case 3: //缓冲结束
                        onBufferingEnd();
                        bufferingPercent = 100;
                        break;
                    case 1: //下载百分比改变
                        // At 100% progress with a cache path, the temp file is copied to the cache
                        // and bufferingPercent is left unchanged. The cache directory is trimmed
                        // after every progress report.
                        if (extra >= 100 && !TextUtils.isEmpty(cachePath)) {
                            onPlayerCached();
                        } else {
                            bufferingPercent = extra;
                        }
                        VideoUtils.trimCacheDirIfNeed();
                        break;
                }
            }
        });

        player.setOnCompletionListener(new VideoPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(VideoPlayer player) {
                onPlayerCompletion();
            }
        });

        //开始异步准备
        player.prepareAsync();

        //把状态设置为加载中
        changeStateTo(PlayState.STATE_BUFFERING);
    }

    @Override
    public void onFirstFrame(VideoPlayer vp) {
        onFirstFrameRendered();
    }

    /**
     * Moves to READY and plays at once if start was requested. Duration is stored so getDuration
     * can still report it after the state drops below READY.
     */
    @Override
    public void onPrepared(VideoPlayer player) {
        isPrepared = true;
        changeStateTo(PlayState.STATE_READY);
        if (prepareForPlay) {
            start();
        }

        if (this.player != null) {
            duration = this.player.getDuration();
        }
    }

    /**
     * For codes 3-5 with no network, the player is reset and a network exception is raised. With a
     * network, it retries while canRetry allows, switching https to http, and raises a source
     * exception once retries are used up. For code 2, the cache file is deleted and the player
     * retries or raises a file-broken exception. Other codes only set RESET.
     */
    @Override
    public void onError(VideoPlayer player, int what, int extra) {

        IQBPlayException playException = null;

        switch (what) {
            case 3:
            case 4:
            case 5:
                if (!HttpUtils.isNetworkConnected(QsbkApp.getInstance())) {
                    //网络连接异常
                    reset();
                    playException = IQBPlayException.newNetWorkInvalidException();

                } else {
                    changeStateTo(PlayState.STATE_RESET);
                    if (!canRetry()) {
                        playException = IQBPlayException.newSourceInvalidException();
                    } else {
                        // Example: the first failure takes the count from 0 to 1 and retries, the
                        // second from 1 to 2, and on the third canRetry is false, so the exception
                        // is raised.
                        mRetryCount++;
                        if (videoUri.startsWith("https:")) { //https失败时改用http重试
                            videoUri = videoUri.replaceFirst("https:", "http:");
                        }
                        prepare();
                    }
                }
                break;

            case 2:
                changeStateTo(PlayState.STATE_RESET);
                // Deleting the finished cache file makes the retry stream again instead of
                // reopening the same file.
                if (!TextUtils.isEmpty(cachePath)) {
                    File f = new File(cachePath);
                    f.delete();
                }
                if (!canRetry()) {
                    playException = IQBPlayException.newFileBrokenException();
                } else {
                    mRetryCount++;
                    prepare();
                }
                break;
        }
        // Listeners hear only failures that are not retried.
        if (playException != null) {
            for (IQBPlayer.OnEventListener listener : eventListeners) {
                listener.onError(playException);
            }
        }
        changeStateTo(PlayState.STATE_RESET);
    }

    /**
     * 判断播放错误是否可以重试
     */
    public boolean canRetry() {
        return mRetryCount < MAX_RETRY_COUNT;
    }

    @Override
    public void onSeekComplete(VideoPlayer player) {
        changeStateTo(PlayState.STATE_PLAYING);
    }

    /**
     * 处于缓冲后开始播放，修改player的状态
     */
    public void onBufferingEnd() {
        changeStateTo(PlayState.STATE_PLAYING);
    }

    /**
     * 播放器进入缓冲状态
     */
    public void onBufferingStart() {
        changeStateTo(PlayState.STATE_BUFFERING);
    }

    /**
     * 播放完成
     */
    public void onPlayerCompletion() {
        // Completion also copies the temp download to the cache, so a finished stream is cached
        // even when no 100% progress report arrived.
        if(!TextUtils.isEmpty(cachePath)) {
            onPlayerCached();
        }
        // A looping player keeps its current state at completion.
        if (!loop) {
            changeStateTo(PlayState.STATE_END);
        }
    }

    /**
     * Skips the copy when the cache file already exists, so the progress and completion paths do
     * not overwrite a finished cache.
     */
    public void onPlayerCached() {

        //拷贝临时文件到缓冲文件地址
        File tmpFile = new File(cachePath + SUFFIX_TEMP);
        File cacheFile = new File(cachePath);
        if (cacheFile.exists()) {
            return;
        }

        FileUtils.copyFileAsync(tmpFile, cacheFile, null, true);
    }

    private boolean isSizeZero() {
        return textureViewWidth == 0 || textureViewHeight == 0;
    }

    @Override
    public void setDisplay(SurfaceHolder holder) {
        setSurface(holder.getSurface());
    }

    @Override
    public void setSurface(Surface surface) {
        this.surface = surface;
        // Prepares only when no surface is bound yet and the state is BUFFERING or lower.
        if (!surfaceBinded && state <= PlayState.STATE_BUFFERING) {
            prepare();
        }
    }

    @Override
    public String getDataSource() {
        return videoUri;
    }

    @Override
    public void start() {
        // Set first so that a prepare still in flight starts playback from onPrepared.
        prepareForPlay = true;
        // A player that is not prepared but sits in a later state is treated as RESET, so it is
        // prepared again.
        if (!isPrepared && state > PlayState.STATE_BUFFERING) state = PlayState.STATE_RESET;

        switch (state) {
            case PlayState.STATE_RESET:
                prepare();
                // BUFFERING is set even when prepare returned early for lack of a surface, so a
                // later setSurface still prepares.
                changeStateTo(PlayState.STATE_BUFFERING);
                break;

            case PlayState.STATE_BUFFERING:
                // Nothing to do here; onPrepared calls start again because prepareForPlay is now
                // true.
                break;

            case PlayState.STATE_READY:
                if (prepareForPlay) {
                    if (player != null) {
                        player.start();
                        changeStateTo(PlayState.STATE_PLAYING);
                    }
                }
                break;
            case PlayState.STATE_PAUSE:
                if (player != null) {
                    player.start();
                    changeStateTo(PlayState.STATE_PLAYING);
                } else {
                    prepare();
                }
                break;

            case PlayState.STATE_END:
                // An ended video is prepared again, starting from seekTimeWhenPlay when seekTo set
                // it.
                changeStateTo(PlayState.STATE_BUFFERING);
                prepare();
                break;

            case PlayState.STATE_PLAYING:
            default:
                break;
        }
    }

    @Override
    public void pause() {
        // Clearing the flag stops a pending prepare from auto-starting; the state becomes PAUSE
        // even when the player was not playing.
        prepareForPlay = false;
        if (state == PlayState.STATE_PLAYING) {
            player.pause();
        }
        changeStateTo(PlayState.STATE_PAUSE);
    }

    @Override
    public void reset() {
        stop();
        // Also drops the cache path; setDataSource recomputes it after calling reset.
        cachePath = null;
        prepareForPlay = false;
        seekTimeWhenPlay = -1;
    }

    @Override
    public void setVolume(float leftVolume, float rightVolume) {
        player.setVolumeRate(Math.max(leftVolume, rightVolume) / 100f);
    }

    @Override
    public void setVolume(float rate) {
        player.setVolumeRate(rate / 100f);
    }

    @Override
    public void stop() {
        // The player is stopped only while isPlaying is true and is kept for reuse; release frees
        // it.
        if (player != null && isPlaying()) {
            player.stop();
        }
        isPrepared = false;
        prepareForPlay = false;
        changeStateTo(PlayState.STATE_RESET);
        seekTimeWhenPlay = -1;
    }

    @Override
    public int getVideoWidth() {
        return textureViewWidth;
    }

    @Override
    public int getVideoHeight() {
        return textureViewHeight;
    }

    @Override
    public int getBufferedPercentage() {
        return bufferingPercent;
    }

    @Override
    public boolean isPlaying() {
        // A READY or BUFFERING player that has been asked to play also counts as playing.
        return state == PlayState.STATE_PLAYING ||  ((state == PlayState.STATE_READY || state == PlayState.STATE_BUFFERING) && prepareForPlay);
    }

    @Override
    public void changeStateTo(int state) {
    	Log.i(TAG, hashCode() + " current state = " + this.state + " change to = " + state);
        super.changeStateTo(state);
    }

    @Override
    public void release() {
        // The surface is dropped first, then reset stops playback, and finally the native player
        // is freed and nulled.
        surface = null;
        reset();
        if (player != null) {
            player.release();
            player = null;
        }
    }

    @Override
    public void seekTo(long timeInMillisecceond) {
        // When there is no player, the state is below PLAYING, or the video has ended, the time is
        // stored and start prepares from it. For example, seekTo(5000) after END makes prepare
        // open the source at 5000. Otherwise it seeks in place and shows buffering until
        // onSeekComplete.
        if (player == null || state < PlayState.STATE_PLAYING || state == PlayState.STATE_END) {
            seekTimeWhenPlay = timeInMillisecceond;
            start();
        } else {
            onBufferingStart();
            player.seekTo(timeInMillisecceond);
        }
    }

    @Override
    public long getDuration() {
        // Reads the live value from READY onward, otherwise the duration saved in onPrepared,
        // otherwise -1.
        return player != null && state >= PlayState.STATE_READY ? player.getDuration() : duration > 0 ? duration : -1;
    }

    @Override
    public long getCurrentPosition() {
        return player != null && state >= PlayState.STATE_READY ? player.getCurrentPosition() : -1;
    }

    public void setVolume(int toValue) {
        // Stored even without a player so that prepare applies it later.
        this.volume = toValue;
        if (player == null) {
            return;
        }
        //如果处于静音状态，为了不解除静音状态，就只能降低音量不能增大音量
        if (isMute() && toValue > 0) {
            return;
        }
        //只能处理新的值和上次保存的值不相等的情况，否则不做应理
        if (toValue != lastVolume) {
            lastVolume = toValue;
            player.setVolumeRate(toValue / 100f);
        }
    }

    @Override
    public void mute(boolean mute) {
        isMute = mute;
        if (player != null) {
            player.mute(mute);
        }
    }

    @Override
    public boolean isMute() {
        return isMute;
    }

    @Override
    public void setVideoTextureView(TextureView textureView) {
        // Detaches the old view first. If the new view's texture is already available, it is used
        // at once with the view's current size; otherwise InnerListener binds it when it appears.
        removeSurfaceCallbacks();
        this.textureView = textureView;
        SurfaceTexture surfaceTexture = null;
        if (this.textureView != null) {
            if (this.textureView.isAvailable()) {
                surfaceTexture = textureView.getSurfaceTexture();
            }
            if (surfaceTexture != null) {
                textureViewWidth = this.textureView.getWidth();
                textureViewHeight = this.textureView.getHeight();
                setSurface(new Surface(surfaceTexture));
            }
            this.textureView.setSurfaceTextureListener(innerListener);
        }
    }

    @Override
    public void clearVideoTextureView(TextureView textureView) {
        removeSurfaceCallbacks();
    }

    private void removeSurfaceCallbacks() {
        if (textureView != null) {
            // The listener is cleared only if it is still this player's own, leaving a listener
            // set by other code in place.
            if (textureView.getSurfaceTextureListener() != innerListener) {
                Log.w(TAG, "SurfaceTextureListener already unset or replaced.");
            } else {
                textureView.setSurfaceTextureListener(null);
            }
            textureView = null;
        }
        surfaceBinded = false;
        if (surface != null) {
            surface = null;
        }
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("videoUri(视频地址)：" + videoUri + "，");
        // When the player is not ready, duration and position are -1, which prints as 0s since -1
        // / 1000 is 0.
        sb.append("视频时长：" + getDuration() / 1000 + "s，");
        sb.append("当前视频播发时长：" + getCurrentPosition() / 1000 + "s，");
        return sb.toString();
    }

    /**
     * Always true here, so prepare passes both .tmp and .cfg paths; a subclass overriding it to
     * return false gets the .tmp-only call.
     */
    public boolean enableRandomCache() {
        return true;
    }


    /**
     * DNS is the option key appended by getProcessedDataSource; the suffixes name the temp and
     * config files next to cachePath.
     */
    private static final String DNS = "dns";
    private static final String HTTP = "http";
    private static final String HTTPS = "https";
    private static final String SUFFIX_TEMP = ".tmp";
    private static final String SUFFIX_CFG = ".cfg";
    private static final String LOCAL_HOST = "localhost";


}
