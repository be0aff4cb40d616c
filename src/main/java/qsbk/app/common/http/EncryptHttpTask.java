package qsbk.app.common.http;

/**
 * HttpTask for wallet and pay calls. These go over the app's HTTPS client like any other call;
 * the answers are the usual err/err_msg objects.
 */
public class EncryptHttpTask extends HttpTask {

    public EncryptHttpTask(String url, HttpCallBack callBack) {
        super(url, callBack);
    }

    public EncryptHttpTask(String flag, String url, HttpCallBack callBack) {
        super(flag, url, callBack);
    }
}
