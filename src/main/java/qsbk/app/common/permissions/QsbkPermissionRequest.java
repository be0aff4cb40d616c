/*
 * Builds and runs a permission request through chained calls. The constructor fixes the target,
 * and callback() and permission() or the named helpers fill in the callback and the permission
 * list. request() then turns the target into an AndPermission Option by its runtime type and
 * starts a runtime request. The result list is reported to PermissionStat and then to the
 * callback. install(), overlay() and setting() resolve the target the same way but run other
 * flows. Calling request() with no permissions set throws.
 */
package qsbk.app.common.permissions;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.support.v4.app.FragmentActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import qsbk.app.utils.permissions.Action;
import qsbk.app.utils.permissions.AndPermission;
import qsbk.app.utils.permissions.option.ActivityOption;
import qsbk.app.utils.permissions.option.Option;

/**
 * 权限管理类
 */
public final class QsbkPermissionRequest {

    /**
     * Optional; when it is null, outcomes are only recorded in PermissionStat.
     */
    private PermissionCallback mCallback;
    /**
     * 被授权的对象
     * 可能是Activity或Fragment
     */
    private Object context;

    /**
     * Never null: it starts empty and is only ever replaced by a new ArrayList, so
     * permission(String) can always append to it.
     */
    private List<String> permissions = new ArrayList<>();

    public QsbkPermissionRequest(Activity context) {
        checkNull(context, "activity");
        this.context = context;
    }

    public QsbkPermissionRequest(Fragment context) {
        checkNull(context, "fragment");
        this.context = context;
    }

    /**
     * Any Context passes this null check, but checkContext later throws unless the object is an
     * Activity at runtime.
     */
    public QsbkPermissionRequest(Context context) {
        checkNull(context, "context");
        this.context = context;
    }

    public QsbkPermissionRequest(android.support.v4.app.Fragment context) {
        checkNull(context, "fragment");
        this.context = context;
    }

    public QsbkPermissionRequest(FragmentActivity context) {
        checkNull(context, "activity");
        this.context = context;
    }

    /**
     * 用于申请权限允许或者拒绝的回调
     */
    public QsbkPermissionRequest callback(final PermissionCallback callback) {
        this.mCallback = callback;
        return this;
    }

    /**
     * 授权
     *
     * @param permission 通用的权限字符集，比如{@link Manifest.permission#CAMERA},{@link PermissionConstants.Group#CALENDAR}
     */
    public QsbkPermissionRequest permission(String... permission) {
        // Replaces everything added before; for example, camera().permission(a, b) requests only a
        // and b. Copying into a new ArrayList makes the list growable, since Arrays.asList is
        // fixed-size, so later single-permission calls can still append.
        checkNull(permission, "permissions");
        permissions = new ArrayList<>(Arrays.asList(permission));
        return this;
    }

    /**
     * 授权单个权限，因为这里permissions是一个集合，所以将单个authority填充进集合中
     */
    public QsbkPermissionRequest permission(String authority) {
        // Java picks this fixed-arity overload for a one-argument call, so single-permission
        // helpers add to the list instead of replacing it; adding the same permission twice keeps
        // both entries.
        checkNull(permissions, "permissions");
        permissions.add(authority);
        return this;
    }

    /**
     * 真正申请权限，并且根据Callback返回
     */
    public void request() {
        // The target is resolved first, so a wrong target type throws before the
        // missing-permissions check.
        final Option with = checkContext();
        String[] permissions = checkPermission();
        with.runtime().permission(permissions).onGranted(new Action<List<String>>() {
            @Override
            public void onAction(List<String> data) {
                // Reports the list the library returns rather than the requested permissions,
                // unlike PermissionsHelper.
                PermissionStat.statPermissionGranted(data);
                if (mCallback != null) {
                    mCallback.onGranted(data);
                }
            }
        }).onDenied(new Action<List<String>>() {
            @Override
            public void onAction(List<String> data) {
                PermissionStat.statPermissionDenied(data);
                if (mCallback != null) {
                    mCallback.onDenied(data);
                }
            }
        }).start();
    }

