/*
 * Interface for asynchronous location lookups that report back through ILocationCallback
 * listeners.
 */
package qsbk.app.business.nearby.api;

/**
 * 定位管理类接口 用于异步获取地址信息
 */
public interface ILocationManager {

    int getLocation(ILocationCallback callback);

    boolean remove(ILocationCallback callback);

    void stop();

    void reinit();

}
