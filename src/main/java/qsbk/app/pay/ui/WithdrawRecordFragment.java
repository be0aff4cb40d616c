/*
 * Shows one list of records fetched from a url built from the position argument, appending one
 * text row per record. When the server sends an info message and the host is a
 * WithdrawRecordActivity, the message and its link are passed up to that activity's tips area.
 */
package qsbk.app.pay.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import org.json.JSONArray;
import org.json.JSONObject;

import qsbk.app.core.net.NetRequest;
import qsbk.app.core.net.NetworkCallback;
import qsbk.app.core.net.UrlConstants;
import qsbk.app.core.ui.base.BaseFragment;
import qsbk.app.pay.R;

/**
 * One tab of the withdrawal records: position 0 lists withdrawals, 1 lists exchanges. Each row
 * shows the time, amount and state the server gives.
 */
public class WithdrawRecordFragment extends BaseFragment {

    private ArrayAdapter<String> mAdapter;

    /**
     * The position is kept in the arguments Bundle so it survives the fragment being recreated,
     * and initData reads it back from there.
     */
    public static WithdrawRecordFragment newInstance(int position) {
        WithdrawRecordFragment fragment = new WithdrawRecordFragment();
        Bundle args = new Bundle();
        args.putInt("position", position);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_withdraw_record;
    }

    @Override
    protected void initView() {
        mAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1);
        ListView list = $(R.id.listview);
        list.setAdapter(mAdapter);
    }

    @Override
    protected void initData() {
        // The position fills the format placeholder of WITHDRAW_RECORDS, so positions 0 and 1
        // fetch from two different urls.
        String url = String.format(UrlConstants.WITHDRAW_RECORDS, getArguments().getInt("position"));
        NetRequest.getInstance().get(url, new NetworkCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                String infoMsg = response.optString("info_msg");
                // The instanceof check also fails when getActivity is null, so the tips are
                // skipped once the fragment is detached.
                if (!TextUtils.isEmpty(infoMsg) && getActivity() instanceof WithdrawRecordActivity) {
                    ((WithdrawRecordActivity) getActivity()).setTipsInfo(infoMsg, response.optString("info_url"));
                }
                JSONArray records = response.optJSONArray("records");
                for (int i = 0; records != null && i < records.length(); i++) {
                    JSONObject record = records.optJSONObject(i);
                    // Rows are appended, so each successful load adds to what the adapter already
                    // holds, and missing keys show as empty text.
                    mAdapter.add(record.optString("time") + "  " + record.optString("amount") + "  " + record.optString("status"));
                }
            }
        });
    }
}
