/*
 * Confirms and sends one relation change for a single user. One of the two prepare methods fills
 * in the message, request URL and toast text. show then builds the confirmation dialog, whose
 * positive button posts to that URL. On success a toast appears and the registered listener, if
 * any, is told; on failure the server's message is toasted.
 */
package qsbk.app.common.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import org.json.JSONObject;

import qsbk.app.Constants;
import qsbk.app.common.http.SimpleCallBack;
import qsbk.app.common.http.SimpleHttpTask;
import qsbk.app.utils.ToastAndDialog;

/**
 * Asks to confirm blocking a user, or removing them from the fans, then tells the server and,
 * when it agrees, the listener.
 */
public class BlackReportDialog {

    public interface IBlackReportSuccessListener {
        void onBlackReportSuccess();
    }

    private final Activity mActivity;
    private final String mUserId;
    private IBlackReportSuccessListener mListener;
    private String mMessage;
    private String mUrl;
    private String mSuccessText;
    private AlertDialog mDialog;

    public BlackReportDialog(Activity activity, String userId) {
        mActivity = activity;
        mUserId = userId;
    }

    public void registerListener(IBlackReportSuccessListener listener) {
        mListener = listener;
    }

    public void unregisterListener() {
        mListener = null;
    }

    /**
     * Only prepares the text and URL; nothing is displayed until show is called. A null name is
     * written as TA.
     */
    public void showBlackConfirmDialog(String userName) {
        mMessage = "确定把" + (userName == null ? "TA" : userName) + "加入黑名单吗？加入后你们将互相看不到对方的动态。";
        mUrl = String.format(Constants.REL_ADD_BLACKLIST, mUserId);
        mSuccessText = "已加入黑名单";
    }

    public void showRemoveFansDialog() {
        mMessage = "确定移除该粉丝吗？";
        mUrl = String.format(Constants.REL_REMOVE_FAN, mUserId);
        mSuccessText = "已移除";
    }

    public void show() {
        // No dialog is made before a prepare call, or once the activity is finishing.
        if (mUrl == null || mActivity.isFinishing()) {
            return;
        }
        mDialog = new AlertDialog.Builder(mActivity)
                .setMessage(mMessage)
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        submit();
                    }
                })
                .show();
    }

    public void dismiss() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    /**
     * The URL and texts are read when the button is pressed, so a prepare call made while the
     * dialog is open changes what gets sent.
     */
    private void submit() {
        new SimpleHttpTask(SimpleHttpTask.METHOD_POST, mUrl, new SimpleCallBack() {
            @Override
            public void onSuccess(JSONObject response) {
                ToastAndDialog.makePositiveToast(mActivity, mSuccessText).show();
                if (mListener != null) {
                    mListener.onBlackReportSuccess();
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                ToastAndDialog.makeNegativeToast(mActivity, msg).show();
            }
        }).executeOnExecutor(SimpleHttpTask.THREAD_POOL_EXECUTOR);
    }
}
