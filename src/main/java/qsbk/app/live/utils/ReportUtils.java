/*
 * Lets a logged-in user report another user. doReport shows a list of reasons read from a string
 * array, and the chosen text is passed to doRequestReport, which posts it to the live report
 * endpoint. While the request runs, the activity's saving dialog is shown; it is hidden once the
 * request is finished. On success the server's "msg" field is shown as a toast. Each report
 * carries the origin and id of both the reported user and the current user.
 */
package qsbk.app.live.utils;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.growingio.android.sdk.autoburry.VdsAgent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import qsbk.app.core.model.User;
import qsbk.app.core.net.NetRequest;
import qsbk.app.core.net.NetworkCallback;
import qsbk.app.core.net.UrlConstants;
import qsbk.app.core.ui.base.BaseActivity;
import qsbk.app.core.utils.AppUtils;
import qsbk.app.core.utils.ToastUtil;
import qsbk.app.live.R;

public class ReportUtils {
    /**
     * 举报
     * @param activity
     * @param user
     */
    public static void doReport(final BaseActivity activity, final User user){
        // Does nothing when either argument is missing or no one is logged in, so getParams can
        // later read the current user.
        if(activity == null || user == null || !AppUtils.getInstance().getUserInfoProvider().isLogin()){ return; }

        final String[] items = activity.getResources().getStringArray(R.array.live_report_types);
        AlertDialog dialog = new AlertDialog.Builder(activity, R.style.Theme_AppCompat_Light_Dialog_Alert)
                .setTitle(activity.getString(R.string.live_report_select_tips))
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        VdsAgent.onClick(this, dialog, which);
                        // which is the index of the tapped row, so it maps straight back into the
                        // same items array given to setItems.
                        String item = items[which];
                        doRequestReport(activity, user, item);
                    }
                })
                .setNegativeButton(activity.getString(R.string.setting_cancel), null)
                .create();
        dialog.show();
        // VdsAgent is told about the dialog only after show, as it is told about each click in
        // onClick.
        VdsAgent.showDialog(dialog);
    }

    /**
     * The null and login checks are left to the caller, as doReport does, because getParams reads
     * both users.
     */
    public static void doRequestReport(final BaseActivity activity, final User user, final String text){
        NetRequest.getInstance().post(UrlConstants.LIVE_REPORT, new NetworkCallback() {
            @Override
            public void onPreExecute() {
                super.onPreExecute();
                activity.showSavingDialog(R.string.share_report_processing);
            }

            @Override
            public void onSuccess(JSONObject object) {
                ToastUtil.Short(object.optString("msg"));
            }

            @Override
            public void onFinished() {
                // Pairs with showSavingDialog in onPreExecute, so the progress dialog is closed in
                // onFinished rather than only in onSuccess.
                activity.hideSavingDialog();
            }

            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // The "s_" keys describe the reported user and the "c_" keys the current user; the
                // numbers become strings by concatenation with "".
                params.put("s_source", user.getOrigin()+"");
                params.put("s_uid", user.getOriginId()+"");
                params.put("c_source", AppUtils.getInstance().getUserInfoProvider().getUser().getOrigin() + "");
                params.put("c_uid", AppUtils.getInstance().getUserInfoProvider().getUser().getOriginId()+"");
                params.put("c_content", text);
                return params;
            }
        }, "live_report");
    }
}
