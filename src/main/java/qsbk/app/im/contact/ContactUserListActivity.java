package qsbk.app.im.contact;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import qsbk.app.R;
import qsbk.app.activity.base.BaseActionBarActivity;
import qsbk.app.business.storage.ContactCache;
import qsbk.app.common.http.SimpleCallBack;
import qsbk.app.common.http.SimpleHttpTask;
import qsbk.app.im.IMChatMsgSource;
import qsbk.app.me.userhome.UserHomeActivity;
import qsbk.app.model.me.BaseUserInfo;
import qsbk.app.utils.ToastAndDialog;

/**
 * A list of users loaded from the server (search, nearby, random); a tap opens the user's home
 * page with the chat source of this screen.
 */
public abstract class ContactUserListActivity extends BaseActionBarActivity {

    protected final List<BaseUserInfo> mUsers = new ArrayList<>();
    protected TextView mEmptyView;
    private final BaseAdapter mAdapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return mUsers.size();
        }

        @Override
        public BaseUserInfo getItem(int position) {
            return mUsers.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_2, parent, false);
            }
            BaseUserInfo user = getItem(position);
            ((TextView) convertView.findViewById(android.R.id.text1)).setText(user.userName);
            ((TextView) convertView.findViewById(android.R.id.text2)).setText(describe(user));
            return convertView;
        }
    };

    /** The chat source type a user found here starts a chat with (see IMChatMsgSource). */
    protected abstract int getSourceType();

    protected String describe(BaseUserInfo user) {
        return TextUtils.isEmpty(user.haunt) ? (user.age > 0 ? user.age + "岁" : "") : user.haunt;
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_contact_user_list;
    }

    @Override
    protected boolean needNewActionBar() {
        return true;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        ListView list = findViewById(R.id.user_list);
        mEmptyView = findViewById(R.id.user_empty);
        list.setAdapter(mAdapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                BaseUserInfo user = mUsers.get(position);
                UserHomeActivity.launch(ContactUserListActivity.this, user.userId, getClass().getSimpleName(),
                        new IMChatMsgSource(getSourceType(), user.userId, user.userName));
            }
        });
    }

    protected void load(String url) {
        new SimpleHttpTask(url, new SimpleCallBack() {
            @Override
            public void onSuccess(JSONObject response) {
                mUsers.clear();
                JSONArray array = response.optJSONArray("data");
                if (array == null) {
                    array = response.optJSONArray("users");
                }
                JSONObject single = response.optJSONObject("user");
                if (array == null && single != null) {
                    array = new JSONArray().put(single);
                }
                for (int i = 0; array != null && i < array.length(); i++) {
                    BaseUserInfo user = new BaseUserInfo().parseBaseInfo(array.optJSONObject(i));
                    if (user != null) {
                        mUsers.add(user);
                        ContactCache.getInstance().put(user);
                    }
                }
                mAdapter.notifyDataSetChanged();
                mEmptyView.setVisibility(mUsers.isEmpty() ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onFailure(int code, String msg) {
                ToastAndDialog.makeNegativeToast(ContactUserListActivity.this, TextUtils.isEmpty(msg) ? getString(R.string.network_not_connected) : msg).show();
            }
        }).execute();
    }
}
