/*
 * Wraps an image-popup message: the background image, redirect type, redirect URL and noble level
 * come from content fields b, rt, ru and nl, and each getter returns null or 0 when there is no
 * content.
 */
package qsbk.app.live.model;

import com.fasterxml.jackson.annotation.JsonIgnore;

/**
 * 图片弹窗类型消息
 */
public class LivePicDialogMessage extends LiveMessage{
    public LivePicDialogMessageContent m;


    @JsonIgnore
    @Override
    public LivePicDialogMessageContent getLiveMessageContent() {
        return m;
    }

    public String getBackgroundImage(){
        return m != null ? m.b : null;
    }

    public String getRedirectType() {
        return m != null ? m.rt : null;
    }

    public String getRedirectUrl(){
        return m != null ? m.ru : null;
    }

    public int getNobleLv(){
        return m != null ? m.nl : 0;
    }
}
