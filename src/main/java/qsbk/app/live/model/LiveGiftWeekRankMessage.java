/*
 * Carries a rank read from the key rk; it stays 0 when the key is absent.
 */
package qsbk.app.live.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class LiveGiftWeekRankMessage extends LiveMessage {
    @JsonProperty("rk")
    public int rank; // 周星榜排名

    public int getRank() {
        return rank;
    }
}
