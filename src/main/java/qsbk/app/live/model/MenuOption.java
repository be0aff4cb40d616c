package qsbk.app.live.model;

public class MenuOption {
    public static final int TYPE_TASK = 1;// 发起的新任务
    public static final int TYPE_WEB = 2;// 半屏web界面
    public static final int TYPE_FULL_WEB = 3;// 全屏界面
    public static final int TYPE_MINING = 4;// 挖矿界面
    public static final int TYPE_LOTTERY = 5;// 抽卡界面
    public static final int TYPE_GOLD = 6;// 金币计划

    /**
     * TYPE_GAME sits apart from the 1 to 6 range of the other menu types.
     */
    public static final int TYPE_GAME = 100; // 游戏模式

    public String addr;                 //链接地址
    public String n;                    //显示出来的文字描述
    public int ty;                      //菜单类型 1、任务菜单  其他，跳转去H5页面，3、全屏
    public String icon;                 //菜单icon
    public int dot; //红点

    /**
     * The dot shows only when dot is exactly 1.
     */
    public boolean showDot() {
        return dot == 1;
    }
}
