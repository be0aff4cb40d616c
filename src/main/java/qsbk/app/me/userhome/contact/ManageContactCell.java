/*
 * Renders one contact row with a follow button and, when tapped, follows or unfollows that user
 * over HTTP. onUpdate reads the bound BaseUserInfo, sizes and styles the button from its
 * relationship, builds an optional source line, and wires the row and button clicks. A button tap
 * stores the button's operate type in the shared operation field, then opens a chat, asks to
 * confirm an unfollow, or follows at once. The request callback reads that same field to choose
 * its toast. On success the new relationship is broadcast, cached and stored on the item, and the
 * row is redrawn by calling onUpdate again.
 */
package qsbk.app.me.userhome.contact;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.growingio.android.sdk.autoburry.VdsAgent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import qsbk.app.Constants;
import qsbk.app.QsbkApp;
import qsbk.app.R;
import qsbk.app.business.share.shared.RelationshipUtil;
import qsbk.app.common.http.SimpleCallBack;
import qsbk.app.common.http.SimpleHttpTask;
import qsbk.app.common.widget.BaseRecyclerCell;
import qsbk.app.common.widget.UserInfoLayout;
import qsbk.app.common.widget.button.LoadingButton;
import qsbk.app.core.AsyncTask;
import qsbk.app.im.ChatMsg;
import qsbk.app.im.ConversationActivity;
import qsbk.app.im.IMChatMsgSource;
import qsbk.app.im.RelationshipCacheMgr;
import qsbk.app.im.UserChatManager;
import qsbk.app.im.notice.MyNewFansActivity;
import qsbk.app.me.userhome.UserHomeActivity;
import qsbk.app.me.userhome.edit.InfoCompleteActivity;
import qsbk.app.model.common.Relationship;
import qsbk.app.model.me.BaseUserInfo;
import qsbk.app.utils.ToastAndDialog;

