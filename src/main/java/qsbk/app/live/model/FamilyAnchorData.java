package qsbk.app.live.model;

/**
 * 当前开播数据
 */
public class FamilyAnchorData {

    /**
     * Field names are the server's short keys; renaming one stops that value from being parsed.
     */
    public long fi;
    public String n;//昵称
    public String a;//头像
    public String t;//头像模板
    public long i;//用户ID
    public long c;
    public boolean l;
    public long p;
    public int s;
    public int e;//经验值
}
