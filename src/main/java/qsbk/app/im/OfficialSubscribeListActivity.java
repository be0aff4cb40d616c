package qsbk.app.im;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import qsbk.app.Constants;
import qsbk.app.QsbkApp;
import qsbk.app.R;
import qsbk.app.activity.base.BaseActionBarActivity;
import qsbk.app.common.http.SimpleCallBack;
import qsbk.app.common.http.SimpleHttpTask;

/**
 * The official accounts and whether the logged-in user gets their messages; each row toggles it.
 */
public class OfficialSubscribeListActivity extends BaseActionBarActivity {

    private OfficialSubscribeListAdapter mAdapter;
    private TextView mEmpty;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_medal_list;
    }

    @Override
    protected CharSequence getCustomTitle() {
        return "官方号消息";
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        if (!QsbkApp.isUserLogin()) {
            finish();
            return;
        }
        mEmpty = findViewById(R.id.empty);
        mAdapter = new OfficialSubscribeListAdapter(this);
        ((ListView) findViewById(R.id.listview)).setAdapter(mAdapter);
        ((ListView) findViewById(R.id.listview)).setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(android.widget.AdapterView<?> parent, View view, int position, long id) {
                OfficialSubscribeListItem item = mAdapter.getItem(position);
                OfficialInfoActivity.launch(OfficialSubscribeListActivity.this, item.uid(), item.name(), item.icon());
            }
        });
        new SimpleHttpTask(String.format(Constants.OFFICIAL_SUBSCRIBE_LIST, QsbkApp.getLoginUserInfo().userId), new SimpleCallBack() {
            @Override
            public void onSuccess(JSONObject response) {
                if (isFinishing()) {
                    return;
                }
                List<OfficialSubscribeListItem> items = new ArrayList<>();
                JSONArray array = response.optJSONArray("data");
                for (int i = 0; array != null && i < array.length(); i++) {
                    items.add(new OfficialSubscribeListItem(array.optJSONObject(i)));
                }
                mAdapter.replaceItem(items);
                mEmpty.setText("还没有官方号");
                mEmpty.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onFailure(int code, String msg) {
                if (!isFinishing()) {
                    mEmpty.setText(msg);
                    mEmpty.setVisibility(View.VISIBLE);
                }
            }
        }).execute();
    }
}
