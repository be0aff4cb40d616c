/*
 * Holds the payload of a mic (上下麦) message: short-named fields taken from the message, plus the
 * operation type codes 1 to 5.
 */
package qsbk.app.live.model;

public class LiveMicMessageContent extends LiveCommonMessageContent{
    // 字段名即消息协议中的键名
    public String a;
    public String c;
    public String d;
    public boolean f;
    public long i;
    public int l;
    public String n;
    public int o;
    public long s;

    //上下麦操作类型
    public static final int MIC_REQUEST = 1;
    public static final int MIC_AUDIO = 2;
    public static final int MIC_VIDEO = 3;
    public static final int MIC_REJECT = 4;
    public static final int MIC_CLOSE = 5;
}
