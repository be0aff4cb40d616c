package qsbk.app.live.model;

public class LiveReconnectMessage extends LiveMessage {
    public LiveReconnectMessageContent m;

    @Override
    public LiveReconnectMessageContent getLiveMessageContent() {
        return m;
    }
}
