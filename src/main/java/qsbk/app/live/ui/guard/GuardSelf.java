/*
 * The current user's guard status. The pay and task screens require valid, and expire serves as
 * the starting point for the previewed expiry.
 */
package qsbk.app.live.ui.guard;

import com.google.gson.annotations.SerializedName;

/**
 * Feature: 当前 用户低栏状态信息
 */

public class GuardSelf {
    public String desc;
    @SerializedName(value = "level", alternate = "lev")
    public int level;//等级

    @SerializedName(value = "expire", alternate = "ve")
    public String expire;//2016-11-01格式的过期时间。

    public int progress;
    public int max;

    public boolean valid;
}
