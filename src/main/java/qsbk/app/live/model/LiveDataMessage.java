/*
 * Typed message whose own m, a LiveDataMessageContent, is what getLiveMessageContent returns.
 */
package qsbk.app.live.model;

public class LiveDataMessage extends LiveMessage {
    public LiveDataMessageContent m;

    @Override
    public LiveDataMessageContent getLiveMessageContent() {
        return m;
    }
}
