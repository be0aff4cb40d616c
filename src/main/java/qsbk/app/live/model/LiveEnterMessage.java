/*
 * An entry message carrying its own content plus an entry animation id and a frame-style flag,
 * both read from top-level keys.
 */
package qsbk.app.live.model;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A user entering the room; ea names its entry effect.
 */
public class LiveEnterMessage extends LiveMessage {
    public LiveEnterMessageContent m;

    @JsonProperty("ea")
    public long enterAnimId; // 进场特效id

    @JsonProperty("st")
    public int smallFrame; // 1 小帧动画

    @Override
    public LiveEnterMessageContent getLiveMessageContent() {
        return m;
    }

    /**
     * Same as the user's level, so it is 0 when there is no user.
     */
    public int getActivityLevel() {
        return getUserLevel();
    }

    public long getEnterAnimId() {
        return enterAnimId;
    }

    public boolean isSmallFrameAnim() {
        return smallFrame == 1;
    }

    /**
     * True only for a positive id without st 1. For example, ea 5 with st 0 gives true, ea 5 with
     * st 1 gives false, and ea 0 always gives false.
     */
    public boolean isFrameOrSVGAAnim() {
        return getEnterAnimId() > 0 && !isSmallFrameAnim();
    }
}
