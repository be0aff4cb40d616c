package qsbk.app.live.model;

/**
 * Server reboot notice: reconnect to room r at address i after c seconds.
 */
public class LiveReconnectMessageContent extends LiveCommonMessageContent {
    public long r;
    public String i;
    public int c;
}
