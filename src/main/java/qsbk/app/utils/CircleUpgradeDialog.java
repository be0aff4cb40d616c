/*
 * Shows a dialog with one button telling the user their circle level rose to rank.
 */
package qsbk.app.utils;

import android.app.AlertDialog;
import android.content.Context;

/**
 * Congratulates the user on reaching a new circle level.
 */
public class CircleUpgradeDialog {

    public static void show(Context context, int rank) {
        if (context == null) {
            return;
        }
        // Needs a context that can show a window, such as an activity; the button has no listener
        // and only closes the dialog.
        new AlertDialog.Builder(context)
                .setTitle("恭喜升级")
                .setMessage("你的糗友圈等级升到了 LV" + rank + "，继续加油哦！")
                .setPositiveButton("知道了", null)
                .show();
    }
}
