/*
 * User subclass that adds a recommender, call prices and a label.
 */
package qsbk.app.live.model;

import qsbk.app.core.model.User;

public class RecommendUser extends User {
    /**
     * transient keeps this flag out of Java and Gson serialization.
     */
    public transient boolean isRecommend = true; //插入数据代表是否为推荐

    public User author;//推荐人，可能为空
    public int price;   //通话价格
    public String label;    //标签
    public int audio_price;//语音通话价格
}
