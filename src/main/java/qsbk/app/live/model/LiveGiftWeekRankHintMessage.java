/*
 * The hint text is the message's content text, and st holds how long to show it.
 */
package qsbk.app.live.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class LiveGiftWeekRankHintMessage extends LiveMessage {
    @JsonProperty("st")
    public int showTime; // 展示秒数

    public String getHint() {
        return getContent();
    }

    public int getShowTime() {
        return showTime;
    }
}
