/*
 * Binds a list of user records into rows of two layouts. Users whose relationship is FAN get a
 * layout with a source label parsed from their comeFrom JSON, and all others get a plain user row.
 * Optional checkboxes let the host build a selection of users, read back with getChecked or
 * getCheckedIds. When showRelationship is set, each row's relationship icon starts
 * myQiuyouOperation when tapped: unfollow after confirmation, or follow back at once. The request
 * runs through httpRequest, whose callback shows a toast, may delete the chat session and
 * broadcasts the new relationship locally; updateRelationShip then edits or drops the matching
 * row.
 */
package qsbk.app.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.growingio.android.sdk.autoburry.VdsAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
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
import qsbk.app.common.widget.UserInfoLayout;
import qsbk.app.core.AsyncTask;
import qsbk.app.im.ChatMsg;
import qsbk.app.im.IMChatMsgSource;
import qsbk.app.im.UserChatManager;
import qsbk.app.me.userhome.edit.InfoCompleteActivity;
import qsbk.app.model.common.Relationship;
import qsbk.app.model.me.BaseUserInfo;
import qsbk.app.utils.ToastAndDialog;

/**
 * The shared field operation links the tap handler to the HTTP callback, and mProgressDialog holds
 * the dialog of the latest request.
 */
public class QiuYouAdapter extends BaseAdapter {
    /**
     * Each constructor replaces this empty list with the caller's list by reference, so later
     * edits made here (replaceItem, updateRelationShip) change the caller's list too.
     */
    private List<BaseUserInfo> mDatas = new ArrayList<BaseUserInfo>();
    private Context mContext;

    /**
     * Holder for OTHERS rows; it has the same fields as NewFansViewHolder, but the two are
     * distinct types so that a row's tag tells which layout it was inflated from.
     */
    class ViewHolder {
        public UserInfoLayout mUserInfoLayout;
        public CheckBox mCheckView;
        public ImageView mUnreplyIV;
        public LinearLayout mUnreplyLin;
        public View divider;
    }

    /**
     * Holder for FANS rows, inflated from the new-fans layout; see ViewHolder for why it is a
     * separate type.
     */
    class NewFansViewHolder {
        public UserInfoLayout mUserInfoLayout;
        public CheckBox mCheckView;
        public ImageView mUnreplyIV;
        public LinearLayout mUnreplyLin;
        public View divider;
    }

    /**
     * Fixed at construction; when false, checkboxes are hidden and toggleCheck does nothing.
     */
    private final boolean showCheck;

    /**
     * Selected users, matched with contains/remove, so selection follows BaseUserInfo equality
     * rather than list position.
     */
    private ArrayList<BaseUserInfo> checked;

    private LocalBroadcastManager mLocalBroadcastMgr;

    /**
     * Shorthand for a list without checkboxes and without relationship icons.
     */
    public QiuYouAdapter(Context context, List<BaseUserInfo> datas) {
        this(context, datas, false);
    }

    public QiuYouAdapter(Context context, List<BaseUserInfo> datas, boolean showCheck) {
        checked = new ArrayList<BaseUserInfo>();
        this.mContext = context;
        this.mDatas = datas;
        this.showCheck = showCheck;
        mLocalBroadcastMgr = LocalBroadcastManager.getInstance(mContext);
        this.showRelationship = false;
    }

    public QiuYouAdapter(Context context, List<BaseUserInfo> datas, boolean showCheck, boolean showRelationship) {
        checked = new ArrayList<BaseUserInfo>();
        this.mContext = context;
        this.mDatas = datas;
        this.showCheck = showCheck;
        mLocalBroadcastMgr = LocalBroadcastManager.getInstance(mContext);
        this.showRelationship = showRelationship;
    }

    /**
     * Same as the four-argument constructor but also stores fromSearchQiuyou.
     */
    public QiuYouAdapter(Context context, List<BaseUserInfo> datas, boolean showCheck, boolean showRelationship,
            boolean fromSearchQiuyou) {
        checked = new ArrayList<BaseUserInfo>();
        this.mContext = context;
        this.mDatas = datas;
        this.showCheck = showCheck;
        mLocalBroadcastMgr = LocalBroadcastManager.getInstance(mContext);
        this.showRelationship = showRelationship;
        this.fromSearchQiuyou = fromSearchQiuyou;
    }

