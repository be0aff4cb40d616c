/*
 * A playback error that carries a numeric type and a Chinese message for the user, kept apart from
 * the technical message passed to Exception. Static factories build one exception per type.
 * newExoException maps ExoPlayer failures onto these types and turns decoder initialization
 * failures into a PlayerFatalException.
 */
package qsbk.app.business.media.common.exception;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.mediacodec.MediaCodecRenderer;

public class IQBPlayException extends Exception {
    public static final int TYPE_UNKNOW = 0;
    public static final int TYPE_FILE_BROKEN = 1;
    public static final int TYPE_NETWORK_ERROR = 2;
    public static final int TYPE_SOURCE_ERROR = 3;
    public static final int TYPE_RENDER_ERROR = 4;

    /**
     * One of the TYPE_ constants; PlayerFatalException.fatalPlus reads it.
     */
    public int type;
    public String readableMsg;

    private IQBPlayException() {}

    /*** 获取友好的错误消息*/
    public String getReadableMsg() {
        return readableMsg;
    }

    public IQBPlayException(int type, String readableMsg) {
        // Without a technical message, the exception's own message is the empty string.
        this(type, readableMsg, "");
    }
    public IQBPlayException(int type, String readableMsg, String message) {
        super(message);
        this.type = type;
        this.readableMsg = readableMsg;
    }

    public static IQBPlayException newUnknowException(String msg) {
        return new IQBPlayException(TYPE_UNKNOW, "未知错误", msg);
    }

    public static IQBPlayException newFileBrokenException() {
        return new IQBPlayException(TYPE_FILE_BROKEN, "文件损坏");
    }

    public static IQBPlayException newNetWorkInvalidException() {
        return new IQBPlayException(TYPE_NETWORK_ERROR, "网络不可用");
    }

    public static IQBPlayException newSourceInvalidException() {
        return new IQBPlayException(TYPE_SOURCE_ERROR, "源文件损坏");
    }

    public static IQBPlayException newRenderException() {
        return new IQBPlayException(TYPE_RENDER_ERROR, "显示异常");
    }


    /*** 将exoPlayer的播放异常映射为IQBPlayException*/
    public static IQBPlayException newExoException(ExoPlaybackException e) {
        switch (e.type) {
            case ExoPlaybackException.TYPE_SOURCE:
                // ExoPlayer source failures are all reported with TYPE_NETWORK_ERROR.
                return new IQBPlayException(TYPE_NETWORK_ERROR, "网络错误", e.getMessage());
            case ExoPlaybackException.TYPE_RENDERER:
                /** 不兼容 */
                if (e.getRendererException() instanceof MediaCodecRenderer.DecoderInitializationException) {
                    // Decoder initialization failures become fatal with type 0, the value
                    // fatalPlus checks before switching the player type.
                    return new PlayerFatalException(0, e.getMessage());
                }
                return new IQBPlayException(TYPE_RENDER_ERROR, "显示异常", e.getMessage());
            default:
                return newUnknowException(e.getMessage());
        }
    }
}
