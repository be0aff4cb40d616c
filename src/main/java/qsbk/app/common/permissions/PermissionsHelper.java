/*
 * Static shortcuts, marked deprecated, that ask for runtime permissions without building a request
 * object. Each named helper passes fixed permission strings to permission(Object, callback,
 * String...). That method picks an AndPermission option from the target's runtime type and starts
 * the request. On the outcome it records the requested permissions with PermissionStat and then
 * hands the library's result list to the optional callback. No state is kept between calls, and a
 * target of an unsupported type throws at once.
 */
package qsbk.app.common.permissions;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import java.util.List;

import qsbk.app.utils.permissions.Action;
import qsbk.app.utils.permissions.AndPermission;
import qsbk.app.utils.permissions.option.Option;

/** 授权管理类
 * @deprecated 建议使用 {@link QsbkPermission#with(Context)}*/
@Deprecated
public final class PermissionsHelper {

    public static final String TAG = "qsbk.permission";

    /**
     * The parameter is declared as Context, but permission() dispatches on the runtime type, so it
     * must actually be an Activity or the call throws.
     */
    public static void readPhoneState(final Context mContext, final PermissionCallback callback) {
        permission(mContext, callback, Manifest.permission.READ_PHONE_STATE);
    }

    public static void camera(final Context mContext, final PermissionCallback callback) {
        permission(mContext, callback, Manifest.permission.CAMERA);
    }

    public static void recordAudio(final Context mContext, final PermissionCallback callback) {
        permission(mContext, callback, Manifest.permission.RECORD_AUDIO);
    }

    public static void callPhone(final Context context, final PermissionCallback callback) {
        final String permission = Manifest.permission.CALL_PHONE;
        permission(context, callback, permission);
    }


    public static void location(final Context mContext, final PermissionCallback callback) {
        // Coarse and fine location go out as one request; the callback receives whatever list the
        // library reports back, which may not match these two entries.
        final String[] permission = new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};
        permission(mContext, callback, permission);
    }

    public static void location(final Fragment fragment, final PermissionCallback callback) {
        final String[] permission = new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};
        permission(fragment, callback, permission);
    }

    /**
     * 存储权限
     */
    public static void externalstorage(final Context mContext, final PermissionCallback callback) {
        // The storage group constant from PermissionConstants is passed through the varargs
        // parameter, so the whole group is requested and reported together.
        permission(mContext, callback, PermissionConstants.Group.STORAGE);
    }

    /**
     * 读存储权限
     */
    public static void readExternalStorage(final Context mContext, final PermissionCallback callback) {
        final String permission = Manifest.permission.READ_EXTERNAL_STORAGE;
        permission(mContext, callback, permission);
    }

    /**
     * 写存储权限
     */
    public static void writeExternalStorage(final Context mContext, final PermissionCallback callback) {
        final String permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        permission(mContext, callback, permission);
    }


    /**
     * 从指定的context中获取对应权限并通过callback返回
     */
    private static void permissionGroup(final Object obj, final PermissionCallback callback, final String[] permissionGroup) {
        // Same dispatch and callback flow as permission(), taking the permissions as an explicit
        // array.
        Option with = null;
        if (obj instanceof FragmentActivity) {
            with = AndPermission.with((FragmentActivity) obj);
        } else if (obj instanceof Fragment) {
            with = AndPermission.with((Fragment) obj);
        } else if (obj instanceof Activity) {
            with = AndPermission.with((Activity) obj);
        } else if (obj instanceof android.app.Fragment) {
            with = AndPermission.with((android.app.Fragment) obj);
        }

        if (with != null) {
            with.runtime().permission(permissionGroup).onGranted(new Action<List<String>>() {
                @Override
                public void onAction(List<String> data) {
                    PermissionStat.statPermissionGranted(permissionGroup);
                    if (callback != null) {
                        callback.onGranted(data);
                    }
                }
            }).onDenied(new Action<List<String>>() {
                @Override
                public void onAction(List<String> data) {
                    PermissionStat.statPermissionDenied(permissionGroup);
                    if (callback != null) {
                        callback.onDenied(data);
                    }
                }
            }).start();
        } else {
            throw new RuntimeException("没有找到合适的context: " + obj);
        }
    }


    /**
     * FragmentActivity is tested before Activity because it is a subclass and would otherwise get
     * the plainer overload. The support and platform Fragment types are unrelated classes, so each
     * needs its own branch.
     */
    public static void permission(final Object obj, final PermissionCallback callback, final String... permission) {
        Option with = null;
        if (obj instanceof FragmentActivity) {
            with = AndPermission.with((FragmentActivity) obj);
        } else if (obj instanceof Fragment) {
            with = AndPermission.with((Fragment) obj);
        } else if (obj instanceof Activity) {
            with = AndPermission.with((Activity) obj);
        } else if (obj instanceof android.app.Fragment) {
            with = AndPermission.with((android.app.Fragment) obj);
        }

        if (with != null) {
            // The chain registers both actions before start(), so exactly the outcome the library
            // reports reaches the stats and the callback.
            with.runtime().permission(permission).onGranted(new Action<List<String>>() {
                @Override
                public void onAction(List<String> data) {
                    // Statistics record the permissions that were asked for, not the data list.
                    // For example, a location request reports both location strings even if the
                    // library passes back only one.
                    PermissionStat.statPermissionGranted(permission);
                    // A null callback is allowed; the outcome is still recorded in PermissionStat.
                    if (callback != null) {
                        callback.onGranted(data);
                    }
                }
            }).onDenied(new Action<List<String>>() {
                @Override
                public void onAction(List<String> data) {
                    PermissionStat.statPermissionDenied(permission);
                    if (callback != null) {
                        callback.onDenied(data);
                    }
                }
            }).start();
        } else {
            // Any other object, including null or an application Context, ends in a
            // RuntimeException before anything is requested.
            throw new RuntimeException("没有找到合适的context: " + obj);
        }
    }


    private PermissionsHelper() {
    }
}
