package qsbk.app.live.model;

/**
 * Socket love message; short field names are the serialized JSON keys.
 */
public class LiveLoveMsg extends LiveMessageBase{

    public LiveLoveMsgContent m;

    /**
     * Leaves m null for deserialization to fill.
     */
    public LiveLoveMsg(){
        super();
    }

    /**
     * Stores value in m.l and color in m.t, creating a fresh content object each time.
     */
    public LiveLoveMsg(long uid, int type, int value, int color) {
        super(uid, type);
        this.m = new LiveLoveMsgContent();
        this.m.l = value;
        this.m.t = color;
    }

}
