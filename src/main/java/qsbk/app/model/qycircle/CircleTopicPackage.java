/*
 * Pairs topics with per-topic picture indexes, so index i yields topic i's chosen picture; the
 * topics and picIndexs arrays must line up.
 */
package qsbk.app.model.qycircle;

/**
 * 话题图片打包类
 */
public class CircleTopicPackage {
    public CircleTopic[] topics;
    public int[] picIndexs;
    public int currentPos;

    public String getPic(int index) {
        return topics[index].getPicUrl(picIndexs[index]);
    }

    public int getCreateAt(int index) {
        return topics[index].createAt;
    }
}
