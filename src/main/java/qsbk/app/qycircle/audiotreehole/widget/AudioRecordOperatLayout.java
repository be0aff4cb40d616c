/*
 * Wraps a record button and a playback view in one inflated layout and shows one of them at a
 * time. It registers itself as the AudioRecordView's record listener and as the play view's mode
 * listener. On each record event it first updates which group is visible and the elapsed-time
 * text, then passes the same event on to an optional outside listener. Callers hand a finished
 * file to the player with playing, and choose the visible group with playMode, pauseMode or
 * resetMode.
 */
package qsbk.app.qycircle.audiotreehole.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.IntDef;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.Group;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import qsbk.app.R;

/**
 * 录音或者播放
 */
public final class AudioRecordOperatLayout extends ConstraintLayout implements AudioRecordView.OnRecordListener, AbsAudioPlayView.OnModeChangeListener {

    private AudioPlayCommentView mAudioPlayCommentView;
    /**
     * Outside listener; every forwarding call checks it for null, so leaving it unset just drops
     * the events.
     */
    private AudioRecordView.OnRecordListener mOnRecordListener;
    private TextView mTvTotaltime;
    private AudioRecordView mSrvRecordView;
    private Group mSoundPlayGroup;
    private Group mSoundRecordGroup;
    /**
     * Any value other than style0 is formatted with formatTime1; the layout attribute read in init
     * can override this default at inflation.
     */
    private int mTime_format_style = FORMAT_STYLE.style0;

    public AudioRecordOperatLayout(Context context) {
        this(context, null);
    }

    public AudioRecordOperatLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AudioRecordOperatLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        // With attachToRoot true the inflated children become direct members of this layout, which
        // lets the findViewById calls below find them.
        LayoutInflater.from(context).inflate(R.layout.layout_audio_record_publish, this, true);
        mTvTotaltime = findViewById(R.id.tv_record_totaltime);
        mSrvRecordView = findViewById(R.id.srv_record_view);
        mAudioPlayCommentView = findViewById(R.id.spcv_sound_play);
        mSoundPlayGroup = findViewById(R.id.cl_sound_play_group);
        mSoundRecordGroup = findViewById(R.id.cl_sound_record_group);


