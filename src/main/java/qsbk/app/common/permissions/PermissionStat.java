/*
 * Reports permission grant and deny outcomes as events under one "permission_auth" key, with a
 * granted or denied label and the permission list's text as the value. Each report is followed by
 * forceReport. Null or empty input sends nothing. PermissionsHelper uses the varargs overloads
 * with the permissions it requested. QsbkPermissionRequest uses the list overloads with the list
 * the permission library returns.
 */
package qsbk.app.common.permissions;

import com.cytatro.statsdk.StatSDK;

import java.util.List;

import qsbk.app.QsbkApp;
import qsbk.app.core.Arrays;

/**
 * 权限统计
 */
public final class PermissionStat {

    private static final String TAG = "qsbk.permission";
    private static final String KEY_PERMISSION_GRANTED = "permission_granted";
    private static final String KEY_PERMISSION_DENIED = "permission_denied";
    private static final String KEY_PERMISSION_AUTH = "permission_auth"; //授权统计

    public static void statPermissionGranted(String... permissionGroup) {
        if (permissionGroup != null && permissionGroup.length > 0) {
            List<String> list = Arrays.asList(permissionGroup);
            // The list's toString gives text such as "[android.permission.CAMERA]" as the event
            // value; the two empty strings fill the remaining event arguments.
            StatSDK.onEvent(QsbkApp.getInstance(), KEY_PERMISSION_AUTH, KEY_PERMISSION_GRANTED, list.toString(), "", "");
            // forceReport runs after every single event, so each grant or denial triggers its own
            // report call.
            StatSDK.forceReport(QsbkApp.getInstance());
        }
    }

    public static void statPermissionDenied(String... permissionGroup) {
        if (permissionGroup != null && permissionGroup.length > 0) {
            List<String> list = Arrays.asList(permissionGroup);
            StatSDK.onEvent(QsbkApp.getInstance(), KEY_PERMISSION_AUTH, KEY_PERMISSION_DENIED, list.toString(), "", "");
            StatSDK.forceReport(QsbkApp.getInstance());
        }
    }

    /**
     * Same reporting as the varargs form, but takes the list directly, as delivered to the
     * onGranted and onDenied actions.
     */
    public static void statPermissionGranted(List<String> permissionGroup) {
        if (permissionGroup != null && permissionGroup.size() > 0) {
            StatSDK.onEvent(QsbkApp.getInstance(), KEY_PERMISSION_AUTH, KEY_PERMISSION_GRANTED, permissionGroup.toString(), "", "");
            StatSDK.forceReport(QsbkApp.getInstance());
        }
    }

    public static void statPermissionDenied(List<String> permissionGroup) {
        if (permissionGroup != null && permissionGroup.size() > 0) {
            StatSDK.onEvent(QsbkApp.getInstance(), KEY_PERMISSION_AUTH, KEY_PERMISSION_DENIED, permissionGroup.toString(), "", "");
            StatSDK.forceReport(QsbkApp.getInstance());
        }
    }

    private PermissionStat() {
    }
}
