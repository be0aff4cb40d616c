package qsbk.app.im;

/**
 * Told once the IM host is known and connected to; host is null when none could be reached.
 */
public interface IOnConnectHostResp {
    void onHostCallback(String host);
}