    @Override
    public int getCount() {
        return mDatas.size();
    }

    @Override
    public Object getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Row view types returned by getItemViewType; FANS picks the new-fans layout in getView.
     */
    public static final int ITEM_MAX = 2;
    public static final int FANS = 0;
    public static final int OTHERS = 1;

    /**
     * Only Relationship.FAN maps to FANS; every other value, including null, maps to OTHERS.
     */
    @Override
    public int getItemViewType(int position) {
        if (mDatas.get(position).relationship == Relationship.FAN) {
            return FANS;
        } else {
            return OTHERS;
        }
    }

    private boolean showRelationship = false;

    public boolean isShowRelationship() {
        return showRelationship;
    }

    public void setShowRelationship(boolean showRelationship) {
        this.showRelationship = showRelationship;
    }

    private boolean fromSearchQiuyou = false;

    /**
     * Swaps the list reference without notifyDataSetChanged, so the caller must refresh the list
     * view itself.
     */
    public void setDatas(List<BaseUserInfo> datas) {
        this.mDatas = datas;
    }

    /**
     * Clears the current list and copies the given items into it, then redraws; the list object
     * itself is kept.
     */
    public void replaceItem(List<BaseUserInfo> datas) {
        mDatas.clear();
        mDatas.addAll(datas);
        notifyDataSetChanged();
    }

    /**
     * Applies a relationship change for one user, typically from a QIU_YOU_RELATION_CHANGED
     * broadcast. A null value or an unchanged relationship leaves the list and view untouched.
     */
    public void updateRelationShip(Relationship newRelationship, String userId) {
        if (newRelationship == null) {
            return;
        }
        boolean dataChanged = false;
        for (BaseUserInfo info : mDatas) {
            // Only the first entry with a matching userId is handled. For example, changing user
            // "42" from FAN to BLACK removes that row, while changing it to FRIEND updates the
            // entry in place.
            if (info.userId.equals(userId) && newRelationship != info.relationship) {
                dataChanged = true;
                switch (newRelationship) {
                case BLACK:
                case NO_REL:
                case NO_REL_CHATED:
                    mDatas.remove(info); // 去除黑名单及无关系用户
                    break;
                default:
                    info.relationship = newRelationship;
                }
                // The loop stops right after the removal, so the for-each iterator is never
                // advanced over the modified list.
                break;
            }
        }
        if (dataChanged) {
            notifyDataSetChanged();
        }
    }

    /**
     * Toggles selection for the row at position. Rows whose user is alreadyInGroup stay fixed, and
     * nothing happens when checkboxes are hidden.
     */
    public void toggleCheck(int position, View view) {
        BaseUserInfo info = mDatas.get(position);
        if (!showCheck || info.alreadyInGroup) {
            return;
        }

        // Calling it twice on the same row selects and then clears it again.
        final boolean check = !checked.contains(info);

        if (check) {
            checked.add(info);
        } else {
            checked.remove(info);
        }

        // Updating the visible checkbox directly avoids redrawing the whole list; a null view only
        // changes the selection.
        if (view != null) {
            // An OTHERS row has a ViewHolder tag and a FANS row has a NewFansViewHolder tag.
            Object tag = view.getTag();
            if (tag instanceof NewFansViewHolder) {
                ((NewFansViewHolder) tag).mCheckView.setChecked(check);
            } else {
                ViewHolder holder = (ViewHolder) tag;
                holder.mCheckView.setChecked(check);
            }
        }
    }

