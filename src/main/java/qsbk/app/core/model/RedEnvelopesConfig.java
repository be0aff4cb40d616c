/*
 * Gson-mapped red envelope settings: each field is read from its full JSON key or a short
 * alternate, and written under the full key.
 */
package qsbk.app.core.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class RedEnvelopesConfig {

    @SerializedName(value = "enable", alternate = "e")
    public boolean enable; // 是否开通红包礼物
    /**
     * The key string itself is minPrecent, so changing the value text changes which JSON key is
     * read.
     */
    @SerializedName(value = "minPrecent", alternate = "p")
    public float minPrecent; // 自定义红包最低比例
    @SerializedName(value = "globalMinCoin", alternate = "c")
    public long globalMinCoin; // 自定义红包最低金额
    @SerializedName(value = "templates", alternate = "t")
    public List<String> templates; // 红包文字模板列表
    /**
     * Each item is a RedEnvelopes, whose fields also accept short keys.
     */
    @SerializedName(value = "items", alternate = "it")
    public List<RedEnvelopes> items; // 红包模板列表
    @SerializedName(value = "position", alternate = "pos")
    public String position;
}