        mSrvRecordView.setOnRecordListener(this);
        mAudioPlayCommentView.setOnModeChangeListener(this);
        // Reads the first attribute of the AudioRecordOperatLayout styleable by index; recycling
        // in finally returns the TypedArray even if getInt throws.
        final TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.AudioRecordOperatLayout);
        try {
            mTime_format_style = ta.getInt(0, FORMAT_STYLE.style0);
        } finally {
            ta.recycle();
        }
    }

    /***
     * AudioRecordView的回调，START UP END 状态
     */
    @Override
    public void onRecordStart(String soundPathRecorded) {
        // The record group is shown before the outside listener is told, so its handler already
        // sees the recording UI.
        recordMode();
        if (null != mOnRecordListener)
            mOnRecordListener.onRecordStart(soundPathRecorded);
    }

    @Override
    public void onRecordProgress(long totalRecordTimemillis) {
        // Called about once a second by the record view with elapsed milliseconds, e.g. 5000 under
        // style0 goes through Utils.formatTime0.
        mTvTotaltime.setText(formatTime(totalRecordTimemillis));
        if (null != mOnRecordListener) mOnRecordListener.onRecordProgress(totalRecordTimemillis);
    }

    public AudioRecordOperatLayout setTimeFormatStyle(int timeFormatStyle) {
        mTime_format_style = timeFormatStyle;
        return this;
    }

    private String formatTime(long totalRecordTimemillis) {
        return mTime_format_style == FORMAT_STYLE.style0 ? Utils.formatTime0(totalRecordTimemillis) : Utils.formatTime1(totalRecordTimemillis);
    }

    @Override
    public void onRecordEnd(String soundPathRecorded, long totalRecordTimemillis) {
        // Unlike start and error, no mode switch happens here; the caller shows playback with
        // playing and playMode.
        if (null != mOnRecordListener)
            mOnRecordListener.onRecordEnd(soundPathRecorded, totalRecordTimemillis);
    }

    @Override
    public void onRecordError(String errorMsg) {
        // A failed recording drops back to the initial layout and clears the time text before the
        // error is passed on.
        resetMode();
        if (null != mOnRecordListener) mOnRecordListener.onRecordError(errorMsg);
    }

    @Override
    public void onRecordNoPermission() {
        if (null != mOnRecordListener) mOnRecordListener.onRecordNoPermission();
    }

    public AudioRecordOperatLayout resetMode() {
        switchMode(Mode.INIT);
        return this;
    }

    public AudioRecordOperatLayout recordMode() {
        switchMode(Mode.RECORD);
        return this;
    }

    public AudioRecordOperatLayout playMode() {
        switchMode(Mode.PLAYING);
        return this;
    }

    public AudioRecordOperatLayout pauseMode() {
        switchMode(Mode.PAUSE);
        return this;
    }

    /***
     * 切换录制和播放View
     *
     * @param dstMode
     */
    private void switchMode(@Mode int dstMode) {
        // Each case sets both groups, so the result does not depend on the previous mode; each
        // setVisibility is followed by the matching VdsAgent call with the same value.
        switch (dstMode) {
            case Mode.INIT:
                mSoundPlayGroup.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(mSoundPlayGroup, View.GONE);
                mSoundRecordGroup.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(mSoundRecordGroup, View.VISIBLE);
                mTvTotaltime.setText("");
                // INVISIBLE rather than GONE keeps the label's space in the constraint layout.
                mTvTotaltime.setVisibility(View.INVISIBLE);
                VdsAgent.onSetViewVisibility(mTvTotaltime, View.INVISIBLE);
                break;
            case Mode.PLAYING:
                mSoundPlayGroup.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(mSoundPlayGroup, View.VISIBLE);
                mSoundRecordGroup.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(mSoundRecordGroup, View.GONE);
                break;
            // Same groups as INIT, but the time label's text and visibility are left as they are.
            case Mode.RECORD:
                mSoundPlayGroup.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(mSoundPlayGroup, View.GONE);
                mSoundRecordGroup.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(mSoundRecordGroup, View.VISIBLE);
                break;
            case Mode.PAUSE:
                mSoundPlayGroup.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(mSoundPlayGroup, View.VISIBLE);
                mSoundRecordGroup.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(mSoundRecordGroup, View.GONE);
                // Only this mode acts on the player itself; PLAYING shows the group but does not
                // start playback.
                mAudioPlayCommentView.pause();
                break;
            default:
                break;
        }
    }


    @Override
    public void onChanged(String from, String to) {
        // Play view mode changes are only logged and never feed back into switchMode.
        Utils.logi("旧状态：" + from + "，新状态：" + to);
    }

    /**
     * Only loads the file and duration into the play view; call playMode afterwards to make it
     * visible.
     */
    public void playing(String path, long totalTimemillis) {
        mAudioPlayCommentView.setDataSourceAndDuration(path, totalTimemillis);
    }

    public AudioRecordOperatLayout setOnRecordListener(AudioRecordView.OnRecordListener onRecordListener) {
        mOnRecordListener = onRecordListener;
        return this;
    }

    /**
     * Source-only constants for switchMode with no IntDef attached, so a value outside these four
     * reaches the default case and changes nothing.
     */
    @Retention(RetentionPolicy.SOURCE)
    private @interface Mode {
        int INIT = 0;//初始
        int RECORD = 1;//录制
        int PAUSE = 2;//暂停
        int PLAYING = 3;//播放
    }

    @Retention(RetentionPolicy.SOURCE)
    @IntDef({FORMAT_STYLE.style0, FORMAT_STYLE.style1})
    public @interface FORMAT_STYLE {
        int style0 = 0;//格式化成  00:00，10:10
        int style1 = 1;//格式化成  0:0,1:0
    }
}
