/*
 * Its own m, a LiveGuessHistoryDataContent, is what getLiveMessageContent returns.
 */
package qsbk.app.live.model;

public class LiveGuessResultHistoryMessage extends LiveMessage {
    public LiveGuessHistoryDataContent m;

    @Override
    public LiveGuessHistoryDataContent getLiveMessageContent() {
        return m;
    }
}
