/*
 * Free gift message that resolves its gift id into a URL through ConfigInfoUtil;
 * getLiveMessageContent is marked JsonIgnore, so it is not serialized as a property.
 */
package qsbk.app.live.model;

import com.fasterxml.jackson.annotation.JsonIgnore;

import qsbk.app.core.utils.ConfigInfoUtil;

/**
 * 全站免费礼物消息体
 */

public class LiveFreeGiftAvailableMessage extends LiveMessage {

    public LiveFreeGiftAvailableMessageContent m;

    public String getGiftUrl() {
        return m != null ? ConfigInfoUtil.instance().getGiftUrlById(m.g) : null;
    }

    @JsonIgnore
    @Override
    public LiveCommonMessageContent getLiveMessageContent() {
        return m;
    }
}
