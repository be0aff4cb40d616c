/*
 * Abstract AlertDialog base for a caller's own prompt; NCGNetFriendProxy fills in the message and
 * the two button labels with their click listeners through the three abstract setters, then shows
 * the dialog.
 */
package com.netease.cg.filedownload.net;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public abstract class NCGFriendDialog extends AlertDialog {

    public NCGFriendDialog(Context context) {
        super(context);
    }

    public NCGFriendDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    protected abstract void setDialogMessage(String message);

    protected abstract void setDialogPositiveButton(String text, DialogInterface.OnClickListener clickWithWifiListener);

    protected abstract void setDialogNegativeButton(String text, DialogInterface.OnClickListener clickWithMobileNetListener);

}
