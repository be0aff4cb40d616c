/*
 * Holds a game outcome. c stays UNKNOW_RESULT (-1) until it is set, and isShunZi is true only when
 * e equals "s".
 */
package qsbk.app.live.model;

import java.util.List;

public class GameResult {
    public static final int UNKNOW_RESULT = -1;
    public int c = UNKNOW_RESULT;//结果
    public long r;
    public String e;//牌型
    public List<Integer> p;//结果组

    public int getResult() {
        return c;
    }

    public boolean isShunZi() {
        return "s".equals(e);
    }

    public List<Integer> getResultGroup() {
        return p;
    }
}