    /**
     * 检查context类型是否符合申请时候的类型要求
     */
    private Option checkContext() {
        Option with = null;
        // FragmentActivity must come before Activity, since it also passes the Activity test and
        // would otherwise get the less specific overload.
        if (context instanceof FragmentActivity) {
            with = AndPermission.with((FragmentActivity) context);
        } else if (context instanceof android.support.v4.app.Fragment) {
            with = AndPermission.with((android.support.v4.app.Fragment) context);
        } else if (context instanceof Activity) {
            with = AndPermission.with((Activity) context);
        } else if (context instanceof Fragment) {
            with = AndPermission.with((Fragment) context);
        }

        // A plain Context, or any other type, reaches this point with no option, and every
        // operation that resolves the target throws here.
        if (with == null)
            throw new IllegalArgumentException("没有找到合适的context: " + context);
        return with;
    }

    /**
     * 检查用户是否设置了要授权的权限
     */
    private String[] checkPermission() {
        // For example, after camera() and recordAudio() this yields [CAMERA, RECORD_AUDIO]; with
        // nothing added it throws instead of starting an empty request.
        int size = getSize(permissions);
        if (size > 0) {
            String[] permissions_ = new String[size];
            permissions.toArray(permissions_);
            return permissions_;
        } else {
            throw new IllegalArgumentException("permissions没有设置，请先调用permission()设置");
        }
    }

    /**
     * 安全的获取一个集合大小
     */
    private <V> int getSize(List<V> list) {
        return list == null ? 0 : list.size();
    }

    /**
     * 校验参数是否合法
     */
    private void checkNull(Object object, String param) {
        if (object == null)
            throw new IllegalArgumentException("参数" + param + "不能为null");
    }

    /**
     * 授权获取设备识别码
     */
    public QsbkPermissionRequest readPhoneState() {
        // Goes through the one-argument permission(String), so each named helper appends;
        // readPhoneState().camera() asks for both.
        permission(Manifest.permission.READ_PHONE_STATE);
        return this;
    }

    /**
     * 授权访问相机
     */
    public QsbkPermissionRequest camera() {
        permission(Manifest.permission.CAMERA);
        return this;
    }

    /**
     * 授权访问麦克风
     */
    public QsbkPermissionRequest recordAudio() {
        permission(Manifest.permission.RECORD_AUDIO);
        return this;
    }

    /**
     * 授权获取定位信息
     */
    public QsbkPermissionRequest location() {
        permission(PermissionConstants.Group.LOCATION);
        return this;
    }

    /**
     * 授权外部存储权限
     */
    public QsbkPermissionRequest externalstorage() {
        permission(PermissionConstants.Group.STORAGE);
        return this;
    }

    /**
     * 授权外部存储读取权限
     */
    public QsbkPermissionRequest readExternalStorage() {
        permission(Manifest.permission.READ_EXTERNAL_STORAGE);
        return this;
    }

    /**
     * 授权外部存储写入权限
     */
    public QsbkPermissionRequest writeExternalStorage() {
        permission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return this;
    }

    /**
     * 授权拨打电话权限
     */
    public QsbkPermissionRequest callPhone() {
        permission(Manifest.permission.CALL_PHONE);
        return this;
    }

    /**
     * 安装apk
     */
    public void install(File file, InstallCallback callback) {
        // The target is checked before the file, so an unsupported target throws even when file is
        // null.
        Option with = checkContext();
        if (file != null) {
            // Install outcomes are not recorded in PermissionStat; only the optional callback
            // hears them.
            with.install().file(file).onGranted(new Action<File>() {
                @Override
                public void onAction(File data) {
                    if (callback != null)
                        callback.onGranted(data);
                }
            }).onDenied(new Action<File>() {
                @Override
                public void onAction(File data) {
                    if (callback != null)
                        callback.onDenied(data);
                }
            }).start();
        } else {
            throw new IllegalArgumentException("apkFile不能为空");
        }
    }

    /**
     * 悬浮窗 授权
     */
    public void overlay(final Callback<Void> callback) {
        // The overlay flow carries no data, so both callback methods receive a Void argument,
        // which is null.
        checkContext().overlay().onGranted(new Action<Void>() {
            @Override
            public void onAction(Void data) {
                if (callback != null)
                    callback.onGranted(data);
            }
        }).onDenied(new Action<Void>() {
            @Override
            public void onAction(Void data) {
                if (callback != null)
                    callback.onDenied(data);
            }
        }).start();
    }

    /**
     * 系统授权页
     */
    public void setting(int activityRequestCode) {
        final Option option = checkContext();
        // Only an ActivityOption gives access to the runtime settings page; the given request code
        // is passed straight to start(), and any other option type throws.
        if (option instanceof ActivityOption) {
            ((ActivityOption) option).runtime().setting().start(activityRequestCode);
        } else {
            throw new IllegalArgumentException("context不对，传Activity或Fragment");
        }
    }
}
