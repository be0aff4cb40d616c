/*
 * Message announcing that a site-wide gift box has wandered into a room, with accessors that turn
 * its raw content into display values: anchor ids, a room tag, text, gradient and stroke colours,
 * gift icon, aspect ratio and link. Several accessors return a default when the content is null,
 * and colour parsing catches errors and returns default values.
 */
package qsbk.app.live.model;

import android.graphics.Color;
import android.text.TextUtils;

/**
 * 全站宝箱流浪到房间的消息体
 */

public class LiveBigGiftBoxWalkInMessage extends LiveMessage {

    public LiveBigGiftBoxWalkInMessageContent m;

    @Override
    public LiveCommonMessageContent getLiveMessageContent() {
        return m;
    }

    public long getAnchorId() {
        return m == null ? 0l : m.anchorId;
    }

    public long getAnchorOrigin() {
        return m == null ? 0l : m.anchorOrigin;
    }

    /**
     * Returns "audio" only when tag is 1; any other tag, or no content, gives an empty tag.
     */
    public String getRoomTag(){
        if (m != null && m.tag == 1) {
            return "audio";
        }
        return "";
    }

    @Override
    public String getContent() {
        if (m != null) {
            // Prefers the hint text h and uses the description only when h is null or empty.
            if (!TextUtils.isEmpty(m.h)) {
                return m.h;
            }
            return m.desc;
        }

        return "";
    }

    public int[] getBackgroundGradientColors() {
        int colors[] = new int[2];
        try {
            // Both colours are parsed inside one try, so if the first parses and the second
            // throws, colors[1] stays 0, and if the first throws, both stay 0.
            if (m != null && !TextUtils.isEmpty(m.sc)
                    && !TextUtils.isEmpty(m.ec)) {
                colors[0] = Color.parseColor(m.sc);
                colors[1] = Color.parseColor(m.ec);
            } else {
                colors[0] = Color.parseColor("#FC2650");
                colors[1] = Color.parseColor("#FC37D6");
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return colors;
    }

    public int getBackgroundStrokeWidth() {
        return m.strokeWidth;
    }

    public int getBackgroundStrokeColor() {
        int color = 0;
        try {
            // A parse failure is caught and leaves the colour at 0.
            if (!TextUtils.isEmpty(m.strokeColor)) {
                color = Color.parseColor(m.strokeColor);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return color;
    }

    public String getGiftIcon(){
        return m.p;
    }

    public float getRatio(){
        float ratio = 1;
        // Turns "width:height" into width divided by height, so "3:4" gives 0.75; without a colon
        // the ratio stays 1.
        if(!TextUtils.isEmpty(m.hw) && m.hw.contains(":")){
            String[] r = m.hw.split(":");
            ratio = Float.parseFloat(r[0]) / Float.parseFloat(r[1]);
        }
        return ratio;
    }

    public String getWebUrl() {
        return m != null ? m.wu : "";
    }

    public int getRedirectType() {
        return m != null ? m.tag : 0;
    }
}
