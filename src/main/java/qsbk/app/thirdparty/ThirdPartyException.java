/*
 * An exception for third-party operations that can carry an optional status code alongside the
 * usual message and cause.
 */
package qsbk.app.thirdparty;

public class ThirdPartyException extends Exception {
    private static final long serialVersionUID = 475022994858770424L;

    /**
     * Stays -1 unless a constructor that takes statusCode, or setStatusCode, supplies one, so -1
     * means no code was given.
     */
    private int statusCode = -1;

    public ThirdPartyException() {
        super();
    }

    public ThirdPartyException(int statusCode) {
        super();
        this.statusCode = statusCode;
    }

    public ThirdPartyException(Exception e) {
        super(e);
    }

    public ThirdPartyException(String msg) {
        super(msg);
    }

    public ThirdPartyException(String msg, int statusCode) {
        super(msg);
        this.statusCode = statusCode;
    }

    /**
     * When an Exception is passed, this overload is chosen over the (String, Throwable) one as the
     * more specific match. Both keep the status code at -1.
     */
    public ThirdPartyException(String msg, Exception e) {
        super(msg, e);
    }

    public ThirdPartyException(String msg, Exception e, int statusCode) {
        super(msg, e);
        this.statusCode = statusCode;
    }

    public ThirdPartyException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public ThirdPartyException(Throwable throwable) {
        super(throwable);
    }

    public int getStatusCode() {
        return this.statusCode;
    }

    public void setStatusCode(int code) {
        this.statusCode = code;
    }
}
