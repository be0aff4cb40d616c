/*
 * Checked exception for load failures; each of its four constructors passes its arguments to the
 * matching Exception constructor.
 */
package qsbk.app.business.loader;

public class LoaderException extends Exception {

    public LoaderException() {
        super();
    }

    public LoaderException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public LoaderException(String detailMessage) {
        super(detailMessage);
    }

    public LoaderException(Throwable throwable) {
        super(throwable);
    }
}
