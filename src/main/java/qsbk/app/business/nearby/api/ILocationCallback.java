package qsbk.app.business.nearby.api;

/**
 * Implementations receive one call per fix with the status, coordinates and address text.
 */
public interface ILocationCallback {
    /**
     * @param result    定位结果状态
     * @param lat       纬度
     * @param lng       经度
     * @param address   完整地址信息
     * @param city      所在城市
     */
    void onLocation(int result, double lat, double lng, String address, String city);

}
