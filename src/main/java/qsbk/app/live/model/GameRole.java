/*
 * Holds one betting role's bet totals, odds and an optional GameResult, exposed through getters.
 */
package qsbk.app.live.model;

import java.util.List;

public class GameRole {
    public long i;//角色ID
    public long v;//总下注
    public long s;//我的下注

    public GameResult r;

    public float t;//赔率

    public long getTotalBet() {
        return v;
    }

    public long getMeBet() {
        return s;
    }

    public List<Integer> getResultGroup() {
        // Returns null when r is absent instead of throwing.
        return r != null ? r.getResultGroup() : null;
    }

    public long getRoleId() {
        return i;
    }

    public GameResult getGameResult() {
        return r;
    }

    public float getRate() {
        return t;
    }
}
