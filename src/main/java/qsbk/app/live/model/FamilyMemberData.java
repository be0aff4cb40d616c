package qsbk.app.live.model;

/**
 * A family member row; a is a template text where "$" stands for the member's value.
 */
public class FamilyMemberData {
    public long u; // 用户id
    public long s; // 用户来源
    public long p; // 平台id
    public String n; // 昵称
    public String a;
    public String t; // 身份模板key
    public int l; // 等级
    public long f; // 家族声望

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof FamilyMemberData)) return false;
        FamilyMemberData that = (FamilyMemberData) o;
        return u == that.u && s == that.s;
    }

    @Override
    public int hashCode() {
        return (int) (u ^ (u >>> 32)) * 31 + (int) s;
    }
}
