/*
 * Draws a record button, a bitmap over a translucent circle whose radius follows microphone
 * loudness, and turns touches into a recording run through an AudioRecordManager. A press checks
 * permission, then starts the manager, a 50 ms loudness loop on the main handler and a 1 ms tick
 * counter that measures length, ends at the maximum and reports progress once per second. Lifting
 * the finger, or reaching the maximum, releases the manager, checks the file and the minimum
 * length, and reports through OnRecordListener. reset then stops both loops. The touch handler and
 * the timer share mTotalRecordTimemillis, handleUpEvent and isRleaseRecord, both acting on the
 * main thread.
 */
package qsbk.app.qycircle.audiotreehole.widget;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.io.File;
import java.util.List;
import java.util.concurrent.TimeUnit;

import qsbk.app.R;
import qsbk.app.common.permissions.HandleDenyCallback;
import qsbk.app.common.permissions.QsbkPermission;
import qsbk.app.utils.FileUtils;

/**
 * 录音按钮（总共166dp）
 */
public final class AudioRecordView extends View {

    /**
     * After onRecordStart, a press ends with exactly one of onRecordEnd or onRecordError, or with
     * no call at all when the gesture is cancelled or the view is detached.
     */
    public interface OnRecordListener {
        /**
         * 开始录制语音
         */
        void onRecordStart(String soundRecordPath);

        /***
         * 录音结束
         * @param totalRecordTimemillis 录音结束时的总时长
         * @param soundRecordPath 录音文件的存储路径
         */
        void onRecordEnd(String soundRecordPath, long totalRecordTimemillis);

        /**
         * 录音出错
         */
        void onRecordError(String errorMsg);

        /**
         * 无权限
         */
        void onRecordNoPermission();

        /**
         * 录制进度
         *
         * @param totalRecordTimemillis
         */
        void onRecordProgress(long totalRecordTimemillis);
    }


    private final static float DEFAULT_HEIGHT_DP = 166;
    private final static float DEFAULT_WIDTH_DP = 166;
    private final static int DEFAULT_RECORD_RADIUS_DP = 8;//最小录音半径
    private final static int MAX_RECORD_RADIUS_DP = 14;//最大录音半径
    private final static float MIN_VOICE_RATIO = 1.1F;//最小放大倍数
    private final static float MAX_VOICE_RATIO = 4.1F;//最大放大倍数

    private final static long DEFAULT_VOICE_ANIMATION_FREQUENCE = 50;//定时录音响度的频率
    /**
     * mTotalRecordTimemillis grows by one per delivered tick, so recorded length is a tick count
     * rather than a clock reading.
     */
    private final static long DEFAULT_VOICE_RECORD_INTERVAL = 1;//每隔1ms毫秒增加录音时长增量
    private final static long DEFAULT_VOICE_RECORD_MIN_TIMEMILLIS = 1000;//默认的音频记录最小录制长度ms
    private final static long DEFAULT_VOICE_RECORD_MAX_TIMEMILLIS = 60 * 1000;//默认的音频记录最大时长ms
    private long mTotalRecordTimemillis;//语音总时长
    private int mWidth;
    private int mHeight;
    private float mMinWidth;//view最小宽度
    private float mMinHeight;//view最小高度
    private Bitmap mBgBitmap;
    private Paint mSpreadPaint;
    private Paint mBgBitmapPaint;
    private float mDefaultRadius;
    private float mRadius;
    /**
     * ARGB with alpha 0x66, so the spread circle is drawn about 40% opaque.
     */
    private int DEFAULT_SPREAD_COLOR = 0x66ffd600;//默认展开元背景色
    private OnRecordListener mOnRecordListener;
    private Disposable mRecordDispose;
    private long mMinRecordTimemillis = DEFAULT_VOICE_RECORD_MIN_TIMEMILLIS;//最小的音频记录时长,默认少于这个时长则报错，不存储
    private long mMaxRecordTimemillis = DEFAULT_VOICE_RECORD_MAX_TIMEMILLIS;//最大的音频记录时长,超过这个时长则终止录制
    private Context mContext;
    private AudioRecordManager mRecordManager;
    /**
     * Main-looper handler, so the loudness loop runs on the UI thread; reset removes every
     * callback posted to it.
     */
    private Handler mSoundHandler = new Handler(Looper.getMainLooper());
    /***
     * 根据录音音量定时改变扩散圆的半径
     */
    private final Runnable mVoiceDB = new Runnable() {
        @Override
        public void run() {
            if (mRecordManager != null) {
                // Extra radius = min(a/32768 × 3 × 4.1 + 1, 4.1) × 8 dp, then capped at 14 dp;
                // e.g. a = 1000 gives 0.0305 × 12.3 + 1 ≈ 1.375, i.e. 11 dp, and silence gives 8
                // dp. Any a above about 2000 already reaches the 14 dp cap, so the 4.1 ratio cap
                // never decides the size.
                int newWidth = (int) (Math.min(mRecordManager.getMaxAmplitude() / 32768f * 3 * MAX_VOICE_RATIO + 1, MAX_VOICE_RATIO) * Utils.dip2px(mContext, DEFAULT_RECORD_RADIUS_DP));
                updateRecordCircleStatus((int) Math.min(Utils.dip2px(mContext, MAX_RECORD_RADIUS_DP), newWidth));
                // Reposts itself every 50 ms; because mRecordManager is never set back to null,
                // the loop stops only when reset clears the handler.
                mSoundHandler.postDelayed(mVoiceDB, DEFAULT_VOICE_ANIMATION_FREQUENCE);
            }
        }
    };
    /**
     * True once the finger is up or the gesture cancelled; startRecordAudio checks it so a start
     * arriving after release does nothing.
     */
    private boolean isRleaseRecord;
    private boolean execOnce = false;
    private boolean hasPermission = false;
    /**
     * Cleared when the timer ends a recording at the maximum length, so the following UP does not
     * end it a second time; that UP sets it back to true.
     */
    private boolean handleUpEvent = true;
    /**
     * releaseToEndRecord does nothing while this is false.
     */
    private boolean isRecordPermissionGranted;

