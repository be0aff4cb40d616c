/*
 * Shows an AlertDialog that closes itself. Each show starts a background loop that sends a message
 * to a Handler every three seconds, and the Handler calls dismiss. Dismiss clears the shared flag
 * that keeps the loop running.
 */
package qsbk.app.business.share.message;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.growingio.android.sdk.autoburry.VdsAgent;

public class MyDialog extends AlertDialog {
    /**
     * Message code that the handler matches before it dismisses the dialog.
     */
    private int FLAG_DISMISS = 1;
    private boolean flag = true;
    private Handler mHandler = new Handler(){
        // The handler is created with the default constructor, so it runs on the looper of the
        // thread that builds the dialog, and dismiss is called there.
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            if (msg.what == FLAG_DISMISS)
                dismiss();
        }
    };
    // Posts a dismiss message every three seconds until the dialog is dismissed
    private Thread mThread = new Thread(){
        public void run() {
            super.run();
            while (flag) {
                try {
                    Thread.sleep(3000);
                    Message m = mHandler.obtainMessage();
                    m.what = FLAG_DISMISS;
                    mHandler.sendMessage(m);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        };
    };
    public MyDialog(Context context) {
        super(context);
    }
    public MyDialog(Context context, String title) {
        super(context);
        setTitle(title);
    }

    public MyDialog(Context context, String title, String message) {
        super(context);
        setTitle(title);
        setMessage(message);
    }
    @Override
    public void show() {
        super.show();
        VdsAgent.showDialog(this);
        // A Thread can be started only once, so each show runs the loop on a fresh thread.
        flag = true;
        new Thread(mThread).start();
    }
    @Override
    public void dismiss() {
        super.dismiss();
        // Clearing the flag ends the loop after its current sleep, so at most one more dismiss
        // message is sent.
        flag = false;
    }
}
