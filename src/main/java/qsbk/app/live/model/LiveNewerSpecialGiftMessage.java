/*
 * Wraps the exclusive-gift message for qualifying first-recharge users, exposing content fields
 * through getters that fall back to null, an empty string or zero when m is null.
 */
package qsbk.app.live.model;

import com.fasterxml.jackson.annotation.JsonIgnore;

/**
 * 满足条件的首充用户，点亮专属礼物
 */
public class LiveNewerSpecialGiftMessage extends LiveMessage{
    public LiveNewerSpecialGiftMessageContent m;

    @JsonIgnore
    @Override
    public LiveNewerSpecialGiftMessageContent getLiveMessageContent() {
        return m;
    }

    public String getBackgroundImage(){
        return m != null ? m.b : null;
    }

    public String getImageResource(){
        return m != null ? m.r : null;
    }

    /**
     * Falls back to an empty string, not to null like the two image getters above.
     */
    public String getImageMd5(){
        return m != null ? m.m : "";
    }

    public long getGiftId(){
        return m != null ? m.gd : 0;
    }

    /**
     * 获取金额，元
     */
    public float getMoney(){
        // The cast applies to mn before the division, so the fraction is kept: mn 1250 gives 12.5,
        // where integer division would give 12.
        return m != null ? (float)m.mn / 100 : 0;
    }
}
