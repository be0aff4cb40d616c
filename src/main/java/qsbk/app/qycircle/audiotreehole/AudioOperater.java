/*
 * Drives a recording widget and a playback widget found in a parent view, so that a voice clip is
 * recorded, uploaded and converted to text. When a recording ends and passes the legality check,
 * its path and duration are stored and the playback view is shown. The file is then uploaded
 * through UploadHelper. On upload success the AudioStatusListener may take over; otherwise the
 * upload key is posted to the server for speech-to-text, and the result goes back to the listener
 * and sets the "not recognized" tip. The path and duration fields are shared by convert,
 * switchMode, the upload callback and convertFromServer, and onDestroy cancels any pending
 * conversion request.
 */
package qsbk.app.qycircle.audiotreehole;

import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import io.reactivex.disposables.Disposable;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.HashMap;
import java.util.Map;

import qsbk.app.Constants;
import qsbk.app.QsbkApp;
import qsbk.app.R;
import qsbk.app.common.rx.DisposeSubscriber;
import qsbk.app.qycircle.audiotreehole.widget.AudioRecordManager;
import qsbk.app.qycircle.audiotreehole.widget.AudioRecordOperatLayout;
import qsbk.app.qycircle.audiotreehole.widget.AudioRecordView;
import qsbk.app.qycircle.audiotreehole.widget.RecordAudioView;
import qsbk.app.qycircle.publish.UploadHelper;
import qsbk.app.utils.CompatUtil;
import qsbk.app.utils.HttpRequester;
import qsbk.app.utils.LogUtil;
import qsbk.app.utils.ToastAndDialog;

/**
 * 语音组件的操作：
 *      1. 录音（录音开始，计时，结束）；
 *      2. 播放；
 *      3. 语音上传，
 */
public class AudioOperater {
    private static final String TAG = "qsbk.audio";

    private AudioRecordOperatLayout mAudioRecordOperatLayout;
    private RecordAudioView recordAudioView;

    //录音完成，开始上传语音路径
    private String mCurRecordAudioPath;
    /**
     * Recording duration; convertFromServer divides it by 1000 before sending it as
     * voice_duration.
     */
    private long totalTime;
    private AudioStatusListener audioStatusListener;
    public UploadStatusListener uploadStatusListener;
    /**
     * Holds only the latest speech-to-text request, so onDestroy can cancel it.
     */
    private Disposable disposable;

    /**
     * Current UI mode; it is written only by switchMode and read by isAlreadRecord and getCurMode.
     */
    @Mode
    private String mode = Mode.init;
    private UploadHelper uploadHelper;

    /**
     * Both views must exist in parent under these ids, or the first call on them throws. The
     * listener fields declared further down are already set here, because field initializers run
     * before the constructor body.
     */
    public AudioOperater(View parent) {
        mAudioRecordOperatLayout = parent.findViewById(R.id.srl_et_publish_voice_record_layout);
        mAudioRecordOperatLayout.setOnRecordListener(mOnRecordListener);
        recordAudioView = parent.findViewById(R.id.record_audio_id);
        //删除录音
        recordAudioView.setDeleteListener(new RecordAudioView.RecordDeleteListener() {
            @Override
            public void onDelete() {
                switchMode(Mode.init);
                if(audioStatusListener != null){
                    audioStatusListener.onDelete();
                }
            }
        });
        //上传
        uploadHelper = new UploadHelper(uploadResultListener);
        // Starts with the record layout visible and playback hidden.
        switchMode(Mode.init);
    }

    public void showBottomCancal(){
        if(null != recordAudioView){
            recordAudioView.showBottomCancal();
        }
    }

    public void showCommentPlayerStyle(boolean isInComment){
        if(null != recordAudioView){
            recordAudioView.showInCommentStyle(isInComment);
        }
    }

    /**
     * Unlike deleteRecord, this also forgets the stored path and duration, so a later uploadAgain
     * would pass a null path.
     */
    public void clearAll(){
        switchMode(Mode.init);
        mCurRecordAudioPath = null;
        totalTime = 0;
    }

    /**
     * Does nothing when recordAudioView is null, and leaves the stored path and duration as they
     * were.
     */
    public void deleteRecord(){
        if(null != recordAudioView){
            recordAudioView.perfromDelete();
            switchMode(Mode.init);
        }
    }

