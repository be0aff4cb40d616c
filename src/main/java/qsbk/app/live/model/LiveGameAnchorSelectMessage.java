/*
 * Server message naming an anchor position in a game; getPos returns 0 when the content is
 * missing.
 */
package qsbk.app.live.model;

import com.fasterxml.jackson.annotation.JsonIgnore;

//PK游戏中选主播服务端下发的消息体
public class LiveGameAnchorSelectMessage extends LiveGameDataMessage{
    public LiveGameAnchorSelectMessageContent m;

    public int getPos(){
        return m != null ? m.p : 0;
    }

    @Override
    @JsonIgnore
    public LiveCommonMessageContent getLiveMessageContent() {
        return m;
    }
}
