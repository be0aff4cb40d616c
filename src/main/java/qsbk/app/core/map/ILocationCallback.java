package qsbk.app.core.map;

public interface ILocationCallback {
    /**
     * @param locationType the locating result code of the location sdk, -1 on failure
     */
    void onLocation(int locationType, double latitude, double longitude, String province, String district, String city);
}
