/*
 * Holds the same f and b pair as LiveBeautyMessageContent, built on LiveMessageContent instead.
 */
package qsbk.app.live.model;

public class LiveBeautyMsgContent extends LiveMessageContent {
    public String f; // 滤镜
    public boolean b; // 美颜
}
