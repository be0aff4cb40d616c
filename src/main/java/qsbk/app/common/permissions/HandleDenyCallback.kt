/*
 * Turns a list of denied permissions into one explanatory AlertDialog. onDenied sorts each
 * permission into a PermissionConstants group, collects one description string per group, joins
 * them with commas and inserts them into the permission_request_desc text. The positive button
 * calls QsbkPermissionRequest(activity).setting(0). The negative button uses the optional listener
 * given to the secondary constructor. Subclasses provide the rest of PermissionCallback.
 */
package qsbk.app.common.permissions

import android.content.Context
import android.content.DialogInterface
import android.support.v7.app.AlertDialog

import qsbk.app.QsbkApp
import qsbk.app.R

abstract class HandleDenyCallback(val activity: Context) : PermissionCallback {

    /**
     * 取消动作监听器
     */
    private var listener: DialogInterface.OnClickListener? = null

    /**
     * Same as the primary constructor, but also stores a listener for the dialog's cancel button.
     */
    constructor(activity: Context, listener: DialogInterface.OnClickListener) : this(activity) {
        this.listener = listener
    }

    /**
     * NOTE 拒绝了之后会有提示，定制提示内容，引导用户打开
     *
     * @param strings 拒绝的权限列表
     */
    override fun onDenied(strings: List<String>) {
        // A set, so several denied permissions from one group add a single description; two
        // location permissions yield one location_desc. Set order is not fixed, so the joined
        // text's order can vary.
        val permissionWords = HashSet<Int>()
        for (permission in strings) {
            if (PermissionConstants.Group.LOCATION.contains(permission)) permissionWords.add(R.string.location_desc)
            if (PermissionConstants.Group.PHONE.contains(permission)) permissionWords.add(R.string.phone_state_desc)
            if (PermissionConstants.Group.CAMERA.contains(permission)) permissionWords.add(R.string.camera_desc)
            if (PermissionConstants.Group.STORAGE.contains(permission)) permissionWords.add(R.string.storage_desc)
            if (PermissionConstants.Group.MICROPHONE.contains(permission)) permissionWords.add(R.string.micophone_desc)
        }
        val words = StringBuilder()
        if (permissionWords.size > 0) {
            for (word in permissionWords) {
                words.append(QsbkApp.getInstance().getString(word)).append(",")
            }
            // Drops the trailing separator, e.g. "A,B," becomes "A,B"; with no matched groups
            // words stays empty.
            if (words.endsWith(",")) {
                words.deleteCharAt(words.length - 1)
            }
        }
        val old = QsbkApp.getInstance().getString(R.string.permission_request_desc)
        // The joined descriptions are the only argument passed to the format string.
        val format = String.format(old, words)
        AlertDialog.Builder(activity)
                .setTitle(R.string.permission_request_title)
                .setMessage(format)
                .setPositiveButton(R.string.permission_go_settings) { dialog, which -> QsbkPermissionRequest(activity).setting(0) }
                .setNegativeButton(R.string.permission_cancel, listener)
                .create()
                .show()
    }
}
