/*
 * Free gift start message that resolves the gift id to a URL via ConfigInfoUtil and reports the
 * duration, returning null or 0 when the content is missing.
 */
package qsbk.app.live.model;

import com.fasterxml.jackson.annotation.JsonIgnore;

import qsbk.app.core.utils.ConfigInfoUtil;

/**
 * 全站免费礼物开启消息体
 */

public class LiveFreeGiftStartMessage extends LiveMessage {

    public LiveFreeGiftStartMessageContent m;

    @JsonIgnore
    @Override
    public LiveCommonMessageContent getLiveMessageContent() {
        return m;
    }

    public String getGiftUrl() {
        return m != null ? ConfigInfoUtil.instance().getGiftUrlById(m.g) : null;
    }

    public long getDuration() {
        return m != null ? m.d : 0;
    }
}
