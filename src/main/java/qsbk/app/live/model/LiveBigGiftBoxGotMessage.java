/*
 * Wraps the content of a received big gift box message and exposes its description, name and
 * image, each as an empty string when no content was parsed.
 */
package qsbk.app.live.model;

public class LiveBigGiftBoxGotMessage extends LiveMessage {
    public LiveBigGiftBoxGotMessageContent m;

    public String getDesc() {
        return m == null ? "" : m.desc;
    }

    public String getName() {
        return m == null ? "" : m.name;
    }

    public String getImage() {
        return m == null ? "" : m.image;
    }

    @Override
    public LiveCommonMessageContent getLiveMessageContent() {
        return m;
    }
}
