/*
 * Fixed integer request codes, one for each action that forced a detour to the login screen, so
 * that action can be identified afterwards.
 */
package qsbk.app;

/**
 * 记录因为需要登录不得不进入登录页面状态时的请求代码。
 */
public class LoginRequestConstants {
    /**
     * 默认请求
     */
    public static final int DEFAULT = 8192;
    /**
     * 发表糗事
     */
    public static final int PUBLISH_ARTICLE = 8193;
    /**
     * 审核糗事
     */
    public static final int AUDIT_ARTICLE = 8195;
    /**
     * 关注其他
     */
    public static final int FOLLOW_OTHER = 8194;
    /**
     * 显示附近群组
     */
    public static final int SHOW_NEARBY_GROUP = 8199;
    /**
     * 搜索群组
     */
    public static final int SEARCH_GROUP = 8208;
    /**
     * All codes lie between 8192 and 8225 and each value is distinct. 8202–8207 and 8218–8223 are
     * unassigned, so a new code must be checked against the whole list to avoid a clash.
     */
    public static final int SHOW_NEARBY_FRIEND = 8200;
    public static final int SHOW_MY_CONTACTS = 8209;
    public static final int CREATE_GROUP = 8201;
    public static final int ADD_FRIENDS = 8198;
    public static final int CHECK_IN = 8197;

    /**
     * 发表评论
     */
    public static final int ADD_COMMENT = 8196;

    public static final int CIRCLE_PUBLISH = 8211;

    public static final int CLEAR_UNREAD_MESSAGE = 8210;

    public static final int CIRCLE_ADD_FRIEND = 8213;
    public static final int CIRCLE_LIKE = 8212;
    public static final int CIRCLE_SHARE = 8214;
    public static final int CIRCLE_SHARE_COPY = 8215;

    //彩虹圈-图文详情评论点赞
    public static final int CIRCLE_HOT_COMMENT_IMAGE = 8216;

    public static final int CIRCLE_VOTE_LEFT = 8217;
    /**
     * The right vote code jumps from 8217 to 8224, so the left and right vote codes are not
     * adjacent.
     */
    public static final int CIRCLE_VOTE_RIGHT = 8224;

    public static final int GO_FOLLOW_LIST = 8225;
}
