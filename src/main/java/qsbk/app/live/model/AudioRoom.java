package qsbk.app.live.model;

import java.io.Serializable;

/**
 * A serializable record of an audio room's id, owner, source, intro and can_open flag.
 */
public class AudioRoom implements Serializable {
    public int can_open;
    public long UserId;
    public int UserSource;
    public String audio_room_id;
    public String intro;//介绍
}
