package qsbk.app.common.permissions;

import java.io.File;

/**
 * apk安装的回调
 */
public interface InstallCallback extends Callback<File> {
}
