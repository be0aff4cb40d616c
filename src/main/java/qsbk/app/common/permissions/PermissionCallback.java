package qsbk.app.common.permissions;

import java.util.List;

/**
 * 权限相关回调
 */
public interface PermissionCallback extends Callback<List<String>> {

}
