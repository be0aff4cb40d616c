/*
 * Plain holder of a winner w and a list of integers h.
 */
package qsbk.app.live.model;

import java.util.List;

public class LiveGameHistoryData {
    public int w; // 获胜方
    public List<Integer> h;
}
