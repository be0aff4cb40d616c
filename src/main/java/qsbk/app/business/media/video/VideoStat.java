/*
 * Static helpers that report video playback, audio, edit and encode events to analytics SDKs. Each
 * call sends an event ID, a label, the URL hash and two integer values turned into strings. The
 * edit completion and failure helpers also send the elapsed time as a duration event to
 * StatService. The private constructor means the class is only used through its static methods.
 */
package qsbk.app.business.media.video;

import com.baidu.mobstat.StatService;
import com.cytatro.statsdk.StatSDK;

import qsbk.app.utils.AppContext;

public class VideoStat {

    public static final String ID_VIDEO_HTTP_ERR = "video_http_err";
    public static final String LABEL = "err";
    public static final String LABEL_INFO = "info";

    public static final String ID_PLAY = "play_video";

    public static final String ID_AUDIO = "video_audio";

    public static final String ID_VIDEO_EDIT = "video_edit";
    public static final String LABEL_VIDEO_EDIT_FAIL = "trim_fail";
    public static final String LABEL_VIDEO_EDIT_SUCCUSS = "trim_suc";

    public static final String ID_ENCODE = "video_encode";
    public static final String LABEL_ENCODE = "ec";

    private VideoStat() {
    }

    public static void onPlayError(String urlHash, int what, int extra) {
        // what + "" gives the same text as String.valueOf(what), for example -38 becomes "-38".
        StatSDK.onEvent(AppContext.getContext(), ID_PLAY, LABEL, urlHash, what + "", extra + "");
    }

    public static void onAudioInfo(String urlHash, int info, int state) {
        StatSDK.onEvent(AppContext.getContext(), ID_AUDIO, LABEL_INFO, urlHash, String.valueOf(info), String.valueOf(state));
    }

    public static void onVideoInfo(String urlHash, int info, int state) {
        // Video info is logged under the edit event ID, told apart from trim results only by the
        // label.
        StatSDK.onEvent(AppContext.getContext(), ID_VIDEO_EDIT, LABEL_INFO, urlHash, String.valueOf(info), String.valueOf(state));
    }

    public static void onEncodeInfo(String urlHash, int what, int state) {
        StatSDK.onEvent(AppContext.getContext(), ID_ENCODE, LABEL_ENCODE, urlHash, String.valueOf(what), String.valueOf(state));
    }

    public static void onEditError(String urlHash, int progress, int what, long elapsedTime){
        // The long-to-int cast keeps only the low 32 bits, so an elapsedTime above
        // Integer.MAX_VALUE, such as 3000000000, is sent as a negative number.
        StatService.onEventDuration(AppContext.getContext(), ID_VIDEO_EDIT, LABEL_VIDEO_EDIT_FAIL, (int)elapsedTime);
        StatSDK.onEvent(AppContext.getContext(), ID_VIDEO_EDIT, LABEL_VIDEO_EDIT_FAIL, urlHash, String.valueOf(progress), String.valueOf(what));
    }

    public static void onEditCompletion(String urlHash, int progress, int id, long elapsedTime){
        StatService.onEventDuration(AppContext.getContext(), ID_VIDEO_EDIT, LABEL_VIDEO_EDIT_SUCCUSS, (int)elapsedTime);
        StatSDK.onEvent(AppContext.getContext(), ID_VIDEO_EDIT, LABEL_VIDEO_EDIT_SUCCUSS, urlHash, String.valueOf(progress), String.valueOf(id));
    }
}
