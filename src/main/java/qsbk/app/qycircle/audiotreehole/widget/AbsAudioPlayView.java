/*
 * Base view for playing one audio clip, made of a play/pause button, a remaining-time label, a
 * waveform and a loading spinner; subclasses supply the layout, icons, background choice and time
 * format. A click calls the shared AudioPlayerManager, which reports back through the
 * AudioPlayerCallback methods. Each callback is applied only when it names this view's data
 * source, and it moves the mode state machine that redraws the icon, waveform and spinner.
 * Progress is saved in AudioPlayDurationSession on pause and used by play() to resume with a seek.
 * setDataSourceAndDuration must be called before play(), since play() returns early without a data
 * source.
 */
package qsbk.app.qycircle.audiotreehole.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.IntDef;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;

import io.reactivex.disposables.Disposable;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import qsbk.app.R;
import qsbk.app.common.otto.RxBusReceiver;
import qsbk.app.common.otto.RxBusUtils;
import qsbk.app.qycircle.audiotreehole.media.AudioPlayerCallback;
import qsbk.app.qycircle.audiotreehole.media.AudioPlayerManager;
import qsbk.app.utils.LogUtil;
import qsbk.app.utils.Md5;
import qsbk.app.utils.Util;

/**
 * 录音帖子类型的声音播放
 * <p>
 * 1、setDataSourceAndDuration(String, long) 设置音频路径和总时长（毫秒）
 * 2、setOnModeChangeListener(OnModeChangeListener) 用于监听播放状态的变化
 */

public abstract class AbsAudioPlayView extends LinearLayout implements View.OnClickListener, AudioPlayerCallback {

    private static final String TAG = "qsbk.audio";
    private static final String RXBUS_TAG = AbsAudioPlayView.class.getSimpleName();
    private static final String KEY_AUDIO_PLAY_PROGRESS = "KEY_AUDIO_PLAY_PROGRESS_%s";
    private Drawable mLoadingDrawable;
    /**
     * Current playback state, one of the Mode constants; NONE until a data source is set and again
     * after reset().
     */
    @Mode
    private int mode = Mode.NONE;
    private TextView mTvLeftTime;
    private AudioPlayWaveView mWaveView;
    private ImageView mIvPlay;
    private ProgressBar mPbLoading;
    /**
     * Latest position reported by onProgress, saved to the session when playback pauses and zeroed
     * on completion.
     */
    private int mProgressTimemillis;
    private long mTotalTimemillis;
    private String mDataSource;
    private OnModeChangeListener mOnModeChangeListener;
    /**
     * Subscription to the RxBus tag, opened on attach and disposed on detach, so a detached view
     * no longer reacts to posts.
     */
    private Disposable mDisposable;

    public AbsAudioPlayView(Context context) {
        this(context, null);
    }

