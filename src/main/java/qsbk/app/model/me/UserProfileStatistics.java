package qsbk.app.model.me;

/**
 * Every counter is a long except magic_comment_num, which is an int.
 */
public class UserProfileStatistics {

    public long up_article_num;  //努力指数
    public long hot_comment_num; //奖励指数
    public int magic_comment_num;   //等级指数
    public long medal_num;//奖牌 勋章
    public long original_article_num;//奖杯 作品

}
