/*
 * Shows the messages tab: entry buttons to notice, contact, group ranking and subscription
 * screens, then a list of chat sessions read from the chat manager's latest messages. onResume
 * binds to the logged-in user's UserChatManager, registers as its sync listener and reloads; every
 * sync callback reloads the whole list, and onDestroyView unregisters. Tapping a session opens a
 * group or one-to-one conversation for the peer that peerOf derives from the row's message. Each
 * row shows the peer's name with its unread count from MessageCountManager, then the time and tip
 * of the message.
 */
package qsbk.app.im;

import android.content.Intent;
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

import qsbk.app.QsbkApp;
import qsbk.app.R;
import qsbk.app.fragments.BaseFragment;
import qsbk.app.im.contact.QiuYouActivity;
import qsbk.app.im.group.GroupRankActivity;
import qsbk.app.model.me.BaseUserInfo;
import qsbk.app.utils.SharePreferenceUtils;

/**
 * The messages tab: entries to the notices, new followers, starting a chat and adding friends,
 * then the chat sessions of the logged-in user, newest first, with their unread counts.
 */
public class ImmessageFragment extends BaseFragment implements ISyncChatMsgListener {

    /**
     * Preference flag that makes the guide view appear only once.
     */
    private static final String KEY_GUIDE_SHOWN = "immessage_guide_shown";

    private ListView mSessionList;
    private View mEmptyView;
    private final SessionAdapter mAdapter = new SessionAdapter();
    /**
     * Bound to the user it was created for; onResume replaces it when a different user is logged
     * in.
     */
    private UserChatManager mChatManager;

    public ImmessageFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_im_message, container, false);
        mSessionList = view.findViewById(R.id.im_session_list);
        mEmptyView = view.findViewById(R.id.im_empty);
        mSessionList.setAdapter(mAdapter);
        mSessionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The row's message decides the target: group messages open a group conversation
                // with the peer's id, name and icon, others a one-to-one conversation.
                ChatMsg msg = mAdapter.getItem(position);
                BaseUserInfo peer = peerOf(msg);
                if (msg.isGroupMsg()) {
                    GroupConversationActivity.launch(getActivity(), peer.userId, peer.userName, peer.userIcon);
                } else {
                    ConversationActivity.launch(getActivity(), peer);
                }
            }
        });
        // The notice entries are started by class name through open.
        view.findViewById(R.id.im_entry_like).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                open("qsbk.app.im.notice.LikeAndVoteNoticeActivity");
            }
        });
        view.findViewById(R.id.im_entry_comment).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                open("qsbk.app.im.notice.CommentAndAtNoticeActivity");
            }
        });
        view.findViewById(R.id.im_entry_fans).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                open("qsbk.app.im.notice.MyNewFansActivity");
            }
        });
        view.findViewById(R.id.im_entry_chat).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                open("qsbk.app.im.conversation.CreateConversationActivity");
            }
        });
        view.findViewById(R.id.im_entry_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(v.getContext(), QiuYouActivity.class));
            }
        });
        view.findViewById(R.id.im_entry_group_rank).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GroupRankActivity.launch(v.getContext());
            }
        });
        view.findViewById(R.id.im_entry_official).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(v.getContext(), OfficialSubscribeListActivity.class));
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // When logged out the list is emptied and the empty view shown, and no chat manager is
        // touched.
        if (!QsbkApp.isUserLogin()) {
            mAdapter.setSessions(new ArrayList<ChatMsg>());
            refreshEmpty();
            return;
        }
        // Rebinds when there is no manager yet or the logged-in user changed; the old manager is
        // unregistered first so it no longer reloads this list.
        if (mChatManager == null || !UserChatManager.isCurrentUser(QsbkApp.getLoginUserInfo().userId)) {
            if (mChatManager != null) {
                mChatManager.removeListener(this);
            }
            mChatManager = UserChatManager.getUserChatManager(QsbkApp.getLoginUserInfo().userId, QsbkApp.getLoginUserInfo().token);
        }
        // Registered on every resume, so sync callbacks reload the list while the view exists.
        mChatManager.addListener(this);
        new IMPreConnector().preConnect("tab_message");
        reload();
        // The flag is written before the guide is shown, so a failure while showing does not
        // repeat the guide on the next resume.
        if (!SharePreferenceUtils.getSharePreferencesBoolValue(KEY_GUIDE_SHOWN) && getActivity() != null) {
            SharePreferenceUtils.setSharePreferencesValue(KEY_GUIDE_SHOWN, true);
            new ImmessageFragmentGuideView(getActivity()).show(getActivity());
        }
    }

    @Override
    public void onDestroyView() {
        // Unregisters so sync callbacks stop once the view is gone.
        if (mChatManager != null) {
            mChatManager.removeListener(this);
        }
        super.onDestroyView();
    }

    /**
     * The notice and contact screens are Kotlin classes; they are started by name so this tab
     * does not depend on them at compile time.
     */
    private void open(String activityClass) {
        // getActivity is null while the fragment is detached; a click then does nothing.
        if (getActivity() != null) {
            startActivity(new Intent().setClassName(getActivity(), activityClass));
        }
    }

    private void reload() {
        // The manager is null before the first logged-in resume; the empty view is still
        // refreshed.
        if (mChatManager != null) {
            mAdapter.setSessions(mChatManager.getLatestMessages());
        }
        refreshEmpty();
    }

    private void refreshEmpty() {
        mEmptyView.setVisibility(mAdapter.getCount() == 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * The peer id always comes from getPeerId. For outgoing or group messages the name and icon
     * come from the to fields, for incoming one-to-one messages from the from fields; an incoming
     * group message therefore shows the group's name, not the sender's.
     */
    private static BaseUserInfo peerOf(ChatMsg msg) {
        BaseUserInfo user = new BaseUserInfo();
        boolean useTo = msg.isOut || msg.isGroupMsg();
        user.userId = msg.getPeerId();
        user.userName = useTo ? msg.tonick : msg.fromnick;
        user.userIcon = useTo ? msg.toicon : msg.fromicon;
        return user;
    }

    @Override
    public void onSyncMsgReceived(ChatMsg msg) {
        reload();
    }

    @Override
    public void onSyncMsgMaintenance(ChatMsg msg) {
        reload();
    }

    @Override
    public void onSyncMsgControl(ChatMsg msg) {
        reload();
    }

    private class SessionAdapter extends BaseAdapter {
        private final List<ChatMsg> mSessions = new ArrayList<>();

        void setSessions(List<ChatMsg> sessions) {
            mSessions.clear();
            mSessions.addAll(sessions);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mSessions.size();
        }

        @Override
        public ChatMsg getItem(int position) {
            return mSessions.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Built-in two-line row: text1 holds the name and unread count, text2 the time and
                // tip.
                convertView = LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_2, parent, false);
            }
            ChatMsg msg = getItem(position);
            BaseUserInfo peer = peerOf(msg);
            // Unread count for the peer, kept per user id of the bound manager.
            int unread = MessageCountManager.getMessageCountManager(mChatManager.getUid()).getUnread(peer.userId);
            // Falls back to the peer id when there is no name; with 3 unread, a row reads "name
            // (3)", and with 0 just "name".
            String name = TextUtils.isEmpty(peer.userName) ? peer.userId : peer.userName;
            ((TextView) convertView.findViewById(android.R.id.text1)).setText(unread > 0 ? name + " (" + unread + ")" : name);
            ((TextView) convertView.findViewById(android.R.id.text2)).setText(TimeUtils.getChatTimeStr(msg.time) + "  " + msg.getMsgTips());
            return convertView;
        }
    }
}
