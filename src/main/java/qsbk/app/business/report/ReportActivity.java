/*
 * Shows the report reasons from the shared report list and returns the picked reason's numeric
 * value as the activity result code. Before Honeycomb the list is the activity's own content;
 * otherwise it sits in an AlertDialog over the activity. Tapping a row maps its label back to a
 * value through get, then confirmOption sets the result and finishes. Cancelling the dialog or
 * touching the activity also finishes it, and the overridden finish runs only once and dismisses
 * the dialog first.
 */
package qsbk.app.business.report;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;

import java.util.List;

import qsbk.app.QsbkApp;
import qsbk.app.R;
import qsbk.app.business.compat.ThemeCompat;
import qsbk.app.model.common.ReportBean;
import qsbk.app.utils.HttpUtils;
import qsbk.app.utils.ToastAndDialog;
import qsbk.app.utils.UIHelper;

public class ReportActivity extends Activity {
    private ListView listView;
    /**
     * Both the labels shown and the values returned come from this list, read when the activity is
     * created.
     */
    private List<ReportBean> reports = ReportUtils.RESOURCE;
    private AlertDialog dialog;
    /**
     * Set by the first finish call so later calls from the cancel listener, a click or a touch do
     * nothing.
     */
    private boolean isFinished = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme has to be applied before bindEvent inflates any layout, or the views would not
        // pick it up.
        if (UIHelper.isNightTheme()) {
            setTheme(R.style.AppTheme_share_new_Dark);
        }
        this.bindEvent();
    }

    public void bindEvent() {
        if (ThemeCompat.preHoneycomb()) {
            this.setContentView(R.layout.activity_shareactivity_new);
            listView = this.findViewById(R.id.comment_share);
            listView.setBackgroundResource(R.drawable.dialog_holo_light);
            listView.setPadding(20, 20, 20, 20);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout
                    .LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(20, 1, 20, 1);
            listView.setLayoutParams(layoutParams);
        } else {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
            View dialogView = LayoutInflater.from(this).inflate(R.layout
                    .activity_shareactivity_new, null);
            listView = dialogView.findViewById(R.id.comment_share);
            dialogBuilder.setView(dialogView);
            // show builds and displays the dialog in one step; the activity behind it has no
            // content view in this mode.
            AlertDialog alertDialog = dialogBuilder.show();
            VdsAgent.showAlertDialogBuilder(dialogBuilder, alertDialog);
            dialog = alertDialog;
            // Without this, cancelling with back or an outside touch would close the dialog but
            // leave an empty activity open.
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    ReportActivity.this.finish();
                }
            });
        }
        ReportActivity.OnItemClick onItemClick = new ReportActivity.OnItemClick();
        listView.setOnItemClickListener(onItemClick);
        // Labels are built in list order, so row i shows the name of reports[i].
        int size = reports.size();
        String[] name = new String[size];
        for (int index = 0; index < size; index++) {
            name[index] = reports.get(index).getName();
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                ThemeCompat.getSimpleListItem(), name);
        listView.setAdapter(adapter);
    }

    private class OnItemClick implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            VdsAgent.onItemClick(this, parent, view, position, id);
            // The row is read as a TextView, which the simple list item layout provides, and
            // matched by its text rather than by position; no match returns null and the tap is
            // ignored.
            Integer integer = get(((TextView) view).getText().toString());
            if (integer != null) {
                confirmOption(integer);
            }
        }
    }

    /**
     * Case-insensitive name lookup; the loop does not stop early, so with duplicate names the last
     * match's value wins, and a null or empty list or a blank name gives null.
     */
    private Integer get(String name) {
        Integer value = null;
        if (reports != null && reports.size() > 0) {
            if (name != null && name.trim().length() > 0) {
                int size = reports.size();
                for (int index = 0; index < size; index++) {
                    if (reports.get(index).getName().equalsIgnoreCase(name)) {
                        value = reports.get(index).getValue();
                    }
                }
            }
        }
        return value;
    }

    private void confirmOption(int option) {
        Intent data = new Intent();
        // The chosen value travels as the result code itself; the Intent carries no extras.
        setResult(option, data);
        finish();
    }

    private void confirmNetworState() {
        if (!HttpUtils.isNetworkConnected(this)) {
            ToastAndDialog.makeNegativeToast(QsbkApp.mContext, getResources().getString(R.string
                    .network_not_connected), Integer.valueOf(0)).show();
            finish();
        }
    }

    @Override
    public void finish() {
        if (!isFinished) {
            isFinished = true;
            // The dialog is dismissed before the activity finishes so its window does not outlive
            // it.
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            super.finish();
        }
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A touch that no child view consumed closes the screen without a result being set.
        this.finish();
        return super.onTouchEvent(event);
    }
}
