/*
 * Task-menu update that exposes the icon type, tip text, red-dot state and countdown, each with a
 * default when the content is null.
 */
package qsbk.app.live.model;

import com.fasterxml.jackson.annotation.JsonIgnore;

public class LiveTaskMenuMessage extends LiveMessage {
    public LiveTaskMenuMessageContent m;

    @Override
    @JsonIgnore
    public LiveTaskMenuMessageContent getLiveMessageContent() {
        return m;
    }

    public String getIconType() {
        return m != null ? m.p : null;
    }

    public String getTaskMenuTips() {
        return m != null ? m.d : null;
    }

    /**
     * Defaults to 2, which per the content field's comment means the red dot is left unchanged.
     */
    public int getRedDotState() {
        return m != null ? m.r : 2;
    }

    /**
     * Non-positive countdowns return 0; for example t = -5 gives 0.
     */
    public long getCountDownTime() {
        return m != null && m.t > 0 ? m.t : 0;
    }
}