    public AudioRecordView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }


    public AudioRecordView(Context context) {
        this(context, null);
    }

    public AudioRecordView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void init(Context context) {
        mContext = context;
        mMinWidth = Utils.dip2px(mContext, DEFAULT_WIDTH_DP);//width:166dp
        mMinHeight = Utils.dip2px(mContext, DEFAULT_HEIGHT_DP);//height:166dp

        mBgBitmapPaint = new Paint();
        mBgBitmapPaint.setAntiAlias(true);
        mSpreadPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mSpreadPaint.setStyle(Paint.Style.FILL);
        mSpreadPaint.setColor(DEFAULT_SPREAD_COLOR);
        mBgBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ic_sound_record);
        // The resting radius matches half the bitmap width, so the circle sits behind the bitmap
        // until loudness enlarges it.
        mDefaultRadius = (mBgBitmap.getWidth() / 2) + Utils.dip2px(mContext, 0);
        mRadius = mDefaultRadius;
    }


    /**
     * Runs the recorder permission check on the first touch only; later touches reuse
     * hasPermission, which only the request callbacks change afterwards.
     */
    private void getperrmissionJustForTouch() {
        if (execOnce) return;
        execOnce = true;
        hasPermission = QsbkPermission.hasRecorderPermissionWhenUseRecorder(getContext());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);
        int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
        //处理wrap_content
        if (widthSpecMode == MeasureSpec.AT_MOST) {
            // wrap_content uses 166 dp but no more than the parent allows; an UNSPECIFIED mode
            // matches neither branch and keeps the previous size.
            mWidth = (int) ((widthSpecSize > mMinWidth ? mMinWidth : widthSpecSize));
        } else if (widthSpecMode == MeasureSpec.EXACTLY) {
            mWidth = widthSpecSize;
        }
        if (heightSpecMode == MeasureSpec.AT_MOST) {
            mHeight = (int) ((heightSpecSize > mMinHeight ? mMinHeight : heightSpecSize));
        } else if (heightSpecMode == MeasureSpec.EXACTLY) {
            mHeight = heightSpecSize;
        }
        setMeasuredDimension(mWidth, mHeight);
        // Recomputed on every measure so onDraw centers the bitmap; e.g. 166 px wide with a 100 px
        // bitmap gives left 83 − 50 = 33.
        mCenterX = mWidth / 2;
        mCenterY = mHeight / 2;
        mBgLeft = mCenterX - mBgBitmap.getWidth() / 2;
        mBgTop = mCenterY - mBgBitmap.getHeight() / 2;
    }

    private int mCenterX;
    private int mCenterY;
    private int mBgLeft;
    private int mBgTop;

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        //绘制扩散圆
        canvas.drawCircle(mCenterX, mCenterY, mRadius, mSpreadPaint);
        //绘制背景图
        canvas.drawBitmap(mBgBitmap, mBgLeft, mBgTop, mBgBitmapPaint);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Only a manager created by an earlier press is released; reset then stops the loudness
        // loop and the timer.
        if (mRecordManager != null) {
            mRecordManager.release();
            reset();
        }
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        getperrmissionJustForTouch();
        // Without permission every event is consumed and only DOWN asks for it, so the press that
        // led to a grant does not record.
        if (!hasPermission) {
            requestPerrmission(event);
            return true;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                Utils.logi("录音ACTION_DOWN");
                isRleaseRecord = false;
                downToRecord(event);
                break;
            case MotionEvent.ACTION_MOVE:
                moveToCancelRecord();
                break;
            case MotionEvent.ACTION_UP:
                Utils.logi("录音ACTION_UP");
                isRleaseRecord = true;
                // False when the timer has already ended this recording at the maximum length.
                if (handleUpEvent) {
                    releaseToEndRecord();
                }
                handleUpEvent = true;
                break;
            case MotionEvent.ACTION_CANCEL:
                Utils.logi("录音ACTION_CANCEL");
                cancelRecord();
                break;
        }
        return true;
    }

    private void requestPerrmission(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            QsbkPermission.with(getContext()).recordAudio().callback(new HandleDenyCallback(getContext()) {
                @Override
                public void onGranted(List<String> permissions) {
                    // The system grant is re-checked with a real recorder check; if that fails,
                    // both flags are dropped and the denial path runs.
                    hasPermission = true;
                    isRecordPermissionGranted = true;
                    if (!QsbkPermission.hasRecorderPermissionWhenUseRecorder(getContext())) {//无权限
                        hasPermission = false;
                        isRecordPermissionGranted = false;
                        onDenied(permissions);
                    }
                }

                @Override
                public void onDenied(List<String> permissions) {
                    super.onDenied(permissions);
                    hasPermission = false;
                    isRecordPermissionGranted = false;
                }
            }).request();
        }
    }


    /***
     * 取消录音
     */
    private void cancelRecord() {
        Utils.logw("ACTION_CANCEL 取消录音，认为没有权限");
        // No listener call follows, so a start reported earlier gets no matching end or error.
        getAudioRecordManager().release();//删除创建的录音文件
        isRleaseRecord = true;
        reset();
    }

    /**
     * 通过audioRecord判断是否有录音权限
     */
    public static boolean isHasRecordPermission(Context context) {
        // Starts a short 44.1 kHz stereo 16-bit capture and returns false only if it does not
        // reach the recording state; an exception from buffer sizing or construction is caught and
        // leaves the result true.
        boolean result = true;
        try {
            int sampleRate = 44100;
            int minBufferSize = AudioRecord.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_IN_STEREO, AudioFormat.ENCODING_PCM_16BIT);//获取最小缓存区
            @SuppressLint("MissingPermission")// 创建AudioRecord对象
                    AudioRecord audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate, AudioFormat.CHANNEL_IN_STEREO, AudioFormat.ENCODING_PCM_16BIT, minBufferSize);
            try {
                audioRecord.startRecording();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (audioRecord.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {// 检测是否可以进入录音状态
                result = false;
            } else {
                audioRecord.stop();
                audioRecord.release();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }


    /***
     * 开始录音.Actiondown
     */
    private void downToRecord(MotionEvent event) {
        // A missing permission is only requested here: a grant sets the flag without starting, so
        // the user must press again, and a denial is reported as onRecordNoPermission.
        if (!QsbkPermission.hasPermission(getContext(), Manifest.permission.RECORD_AUDIO)) {
            QsbkPermission.with(getContext()).recordAudio().callback(new HandleDenyCallback(getContext()) {
                @Override
                public void onGranted(List<String> permissions) {
                    isRecordPermissionGranted = true;
                    Utils.logi("录音前校验录音权限授权成功：" + permissions);
                }

                @Override
                public void onDenied(List<String> permissions) {
                    super.onDenied(permissions);
                    isRecordPermissionGranted = false;
                    Utils.logw("录音前校验录音权限授权失败：" + permissions);
                    if (null != mOnRecordListener) mOnRecordListener.onRecordNoPermission();
                }
            }).request();
        } else {
            isRecordPermissionGranted = true;
            startRecordAudio();
        }
    }

    /**
     * 开始录音
     */
    private void startRecordAudio() {
        if (isRleaseRecord) {
            Utils.loge("DOWN开始录音，但已经松手了");
            return;
        }
        // Started before the listener is told, so onRecordStart receives the path read after
        // start.
        getAudioRecordManager().start();
        Utils.logi("按下开始录音：" + getAudioRecordManager().getSoundRecordPath());
        mSoundHandler.post(mVoiceDB);

        // Disposes any previous timer so two counters never add to the same total.
        if (mRecordDispose != null && !mRecordDispose.isDisposed()) mRecordDispose.dispose();

        mRecordDispose = Observable.interval(DEFAULT_VOICE_RECORD_INTERVAL, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Exception {//间隔1ms记录语音总时长，达到最大时长则结束
                        // Ends from inside the timer at the limit; releaseToEndRecord calls reset,
                        // which disposes this subscription, and handleUpEvent is then cleared so
                        // the later UP is ignored.
                        mTotalRecordTimemillis++;
                        if (mTotalRecordTimemillis >= mMaxRecordTimemillis) {
                            Utils.loge("录制完毕，总录制时间：" + mTotalRecordTimemillis + "ms");
                            releaseToEndRecord();
                            handleUpEvent = false;
                        }
                    }
                })
                .sample(1000, TimeUnit.MILLISECONDS)//每隔1s回调一次进度
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Exception {
                        if (null != mOnRecordListener)
                            mOnRecordListener.onRecordProgress(mTotalRecordTimemillis);
                    }
                });
        if (null != mOnRecordListener)
            mOnRecordListener.onRecordStart(getAudioRecordManager().getSoundRecordPath());
    }


    /***
     * 按住并移动到停止录音按钮.ActionMove
     */
    private void moveToCancelRecord() {
        if (!getAudioRecordManager().ishasMicPermission()) {
        }
    }

    /***
     * 单击并松手后结束录音并保存到本地
     */
    private void releaseToEndRecord() {
        if (!isRecordPermissionGranted) {
            Utils.loge("UP松手结束录音，但还没有获取录音权限");
            return;
        }
        // Read before release so the path is still known after the manager is released.
        String soundRecordPath = getAudioRecordManager().getSoundRecordPath();
        getAudioRecordManager().release();
        Utils.logi("UP松手结束录音: " + soundRecordPath);
        // A file that fails the manager's check is reported as an error and the length checks are
        // skipped.
        if (!AudioRecordManager.checkAudioIllegal(soundRecordPath)) {
            if (null != mOnRecordListener) mOnRecordListener.onRecordError("UP录制失败，录音文件坏了");
            reset();
            return;
        }
        // Below the minimum, the file is deleted and an error reported only when a listener is
        // set; with no listener the file stays and nothing is reported.
        if (mTotalRecordTimemillis < mMinRecordTimemillis) {//录制时间不够
            if (null != mOnRecordListener) {
                FileUtils.deleteFile(new File(soundRecordPath));//删除录音文件
                Utils.logw("录制时间不够" + mMinRecordTimemillis + "秒，总录制时间：" + mTotalRecordTimemillis + "，删除录音文件：" + soundRecordPath);
                mOnRecordListener.onRecordError("录制时间不够" + mMinRecordTimemillis + "秒，总录制时间：" + mTotalRecordTimemillis);
            }
        } else {//正常录制
            // A total above the maximum is clamped before onRecordEnd, e.g. 60001 becomes 60000.
            if (mTotalRecordTimemillis > mMaxRecordTimemillis) {//超过最大录制时长
                mTotalRecordTimemillis = mMaxRecordTimemillis;
                if (null != mOnRecordListener)
                    mOnRecordListener.onRecordEnd(soundRecordPath, mTotalRecordTimemillis);
            } else {
                if (null != mOnRecordListener)
                    mOnRecordListener.onRecordEnd(soundRecordPath, mTotalRecordTimemillis);
            }
        }
        reset();
    }

    /**
     * Zeroes the length, returns the circle to its resting radius and stops both loops, but does
     * not release the manager.
     */
    public void reset() {
        mTotalRecordTimemillis = 0;
        updateRecordCircleStatus(0);
        mSoundHandler.removeCallbacksAndMessages(null);
        if (mRecordDispose != null && !mRecordDispose.isDisposed()) mRecordDispose.dispose();
    }


    private void updateRecordCircleStatus(int newWidth) {
        mRadius = mDefaultRadius + newWidth;
        invalidate();
    }


    /**
     * Created on first use and kept in the field; its being non-null also keeps the loudness loop
     * going and makes onDetachedFromWindow release it.
     */
    private AudioRecordManager getAudioRecordManager() {
        if (mRecordManager == null) {
            mRecordManager = AudioRecordManager.getInstance(mContext);
        }
        return mRecordManager;
    }


    public AudioRecordView setOnRecordListener(OnRecordListener onRecordListener) {
        mOnRecordListener = onRecordListener;
        return this;
    }


    /**
     * Compared in ms against the tick count without a range check, so a maximum of 0 ends a
     * recording on the first tick.
     */
    public AudioRecordView setMinRecordTimemillis(long minRecordTimemillis) {
        mMinRecordTimemillis = minRecordTimemillis;
        return this;
    }

    public AudioRecordView setMaxRecordTimemillis(long maxRecordTimemillis) {
        mMaxRecordTimemillis = maxRecordTimemillis;
        return this;
    }

    /**
     * No-op implementation so a caller can override only the callbacks it needs.
     */
    public static class DefaultOnRecordListener implements OnRecordListener {
        @Override
        public void onRecordStart(String storeFilePath) {
        }

        @Override
        public void onRecordEnd(String storeFilePath, long recordTimemillis) {

        }

        @Override
        public void onRecordError(String errorMsg) {

        }

        @Override
        public void onRecordNoPermission() {

        }

        @Override
        public void onRecordProgress(long actualAudioRecordTimeMillis) {

        }
    }
}
