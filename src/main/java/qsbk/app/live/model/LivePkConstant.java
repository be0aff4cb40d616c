/*
 * Shared PK constants: the operation and status codes carried in the ps field of PK messages (1 to
 * 16), the PK effect types (1 and 2), and one mutable static round id.
 */
package qsbk.app.live.model;

public class LivePkConstant {
    /**
     * Static and mutable, so one value is shared by the whole process; LivePkMessage's full
     * constructor copies its current value into each new message, so it has to be set before that
     * message is built.
     */
    public static long mPkRoundId = 0;

    public final static int PK_OPT_INIT_LAUNCH = 1;//1：发起pk邀请
    public final static int PK_OPT_INIT_DIAL_CANCEL = 2;//2：发起人取消pk弹窗
    public final static int PK_OPT_INIT_DIAL_TIMEOUT = 3;//3：发起人等待回应超时
    public final static int PK_OPT_RECE_ACCEPT = 4;//4：接收人接受pk邀请
    public final static int PK_OPT_RECE_REJECT = 5;//5：接收人拒绝pk邀请

    public final static int PK_ROOM_SHOW_BEGIN = 6;//6：PK开始前的倒计时
    public final static int PK_ROOM_LAST_GASP = 7;//7：PK进行中的倒计时
    public final static int PK_ROOM_SHOW_END = 8;//8：PK正式结束

    public final static int PK_ROOM_PUNISH_BEGIN = 9;//9：惩罚triple点击
    public final static int PK_ROOM_PUNISH_END = 10;//10：惩罚triple结束

    public final static int PK_ROOM_KEEP_UI = 11;//11: 密友牵手专用类型，显示M和镜头成为红粉

    public final static int PK_OPT_CLOSE = 12;//12: 异常情况关闭pk

    public final static int PK_FOG_UPDATE = 13;//13: 视线干扰时间变更动画

    public final static int PK_BLOOD_UPDATE = 14;//14: 伤害时间变更动画

    public final static int PK_RANDOM_MATCH = 15;//15: 匹配中

    public final static int PK_RANDOM_MATCH_CANCEL = 16;//16: 取消匹配

    //-------------PK特效类型-----------------

    public final static int PK_EFFECT_FIRST_GIFT = 1;//第一个有礼物的用户
    public final static int PK_EFFECT_MVP = 2;//mvp pk用户
}
