package qsbk.app.im.group.vote.bean;

/**
 * One term of a group manager: the group, when the term started and ended, and the member
 * counts at those times. mGroupManagerRetireDate is null while the term lasts.
 */
public class GroupManagerInfo {
    public String mGroupIconUrl;
    public String mGroupName;
    public String mGroupManagerTakeDate;
    public int mGroupManagerTakeMemberNum;
    public String mGroupManagerRetireDate;
    public int mGroupManagerRetireMemberNum;
}
