/*
 * Supplies default empty-state content: an empty message and the image id 0.
 */
package qsbk.app.model.qarticle;

public class QiushiEmpty {
    public String getEmptyMessage() {
        return "";
    }

    public int getEmptyImage() {
        return 0;
    }
}
