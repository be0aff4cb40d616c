/*
 * Records microphone audio into a fresh file under the app's cache using the platform
 * MediaRecorder. getInstance builds a new manager with its own recorder on each call. start()
 * creates the output file, configures and starts the recorder, and reports success; pause() and
 * resume() act only on Android N and later, and release() frees the recorder so a later start()
 * builds a new one. checkAudioIllegal inspects a finished file and returns true only for a
 * non-empty regular file.
 */
package qsbk.app.qycircle.audiotreehole.widget;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Environment;
import android.os.SystemClock;
import android.text.TextUtils;

import java.io.File;

import qsbk.app.utils.FileUtils;
import qsbk.app.utils.LogUtil;
import qsbk.app.utils.StringUtils;

/**
 * @see android.Manifest.permission#RECORD_AUDIO
 */
public class AudioRecordManager implements MediaRecorder.OnErrorListener {

    private static final String TAG = "qsbk.audio";
    /**
     * Set by each start(): true once prepare and start succeed, false when either throws.
     */
    private boolean hasMicPermission;

    public static AudioRecordManager getInstance(Context context) {
        return new AudioRecordManager(context);
    }

    private AudioRecordManager(Context context) {
        init(context);
    }

    private Context mContext;// 上下文对象


    private MediaRecorder voiceRecorder;

    /**
     * 录音存储路径
     */
    private String mSoundRecordPath;

    private void init(Context context) {
        this.mContext = context;
        voiceRecorder = new MediaRecorder();
    }

    /**
     * 录音文件目录
     */
    private File getDir() {
        File file = null;
        // The external cache is used only when external storage is mounted; otherwise the internal
        // cache is used. A plain file already holding the audio name is deleted and replaced by a
        // directory.
        if (TextUtils.equals(Environment.MEDIA_MOUNTED, Environment.getExternalStorageState())) {
            file = new File(mContext.getExternalCacheDir(), "audio");
        } else {
            file = new File(mContext.getCacheDir(), "audio");
        }
        try {
            boolean dir_exist = file.exists();
            if (!dir_exist) {
                boolean mkdirs = file.mkdirs();
                Utils.logi("录音文件夹不存在开始创建，是否创建成功：" + mkdirs);
            } else {
                if (!file.isDirectory()) {
                    file.delete();
                    file.mkdirs();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return file;
    }

    /**
     * 初始化录音路径
     */
    private String initSoundRecordPath() {
        // 首先查看是否有外部存储设备
        File dir = getDir();
        // Naming by uptimeMillis gives each start a new file. The empty file is created up front,
        // so a take that writes nothing leaves a zero-length file that checkAudioIllegal later
        // deletes.
        File file = new File(dir, SystemClock.uptimeMillis() + ".mp3");
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Utils.loge(AudioRecordManager.class.getSimpleName() + "->录音文件创建失败！");
        }
        String path = file.getAbsolutePath();
        Utils.logi(AudioRecordManager.class.getSimpleName() + "->录音路径：" + path);

        return path;
    }

    public boolean start() {
        if (voiceRecorder == null) {
            voiceRecorder = new MediaRecorder();
        }
        try {
            mSoundRecordPath = initSoundRecordPath();
            // MediaRecorder requires this order: source, then output format, then output file and
            // encoder, then prepare and start.
            voiceRecorder.setAudioSource(MediaRecorder.AudioSource.MIC); // 声音来源为MIC
            voiceRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB); // 输出格式
            voiceRecorder.setOutputFile(mSoundRecordPath); // 声音输出路径
            voiceRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            voiceRecorder.setOnErrorListener(this);
            try {
                voiceRecorder.prepare();
                voiceRecorder.start();
                hasMicPermission = true;
            } catch (Exception e) {
                e.printStackTrace();
                Utils.loge(e.getMessage());
                hasMicPermission = false;
                // Releasing on failure nulls the recorder, so the next start() constructs a fresh
                // one instead of reusing one in an error state.
                release();
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
            Utils.loge(e.getMessage());
        }
        return hasMicPermission;
    }

    public void pause() {
        if (voiceRecorder != null) {
            // MediaRecorder.pause and resume only exist from Android N on; on earlier versions
            // this does nothing and recording continues.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                try {
                    voiceRecorder.pause();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                    Utils.loge(e.getMessage());
                }
            }
        }
    }

    public void resume() {
        if (voiceRecorder != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                try {
                    voiceRecorder.resume();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                    Utils.loge(e.getMessage());
                }
            }
        }
    }

    public void release() {
        if (voiceRecorder != null) {
            try {
                voiceRecorder.setOnErrorListener(null);
                voiceRecorder.setOnInfoListener(null);
                voiceRecorder.setPreviewDisplay(null);
                voiceRecorder.release();
            } catch (IllegalStateException e) {
                e.printStackTrace();
                Utils.loge(e.getMessage());
            } finally {
                // The recorder is nulled even when release throws, so a later start() always
                // rebuilds it.
                voiceRecorder = null;
            }
        }
    }

    public String getSoundRecordPath() {
        return mSoundRecordPath;
    }

    public int getMaxAmplitude() {
        if (voiceRecorder != null) {
            try {
                // Returns the peak amplitude since the previous call; 0 is returned when the
                // recorder is released or not recording.
                return voiceRecorder.getMaxAmplitude();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    public boolean ishasMicPermission() {
        return hasMicPermission;
    }

    @Override
    public void onError(MediaRecorder mr, int what, int extra) {
        Utils.loge("onError, what：" + what + "，extra：" + extra);
    }

    public static boolean checkAudioIllegal(String recordPath) {
        if (StringUtils.isBlank(recordPath)) {
            LogUtil.e(TAG, AudioRecordManager.class.getSimpleName() + "->录音文件校验失败，录音文件路径为blank，录音文件路径：" + recordPath);
            return false;
        }

        File recordFile = new File(recordPath);
        if (!recordFile.exists() || !recordFile.isFile()) {
            LogUtil.e(TAG, AudioRecordManager.class.getSimpleName() + "->录音文件校验失败，录音文件路径不存在或者不是文件，录音文件路径：" + recordPath);
            return false;
        }

        long recordFileLength = recordFile.length();

        if (recordFileLength <= 0) {
            LogUtil.e(TAG, AudioRecordManager.class.getSimpleName() + "->录音文件校验失败，删除录音文件，录音文件大小不大于0：" + recordFileLength + "，录音文件路径：" + recordPath);
            FileUtils.deleteFile(recordFile);
            return false;
        }

        LogUtil.i(TAG, AudioRecordManager.class.getSimpleName() + "->录音文件校验通过，录音文件大小：" + recordFileLength + "，录音文件路径：" + recordPath);
        return true;
    }

}
