/*
 * Bottom-anchored dialog for reporting the other party of a call round, with five reason buttons
 * and a cancel button. Tapping a reason posts a report whose comment is that button's visible
 * text, along with the round id and, when the user is known, the target's id and source. Success
 * shows a toast and closes the dialog; failure shows the server message and leaves it open for
 * another try; cancel just closes it.
 */
package qsbk.app.live.ui.adventure;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;

import com.growingio.android.sdk.autoburry.VdsAgent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import qsbk.app.core.model.User;
import qsbk.app.core.net.NetRequest;
import qsbk.app.core.net.NetworkCallback;
import qsbk.app.core.net.UrlConstants;
import qsbk.app.core.utils.ToastUtil;
import qsbk.app.core.widget.BaseDialog;
import qsbk.app.live.R;

public class AdventureReportDialog extends BaseDialog implements View.OnClickListener{

    private Button btn_report_1;
    private Button btn_report_2;
    private Button btn_report_3;
    private Button btn_report_4;
    private Button btn_report_5;
    private Button btn_cancel;
    private long mRoundId;
    private User mUser;

    /**
     * Holds the round and the target for the report. The user may be null, in which case to_id and
     * to_source are left out.
     */
    public AdventureReportDialog(Context context, long roundId, User user) {
        super(context);
        mRoundId = roundId;
        mUser = user;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.live_adventure_report_dialog;
    }

    @Override
    protected void initView() {
        btn_report_1 = $(R.id.btn_report_1);
        btn_report_2 = $(R.id.btn_report_2);
        btn_report_3 = $(R.id.btn_report_3);
        btn_report_4 = $(R.id.btn_report_4);
        btn_report_5 = $(R.id.btn_report_5);
        btn_cancel = $(R.id.btn_cancel);

        btn_report_1.setOnClickListener(this);
        btn_report_2.setOnClickListener(this);
        btn_report_3.setOnClickListener(this);
        btn_report_4.setOnClickListener(this);
        btn_report_5.setOnClickListener(this);
        btn_cancel.setOnClickListener(this);
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onClick(final View view) {
        VdsAgent.onClick(this, view);
        if (view.getId() == R.id.btn_cancel) {
            dismiss();
        } else {
            // Any clicked view other than cancel is treated as a reason; initView gives this
            // listener to only these six views.
            doReport(view);
        }
    }

    private void doReport(final View view) {
        // Guards the cast below. The button's text at request time becomes the comment, so
        // changing a button's label changes what the server receives.
        if (view instanceof Button) {
            NetRequest.getInstance().post(UrlConstants.ADVENTURE_REPORT, new NetworkCallback() {
                @Override
                public Map<String, String> getParams() {
                    final Map<String, String> params = new HashMap<String, String>();
                    params.put("round_id", String.valueOf(mRoundId));
                    if (mUser != null) {
                        params.put("to_id", String.valueOf(mUser.getOriginId()));
                        params.put("to_source", String.valueOf(mUser.getOrigin()));
                    }
                    params.put("comment", ((Button)view).getText().toString());
                    return params;
                }

                @Override
                public void onSuccess(JSONObject data) {
                    ToastUtil.Short(R.string.share_report_success);
                    dismiss();
                }

                @Override
                public void onFailed(int code, String message) {
                    // The dialog stays open on failure so the user can pick a reason again.
                    ToastUtil.Short(message);
                }
            });
        }
    }

    @Override
    protected boolean cancelOutside() {
        return false;
    }

    @Override
    protected int getGravity() {
        return Gravity.BOTTOM;
    }
}
