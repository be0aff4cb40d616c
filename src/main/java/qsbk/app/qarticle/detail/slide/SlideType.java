/*
 * Kinds of slide page, each with a string value. The fragments here use that value as the Bundle
 * key for their argument.
 */
package qsbk.app.qarticle.detail.slide;

public enum SlideType {
    /**
     * 普通糗事详情
     */
    ARTICLE("article"),
    /**
     * 糗圈话题详情
     */
    CIRCLE_TOPIC("circle_topic"),

    /**
     * 圈子视频
     */
    CIRCLE_VIDEO("circle_video"),

    /**
     * 糗事精选
     */
    QSJX("qsjx"),

    /**
     * 你老铁在这里
     */
    NEWS("news"),

    /**
     * 直播列表
     */
    LIVE_RECOMMEND("live_recommend");

    String typeValue;
    SlideType(String typeValue){
        this.typeValue=typeValue;
    }

    public String getTypeValue() {
        return typeValue;
    }
}
