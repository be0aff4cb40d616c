/*
 * A received gift. Its getters read m and fall back to 0, null or false when m is missing. The
 * setters write into m only when it exists, so on a message without content they do nothing.
 * mShowTime is ignored by Jackson and is kept only on the client, through setShowTime.
 */
package qsbk.app.live.model;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.List;

import qsbk.app.live.widget.doodle.GiftDoodlePoint;

public class LiveGiftMessage extends LiveMessage {
    public LiveGiftMessageContent m;

    @JsonIgnore
    private long mShowTime;

    @Override
    public LiveGiftMessageContent getLiveMessageContent() {
        return m;
    }

    public long getGiftId() {
        return m != null ? m.g : 0;
    }

    public int getGiftCount() {
        return m != null ? m.c : 0;
    }

    /**
     * Overwrites the count in place, so later getGiftCount calls return the new value.
     */
    public void setGiftCount(int count) {
        if (m != null) {
            m.c = count;
        }
    }

    public int getComboCount() {
        return m != null ? m.cc : 0;
    }

    public long getToId() {
        return m != null ? m.t : 0;
    }

    public String getToName() {
        return m != null ? m.tn : null;
    }

    /**
     * Only a gs of exactly 1 counts as a group send; 0 or 2 give false.
     */
    public boolean isGroupSend() {
        return m != null && m.gs == 1;
    }

    public String getGiftShowContent() {
        return m != null ? m.sc : null;
    }

    public void setGiftShowContent(String content) {
        if (m != null) {
            m.sc = content;
        }
    }

    public String getGiftContent() {
        return m != null ? m.gc : null;
    }

    public void setGiftContent(String content) {
        if (m != null) {
            m.gc = content;
        }
    }

    public long getLuckyReward() {
        return m != null ? m.lr : 0;
    }

    public List<GiftDoodlePoint> getGiftDoodlePoints() {
        // Null when either m or its doodle gf is missing, so callers cannot tell those two cases
        // apart.
        return m != null && m.gf != null ? m.gf.ps : null;
    }

    public LiveGiftDoodle getGiftDoodle() {
        return m != null ? m.gf : null;
    }

    public long getShowTime() {
        return mShowTime;
    }

    public void setShowTime(long showTime) {
        mShowTime = showTime;
    }

    /**
     * Changes the LiveUser object that getUser returns, so getUserLevel returns the new level
     * afterwards; without a user, the call does nothing.
     */
    public void setUserLevel(int level) {
        LiveUser user = getUser();
        if (user != null) {
            user.level = level;
        }
    }
}
