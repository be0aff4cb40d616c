package qsbk.app.common.permissions;

/**
 * 权限相关回调
 */
interface Callback<T> {

    /**
     * 权限申请通过
     */
    void onGranted(T t);

    /**
     * 权限申请被拒绝
     */
    void onDenied(T t);
}