    /**
     * Joins selected user ids in selection order with commas and no trailing comma, e.g. ids "12"
     * then "34" give "12,34"; an empty selection gives "".
     */
    public String getCheckedIds() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < checked.size(); i++) {
            sb.append(checked.get(i).userId).append(',');
        }
        if (sb.length() > 0) {
            sb.deleteCharAt(sb.length() - 1);
        }
        return sb.toString();
    }

    /**
     * Returns the live selection list, so changes by the caller also change what the rows show as
     * checked.
     */
    public ArrayList<BaseUserInfo> getChecked() {
        return checked;
    }

    /**
     * Picks the layout by getItemViewType, reuses or inflates a row, then fills the checkbox, user
     * info and relationship icon.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        final BaseUserInfo userInfo;
        final NewFansViewHolder holderNewFans;
        switch (getItemViewType(position)) {
        case FANS:
            // The instanceof test makes a recycled row from the other layout get inflated anew
            // instead of being cast to the wrong holder.
            if (convertView == null || !(convertView.getTag() instanceof NewFansViewHolder)) {
                holderNewFans = new NewFansViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_qiuyou_new_fans, parent, false);
                holderNewFans.mUserInfoLayout = convertView.findViewById(R.id.userInfo);
                holderNewFans.mCheckView = convertView.findViewById(R.id.check);
                holderNewFans.mUnreplyIV = convertView.findViewById(R.id.unreply);
                holderNewFans.mUnreplyLin = convertView.findViewById(R.id.unreply_linearlayout);
                holderNewFans.divider = convertView.findViewById(R.id.divider);
                // Checkbox visibility depends only on showCheck, which never changes, so it is set
                // once when the row is inflated.
                holderNewFans.mCheckView.setVisibility(showCheck ? View.VISIBLE : View.GONE);
                VdsAgent.onSetViewVisibility(holderNewFans.mCheckView, showCheck ? View.VISIBLE : View.GONE);
                // The checkbox neither takes focus nor handles clicks, so taps reach the list item
                // and selection changes go through toggleCheck.
                holderNewFans.mCheckView.setFocusable(false);
                holderNewFans.mCheckView.setClickable(false);
                convertView.setTag(holderNewFans);
            } else {
                holderNewFans = (NewFansViewHolder) convertView.getTag();
            }
            userInfo = (BaseUserInfo) getItem(position);
            // Enabled state and checked state are reset on every bind because recycled rows keep
            // the values of the previous user.
            holderNewFans.mCheckView.setEnabled(!userInfo.alreadyInGroup);
            holderNewFans.mCheckView.setChecked(checked.contains(userInfo));

            String descPrefix;

            // The literal string "null" is treated like an empty comeFrom and gives the generic
            // source label.
            if (!TextUtils.isEmpty(userInfo.comeFrom) && !userInfo.comeFrom.equals("null")) {
                String from = userInfo.comeFrom;
                try {
                    JSONObject jsonObject = new JSONObject(from);
                    IMChatMsgSource source = new IMChatMsgSource();
                    source.parseFromJSONObject(jsonObject);
                    // The parsed source.type picks the label; types 1 and 6 share one label, as do
                    // 2 and 3, and an unlisted type gives an empty prefix.
                    switch (source.type) {
                    case 1:
                    case 6:
                        descPrefix = "来源：附近糗友";
                        break;
                    case 2:
                    case 3:
                        descPrefix = "来源：糗事";
                        break;
                    case 4:
                        descPrefix = "来源：其他";
                        break;
                    case 5:
                        descPrefix = "来源：昵称搜索";
                        break;
                    case 7:
                        // Type 7 appends the group name when present, e.g. group "abc" gives
                        // "来自群：abc", otherwise just "来自群".
                        if (TextUtils.isEmpty(source.valueObj.group_name)) {
                            descPrefix = "来自群";
                        } else {
                            descPrefix = "来自群：" + source.valueObj.group_name;
                        }
                        break;
                    case 8:
                        descPrefix = "来源：动态";
                        break;
                    case 9:
                        descPrefix = "来源：直播间";
                        break;
                    default:
                        descPrefix = "";
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    descPrefix = "来源: 其他";
                }
            } else {
                descPrefix = "来源：其他";
            }
            // FANS rows show the name styled with color type 1, a title, and the source label as
            // the description prefix.
            holderNewFans.mUserInfoLayout.setSwitch(holderNewFans.mUserInfoLayout.getSwitch().user(userInfo).title(true).nameColorType(1).showTitleOnDesc(false).descPrefix(descPrefix));
            // Each relationship shows its own icon and operation: FRIEND uses 1, FOLLOW_REPLIED or
            // FOLLOW_UNREPLIED uses 2, and anything else uses 3 (follow back). The listener is set
            // again on every bind, so it always captures the user currently shown in the row.
            if (showRelationship) {
                if (userInfo.relationship == Relationship.FRIEND) {
                    holderNewFans.mUnreplyIV.setImageResource(R.drawable.my_qiuyou_friend);
                    holderNewFans.mUnreplyLin.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            VdsAgent.onClick(this, v);
                            myQiuyouOperation(1, userInfo);
                        }
                    });
                } else if (userInfo.relationship == Relationship.FOLLOW_REPLIED
                        || userInfo.relationship == Relationship.FOLLOW_UNREPLIED) {
                    holderNewFans.mUnreplyIV.setImageResource(R.drawable.my_qiuyou_follewed);
                    holderNewFans.mUnreplyLin.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            VdsAgent.onClick(this, v);
                            myQiuyouOperation(2, userInfo);
                        }
                    });
                } else {
                    holderNewFans.mUnreplyIV.setImageResource(R.drawable.my_qiuyou_fan);
                    holderNewFans.mUnreplyLin.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            VdsAgent.onClick(this, v);
                            myQiuyouOperation(3, userInfo);
                        }
                    });
                }
            } else {
                // With relationships off, only the icon is hidden; the click listener already on
                // the layout stays.
                holderNewFans.mUnreplyIV.setVisibility(View.GONE);
            }
            break;
        case OTHERS:
            if (convertView == null || !(convertView.getTag() instanceof ViewHolder)) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_qiuyou, parent, false);
                holder.mUserInfoLayout = convertView.findViewById(R.id.userInfo);
                holder.mCheckView = convertView.findViewById(R.id.check);
                holder.mUnreplyIV = convertView.findViewById(R.id.unreply);
                holder.mUnreplyLin = convertView.findViewById(R.id.unreply_linearlayout);
                holder.divider = convertView.findViewById(R.id.divider);
                holder.mCheckView.setVisibility(showCheck ? View.VISIBLE : View.GONE);
                VdsAgent.onSetViewVisibility(holder.mCheckView, showCheck ? View.VISIBLE : View.GONE);
                holder.mCheckView.setFocusable(false);
                holder.mCheckView.setClickable(false);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            userInfo = (BaseUserInfo) getItem(position);

            holder.mCheckView.setEnabled(!userInfo.alreadyInGroup);
            holder.mCheckView.setChecked(checked.contains(userInfo));
            // OTHERS rows pass only the user to UserInfoLayout, keeping its default styling and no
            // source label.
            holder.mUserInfoLayout.setSwitch(holder.mUserInfoLayout.getSwitch().user(userInfo));
            // Same icon-to-operation mapping as the FANS branch.
            if (showRelationship) {
                if (userInfo.relationship == Relationship.FRIEND) {
                    holder.mUnreplyIV.setImageResource(R.drawable.my_qiuyou_friend);
                    holder.mUnreplyLin.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            VdsAgent.onClick(this, v);
                            myQiuyouOperation(1, userInfo);
                        }
                    });
                } else if (userInfo.relationship == Relationship.FOLLOW_REPLIED
                        || userInfo.relationship == Relationship.FOLLOW_UNREPLIED) {
                    holder.mUnreplyIV.setImageResource(R.drawable.my_qiuyou_follewed);
                    holder.mUnreplyLin.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            VdsAgent.onClick(this, v);
                            myQiuyouOperation(2, userInfo);
                        }
                    });
                } else {
                    holder.mUnreplyIV.setImageResource(R.drawable.my_qiuyou_fan);
                    holder.mUnreplyLin.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            VdsAgent.onClick(this, v);
                            myQiuyouOperation(3, userInfo);
                        }
                    });
                }
            } else {
                holder.mUnreplyIV.setVisibility(View.GONE);
            }
            break;
        }

        return convertView;
    }

    /**
     * Written by myQiuyouOperation and read by the HTTP callbacks when the response arrives, so
     * they act on the latest operation started.
     */
    private int operation = 0;
    private ProgressDialog mProgressDialog = null;

    /**
     * Operation 1 (friend) and 2 (followed) both ask for confirmation and then post to
     * REL_UNFOLLOW; on success, 2 also deletes the chat session. Operation 3 posts to REL_FOLLOW
     * at once. Any other value only stores the operation.
     */
    public void myQiuyouOperation(final int operation, final BaseUserInfo userInfo) {
        this.operation = operation;
        if (operation == 1) {

            DialogInterface.OnClickListener positiveListener = new DialogInterface.OnClickListener() {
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

            DialogInterface.OnClickListener negativeListener = new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    VdsAgent.onClick(this, dialog, which);
                    dialog.cancel();
                }
            };

            // The "再想想" listener goes into the left (positive) slot of buildDialog and the
            // unfollow listener into the right (negative) slot, so the button roles differ from
            // the DialogInterface slot names.
            buildDialog("确认取消关注TA？", "再想想", "取消关注", negativeListener, positiveListener);

        } else if (operation == 2) {
            // 取消关注

            DialogInterface.OnClickListener positiveListener = new DialogInterface.OnClickListener() {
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

            DialogInterface.OnClickListener negativeListener = new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    VdsAgent.onClick(this, dialog, which);
                    dialog.cancel();
                }
            };

            buildDialog("确认取消关注TA？", "再想想", "取消关注", negativeListener, positiveListener);

        } else if (operation == 3) {
            // 回关
            String url = String.format(Constants.REL_FOLLOW, QsbkApp.getLoginUserInfo().userId);
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("uid", userInfo.userId);
            // The follow request always sends zero for both shake fields.
            params.put("shake_time", 0);
            params.put("shake_count", 0);
            httpRequest(userInfo.userId, url, params, "正在关注,请稍后...");

        }

    }

    /**
     * Shows a cancelable progress dialog, runs the request on SimpleHttpTask's thread pool, and
     * hands the JSON result to the success branch for the current operation.
     */
    private void httpRequest(final String userId, String url, Map<String, Object> params, String msg) {
        // A finishing Activity cannot host a dialog, so the request is not sent at all.
        if (mContext instanceof Activity && ((Activity) mContext).isFinishing()) {
            return;
        }
        mProgressDialog = ProgressDialog.show(mContext, null, msg, true, true);
        mProgressDialog.setCancelable(true);
        mProgressDialog.setCanceledOnTouchOutside(true);
        // Both callbacks dismiss the progress dialog first.
        final SimpleHttpTask task = new SimpleHttpTask(url, new SimpleCallBack() {
            @Override
            public void onSuccess(JSONObject result) {
                mProgressDialog.dismiss();
                // Every success branch broadcasts the relationship from the response; operation 2
                // deletes the chat session with that user before broadcasting.
                if (operation == 1) {
                    sendBroadcastOfRelationShipChange(result, userId);
                    ToastAndDialog.makePositiveToast(QsbkApp.mContext, "已取消关注", Toast.LENGTH_SHORT).show();
                } else if (operation == 2) {
                    ToastAndDialog.makePositiveToast(QsbkApp.mContext, "已取消关注", Toast.LENGTH_SHORT).show();
                    deleteSession(userId);
                    sendBroadcastOfRelationShipChange(result, userId);
                } else if (operation == 3) {
                    ToastAndDialog.makePositiveToast(QsbkApp.mContext, "你们已经是好友了！", Toast.LENGTH_SHORT).show();
                    sendBroadcastOfRelationShipChange(result, userId);
                }
            }

            @Override
            public void onFailure(int errorCode, String error) {
                mProgressDialog.dismiss();
                // Any error code other than -110 shows the server's message as a toast. Code -110
                // on an unfollow shows nothing, and on a follow-back it opens the profile prompt
                // below.
                if (errorCode != -110) {
                    ToastAndDialog.makeNegativeToast(QsbkApp.mContext, error, Toast.LENGTH_SHORT).show();
                } else if (errorCode == -110 && operation == 3) {
                    // The Activity may have begun finishing while the request ran, so this is
                    // checked again before showing the dialog.
                    if (mContext instanceof Activity && ((Activity) mContext).isFinishing()) {
                        return;
                    }

                    // An empty server message falls back to a default prompt; the positive button
                    // opens InfoCompleteActivity with key_from 1.
                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext).setTitle(R.string.nearby_pop_title)
                            .setMessage(TextUtils.isEmpty(error) ? "请先完善个人资料!" : error)
                            .setPositiveButton("完善资料", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    VdsAgent.onClick(this, dialog, which);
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
                    AlertDialog alertDialog = builder.show();
                    VdsAgent.showAlertDialogBuilder(builder, alertDialog);
                }
            }
        }) {
            // Runs before the background work starts and shows the progress dialog again through
            // VdsAgent.
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                mProgressDialog.show();
                VdsAgent.showDialog(mProgressDialog);
            }
        };
        task.setMapParams(params);
        // Canceling the progress dialog (back key or touch outside) interrupts the task unless it
        // has already finished.
        mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                if (task != null && task.getStatus() != AsyncTask.Status.FINISHED) {
                    task.cancel(true);
                }
            }
        });
        task.executeOnExecutor(SimpleHttpTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Publishes a relationship change from the server reply to local receivers and to
     * RelationshipUtil.
     */
    private void sendBroadcastOfRelationShipChange(JSONObject result, String userIdOfRequest) {
        Intent intent = new Intent("QIU_YOU_RELATION_CHANGED");
        intent.putExtra("userId", userIdOfRequest);
        // A reply without a relationship sends nothing, so receivers and RelationshipUtil are not
        // updated.
        String relationStr = result.optString("relationship");
        if (TextUtils.isEmpty(relationStr)) {
            return;
        }
        // The server value is upper-cased with Locale.US to match the enum name, e.g. "friend"
        // becomes FRIEND; a name with no matching constant makes Enum.valueOf throw
        // IllegalArgumentException.
        Relationship other = Relationship.valueOf(relationStr.toUpperCase(Locale.US));
        intent.putExtra("relationship", other);
        RelationshipUtil.putRelationship(userIdOfRequest, other);
        mLocalBroadcastMgr.sendBroadcast(intent);
    }

    /**
     * Starts InfoCompleteActivity from the adapter's context, passing the caller's origin code as
     * key_from.
     */
    private void openInfoCompleteActivity(int from) {
        Intent intent = new Intent(mContext, InfoCompleteActivity.class);
        intent.putExtra("key_from", from);
        mContext.startActivity(intent);
    }

    /**
     * 删除会话
     */
    private void deleteSession(String userId) {
        // Builds {"delsession":[userId]} and feeds it as a type 201 ChatMsg into the logged-in
        // user's UserChatManager as if it came from the server; a JSON error is only logged.
        try {
            JSONObject path = new JSONObject();
            JSONArray userArray = new JSONArray();
            userArray.put(0, userId);
            path.put("delsession", userArray);
            ChatMsg msg = new ChatMsg(201, path.toString());
            UserChatManager.getUserChatManager(QsbkApp.getLoginUserInfo().userId, QsbkApp.getLoginUserInfo().token)
                    .onMessageReceived(msg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 创建等操作Dialog
     */
    private void buildDialog(String message, String btnLeft, String btnRight, DialogInterface.OnClickListener leftListener, DialogInterface.OnClickListener rightListener) {
        // Shows nothing when any text is empty or the left listener is null; a null right listener
        // is still allowed.
        if (TextUtils.isEmpty(message) || TextUtils.isEmpty(btnLeft) || TextUtils.isEmpty(btnRight) || leftListener == null) {
            return;
        }
        // The left text and listener go to the positive button and the right ones to the negative
        // button; setCancelable(true) lets the back key close the dialog without calling either
        // listener.
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext).setCancelable(true).setMessage(message)
                .setPositiveButton(btnLeft, leftListener).setNegativeButton(btnRight, rightListener);
        AlertDialog dialog = builder.create();
        dialog.show();
        VdsAgent.showDialog(dialog);
    }
}
