/*
 * Reads only the PK status ps, returning 0 when there is no content.
 */
package qsbk.app.live.model;

public class LivePkSimpleMessage extends LiveMessageType{
    public LivePkSimpleMessageContent m;

    public int getPkStatus(){
        return m != null ? m.ps : 0;
    }
}
