package qsbk.app.model.game.ncg;

/**
 * The game platform's authorization answer, read by Gson.
 */
public class NCGResult {
    public int err;
    public String msg;
    public String code;
}
