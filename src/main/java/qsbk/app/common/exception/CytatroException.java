/*
 * Checked exception that can carry a numeric status code with its message. Constructors without a
 * status argument leave the code at -1, and toString appends the code.
 */
package qsbk.app.common.exception;

public class CytatroException extends Exception {

    public static final int STATUS_CODE_NETWORK_UNAVAILABLE = 9998;

    private static final long serialVersionUID = -2623309261327598087L;

    public CytatroException(Exception ex) {
        super(ex);
    }

    public CytatroException(String msg, int statusCode) {
        super(msg);
        this.statusCode = statusCode;
    }

    public CytatroException(String msg) {
        super(msg);
    }

    public CytatroException(String msg, Exception cause) {
        super(msg, cause);
    }

    public CytatroException(String msg, Exception cause, int statusCode) {
        super(msg, cause);
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }

    private int statusCode = -1;

    @Override
    public String toString() {
        // Adds the code after the parent's text, so an instance built from a message alone ends
        // with " statucCode:-1".
        return super.toString() + " statucCode:" + statusCode;
    }


}
