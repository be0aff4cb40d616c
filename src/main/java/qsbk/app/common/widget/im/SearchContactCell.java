/*
 * Renders one user row in a contact search list: avatar, display name (remark plus user name when
 * a remark exists) and user id, with the first match of the search seed coloured in each. It can
 * also show a relationship tag. Tapping the tag picks an operation code that either unfollows
 * after a confirmation dialog or follows at once. The request runs behind a cancellable progress
 * dialog. On success the new relationship from the response is saved through RelationshipUtil and
 * sent as a local broadcast, and an unfollow from the following state also removes the chat
 * session. mOperation carries the chosen code from the click to the HTTP callback.
 */
package qsbk.app.common.widget.im;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.growingio.android.sdk.autoburry.VdsAgent;

import java.util.HashMap;
import java.util.Locale;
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
import qsbk.app.common.widget.BaseCell;
import qsbk.app.common.widget.QBImageView;
import qsbk.app.common.widget.VHeadSimpleDrawee;
import qsbk.app.core.AsyncTask;
import qsbk.app.im.ChatMsg;
import qsbk.app.im.UserChatManager;
import qsbk.app.image.FrescoImageloader;
import qsbk.app.me.userhome.edit.InfoCompleteActivity;
import qsbk.app.model.common.Relationship;
import qsbk.app.model.me.BaseUserInfo;
import qsbk.app.utils.CommonCodeUtils;
import qsbk.app.utils.QbImageHelper;
import qsbk.app.utils.RemarkManager;
import qsbk.app.utils.ToastAndDialog;
import qsbk.app.utils.UIHelper;

public class SearchContactCell extends BaseCell {
    QBImageView mTagView;
    VHeadSimpleDrawee mHeaderView;
    TextView mNameView;
    TextView mIdView;
    /**
     * Keyword to highlight, set through setSearchSeed; null or empty turns highlighting off.
     */
    String mSearchSeed;
    /**
     * Code of the last tag tap (1 friend, 2 following, 3 not followed). The HTTP callback reads
     * the field when the response arrives, not the value it had when the request was sent.
     */
    private int mOperation;
    /**
     * False hides the relationship tag on every row.
     */
    private boolean mShowRelationship;

    @Override
    public void onCreate() {
        // Views are looked up once here and reused by each onUpdate.
        setCellView(R.layout.cell_im_search_qiuyou);
        mTagView = findViewById(R.id.tag);
        mNameView = findViewById(R.id.userName);
        mIdView = findViewById(R.id.userId);
        mHeaderView = findViewById(R.id.userIcon);
    }

