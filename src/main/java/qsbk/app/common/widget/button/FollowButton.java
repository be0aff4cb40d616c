/*
 * A LoadingButton that sends one follow request for the bound user and hides itself once the
 * server accepts it. refreshRelationship binds the user and decides visibility from the
 * relationship it resolves. A click reads that bound user, shows the spinner and starts
 * httpRequest. The callbacks then either hide the button and record the new relationship, or
 * restore the text and report the error. Clicks before refreshRelationship has bound a non-null
 * user do nothing.
 */
package qsbk.app.common.widget.button;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.growingio.android.sdk.autoburry.VdsAgent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import qsbk.app.Constants;
import qsbk.app.QsbkApp;
import qsbk.app.R;
import qsbk.app.activity.VideoImmersionActivity2;
import qsbk.app.business.share.shared.RelationshipUtil;
import qsbk.app.common.http.SimpleCallBack;
import qsbk.app.common.http.SimpleHttpTask;
import qsbk.app.core.AsyncTask;
import qsbk.app.im.RelationshipCacheMgr;
import qsbk.app.me.userhome.edit.InfoCompleteActivity;
import qsbk.app.model.common.Relationship;
import qsbk.app.model.me.BaseUserInfo;
import qsbk.app.utils.LoginPermissionClickDelegate;
import qsbk.app.utils.ToastAndDialog;

/**
 * description : 点击一次就会关注别人的button，并自行隐藏
 */
public class FollowButton extends LoadingButton {

    /**
     * Holds the most recently started request; each click replaces it with a new task.
     */
    private SimpleHttpTask task;
    private BaseUserInfo user;

    public FollowButton(Context context) {
        super(context);
        init();
    }

    public FollowButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FollowButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs,defStyleAttr);
        init();
    }

    /**
     * The click handler is wrapped in LoginPermissionClickDelegate before it is set, so every
     * click on this view passes through that delegate first.
     */
    private void init() {
        LoginPermissionClickDelegate loginPermissionClickDelegate = new LoginPermissionClickDelegate(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                if (user == null) {
                    return;
                }
                // The URL template is filled with the logged-in user's id, while the user to
                // follow goes in the "uid" parameter.
                String url = String.format(Constants.REL_FOLLOW, QsbkApp.getLoginUserInfo().userId);
                Map<String, Object> map = new HashMap<>();
                map.put("uid", user.userId);
                map.put("shake_time", 0);
                map.put("shake_count", 0);
                // The spinner replaces the text until onSuccess or onFailure calls hideLoading.
                showLoading();
                httpRequest(user.userId,url, map);
            }
        },"");
        this.setOnClickListener(loginPermissionClickDelegate);
    }

    /**
     * 刷新关系状态
     */
    public void refreshRelationship(BaseUserInfo userInfo) {
        // The user is stored before the null check, so passing null clears the binding and later
        // clicks return early, while the current visibility is left as it was.
        user = userInfo;
        if(user == null){
            return;
        }
        // An empty name or the literal "Guest" hides the button whatever the relationship.
        if (TextUtils.isEmpty(user.userName)||"Guest".equals(user.userName)) {
            setVisibility(GONE);
            VdsAgent.onSetViewVisibility(this,GONE);
            return;
        }

        // When nobody is logged in, the button is shown without a lookup, because the cache below
        // is keyed by the logged-in user's id.
        if(!QsbkApp.isUserLogin()){
            setVisibility(VISIBLE);
            VdsAgent.onSetViewVisibility(this,VISIBLE);
            return ;
        }

        Relationship relationship;
        // Lookup order: the per-login relationship cache first, then the string from
        // RelationshipUtil, and only if that is empty the relationship carried in userInfo.
        relationship = RelationshipCacheMgr.getInstance(QsbkApp.getLoginUserInfo().userId).getRelationship(userInfo.userId);
        if (relationship == null) {
            String relationshipStr = RelationshipUtil.getRelationShip(user.userId);
            if (!TextUtils.isEmpty(relationshipStr)) {
                relationship = Relationship.getRelationShipFromStr(relationshipStr);
            } else {
                relationship = userInfo.relationship;
            }
        }
        if(relationship != null){
            // Only NO_REL and FAN leave the button visible, since those are the states where
            // following is still possible. Every other relationship, and a relationship that could
            // not be found, hides it.
            if (TextUtils.equals(relationship.getRelationship(), Relationship.NO_REL.getRelationship())||TextUtils.equals(relationship.getRelationship(),Relationship.FAN.getRelationship())) {
                setVisibility(VISIBLE);
                VdsAgent.onSetViewVisibility(this,VISIBLE);
            }else{
                setVisibility(GONE);
                VdsAgent.onSetViewVisibility(this,GONE);
            }
        }else{
            setVisibility(GONE);
            VdsAgent.onSetViewVisibility(this,GONE);
        }

    }

    private void httpRequest(final String userId,String url, final Map<String, Object> map) {
        task = new SimpleHttpTask(url, new SimpleCallBack() {
            @Override
            public void onSuccess(JSONObject response) {
                ToastAndDialog.makePositiveToast(QsbkApp.getInstance(), "关注成功", Integer.valueOf(0)).show();
                Relationship relationship = null;
                // optString gives an empty string when the key is absent, so relationship stays
                // null, and null is both broadcast and cached.
                String relationshipStr = response.optString("relationship");
                if(!TextUtils.isEmpty(relationshipStr)){
                    relationship = Relationship.getRelationShipFromStr(relationshipStr);
                }
                // The change broadcast names VideoImmersionActivity2's simple class name as its
                // source, whichever screen hosts this button.
                Relationship.sendBroadcastOfRelationShipChange(relationship, userId, VideoImmersionActivity2.class.getSimpleName());
                RelationshipCacheMgr.getInstance(QsbkApp.getLoginUserInfo().userId).putRelationship(userId,relationship);
                onFollowSucess();
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                // Returns without touching the view when it no longer has a context.
                if(getContext() == null){
                    return ;
                }

                // Restores the text so the user can tap again; the button stays visible after a
                // failure.
                hideLoading();
                // Error code -110 opens a dialog that offers InfoCompleteActivity (started with
                // argument 1). Any other code shows the server message as a toast.
                if (errorCode != -110) {//-110: 未完善个人资料
                    ToastAndDialog.makeNegativeToast(getContext(), msg, Integer.valueOf(0)).show();
                } else {
                    if(errorCode == -110){
                        // When the server message is empty, the dialog falls back to a built-in
                        // prompt.
                        AlertDialog.Builder builder = new AlertDialog.Builder(getContext()).setTitle(R.string.nearby_pop_title).setMessage(TextUtils.isEmpty(msg)?"请先完善个人资料!":msg).setPositiveButton("完善资料", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                VdsAgent.onClick(this, dialog, which);
                                InfoCompleteActivity.launch(getContext(),1);
                                dialog.dismiss();
                            }
                        }).setNegativeButton("再逛逛", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                VdsAgent.onClick(this, dialog, which);
                                dialog.dismiss();
                            }
                        });
                        AlertDialog dialog = builder.show();
                        VdsAgent.showAlertDialogBuilder(builder,dialog);
                    }
                }
            }

        }) {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }
        };
        // Parameters must be attached before execution. The thread-pool executor lets this request
        // run in parallel with other AsyncTasks instead of queuing serially.
        task.setMapParams(map);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Success hides the spinner and then the whole view; done() is not called, so textDone is
     * never shown here.
     */
    private void onFollowSucess() {
        hideLoading();
        setVisibility(GONE);
        VdsAgent.onSetViewVisibility(FollowButton.this,GONE);
    }

}
