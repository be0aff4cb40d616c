package qsbk.app.live.model;

public class LivePkSimpleMessageContent {
    public int ps;//1：发起pk邀请 2：发起人取消pk弹窗 3：发起人等待回应超时
    // 4：接收人接受pk邀请 5：接收人拒绝pk邀请
    // 6：PK开始前的倒计时 7：PK进行中的倒计时
    // 8：PK正式结束 9：惩罚triple点击
    // 10：惩罚triple结束
}
