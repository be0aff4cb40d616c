package qsbk.app.live.model;

import com.google.gson.annotations.SerializedName;

/**
 * 已经抢的红包记录结构
 */

public class LiveRedEnvelopesRecord {
    /**
     * 记录 id 唯一标识
     */
    public long id;
    /**
     * 用户 id
     */
    @SerializedName(value = "userId", alternate = "ui")
    public long userId;
    /**
     * 用户来源
     */
    @SerializedName(value = "source", alternate = "s")
    public long source;
    /**
     * 获取到的金币数
     */
    @SerializedName(value = "coin", alternate = "c")
    public long coin;
    /**
     * 时间戳
     */
    @SerializedName(value = "createAt", alternate = "ct")
    public long createAt;
    /**
     * 获得金币的用户信息
     */
    @SerializedName(value = "user", alternate = "u")
    public LiveUser user;
}
