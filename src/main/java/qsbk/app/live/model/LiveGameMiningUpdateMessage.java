/*
 * Its own m hides the inherited one and feeds every inherited game getter.
 */
package qsbk.app.live.model;

public class LiveGameMiningUpdateMessage extends LiveGameMessage {
    public LiveGameMiningUpdateMessageContent m;

    @Override
    public LiveCommonMessageContent getLiveMessageContent() {
        return m;
    }
}
