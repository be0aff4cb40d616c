/*
 * Carries a change from an old to a new type value; the no-arg constructor leaves both at 0.
 */
package qsbk.app.live.event;

public class VipUpdateEvent {
    public int oldType;
    public int newType;

    public VipUpdateEvent(int oldType, int newType) {
        this.oldType = oldType;
        this.newType = newType;
    }

    public VipUpdateEvent() {
    }
}
