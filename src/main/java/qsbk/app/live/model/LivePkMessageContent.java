package qsbk.app.live.model;

public class LivePkMessageContent extends LiveCommonMessageContent{
    public String c;//房间channel号
    public int ps;//1：发起pk邀请 2：发起人取消pk弹窗 3：发起人等待回应超时
    // 4：接收人接受pk邀请 5：接收人拒绝pk邀请
    // 6：PK开始前的倒计时 7：PK进行中的倒计时
    // 8：PK正式结束 9：惩罚triple点击
    // 10：惩罚triple结束 11：密友牵手专用类型，显示M和镜头成为红粉
    public int im;
    public long ir;
    public long is;
    public long ii;
    public String in;
    public String ia;
    public long rr;
    public long rs;
    public long ri;
    public int rm;
    public int pl;
    /**
     * Compared with LivePkConstant.mPkRoundId to recognise the current round.
     */
    public long r;//超时验证pk的唯一标识
    /**
     * No getter in LivePkMessage reads cd.
     */
    public int cd;
}
