package qsbk.app.model.me;

/**
 * Every count is 0 until it is assigned.
 */
public class UserStatistics {
    public int smile; //糗百数
    public int follow_num; //关注数
    public int fans_num;//粉丝数
}
