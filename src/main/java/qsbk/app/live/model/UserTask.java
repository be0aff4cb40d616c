/*
 * Serializable task record parsed with Gson, where each field accepts a long name or a short
 * alternate key. jump holds a nested redirect, Type lists the task-kind codes, and Status maps
 * status codes to localized strings through AppUtils.getString.
 */
package qsbk.app.live.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import qsbk.app.core.utils.AppUtils;
import qsbk.app.live.R;

public class UserTask implements Serializable {

    /**
     * When reading, Gson uses value as the primary key and the alternate as a second accepted key,
     * so "count" and "c" both fill this field.
     */
    @SerializedName(alternate = "c", value = "count")
    public long count;
    @SerializedName(alternate = "ct", value = "cycleType")
    public int cycleType;// 循环周期:0-无周期 1-日 2-周 3-月
    @SerializedName(alternate = "d", value = "duration")
    public long duration;
    @SerializedName(alternate = "no", value = "issueNo")
    public String issueNo;
    @SerializedName(alternate = "j", value = "jump")
    public Redirect jump;
    @SerializedName(alternate = "nc", value = "needCount")
    public long needCount;
    @SerializedName(alternate = "p", value = "pic")
    public String pic;// 任务图标
    @SerializedName(alternate = "rp", value = "rewardPiece")
    public long rewardPiece;
    @SerializedName(alternate = "rs", value = "rewardSilverBox")
    public long rewardSilverBox;
    @SerializedName(alternate = "s", value = "status")
    public int status;
    @SerializedName(alternate = "t", value = "type")
    public int type;//0-日常任务  2-每日直播  3-每周示爱
    @SerializedName(alternate = "de", value = "desc") public String desc;
    public String title;

    /**
     * Non-static inner class, so each Redirect holds a reference to an enclosing UserTask
     * instance.
     */
    public class Redirect implements Serializable {
        @SerializedName(alternate = "rt", value = "type")
        public String type;
        @SerializedName(alternate = "ru", value = "url")
        public String url;
    }


    /**
     * Codes 1 to 9 are the new-user tasks listed below; codes 10 to 14 add further task kinds.
     */
    public interface Type {
        // 1-新用户观看直播
        // 2-新用户进入电影房
        // 3-新用户进入视频房
        // 4-新用户进入音频房
        // 5-新用户关注三位主播
        // 6-新用户给任意主播首次送礼
        // 7-新用户聊天室首次发言
        // 8-新用户首次给任意主播抽奖
        // 9-新用户绑定手机号
        int WATCH_LIVE = 1;
        int ENTER_MOVIE = 2;
        int WATCH_VIDEO = 3;
        int ENTER_AUDIO_ROOM = 4;
        int FOLLOW_ANCHOR_THREE = 5;
        int LIVEROOM_SENDGIFT_FIRST = 6;
        int LIVEROOM_CHAT_FIRST = 7;
        int LIVEROOM_DRAWBOX = 8;
        int BINDPHONE = 9;
        int LIVEROOM_SENDGIFT_ANY = 10;
        int WATCH_LIVE_TWICE = 11;  // 每日直播
        int LIVEROOM_CHAT = 12;     // 发布聊天
        int CHARGE_DIAMOND = 13;    // 充值
        int WX_SHARE_OUT_CLICK = 14;    // 微信分享
    }

    /**
     * Status codes run from -1 to 2.
     */
    public static class Status {
        public static final int FINISH = -1;
        public static final int UNDONE = 0;
        public static final int TODO = 1;
        public static final int DONE = 2;

        /**
         * Maps each of the four known codes to its string resource; any other value, for example
         * 3, returns an empty string.
         */
        public static String convert(int status) {
            switch (status) {
                case Status.FINISH:
                    return AppUtils.getString(R.string.user_task_finish);
                case Status.UNDONE:
                    return AppUtils.getString(R.string.user_task_undone);
                case Status.TODO:
                    return AppUtils.getString(R.string.user_task_todo);
                case Status.DONE:
                    return AppUtils.getString(R.string.user_task_done);
                default:
                    return "";
            }
        }
    }
}