public class ManageContactCell extends BaseRecyclerCell{
    public static int LAYOUT_TYPE = R.layout.layout_manage_contact;
    private boolean showComeFrom;
    private BaseUserInfo userInfo;
    /**
     * Operate type of the last tapped button: 0 follows, 1 unfollows, and 2 unfollows and also
     * deletes the chat session on success. It stays set until the next tap and is read inside the
     * request callbacks.
     */
    private int operation = 0;
    private boolean hideOperationButton;
    /**
     * hideOperationButton hides the whole follow container. isAudio makes a row tap show a refusal
     * toast instead of opening the home page.
     */
    public ManageContactCell(boolean showComeFrom,boolean hideOperationButton,boolean isAudio){
        this.showComeFrom = showComeFrom;
        this.hideOperationButton = hideOperationButton;
        this.mIsAudio = isAudio;
    }
    private boolean mIsAudio;
    @Override
    public void onUpdate() {
        // The cast assumes the bound item is a BaseUserInfo. The field is reassigned on each bind,
        // and every listener below reads it at click time, so clicks act on the row's current
        // item.
        userInfo = (BaseUserInfo) getItem();
        mOperationFollowContainer.setVisibility(hideOperationButton ? View.GONE : View.VISIBLE);
        VdsAgent.onSetViewVisibility(mOperationFollowContainer, hideOperationButton ? View.GONE : View.VISIBLE);
        // Both calls read the same relationship; a null relationship leaves the width untouched.
        resizeFollowButton(userInfo.relationship);
        mOperationFollow.refreshRelationshipStatus(userInfo.relationship);
        // The button is narrowed above, so it shows its word written in a column.
        if (mOperationFollow.bindOperateType == LoadingButton.FUNCTION_TYPE_FRIEND) {
            // A friend shown outside UserHomeActivity and MyNewFansActivity gets the
            // follow-each-other icon; otherwise it gets the chat icon.
            mOperationFollow.setButtonDrawable(useFollowEachOtherIcon(userInfo.relationship) ? R.drawable.ic_operation_friend_column : R.drawable.ic_operation_chat_column);
        } else {
            // Outside the friend type, the cancel-follow type shows the following icon and every
            // other type shows the follow icon.
            mOperationFollow.setButtonDrawable(mOperationFollow.bindOperateType == LoadingButton.FUNCTION_TYPE_FAN_CANCEL ? R.drawable.ic_operation_following_column : R.drawable.ic_operation_follow_column);
        }
        // The listener sits on the container, not the button, and passes the button so that its
        // operate type and loading state are used.
        mOperationFollowContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                refreshOperationEvent(mOperationFollow, userInfo);
            }
        });
        // The source line is built only when the user has no intro and sources were requested;
        // otherwise it stays empty and no prefix shows.
        String fromInfo = "";
        if(TextUtils.isEmpty(userInfo.simpleIntro) && showComeFrom){
            // An empty value, or the literal text null, counts as no source and falls through to
            // the other label.
            if(!TextUtils.isEmpty(userInfo.comeFrom) && !userInfo.comeFrom.equals("null")){
                String comefrom = userInfo.comeFrom;
                try {
                    JSONObject jsonObject = new JSONObject(comefrom);
                    IMChatMsgSource chatMsgSource = new IMChatMsgSource();
                    chatMsgSource.parseFromJSONObject(jsonObject);
                    // The parsed type picks a label. Types 1 and 6 share one, 2 and 3 share one, 7
                    // appends the group name when present, and types outside 1 to 10 leave the
                    // line empty. For example, type 7 with an empty group name yields only the
                    // group prefix.
                    switch (chatMsgSource.type){
                        case 1:
                        case 6:
                            fromInfo = "来源：附近糗友";
                            break;
                        case 2:
                        case 3:
                            fromInfo = "来源：糗事";
                            break;
                        case 4:
                            fromInfo = "来源：其他";
                            break;
                        case 5:
                            fromInfo = "来源：昵称搜索" ;
                            break;
                        case 7:
                            if(!TextUtils.isEmpty(chatMsgSource.valueObj.group_name))
                                fromInfo = "来自群："  + chatMsgSource.valueObj.group_name;
                            else
                                fromInfo = "来自群";
                            break;
                        case 8:
                            fromInfo = "来源：动态";
                            break;
                        case 9:
                            fromInfo = "来源：直播间";
                            break;
                        case 10:
                            fromInfo = "来源：语音聊天室";
                            break;
                        default:
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A source that is not valid JSON falls back to the other label rather than
                    // leaving the line empty.
                    fromInfo = "来源: 其他";
                }

            }else {
                fromInfo = "来源：其他";
            }
        }
        // The info layout is set from the item with anonymous handling ignored and the title on,
        // but not on the description line, and the source text is used as the description prefix.
        mUserInfolayout.setSwitch(mUserInfolayout.getSwitch().user(userInfo).ignoreAnonymous(true).title(true).nameColorType(1)
                .showTitleOnDesc(false).descPrefix(fromInfo));
        getCellView().setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                VdsAgent.onClick(this, v);
                if (mIsAudio){
                    ToastAndDialog.makeNegativeToast(QsbkApp.mContext, "树洞不能查看别人的主页哦", Toast.LENGTH_SHORT).show();
                }else{
                    UserHomeActivity.launch(getContext(), userInfo.userId, UserHomeActivity.FANS_ORIGINS[5]);
                }
            }
        });
    }

    /**
     * Returns true only for a FRIEND relationship outside UserHomeActivity and MyNewFansActivity.
     * A null or any other relationship gives false.
     */
    private boolean useFollowEachOtherIcon(Relationship relationship)
    {
        if(relationship == Relationship.FRIEND
                && !(getContext() instanceof UserHomeActivity)
                && !(getContext() instanceof MyNewFansActivity)){
            return true;
        }else {
            return false;
        }
    }
    /**
     * Sets the button width in place to the 35 dimension, or to the 45 dimension when the
     * follow-each-other icon applies. With a null relationship or no layout params, the width
     * stays as it was.
     */
    private void resizeFollowButton(Relationship relationship){
        if(relationship == null)
            return;
        ViewGroup.LayoutParams params = mOperationFollow.getLayoutParams();
        if(params == null)
            return;
        params.width = getContext().getResources().getDimensionPixelSize(R.dimen.qb_px_35);
        if(useFollowEachOtherIcon(relationship)){
            params.width = getContext().getResources().getDimensionPixelSize(R.dimen.qb_px_45);
        }
    }

    /**
     * Dispatches on the button's current operate type. Type 2 in MyNewFansActivity opens a
     * conversation, types 1 and 2 ask for confirmation before unfollowing, and type 0 follows at
     * once unless the user is suspended or closed; other types do nothing. The type is stored
     * first because the request callback reads it later.
     */
    public void refreshOperationEvent(final LoadingButton operateFollow, final BaseUserInfo userInfo) {
        operation = operateFollow.bindOperateType;
        if(operation == 2 && getContext() instanceof MyNewFansActivity){ //在新粉丝界面直接跳转到私信
            ConversationActivity.launch((Activity) getContext(),userInfo);
            return;
        }
        if (operation == 1 || operation == 2) {
            DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    VdsAgent.onClick(this, dialog, which);
                    // The unfollow endpoint is formatted with the logged-in user's id, and the
                    // target goes in the uid parameter.
                    String url = String.format(Constants.REL_UNFOLLOW, QsbkApp.getLoginUserInfo().userId);
                    Map<String, Object> params = new HashMap<String, Object>();
                    params.put("uid", userInfo.userId);
                    // Loading is shown before the request starts, and both callbacks hide it.
                    operateFollow.showLoading();
                    httpRequest(userInfo.userId, url, params, "正在取消关注,请稍后...", operateFollow);

                    dialog.cancel();
                }
            };
            DialogInterface.OnClickListener dismissListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    VdsAgent.onClick(this, dialog, which);
                    dialog.cancel();
                }
            };
            // The dismiss listener goes on the positive button and the unfollow listener on the
            // negative one, so the button labelled to cancel the follow sends the request.
            buildDialog("确认取消关注TA？", "再想想", "取消关注", dismissListener, listener);
        } else if (operation == 0) {
            // Suspended and closed users are refused with a toast before any request, so the
            // button never enters its loading state.
            if(userInfo.isSuspended()) {
                ToastAndDialog.makeNegativeToast(QsbkApp.getInstance(),
                    QsbkApp.getInstance().getResources().getString(R.string.user_suspended_function_disable)).show();
                return ;
            }
            if(userInfo.isClosed()) {
                ToastAndDialog.makeNegativeToast(QsbkApp.getInstance(),
                    QsbkApp.getInstance().getResources().getString(R.string.user_close_function_disable)).show();
                return ;
            }
            String url = String.format(Constants.REL_FOLLOW, QsbkApp.getLoginUserInfo().userId);
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("uid", userInfo.userId);
            // A follow request sends zero shake time and zero shake count along with the target
            // uid.
            params.put("shake_time", 0);
            params.put("shake_count", 0);
            operateFollow.showLoading();
            httpRequest(userInfo.userId, url, params, "正在关注,请稍后...", operateFollow);
        }
    }

    /**
     * Runs the request on the shared thread pool. userId is the target captured at tap time, while
     * userInfo inside the callbacks is the field, which may hold a different item by then if the
     * row was rebound.
     */
    private void httpRequest(final String userId, String url, Map<String, Object> params,String toastMsg, final LoadingButton operateFollow) {
        SimpleHttpTask taskFollow = new SimpleHttpTask(url, new SimpleCallBack() {
            @Override
            public void onSuccess(JSONObject response) {
                // The toast is chosen from the operation field, so it reflects the last tap made
                // on this cell.
                if(operation == 1)
                {
                    ToastAndDialog.makePositiveToast(QsbkApp.mContext, "已取消关注" ,Toast.LENGTH_SHORT).show();
                }
                else if(operation == 2)
                {
                    ToastAndDialog.makePositiveToast(QsbkApp.mContext, "已取消关注" ,Toast.LENGTH_SHORT).show();
                    deleteSession(userId);
                }
                else if(operation == 0)
                {
                    ToastAndDialog.makePositiveToast(QsbkApp.mContext, "关注成功！",Toast.LENGTH_SHORT).show();
                }
                // An empty relationship in the response leaves r null, and that null is still
                // broadcast, cached and stored on the item.
                Relationship r = null;
                String relationship = response.optString("relationship");
                if (!TextUtils.isEmpty(relationship))
                {
                    r = Relationship.getRelationShipFromStr(relationship);
                }
                operateFollow.hideLoading();
                sendBroadcastOfRelationShipChange(r,userId);
                RelationshipCacheMgr.getInstance(QsbkApp.getLoginUserInfo().userId).putRelationship(userId, r);
                // The item is updated only if the row still shows the same user; onUpdate then
                // redraws the button from the new relationship.
                if (TextUtils.equals(userInfo.userId,userId)){
                    userInfo.relationship = r;
                }
                onUpdate();
            }

            @Override
            public void onFailure(int statusCode, String errorMessage) {
                operateFollow.hideLoading();
                // Any status other than -110 shows the server message. With -110, nothing shows
                // unless operation is 0, in which case a dialog offers to open profile completion.
                if(statusCode != -110){
                    ToastAndDialog.makeNegativeToast(QsbkApp.mContext, errorMessage,Toast.LENGTH_SHORT).show();
                }else{
                    if(operation == 0) {
                        // No dialog is built once the hosting activity is finishing.
                        if(getContext() instanceof Activity) {
                            if(((Activity)getContext()).isFinishing())
                                return;
                        }

                        // A blank server message is replaced with a default prompt.
                        String msg = TextUtils.isEmpty(errorMessage) ? "请先完善个人资料!" : errorMessage;
                        AlertDialog.Builder dialog = new AlertDialog.Builder(getContext())
                            .setTitle(R.string.nearby_pop_title)
                            .setMessage(msg)
                            .setPositiveButton("完善资料", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    VdsAgent.onClick(this, dialog, which);
                                    // Passes 1 as the key_from extra; nothing opens unless the
                                    // context is an Activity.
                                    openInfoCompleteActivity(1);
                                    dialog.dismiss();

                                }
                            }).setNegativeButton("再逛逛", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    VdsAgent.onClick(this, dialog, which);
                                    dialog.dismiss();
                                }
                            });
                            VdsAgent.showAlertDialogBuilder(dialog, dialog.show());
                    }
                }
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

        });
        taskFollow.setMapParams(params);
        taskFollow.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Publishes the change both to RelationshipUtil and as a local broadcast with userId and
     * relationship extras, so screens listening for that action can update.
     */
    private void sendBroadcastOfRelationShipChange(Relationship relationship, String uid){
        Intent localIntent = new Intent("QIU_YOU_RELATION_CHANGED");
        localIntent.putExtra("userId",uid);
        localIntent.putExtra("relationship",relationship);
        RelationshipUtil.putRelationship(uid, relationship);
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(localIntent);
    }

    private void openInfoCompleteActivity(int from){
        if(getContext() instanceof Activity){
            Intent intent = new Intent(getContext(), InfoCompleteActivity.class);
            intent.putExtra("key_from",from);
            getContext().startActivity(intent);
        }
    }

    /**
     * 取消关注界面删除会话
     */
    private void deleteSession(String uid){
        try
        {
            // Builds an object whose delsession array holds the uid and hands it to the logged-in
            // user's chat manager as a received message of type 201. A JSON failure is only
            // printed.
            JSONObject entity = new JSONObject();
            JSONArray delsession = new JSONArray();
            delsession.put(0, uid);
            entity.put("delsession", delsession);
            ChatMsg msg = new ChatMsg(201, entity.toString());
            UserChatManager.getUserChatManager(QsbkApp.getLoginUserInfo().userId,
                    QsbkApp.getLoginUserInfo().token).onMessageReceived(msg);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Shows nothing if any text is empty or the positive listener is null; the negative listener
     * may be null. The dialog is cancelable.
     */
    private void buildDialog(String msg, String positive, String negative, DialogInterface.OnClickListener positiveListener,  DialogInterface.OnClickListener negativeListener) {
        if (TextUtils.isEmpty(msg)|| TextUtils.isEmpty(positive)|| TextUtils.isEmpty(negative)
                ||positiveListener==null) {
            return;
        }
        AlertDialog dialog = new AlertDialog.Builder(getContext())
                .setCancelable(true)
                .setMessage(msg)
                .setPositiveButton(positive, positiveListener)
                .setNegativeButton(negative, negativeListener).create();
        dialog.show();
        VdsAgent.showDialog(dialog);
    }

    @Override
    public void onCreate() {
        // Looks up the views once the layout exists. onUpdate depends on these fields, so this
        // must run before any bind.
        super.onCreate();
        mOperationFollow = findViewById(R.id.operation_follow);
        mOperationFollowContainer = findViewById(R.id.operation_follow_container);
        divider = findViewById(R.id.divider);
        mUserInfolayout = findViewById(R.id.userInfo);

    }

    public LoadingButton mOperationFollow;
    public View mOperationFollowContainer;
    public View divider;
    UserInfoLayout mUserInfolayout;
    @Override
    public int getLayoutId() {
        return R.layout.layout_manage_contact;
    }
}
