package qsbk.app.live.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.Map;

/**
 * 红包记录回应消息体
 */

public class LiveRedEnvelopesRecordResponse {
    /**
     * 红包详细信息
     */
    @SerializedName(value = "info", alternate = "srec")
    public LiveRedEnvelopesRecordInfo info;

    /**
     * 已经抢的红包记录列表
     */
    @SerializedName(value = "items", alternate = "rrec")
    public List<LiveRedEnvelopesRecord> items;

    /**
     * 下面按钮模板
     */
    @SerializedName(value = "template", alternate = "t")
    public Map<String, String> template;


}
