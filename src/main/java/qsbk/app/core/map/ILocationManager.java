package qsbk.app.core.map;

public interface ILocationManager {
    /**
     * Starts locating; the callback is answered once.
     *
     * @return the location sdk's request code
     */
    int getLocation(ILocationCallback callback);

    boolean remove(ILocationCallback callback);

    void stop();

    void reinit();
}
