package qsbk.app.live.model;

import com.google.gson.annotations.SerializedName;

/**
 * 红包详细信息
 */
public class LiveRedEnvelopesRecordInfo {
    /**红包 id*/
    public long id;
    /**用户 id*/
    @SerializedName(value = "userId", alternate = "u")
    public long userId;
    /**来源*/
    @SerializedName(value = "source", alternate = "s")
    public long source;
    /**个数*/
    @SerializedName(value = "count", alternate = "n")
    public int count;
    /**金币数*/
    @SerializedName(value = "coin", alternate = "c")
    public long coin;
    /**折叠数量*/
    @SerializedName(value = "foldCount", alternate = "dc")
    public int foldCount;
    /**可以分享请求朋友帮忙的话，则不为 0，0 的话该按钮灰色*/
    @SerializedName(value = "shareCoin", alternate = "sc")
    public long shareCoin;
    /**时间戳*/
    @SerializedName(value = "createAt", alternate = "ct")
    public long createAt;
}
