/*
 * Searches groups by keyword and lists the results, reusing the contact-list layout with its
 * search bar and empty view. A tap on a row opens that group's card. Each search sends the
 * URL-encoded keyword and replaces the whole list with the response's data array, showing the
 * empty view when nothing came back. A failure keeps the previous results and shows a toast.
 */
package qsbk.app.im.group;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import qsbk.app.Constants;
import qsbk.app.R;
import qsbk.app.activity.base.BaseActionBarActivity;
import qsbk.app.common.http.SimpleCallBack;
import qsbk.app.common.http.SimpleHttpTask;
import qsbk.app.model.im.GroupBriefInfo;
import qsbk.app.utils.ToastAndDialog;

/**
 * Finds groups by name; a tap opens the group's card.
 */
public class SearchGroupActivity extends BaseActionBarActivity {

    /**
     * Shared by the adapter and the row click handler, and refilled only in the search success
     * callback.
     */
    private final List<GroupBriefInfo> mGroups = new ArrayList<>();
    private TextView mEmptyView;
    private final BaseAdapter mAdapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return mGroups.size();
        }

        @Override
        public GroupBriefInfo getItem(int position) {
            return mGroups.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates a row only when none is offered for recycling.
            if (convertView == null) {
                // The platform's two-line row: group name on top, level and member count below.
                convertView = LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_2, parent, false);
            }
            GroupBriefInfo group = getItem(position);
            ((TextView) convertView.findViewById(android.R.id.text1)).setText(group.name);
            ((TextView) convertView.findViewById(android.R.id.text2)).setText(getString(R.string.im_group_level_members, group.level, group.memberNum));
            return convertView;
        }
    };

    public static void launch(Context context) {
        context.startActivity(new Intent(context, SearchGroupActivity.class));
    }

    @Override
    protected CharSequence getCustomTitle() {
        return getString(R.string.im_search_group);
    }

    @Override
    protected boolean needNewActionBar() {
        return true;
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_contact_user_list;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        ListView list = findViewById(R.id.user_list);
        mEmptyView = findViewById(R.id.user_empty);
        list.setAdapter(mAdapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                GroupInfoActivity.launch(SearchGroupActivity.this, mGroups.get(position));
            }
        });
        final EditText input = findViewById(R.id.user_search_input);
        // The shared layout's input gets a group-search hint here, and its search bar is made
        // visible.
        input.setHint(R.string.im_search_group);
        findViewById(R.id.user_search_bar).setVisibility(View.VISIBLE);
        findViewById(R.id.user_search_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String keyword = input.getText().toString().trim();
                // Blank or space-only input sends no request.
                if (keyword.length() > 0) {
                    search(keyword);
                }
            }
        });
    }

    private void search(String keyword) {
        // Uri.encode keeps spaces and non-ASCII text valid inside the URL; the constant 1 fills
        // the format's second slot.
        new SimpleHttpTask(String.format(Constants.URL_SEARCH_GROUP, Uri.encode(keyword), 1), new SimpleCallBack() {
            @Override
            public void onSuccess(JSONObject response) {
                // Cleared even when data is missing, so a response without an array shows the
                // empty view.
                mGroups.clear();
                JSONArray array = response.optJSONArray("data");
                for (int i = 0; array != null && i < array.length(); i++) {
                    mGroups.add(new GroupBriefInfo(array.optJSONObject(i)));
                }
                mAdapter.notifyDataSetChanged();
                mEmptyView.setVisibility(mGroups.isEmpty() ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onFailure(int code, String msg) {
                // An empty message falls back to the generic network-error text.
                ToastAndDialog.makeNegativeToast(SearchGroupActivity.this, TextUtils.isEmpty(msg) ? getString(R.string.network_not_connected) : msg).show();
            }
        }).execute();
    }
}
