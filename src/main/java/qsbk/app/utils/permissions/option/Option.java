package qsbk.app.utils.permissions.option;

import qsbk.app.utils.permissions.AndPermission;

/**
 * What can be asked of one host (activity or fragment): runtime permissions, installing a
 * package, drawing over other apps.
 */
public interface Option {

    AndPermission.RuntimeOption runtime();

    AndPermission.InstallRequest install();

    AndPermission.OverlayRequest overlay();
}
