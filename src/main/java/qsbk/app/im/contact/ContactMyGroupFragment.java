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

import java.util.ArrayList;
import java.util.List;

import qsbk.app.R;
import qsbk.app.fragments.StatisticFragment;
import qsbk.app.im.GroupConversationActivity;
import qsbk.app.im.group.GroupInfoActivity;
import qsbk.app.model.im.GroupInfo;
import qsbk.app.utils.JoinedGroupGetter;

/**
 * The groups the user has joined, searchable by name. In mode 0 (managing groups) a tap opens
 * the group's card, otherwise its group chat.
 */
public class ContactMyGroupFragment extends StatisticFragment {

    private static final String KEY_MODE = "mode";

    private final List<GroupInfo> mGroups = new ArrayList<>();
    private final List<GroupInfo> mShown = new ArrayList<>();
    private String mKeyword;
    private TextView mEmptyView;
    private final BaseAdapter mAdapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return mShown.size();
        }

        @Override
        public GroupInfo getItem(int position) {
            return mShown.get(position);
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
            GroupInfo group = getItem(position);
            ((TextView) convertView.findViewById(android.R.id.text1)).setText(group.name);
            ((TextView) convertView.findViewById(android.R.id.text2)).setText(getString(R.string.im_group_level_members, group.level, group.memberNum));
            return convertView;
        }
    };

    public static ContactMyGroupFragment newInstance(int mode) {
        ContactMyGroupFragment fragment = new ContactMyGroupFragment();
        Bundle args = new Bundle();
        args.putInt(KEY_MODE, mode);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_contact_user_list, container, false);
        ListView list = view.findViewById(R.id.user_list);
        mEmptyView = view.findViewById(R.id.user_empty);
        list.setAdapter(mAdapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                GroupInfo group = mShown.get(position);
                if (getArguments() != null && getArguments().getInt(KEY_MODE) == 0) {
                    GroupInfoActivity.launch(getActivity(), group);
                } else {
                    GroupConversationActivity.launch(getActivity(), group);
                    getActivity().finish();
                }
            }
        });
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        JoinedGroupGetter.getJoinedGroupsFromServer(new JoinedGroupGetter.CallBack() {
            @Override
            public void onSuccess(List<GroupInfo> groupInfoList) {
                mGroups.clear();
                if (groupInfoList != null) {
                    mGroups.addAll(groupInfoList);
                }
                filter();
            }

            @Override
            public void onFail(int statusCode, String message) {
                filter();
            }
        });
    }

    public void setForSearch(String keyword) {
        mKeyword = keyword;
        filter();
    }

    public void clearSearch() {
        setForSearch(null);
    }

    private void filter() {
        mShown.clear();
        for (GroupInfo group : mGroups) {
            if (TextUtils.isEmpty(mKeyword) || (group.name != null && group.name.contains(mKeyword))) {
                mShown.add(group);
            }
        }
        mAdapter.notifyDataSetChanged();
        if (mEmptyView != null) {
            mEmptyView.setVisibility(mShown.isEmpty() ? View.VISIBLE : View.GONE);
        }
    }
}
