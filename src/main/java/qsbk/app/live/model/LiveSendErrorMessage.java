/*
 * Send-error message that returns its content's error code, or 0 when the content is missing.
 */
package qsbk.app.live.model;

public class LiveSendErrorMessage extends LiveMessage {
    public LiveSendErrorMessageContent m;

    @Override
    public LiveCommonMessageContent getLiveMessageContent() {
        return m;
    }

    public int getErrorCode() {
        return m != null ? m.getErrorCode() : 0;
    }
}
