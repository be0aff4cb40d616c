package qsbk.app.live.model;

import java.util.List;

import qsbk.app.live.widget.doodle.GiftDoodlePoint;

/**
 * Doodle gift: the points and the sender's canvas size, so receivers can scale them.
 */
public class LiveGiftDoodle {
    public int sw;
    public int sh;
    public List<GiftDoodlePoint> ps;
}
