/*
 * Content of the PK room message: getInitiator reads the fields starting with i and getReceiver
 * those starting with r. Each side has a room, id, name, points, source, visitors, avatar, win
 * time, mic and gift-rank list.
 */
package qsbk.app.live.model;

import java.util.List;

public class LivePkRoomMessageContent extends LiveCommonMessageContent{
    public String c;//房间channel号
    public int ps;//1：发起pk邀请 2：发起人取消pk弹窗 3：发起人等待回应超时
    // 4：接收人接受pk邀请 5：接收人拒绝pk邀请
    // 6：PK开始前的倒计时 7：PK进行中的倒计时
    // 8：PK正式结束 9：惩罚triple点击
    // 10：惩罚triple结束
    public long ir;
    public long ii;
    public String in;
    public long ip;
    public long is;
    public long iv;
    public String ia;
    public long iw;
    public int im;
    public List<LiveOnlineUser> il;
    public long rr;
    public String ra;
    public long ri;
    public String rn;
    public long rp;
    public long rs;
    public long rv;
    public long rw;
    public int rm;
    public List<LiveOnlineUser> rl;

    public int pl;//PK剩余时间
    public int pr;//1-发起方  2-接受方  3-平手
    public int ty;
    public long vu;
    public long vs;
    public long r;   //超时验证pk的唯一标识

    public int ict;
    public FogTime ift;
    public int rct;
    public FogTime rft;


    /**
     * Read by the fog getters: ms backs the fog time and ss the fog disable time.
     */
    public class FogTime{
        public int ms;
        public int ss;
    }
}
