/*
 * Error payload whose code is stored in e and read through getErrorCode.
 */
package qsbk.app.live.model;

public class LiveSendErrorMessageContent extends LiveCommonMessageContent {
    public int e;

    public int getErrorCode() {
        return e;
    }
}