    public AbsAudioPlayView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AbsAudioPlayView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributeSet(context, attrs, defStyleAttr);
        init(context);
    }

    protected void initAttributeSet(Context context, AttributeSet attrs, int defStyleAttr) {

    }

    private void init(Context context) {
        setOrientation(LinearLayout.HORIZONTAL);
        LayoutInflater.from(context).inflate(getLayoutResId(), this, true);
        //左边时长
        mTvLeftTime = findViewById(R.id.tv_sound_lef_time);
        //左边时长下面那个图，就是波形图
        mWaveView = findViewById(R.id.swv_sound_wave_view);
        //播放按钮
        mIvPlay = findViewById(R.id.btn_sound_play);
        // The rl_audio_play container is optional in the subclass layout; when it is present, a
        // click on it acts the same as a click on the play button.
        if (findViewById(R.id.rl_audio_play) != null) {
            findViewById(R.id.rl_audio_play).setOnClickListener(this);
        }
        //加载中
        mPbLoading = findViewById(R.id.pb_sound_loading);
        mIvPlay.setOnClickListener(this);
        mLoadingDrawable = ContextCompat.getDrawable(context, R.drawable.audio_play_loading);
        mPbLoading.setIndeterminateDrawable(mLoadingDrawable);
        if (needCornerBg()) {
            setBackgroundResource(R.drawable.bg_circle_voice_hole);
        }
    }

    /**
     * Subclass hooks, read during construction by init() and later when switching modes or
     * updating the time label.
     */
    protected abstract boolean needCornerBg();

    protected abstract int getLayoutResId();

    protected abstract int getPlayDrawableRes();

    protected abstract int getPauseDrawableRes();

    protected abstract String formatTimemillis(long timemillis);

    /**
     * Every attached view of this class receives the tag, and the receiver compares it with the
     * simple class name of the view's activity or context.
     */
    public static void updateLeftAudioPlay(String tag) {
        RxBusUtils.post(RXBUS_TAG, tag);
    }

    /**
     * Used only to shorten the data source in log lines; an empty path gives an empty key instead
     * of hashing.
     */
    private static String getAudioKey(String audioPath) {
        if (TextUtils.isEmpty(audioPath)) {
            return "";
        }
        return Md5.MD5(audioPath);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        mDisposable =
                RxBusUtils.receive(RXBUS_TAG, new RxBusReceiver<Object>() {
                    @Override
                    public void receive(Object data) {
                        // With no data source, the view simply clears the waveform and shows the
                        // full duration.
                        if (TextUtils.isEmpty(mDataSource)) //未设置音频播放路径
                        {
                            Utils.loge("AbsAudioPlayView updateLeftAudioPlay mDataSource为blank。");
                            mWaveView.reset();
                            updateLeftTime(mTotalTimemillis);
                            return;
                        }

                        if (data instanceof String) {
                            StringBuilder log = new StringBuilder().append("从" + data + "更新剩余播放时间" + AbsAudioPlayView.this.getClass().getSimpleName());

                            //是同一个
                            if (TextUtils.equals(mDataSource, AudioPlayerManager.getInstance(getContext()).getDataSource())) {
                                int lastPlayProgress = AudioPlayDurationSession.getInstance().getLastAudioPlayProgress(mDataSource);
                                if (lastPlayProgress > 0) //播放未完成前退出
                                {
                                    //更新当前读数
                                    log = log.append("，上次有未播放的，时长：" + lastPlayProgress + "，mDataSource：" + mDataSource);
                                    if (AbsAudioPlayView.this != null && mWaveView != null) {
                                        Utils.loge(log.toString());
                                        updateLeftTime(Math.max(0, mTotalTimemillis - lastPlayProgress));//更新指定的
                                        mWaveView.setCurrentTimemillis(lastPlayProgress);
                                    }
                                    // When the post came from a different screen, this view takes
                                    // over the manager's callback so later progress and state
                                    // changes reach it.
                                    if (!TextUtils.equals((String) data, Util.getActivityOrContext(AbsAudioPlayView.this).getClass().getSimpleName())) {
                                        //更新当前audio的CallBack，其它audio绑定，自己没有绑定
                                        AudioPlayerManager.getInstance(getContext()).updateCallBack(AbsAudioPlayView.this);
                                    }
                                } else {
                                    //释放资源更新position
                                    mWaveView.reset();
                                    updateLeftTime(mTotalTimemillis);
                                }
                            } else {
                                //释放资源更新position
                                mWaveView.reset();
                                updateLeftTime(mTotalTimemillis);
                            }
                        }
                    }
                });
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mDisposable != null && !mDisposable.isDisposed()) {
            mDisposable.dispose();
        }
    }

    private View getContentView() {
        return ((Activity) getContext()).findViewById(android.R.id.content);
    }


    @Override
    public void onClick(View view) {
        VdsAgent.onClick(this, view);
        if (view.getId() == R.id.rl_audio_play) {
            soundPlayClick();
        } else if (view.getId() == R.id.btn_sound_play) {
            soundPlayClick();
        }
    }

    /**
     * A click while preparing is ignored. Playing pauses, paused and stopped both resume through
     * play(), and every other mode, including NONE, INIT, RELEASE, RESTARTING and SEEKING, also
     * calls play().
     */
    private void soundPlayClick() {
        switch (mode) {
            case Mode.PREPARING:
                break;
            case Mode.PLAYING:
                pause();
                break;
            case Mode.PAUSEING:
                restart();
                break;
            case Mode.STOPED:
                start();
                break;
            default:
                play();
        }
    }

    /**
     * A repeat of the current mode is dropped before the listener hears of it. The listener gets
     * the old and new mode names before the UI changes. NONE and SEEKING fall to the default
     * branch and end up as INIT.
     */
    private void switchMode(@Mode int mode) {
        if (this.mode == mode) {
            return;
        }

        if (mOnModeChangeListener != null) {
            mOnModeChangeListener.onChanged(modeStr(this.mode), modeStr(mode));
        }

        switch (mode) {
            case Mode.PLAYING:
                playingMode();
                break;
            case Mode.PREPARING:
                preparingMode();
                break;
            case Mode.PAUSEING:
                pauseingMode();
                break;
            case Mode.RESTARTING:
                restartMode();
                break;
            case Mode.STOPED:
                stopedMode();
                break;
            case Mode.RELEASE:
                releaseMode();
                break;
            default:
                initMode();
        }
    }

    /**
     * Each of these helpers sets the mode field itself, so switchMode only picks which one to run.
     */
    private AbsAudioPlayView initMode() {
        mode = Mode.INIT;
        mIvPlay.setImageResource(getPlayDrawableRes());//播放
        updateLoadingView(false);
        return this;
    }

    private AbsAudioPlayView preparingMode() {
        mode = Mode.PREPARING;
        mIvPlay.setImageResource(getPauseDrawableRes());//暂停
        updateLoadingView(true);
        return this;
    }

    private AbsAudioPlayView pauseingMode() {
        mode = Mode.PAUSEING;
        mWaveView.pause();
        mIvPlay.setImageResource(getPlayDrawableRes()); //播放
        updateLoadingView(false);
        return this;
    }

    /**
     * RELEASE puts the label back to the full duration, because the run ended or failed.
     */
    private AbsAudioPlayView releaseMode() {
        mode = Mode.RELEASE;
        mWaveView.release();
        mIvPlay.setImageResource(getPlayDrawableRes()); //播放
        updateLeftTime(mTotalTimemillis);
        updateLoadingView(false);
        return this;
    }

    private AbsAudioPlayView stopedMode() {
        mode = Mode.STOPED;
        mWaveView.stop();
        mIvPlay.setImageResource(getPlayDrawableRes()); //播放
        updateLoadingView(false);
        return this;
    }

    private AbsAudioPlayView playingMode() {
        mode = Mode.PLAYING;
        mIvPlay.setImageResource(getPauseDrawableRes());//暂停
        mWaveView.start();
        updateLoadingView(false);
        return this;
    }

    private AbsAudioPlayView restartMode() {
        mode = Mode.RESTARTING;
        mIvPlay.setImageResource(getPauseDrawableRes());//暂停
        mWaveView.resume();
        updateLoadingView(false);
        return this;
    }

    /**
     * Called directly by seekMode and onSeeking instead of through switchMode, so the mode
     * listener is not told about SEEKING.
     */
    private AbsAudioPlayView seekingtoMode(long timemillis) {
        mode = Mode.SEEKING;
        mIvPlay.setImageResource(getPauseDrawableRes());//暂停
        mWaveView.seekTo(timemillis);
        updateLoadingView(false);
        return this;
    }

    private AbsAudioPlayView updateLoadingView(boolean loading) {
        int loadingVisibility = loading ? VISIBLE : INVISIBLE;
        mPbLoading.setVisibility(loadingVisibility);
        VdsAgent.onSetViewVisibility(mPbLoading, loadingVisibility);
        mIvPlay.setVisibility(loading ? INVISIBLE : VISIBLE);
        return this;
    }

    /**
     * The current label only counts as unchanged when it parses as a whole number equal to
     * newTime. For example, a label of "0" with newTime 0 is left alone, while any formatted text
     * fails to parse and keeps oldTime at -1, so the label is rewritten.
     */
    private AbsAudioPlayView updateLeftTime(long newTime) {
        int oldTime = -1;
        try {
            String old = mTvLeftTime.getText().toString();
            oldTime = Integer.parseInt(old);
        } catch (Exception e) {
            // 当前文本不是纯数字时按未设置处理
        }
        if (oldTime != newTime)
            mTvLeftTime.setText(formatTimemillis(newTime));
        return this;
    }

    /**
     * If the session holds a record for this source, playback resumes by seeking to the saved
     * position. Otherwise the seek position is set to 0 before starting, so a fresh start does not
     * reuse a seek left by another clip.
     */
    public void play() {
        if (TextUtils.isEmpty(mDataSource)) {
            Utils.loge(this, " play，audioPath为empty，需先调用setAudioUri(String uri)！");
            return;
        }
        if (AudioPlayDurationSession.getInstance().hasAudioPlaySession(mDataSource)) {
            int lastAudioPlayDuration = AudioPlayDurationSession.getInstance().getLastAudioPlayProgress(mDataSource);
            LogUtil.w(TAG, "[play] 上次有播放记录那么seekTo，上次播放位置lastAudioPlayDuration:" + lastAudioPlayDuration + "，mDataSource：" + mDataSource);
            seekTo(lastAudioPlayDuration);
        } else {
            LogUtil.i(TAG, "[play] 上次木有播放记录全新播放，mDataSource：" + mDataSource);
            AudioPlayerManager.getInstance(getContext()).setSeekToDuration(0);
            AudioPlayerManager.getInstance(getContext()).start(mDataSource, this);
        }
    }

    /**
     * @see #play()
     * @see #start()
     * @see #restart()
     */

    public AbsAudioPlayView seekMode(int timemillis) {
        return seekingtoMode(timemillis);
    }

    /**
     * 停止状态下重新播放
     */
    public AbsAudioPlayView start() {
        play();
        return this;
    }


    /**
     * 暂停状态下继续播放
     */
    public AbsAudioPlayView restart() {
        play();
        return this;
    }

    /**
     * The seek position must be set before start() so the manager begins from it.
     */
    private AbsAudioPlayView seekTo(int timemillis) {
        AudioPlayerManager.getInstance(getContext()).setSeekToDuration(timemillis);
        AudioPlayerManager.getInstance(getContext()).start(mDataSource, this);
        return this;
    }

    public void pause() {
        AudioPlayerManager.getInstance(getContext()).pause();
    }

    public void stop() {
        AudioPlayerManager.getInstance(getContext()).stop();
    }

    /**
     * 释放资源
     * <p>
     * 释放任何状态资源
     */
    public AbsAudioPlayView release() {
        AudioPlayerManager.getInstance(getContext()).releaseEveryThing();
        return this;
    }

    /**
     * 重置
     * <p>
     */
    public AbsAudioPlayView reset() {
        //正在播放的是本View的音频时解除回调
        if (TextUtils.equals(mDataSource, AudioPlayerManager.getInstance(getContext()).getDataSource())) {
            AudioPlayerManager.getInstance(getContext()).updateCallBack(null);
        }
        mWaveView.setCurrentTimemillis(0);
        mWaveView.reset();
        mTvLeftTime.setText("");
        mTotalTimemillis = 0;
        mProgressTimemillis = 0;
        mDataSource = "";
        mode = Mode.NONE;
        return this;
    }


    private void saveAudioPlayProgress(int progress) {
        AudioPlayDurationSession.getInstance().saveAudioPlayProgress(mDataSource, progress);
        Utils.logw("记录上次audio播放位置，progress:" + progress + "，mDataSource: " + mDataSource);
    }

    /**
     * 设置音频数据
     *
     * @param dataSource 路径或者链接
     */
    private AbsAudioPlayView setAudioPath(String dataSource) {
        // If the mode is already INIT, switchMode returns early and the icon and spinner are not
        // redrawn.
        this.mDataSource = dataSource;
        switchMode(Mode.INIT);
        return this;
    }

    /**
     * @param timemillis 总时长（毫秒）
     */
    public AbsAudioPlayView setTotalTimemillis(long timemillis) {
        if (timemillis < 0) timemillis = 0;
        if (this.mTotalTimemillis != timemillis) {
            this.mTotalTimemillis = timemillis;
            mWaveView.setTotalTimemillis(mTotalTimemillis);
        }
        int audioPlayProgress = AudioPlayDurationSession.getInstance().getLastAudioPlayProgress(mDataSource);
        setCurrentTimemillis();
        updateLeftTime(Math.max(0, mTotalTimemillis - audioPlayProgress));
        return this;
    }

    /**
     * Moves the waveform to the saved position when it is above 0. If a session exists, the view
     * becomes the manager's callback, so a freshly bound view follows a clip that is already
     * playing.
     */
    public AbsAudioPlayView setCurrentTimemillis() {
        int progress = AudioPlayDurationSession.getInstance().getLastAudioPlayProgress(mDataSource);
        if (progress > 0) {
            mWaveView.setCurrentTimemillis(progress);
        }
        //判断是否有记录播放时长的session
        if (AudioPlayDurationSession.getInstance().hasAudioPlaySession(mDataSource)) {
            AudioPlayerManager.getInstance(getContext()).updateCallBack(this);
        }
        return this;
    }

    /**
     * The path must be set first, because setTotalTimemillis looks up saved progress by
     * mDataSource.
     */
    public AbsAudioPlayView setDataSourceAndDuration(String dataSource, long duration) {
        setAudioPath(dataSource);
        setTotalTimemillis(duration);
        return this;
    }

    /**
     * Matches only when this view has a source that equals the callback's. The cast requires
     * dataSource to be a CharSequence or null.
     */
    private boolean checkDataSouce(Object dataSource) {
        return !TextUtils.isEmpty(mDataSource) && TextUtils.equals(mDataSource, (CharSequence) dataSource);
    }

    @Override
    public void onPreparing(Object dataSource, AudioPlayerManager manager) {
        if (checkDataSouce(dataSource))
            switchMode(Mode.PREPARING);
    }

    @Override
    public void onPlaying(Object dataSource, AudioPlayerManager manager) {
        if (checkDataSouce(dataSource))
            switchMode(Mode.PLAYING);
    }

    /**
     * The position saved here is what play() later seeks to when the user resumes.
     */
    @Override
    public void onPause(Object dataSource, AudioPlayerManager manager) {
        if (checkDataSouce(dataSource)) {
            Utils.logw(this, "onPause，当前播放进度：" + mProgressTimemillis + "，剩余：" + (mTotalTimemillis - mProgressTimemillis) + "，dataSource:" + getAudioKey(mDataSource));
            saveAudioPlayProgress(mProgressTimemillis);
            switchMode(Mode.PAUSEING);
        }
    }

    @Override
    public void onBufferingUpdate(int percent, AudioPlayerManager manager) {
    }


    @Override
    public void onCompletion(Object dataSource, AudioPlayerManager manager) {
        Utils.logw(this, "播放完毕，onCompletion: " + dataSource + "，删除mDataSource：" + mDataSource + "，重置mProcessTimemillis=0");
        // Completion zeroes the local progress and removes the saved progress, so the label and
        // waveform return to the start.
        if (checkDataSouce(dataSource)) {
            mProgressTimemillis = 0;
            AudioPlayDurationSession.getInstance().removeAudioPlayProgress();
            switchMode(Mode.RELEASE);
        }
    }

    @Override
    public void onStop(Object dataSource, AudioPlayerManager manager) {
        Utils.logw(this, "onStop: " + dataSource);
        if (checkDataSouce(dataSource)) {
            AudioPlayDurationSession.getInstance().removeAudioPlayProgress();
            switchMode(Mode.RELEASE);
        }
    }

    @Override
    public void onError(String error, Object dataSource, AudioPlayerManager manager) {
        Utils.loge(this, "onError: " + error + "，" + dataSource);

        if (checkDataSouce(dataSource)) {
            switchMode(Mode.RELEASE);
        }
    }

    @Override
    public void onRelease(Object dataSource, AudioPlayerManager manager) {
        Utils.loge(this, "onRelease: " + dataSource);

        if (checkDataSouce(dataSource)) {
            switchMode(Mode.INIT);
        }
    }

    /**
     * The duration reported by the player replaces the one passed to setDataSourceAndDuration.
     */
    @Override
    public void onGetMaxDuration(long maxDuration) {
        Utils.logi(this, "onGetMaxDuration: " + maxDuration + "ms");
        // 首次获取总时长！
        setTotalTimemillis(maxDuration);
    }

    /**
     * Callbacks for another source are only logged. For example, with a 60000 ms total and 20000
     * ms saved, a progress of 0 leaves the label at 40000, and a progress of 21000 shows 39000.
     */
    @Override
    public void onProgress(int progress, Object dataSource, AudioPlayerManager manager) {
        if (!checkDataSouce(dataSource)) {
            Utils.loge(this, "[onProgress] dataSource对不上 " + getTag() + " 当前进度: " + progress + "ms，mTotalTimemillis总时长：" + mTotalTimemillis
                    + "，dataSource：" + dataSource);
            return;
        }
        long leftTimemillis = Math.max(mTotalTimemillis - progress, 0);
        Utils.formatTime1(leftTimemillis);
        mProgressTimemillis = progress;
        int lastAudioPlayProgress = AudioPlayDurationSession.getInstance().getLastAudioPlayProgress(mDataSource);
        // 有上次播放记录时，忽略进度为0的回调
        if (lastAudioPlayProgress > 0) {
            if (progress > 0) {
                updateLeftTime(leftTimemillis);
            }
        } else {
            updateLeftTime(leftTimemillis);
        }
    }

    @Override
    public void onSeeking(Object dataSource, long seekTimemillis, AudioPlayerManager manager) {
        Utils.logw(this, "onSeeking: " + seekTimemillis + "ms，dataSource：" + dataSource);
        if (checkDataSouce(dataSource))
            seekingtoMode(seekTimemillis);
    }

    public AbsAudioPlayView setOnModeChangeListener(OnModeChangeListener onModeChangeListener) {
        this.mOnModeChangeListener = onModeChangeListener;
        return this;
    }

    public interface OnModeChangeListener {
        void onChanged(String formStr, String toStr);
    }

    public boolean isPlaying() {
        return mode == Mode.PLAYING;
    }

    /**
     * RELEASE and NONE have no case here and are reported as "unknown".
     */
    private String modeStr(@Mode int mode) {
        switch (mode) {
            case Mode.INIT:
                return "init";
            case Mode.PREPARING:
                return "preparing";
            case Mode.PLAYING:
                return "playing";
            case Mode.RESTARTING:
                return "restarting";
            case Mode.SEEKING:
                return "seeking";
            case Mode.PAUSEING:
                return "pauseing";
            case Mode.STOPED:
                return "stoped";
            default:
                return "unknown";
        }
    }

    /**
     * The numbers are annotation values only, used so the IntDef check limits mode fields and
     * parameters to these constants.
     */
    @IntDef({Mode.NONE, Mode.INIT, Mode.PLAYING, Mode.PREPARING, Mode.PAUSEING, Mode.RELEASE, Mode.RESTARTING, Mode.SEEKING, Mode.STOPED})
    @Retention(RetentionPolicy.SOURCE)
    private @interface Mode {
        int NONE = -1;
        int INIT = 0;
        int PLAYING = 2;
        int PREPARING = 1;
        int PAUSEING = 5;
        int RELEASE = 7;
        int RESTARTING = 3;
        int SEEKING = 4;
        int STOPED = 6;
    }

    public boolean isPreparing() {
        return mode == Mode.PREPARING;
    }
}
