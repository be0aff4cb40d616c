/*
 * Widget message; the seven-argument constructor hands id and uid to LiveMessage and packs widget
 * id, kind, scale, duration and URL into content fields i, k, l, t and s.
 */
package qsbk.app.live.model;

public class LiveWidgetMessage extends LiveMessage {
    public LiveWidgetMessageContent m;

    public LiveWidgetMessage( ) {
        super();
    }

    public LiveWidgetMessage(long id, int uid, int widgetId, int widgetKind, double widgetScale, double duration, String url) {
        super(id, uid);
        this.m = new LiveWidgetMessageContent();
        this.m.i = widgetId;
        this.m.k = widgetKind;
        this.m.l = widgetScale;
        this.m.t = duration;
        this.m.s = url;
    }

    @Override
    public LiveCommonMessageContent getLiveMessageContent() {
        return m;
    }
}
