/*
 * A failure from a third-party dialog that carries an error code and the URL that failed.
 */
package qsbk.app.thirdparty;

/**
 * Extends Throwable directly, not Exception, so a catch (Exception e) block does not catch it.
 */
public class ThirdPartyDialogError extends Throwable {
    private static final long serialVersionUID = 1L;
    private int mErrorCode;
    private String mFailingUrl;

    public ThirdPartyDialogError(String message, int errorCode, String failingUrl) {
        super(message);
        mErrorCode = errorCode;
        mFailingUrl = failingUrl;
    }

    /**
     * Both getters are package-private, so only code in this package can read the code and URL.
     */
    int getErrorCode() {
        return mErrorCode;
    }

    String getFailingUrl() {
        return mFailingUrl;
    }
}