    @Override
    public void onUpdate() {
        // The item must be a BaseUserInfo; any other type makes the cast throw ClassCastException.
        final BaseUserInfo userInfo = (BaseUserInfo)getItem();
        String avatarUrl = QbImageHelper.absoluteUrlOfMediumUserIcon(userInfo);
        // A missing avatar URL falls back to the default avatar resource.
        if (TextUtils.isEmpty(avatarUrl)) {
            mHeaderView.setImageResource(UIHelper.getDefaultAvatar());
        } else {
            FrescoImageloader.displayAvatar(mHeaderView, avatarUrl);
        }
        CommonCodeUtils.showAvatarJewelry(mHeaderView, userInfo);
        // With a remark the name reads remark(userName): remark "Tom" and user name "tom_88" give
        // "Tom(tom_88)", and the seed is highlighted across the whole string.
        String remarkName = RemarkManager.getRemark(userInfo.userId);
        if(!TextUtils.isEmpty(remarkName)){
            mNameView.setText(getApplyColorChange(String.format("%1$s(%2$s)",remarkName,userInfo.userName),getSearchSeed()));
        }else {
            mNameView.setText(getApplyColorChange(userInfo.userName, getSearchSeed()));
        }
        // The fixed prefix is part of the highlighted text, so a seed that also occurs in the
        // prefix is coloured there instead of in the id.
        mIdView.setText(getApplyColorChange("糗百ID:" + userInfo.userId, getSearchSeed()));
        // Cells are recycled, so each branch must set the tag's image and listener itself; the
        // tag is made VISIBLE first so a row hidden earlier shows it again.
        if (mShowRelationship) {
            mTagView.setVisibility(View.VISIBLE);
            // Friend maps to code 1, either follow state to code 2 and fan to code 3.
            if (userInfo.relationship == Relationship.FRIEND) {
                mTagView.setImageResource(R.drawable.my_qiuyou_friend);
                mTagView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        VdsAgent.onClick(this, v);
                        myQiuyouOperation(1, userInfo);
                    }
                });
            } else if (userInfo.relationship == Relationship.FOLLOW_REPLIED || userInfo.relationship == Relationship.FOLLOW_UNREPLIED) {
                mTagView.setImageResource(R.drawable.my_qiuyou_follewed);
                mTagView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        VdsAgent.onClick(this, v);
                        myQiuyouOperation(2, userInfo);

                    }
                });
            } else if (userInfo.relationship == Relationship.FAN) {
                mTagView.setImageResource(R.drawable.my_qiuyou_fan);
                mTagView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        VdsAgent.onClick(this, v);
                        myQiuyouOperation(3, userInfo);
                    }
                });
            } else if (userInfo.relationship == Relationship.MYSELF||userInfo.relationship == Relationship.BLACK) {
                mTagView.setVisibility(View.GONE);
            } else {
                mTagView.setImageResource(R.drawable.my_qiuyou_fan);
                mTagView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        VdsAgent.onClick(this, v);
                        myQiuyouOperation(3, userInfo);

                    }
                });
            }
        } else {
            mTagView.setVisibility(View.GONE);
        }
    }

    public void setSearchSeed(String searchSeed) {
        mSearchSeed = searchSeed;
    }

    /**
     * Read on the next onUpdate; no redraw is triggered here.
     */
    public void setShowRelationShip(boolean show) {
        mShowRelationship = show;
    }

    public String getSearchSeed() {
        return mSearchSeed;
    }

    /**
     * Colours only the first case-sensitive occurrence of keyword. For example, content
     * "糗百ID:12345" with keyword "123" gives index 5, so characters 5 to 7 get the notice colour
     * and the rest is unchanged. No match or an empty input returns content as a plain string.
     */
    public CharSequence getApplyColorChange(String content, String keyword) {
        if (TextUtils.isEmpty(content) || TextUtils.isEmpty(keyword)) {
            return content;
        }

        int index = content.indexOf(keyword);

        if (index < 0) return content;

        SpannableStringBuilder style = new SpannableStringBuilder(content);
        int foreground = QsbkApp.getInstance().getResources().getColor(R.color.notice_color);
        // SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted at either end of the match outside the
        // colour.
        style.setSpan(new ForegroundColorSpan(foreground), index, index + keyword.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return style;
    }


    /**
     * Codes 1 and 2 show the same unfollow confirmation and post to REL_UNFOLLOW with the target
     * uid. Code 3 posts to REL_FOLLOW at once with zeroed shake fields. Any other code only
     * updates mOperation.
     */
    public void myQiuyouOperation(int operation, final BaseUserInfo userInfo) {
        mOperation = operation;
        if (operation == 1) {
            // 取消关注
            DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    VdsAgent.onClick(this, dialog, which);
                    // The URL is formatted with the logged-in user's id, so this needs a logged-in
                    // user; the target user goes in the uid parameter.
                    String url = String.format(Constants.REL_UNFOLLOW, QsbkApp.getLoginUserInfo().userId);
                    Map<String, Object> params = new HashMap<String, Object>();
                    params.put("uid", userInfo.userId);
                    httpRequest(userInfo.userId, url, params, "正在取消关注,请稍后...");
                    dialog.cancel();
                }
            };
            DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    VdsAgent.onClick(this, dialog, which);
                    dialog.cancel();
                }
            };
            // Argument order matters: "再想想" with cancelListener becomes the positive button, and
            // the confirming "取消关注" with okListener the negative one.
            buildDialog("确认取消关注TA？", "再想想", "取消关注", cancelListener, okListener);
        } else if (operation == 2) {
            // 关注中
            DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    VdsAgent.onClick(this, dialog, which);
                    String url = String.format(Constants.REL_UNFOLLOW, QsbkApp.getLoginUserInfo().userId);
                    Map<String, Object> params = new HashMap<String, Object>();
                    params.put("uid", userInfo.userId);
                    httpRequest(userInfo.userId, url, params, "正在取消关注,请稍后...");
                    dialog.cancel();
                }
            };
            DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    VdsAgent.onClick(this, dialog, which);
                    dialog.cancel();
                }
            };
            buildDialog("确认取消关注TA？", "再想想", "取消关注", cancelListener, okListener);
        } else if (operation == 3) {
            // 未关注
            String url = String.format(Constants.REL_FOLLOW, QsbkApp.getLoginUserInfo().userId);
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("uid", userInfo.userId);
            params.put("shake_time", 0);
            params.put("shake_count", 0);
            httpRequest(userInfo.userId, url, params, "正在关注,请稍后...");
        }
    }

    private void httpRequest(final String userId, String url, Map<String, Object> params, String info) {

        // Nothing is shown or requested while the hosting activity is finishing, since the
        // progress dialog would be attached to that activity's window.
        if(getContext() instanceof  Activity){
            if(((Activity) getContext()).isFinishing()){
                return;
            }
        }

        // ProgressDialog.show already displays the dialog; onPreExecute shows it again and reports
        // it to VdsAgent.
        final ProgressDialog mProgressDialog = ProgressDialog.show(getContext(), null, info, true, true);
        mProgressDialog.setCancelable(true);
        mProgressDialog.setCanceledOnTouchOutside(true);


        // Each callback dismisses the progress dialog first. Which toast and follow-up then run
        // depends on mOperation as it stands when the response arrives.
        final SimpleHttpTask task = new SimpleHttpTask(url, new SimpleCallBack() {
            @Override
            public void onSuccess(JSONObject response) {
                mProgressDialog.dismiss();
                if (mOperation == 1) {
                    // Code 1 broadcasts before its toast. Code 2 shows its toast, removes the chat
                    // session with this user, then broadcasts.
                    sendBroadcastOfRelationShipChange(response, userId);
                    ToastAndDialog.makePositiveToast(QsbkApp.mContext, "已取消关注", Toast.LENGTH_SHORT).show();
                } else if (mOperation == 2) {
                    ToastAndDialog.makePositiveToast(QsbkApp.mContext, "已取消关注", Toast.LENGTH_SHORT).show();
                    deleteSession(userId);
                    sendBroadcastOfRelationShipChange(response, userId);
                } else if (mOperation == 3) {
                    ToastAndDialog.makePositiveToast(QsbkApp.mContext, "关注成功！", Toast.LENGTH_SHORT).show();
                    sendBroadcastOfRelationShipChange(response, userId);
                }
            }

            @Override
            public void onFailure(int code, String error) {
                mProgressDialog.dismiss();
                // Any code other than -110 shows the server error as a toast. For -110 only a
                // follow (code 3) reacts, with a dialog offering to open InfoCompleteActivity that
                // shows the server message, or a default prompt when it is empty. Unfollow codes
                // show nothing for -110.
                if (code != -110) {
                    ToastAndDialog.makeNegativeToast(QsbkApp.mContext, error, Toast.LENGTH_SHORT).show();
                } else if (code == -110) {
                    if(mOperation == 3){
                        // The activity is checked again because it may have started finishing
                        // while the request ran.
                        if(getContext() instanceof  Activity){
                            if(((Activity) getContext()).isFinishing()){
                                return;
                            }
                        }
                        AlertDialog.Builder builder = new AlertDialog.Builder(getContext())
                                .setTitle(R.string.nearby_pop_title)
                                .setMessage(TextUtils.isEmpty(error)? "请先完善个人资料!":error)
                                .setPositiveButton("完善资料", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        VdsAgent.onClick(this, dialog, which);
                                        InfoCompleteActivity.launch(getContext(), 1);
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
                        VdsAgent.showAlertDialogBuilder(builder, dialog);
                    }
                }
            }
        }){
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                mProgressDialog.show();
                VdsAgent.showDialog(mProgressDialog);
            }
        };
        task.setMapParams(params);
        // Back or an outside touch cancels the progress dialog, which interrupts the task unless
        // it has already finished.
        mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (task != null && task.getStatus() != AsyncTask.Status.FINISHED) {
                    task.cancel(true);
                }
            }
        });
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Returns without a dialog when any text is empty or cancelListener is null. okListener may be
     * null, in which case that button only closes the dialog.
     */
    private void buildDialog(String title, String threadTv, String name, DialogInterface.OnClickListener cancelListener, DialogInterface.OnClickListener okListener) {
        if (TextUtils.isEmpty(title) || TextUtils.isEmpty(threadTv) || TextUtils.isEmpty(name) || cancelListener == null)
            return;
        AlertDialog alertDialog = new AlertDialog.Builder(getContext()).setCancelable(true).setMessage(title)
                .setPositiveButton(threadTv, cancelListener)
                .setNegativeButton(name, okListener).create();
        alertDialog.show();
        VdsAgent.showDialog(alertDialog);
    }

    private void sendBroadcastOfRelationShipChange(JSONObject obj, String userId) {
        // Local broadcast of QIU_YOU_RELATION_CHANGED with the target userId and the new
        // Relationship enum. Nothing is saved or sent when the response has no relationship field.
        Intent intent = new Intent("QIU_YOU_RELATION_CHANGED");
        intent.putExtra("userId", userId);
        String relationship = obj.optString("relationship");
        if (TextUtils.isEmpty(relationship))
            return;
        // The server string is upper-cased with Locale.US to match the enum names, so "fan"
        // becomes FAN; an unknown name makes valueOf throw IllegalArgumentException.
        Relationship r = Relationship.valueOf(relationship.toUpperCase(Locale.US));
        intent.putExtra("relationship", r);
        //保存更新
        RelationshipUtil.putRelationship(userId, r);
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
    }

    private void deleteSession(String userId) {
        try {
            // Builds {"delsession":[userId]} and passes it to the logged-in user's UserChatManager
            // through onMessageReceived, as if the message had come in from the chat connection.
            JSONObject jsonObj = new JSONObject();
            JSONArray jsonArray = new JSONArray();
            jsonArray.put(0, userId);
            jsonObj.put("delsession", jsonArray);
            // 201: 删除会话的消息类型
            ChatMsg chatMsg = new ChatMsg(201, jsonObj.toString());
            UserChatManager.getUserChatManager(QsbkApp.getLoginUserInfo().userId, QsbkApp.getLoginUserInfo().token).onMessageReceived(chatMsg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
