/*
 * Checked exception for JSON parse failures, built from a message, a cause, or both.
 */
package qsbk.app.common.exception;

public class QBJsonParseException extends Exception {
    public QBJsonParseException(String message) {
        super(message);
    }

    public QBJsonParseException(String message, Throwable cause) {
        super(message, cause);
    }

    public QBJsonParseException(Throwable cause) {
        super(cause);
    }
}
