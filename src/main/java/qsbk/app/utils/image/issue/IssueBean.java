package qsbk.app.utils.image.issue;

/**
 * One failed image load: url, HTTP code (-1 when unknown), cause, the IP used and how it was resolved.
 */
public class IssueBean {

    public final String url;
    public final int responseCode;
    public final Exception exception;
    public final String ip;
    public final int errorType;
    public final long time = System.currentTimeMillis();

    public IssueBean(String url, int responseCode, Exception exception, String ip, int errorType) {
        this.url = url;
        this.responseCode = responseCode;
        this.exception = exception;
        this.ip = ip;
        this.errorType = errorType;
    }

    @Override
    public String toString() {
        return "IssueBean{url=" + url + ", rc=" + responseCode + ", exception=" + exception
                + ", ip=" + ip + ", errorType=" + errorType + ", time=" + time + "}";
    }
}