    private AudioRecordView.OnRecordListener mOnRecordListener = new AudioRecordView.DefaultOnRecordListener() {
        @Override
        public void onRecordEnd(String path, long time) {
            super.onRecordEnd(path, time);
            // A recording that fails the check goes back to init without notifying the listener or
            // uploading.
            if (!AudioRecordManager.checkAudioIllegal(path)) {
                 switchMode(Mode.init);
                return;
            }
            convert(path, time);
        }

        @Override
        public void onRecordError(String message) {
            super.onRecordError(message);
            switchMode(Mode.init);
            // Every record error is shown as the same "too short" toast, whatever the message.
            ToastAndDialog.makeNegativeToast(QsbkApp.mContext, "说话时间太短", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onRecordNoPermission(){
            // The mode is not changed, so the recording layout stays as it was.
            super.onRecordNoPermission();
            ToastAndDialog.makeNegativeToast(QsbkApp.mContext, CompatUtil.getStr(R.string.permission_no_record_toast), Toast.LENGTH_SHORT).show();
        }
    };

    public void setAudioStatusListener(AudioStatusListener audioStatusListener) {
        this.audioStatusListener = audioStatusListener;
    }

    /**
     * A returned true from uploadSuccess means the caller converts the audio itself, so no server
     * conversion request is sent.
     */
    public interface UploadStatusListener {

        //上传成功，返回true时由调用方自行处理转化，否则请求服务端转化
        boolean uploadSuccess(String url, long totalTime);

        //上传失败
        void uploadFail(String message);
    }

    public interface AudioStatusListener extends UploadStatusListener {

        //开始转化音频
        void startConvert(String url, long totalTime);

        //转化成功
        void convertSuccess(String result);

        //转化失败
        void convertFail(String message);

        //删除录音
        void onDelete();
    }

    private UploadHelper.CircleUploadResultListener uploadResultListener = new UploadHelper.CircleUploadResultListener() {
        @Override
        public void onsuccess(Uri uri, String uploadKey) {
            if (audioStatusListener != null) {
                // When the listener returns true, the server conversion below is skipped.
                if(audioStatusListener.uploadSuccess(uploadKey, totalTime)){ //自己上传自己转化
                    return;
                }
            }
            //圈子转化
            convertFromServer(uploadKey);
        }

        @Override
        public void onFail(String message) {
            if (audioStatusListener != null) {
                audioStatusListener.uploadFail(message);
            }

            // An upload failure shows the same tip as a failed conversion; uploadAgain can retry
            // with the stored path.
            recordAudioView.showNotRecoginizeTips(true);
        }
    };

    private void convertFromServer(String uploadKey) {
        Map<String, Object> params = new HashMap<>();
        // The duration becomes a decimal string; for example 3500 turns into "3.5".
        params.put("voice_duration", totalTime / 1000f + "");
        params.put("voice_data", uploadKey);

        // subscribeWith returns the subscriber itself, which is why it can be cast to Disposable.
        // A previous request stored here is overwritten without being disposed.
        disposable = (Disposable) HttpRequester.getInstance().post(Constants.CIRCLE_AUDIO_TO_TEXT, params, Object.class)
                .subscribeWith(new DisposeSubscriber<Object>() {
                    @Override
                    public void onNext(Object object) {
                        // A response that is not a Map is ignored, so neither the listener nor the
                        // tip is updated.
                        if (object instanceof Map) {
                            String result = (String) ((Map) object).get("text");

                            if (audioStatusListener != null) {
                                audioStatusListener.convertSuccess(result);
                            }
                            // The tip shows when the recognized text is null or empty.
                            recordAudioView.showNotRecoginizeTips(TextUtils.isEmpty(result));
                        }
                    }

                    @Override
                    public void onError(Throwable t) {
                        if (audioStatusListener != null) {
                            audioStatusListener.convertFail(t.getMessage());
                        }
                        recordAudioView.showNotRecoginizeTips(true);
                    }
                });
    }

    /////////////////////对于用户的操作，具体表现为UI显示/////////////////

    @Retention(RetentionPolicy.SOURCE)
    public @interface Mode {
        //初始化显示：无操作
        String init = "init";

        //录音进行：点击录音以后，显示录音操作界面；
        String record = "record";

        //录音完成，开始上传语音显示
        String to_publish = "to_publish";
    }

    public boolean isAlreadRecord(){
        return Mode.to_publish.equals(mode);
    }

    /**
     * to_publish pushes the current totalTime and path into the playback view. Callers must
     * therefore set those fields first, as convert and restoreAudio do. init also resets the
     * record layout.
     */
    private void switchMode(@Mode String mode) {
        this.mode = mode;
        switch (mode) {
            case Mode.init:
                recordAudioView.setVisibility(View.GONE);
                mAudioRecordOperatLayout.resetMode();
                mAudioRecordOperatLayout.setVisibility(View.VISIBLE);
                break;
            case Mode.record:
                recordAudioView.setVisibility(View.GONE);
                mAudioRecordOperatLayout.setVisibility(View.VISIBLE);
                break;
            case Mode.to_publish:
                recordAudioView.setDurationTimeAndAudioUrl(totalTime, mCurRecordAudioPath);
                recordAudioView.setVisibility(View.VISIBLE);
                recordAudioView.showNotRecoginizeTips(false);
                mAudioRecordOperatLayout.setVisibility(View.GONE);
                break;
        }
    }

    //录音操作，需要通知到其他界面
    private void convert(String path, long totalTime) {
        // The fields are stored before switchMode, because to_publish reads them.
        mCurRecordAudioPath = path;
        this.totalTime = totalTime;
        if (audioStatusListener != null) {
            audioStatusListener.startConvert(mCurRecordAudioPath, this.totalTime);
        }
        LogUtil.i(TAG, "录制完毕，录制路径：" + path + "，总时长：" + totalTime + "，开始上传语音，转化文字");
        //动态切换控件显示
        switchMode(Mode.to_publish);
        //上传
        uploadHelper.uploadFile(mCurRecordAudioPath, Constants.CIRCLE_AUDIO_TOKEN);
    }

    /**
     * Re-uploads the last stored path. After clearAll that path is null, and after onDestroy it is
     * empty.
     */
    public void uploadAgain(){
        uploadHelper.uploadFile(mCurRecordAudioPath, Constants.CIRCLE_AUDIO_TOKEN);
    }

    public void onDestroy(){
        // The pending request is cancelled first, so its callbacks cannot reach the views after
        // teardown.
        if(null != disposable && !disposable.isDisposed()){
            disposable.dispose();
        }
        releaseEverything();
    }

    public void stopAudio(){
        if(null != recordAudioView){
            recordAudioView.stopAudio();
        }
    }

    private void releaseEverything(){
        mCurRecordAudioPath = "";
        mAudioRecordOperatLayout.resetMode();
    }

    /**
     * Shows a previously saved clip in the playback view without uploading it or notifying the
     * listener.
     */
    public void restoreAudio(String path, long totalTime){
        this.mCurRecordAudioPath = path;
        this.totalTime = totalTime;
        switchMode(Mode.to_publish);
    }

    public String getCurMode(){
        return mode;
    }
}
