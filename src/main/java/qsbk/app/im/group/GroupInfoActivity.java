/*
 * Opens from a group id and name carried in the launching intent and shows that name as the title
 * at first. It then fetches the group detail on every resume and fills the card from it.
 * mGroupInfo stays null until the first successful load, and the button handlers do nothing before
 * then. The rename and introduction buttons are shown only to the owner and the chat button only
 * to members; when opened with from_chat, the chat button closes this screen instead of opening a
 * conversation.
 */
package qsbk.app.im.group;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;

import qsbk.app.Constants;
import qsbk.app.QsbkApp;
import qsbk.app.R;
import qsbk.app.activity.base.BaseActionBarActivity;
import qsbk.app.common.http.SimpleCallBack;
import qsbk.app.common.http.SimpleHttpTask;
import qsbk.app.im.GroupConversationActivity;
import qsbk.app.image.FrescoImageloader;
import qsbk.app.model.im.GroupBriefInfo;
import qsbk.app.model.im.GroupInfo;
import qsbk.app.utils.ToastAndDialog;

/**
 * A group's card: icon, name, level, members and introduction, loaded from the group detail.
 * The owner can rename the group or edit its introduction from here.
 */
public class GroupInfoActivity extends BaseActionBarActivity {

    private static final String KEY_GROUP_ID = "group_id";
    private static final String KEY_GROUP_NAME = "group_name";
    private static final String KEY_FROM_CHAT = "from_chat";

    private int mGroupId;
    private GroupInfo mGroupInfo;

    /**
     * Both object overloads ignore null and launch with fromChat false.
     */
    public static void launch(Context context, GroupInfo info) {
        if (info != null) {
            launch(context, info.id, info.name, false);
        }
    }

    public static void launch(Context context, GroupBriefInfo info) {
        if (info != null) {
            launch(context, info.id, info.name, false);
        }
    }

    public static void launch(Context context, int groupId, String groupName, boolean fromChat) {
        Intent intent = new Intent(context, GroupInfoActivity.class);
        intent.putExtra(KEY_GROUP_ID, groupId);
        intent.putExtra(KEY_GROUP_NAME, groupName);
        intent.putExtra(KEY_FROM_CHAT, fromChat);
        // A context that is not an Activity has no task to start into, so Android requires
        // FLAG_ACTIVITY_NEW_TASK there, and startActivity throws without it.
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_group_info;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        // 0 when the extra is missing.
        mGroupId = getIntent().getIntExtra(KEY_GROUP_ID, 0);
        setActionbarBackable();
        setBaseTitle(getIntent().getStringExtra(KEY_GROUP_NAME));
        findViewById(R.id.group_rename).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored until the detail has loaded.
                if (mGroupInfo != null) {
                    ChangeGroupNameActivity.launch(v.getContext(), mGroupInfo);
                }
            }
        });
        findViewById(R.id.group_chat).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opened from a chat, this button goes back by closing this screen instead of
                // starting another conversation.
                if (getIntent().getBooleanExtra(KEY_FROM_CHAT, false)) {
                    finish();
                } else if (mGroupInfo != null) {
                    GroupConversationActivity.launch(v.getContext(), mGroupInfo);
                }
            }
        });
        findViewById(R.id.group_edit_intro).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mGroupInfo != null) {
                    // Id, introduction and name travel under these string keys, which are separate
                    // from this class's own key constants.
                    Intent intent = new Intent(v.getContext(), GroupIntroduceActivity.class);
                    intent.putExtra("groupId", mGroupInfo.id);
                    intent.putExtra("groupIntro", mGroupInfo.intro);
                    intent.putExtra("groupName", mGroupInfo.name);
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on each resume picks up changes made in the rename or introduction screens
        // opened from here.
        load();
    }

    private void load() {
        new SimpleHttpTask(String.format(Constants.URL_GROUP_DETAIL, mGroupId), new SimpleCallBack() {
            @Override
            public void onSuccess(JSONObject response) {
                JSONObject data = response.optJSONObject("data");
                // Responses that arrive while the screen is finishing are dropped.
                if (data != null && !isFinishing()) {
                    show(new GroupInfo(data), isMember(data.optJSONArray("members")));
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                ToastAndDialog.makeNegativeToast(GroupInfoActivity.this, TextUtils.isEmpty(msg) ? getString(R.string.network_not_connected) : msg).show();
            }
        }).execute();
    }

    private static boolean isMember(JSONArray members) {
        // The loop condition fails at once when the array is missing or no user is logged in, so
        // both cases return false; each entry is read as a string and compared with the login
        // user's id.
        for (int i = 0; members != null && QsbkApp.isUserLogin() && i < members.length(); i++) {
            if (TextUtils.equals(members.optString(i), QsbkApp.getLoginUserInfo().userId)) {
                return true;
            }
        }
        return false;
    }

    private void show(GroupInfo info, boolean isMember) {
        mGroupInfo = info;
        setBaseTitle(info.name);
        FrescoImageloader.displayImage((ImageView) findViewById(R.id.group_icon), info.icon);
        ((TextView) findViewById(R.id.group_name)).setText(info.name);
        ((TextView) findViewById(R.id.group_level)).setText(getString(R.string.im_group_level_members, info.level, info.memberNum));
        ((TextView) findViewById(R.id.group_intro)).setText(info.intro);
        // Owner rights need a logged-in user whose id equals the group's ownerId.
        boolean isOwner = QsbkApp.isUserLogin() && TextUtils.equals(info.ownerId, QsbkApp.getLoginUserInfo().userId);
        findViewById(R.id.group_rename).setVisibility(isOwner ? View.VISIBLE : View.GONE);
        findViewById(R.id.group_edit_intro).setVisibility(isOwner ? View.VISIBLE : View.GONE);
        findViewById(R.id.group_chat).setVisibility(isMember ? View.VISIBLE : View.GONE);
    }
}
