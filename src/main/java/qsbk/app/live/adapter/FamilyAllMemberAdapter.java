/*
 * Lists family members, with the first row using a header layout, and lets a viewer whose identity
 * is 1 expel others through a popup menu, a confirmation dialog and a FAMILY_EXPEL request. Each
 * row shows an avatar, a level, a name and fame text. The trailing icon is a rank badge on the
 * logged-in user's own row, a menu button when identity is 1, and hidden otherwise. Confirming the
 * dialog posts the request, and on err 0 the member is removed from the shared list and every row
 * is refreshed. The avatar tap casts the context to Activity and the dialog casts it to
 * FragmentActivity, so the context passed in must be a FragmentActivity.
 */
package qsbk.app.live.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.growingio.android.sdk.autoburry.VdsAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import qsbk.app.core.model.User;
import qsbk.app.core.net.Callback;
import qsbk.app.core.net.NetRequest;
import qsbk.app.core.net.UrlConstants;
import qsbk.app.core.utils.AppUtils;
import qsbk.app.core.utils.ToastUtil;
import qsbk.app.core.widget.DialogFragment;
import qsbk.app.core.widget.SimpleDialog;
import qsbk.app.live.R;
import qsbk.app.live.model.FamilyMemberData;
import qsbk.app.live.ui.helper.LevelHelper;

/**
 * 家族全部成员Adapter
 */

public class FamilyAllMemberAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    protected Context mContext;
    private AdapterView.OnItemClickListener mListener;
    /**
     * Replaced by the constructor's list, so removing a member after an expel also changes the
     * caller's list.
     */
    protected List<FamilyMemberData> mItems = new ArrayList<>();
    /**
     * Sent as family_id in the expel request.
     */
    protected long familyId;

    /**
     * Defaults to 0 until setIdentity is called; only the value 1 enables the expel menu on other
     * members' rows.
     */
    protected int identity;

    public void setIdentity(int identity) {
        this.identity = identity;
    }

    public FamilyAllMemberAdapter(Context context, List<FamilyMemberData> items, long familyId) {
        mContext = context;
        mItems = items;
        this.familyId = familyId;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Both view types use ItemViewHolder; the header layout only gives the member at position
        // 0 a different look.
        if (viewType == 0) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_family_head, parent, false);
            return new ItemViewHolder(view);
        } else {
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_family_member, parent, false);
            return new ItemViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder h, int position) {
        final ItemViewHolder holder = (ItemViewHolder) h;

        // An out-of-range position leaves the row unchanged.
        if (position < 0 || position >= mItems.size()) {
            return;
        }

        final FamilyMemberData user = mItems.get(position);
        // A null entry skips all binding, so a recycled row keeps its previous content and
        // listeners.
        if (user != null) {
            AppUtils.getInstance().getImageProvider().loadAvatar(holder.ivAvatar, user.a);

            LevelHelper.setLevelText(holder.tvLevel, user.l);
            holder.tvUserName.setText(user.n);
            holder.tvContribute.setText(mContext.getResources().getString(R.string.family_fame, user.f + ""));
            //如果是自己，则显示排行榜小图标
            if (user.u == AppUtils.getInstance().getUserInfoProvider().getUserId() && user.s == AppUtils.getInstance().getUserInfoProvider().getUserOrigin()) {
                holder.ivMore.setVisibility(View.VISIBLE);
                holder.ivMore.setImageResource(R.drawable.live_gift_rank_me);
                // The listener is cleared because a recycled holder may still carry the menu
                // listener from another row.
                holder.ivMore.setOnClickListener(null);
            } else if (identity == 1) {
                //如果是族长，则显示更多
                holder.ivMore.setVisibility(View.VISIBLE);
                holder.ivMore.setImageResource(R.drawable.ic_family_member_more);
                holder.ivMore.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        VdsAgent.onClick(this, view);
                        showMenuView(holder.ivMore, user);
                    }
                });
            } else {
                holder.ivMore.setVisibility(View.GONE);
            }

            //点击头像，进入主页
            holder.ivAvatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    VdsAgent.onClick(this, view);
                    // Builds a User that has only origin, origin_id, id and name set, taken from
                    // the row's s, u, p and n.
                    User userInfo = new User();
                    userInfo.origin = user.s;
                    userInfo.origin_id = user.u;
                    userInfo.id = user.p;
                    userInfo.name = user.n;
                    AppUtils.getInstance().getUserInfoProvider().toUserPage((Activity) mContext, userInfo);
                }
            });
        }
        holder.tvUserName.requestLayout();
    }

    private void showMenuView(View mMenu, final FamilyMemberData user) {
        View view = View.inflate(mContext, R.layout.popup_window_family_detail, null);
        // Focusable is set so the popup receives key events, and a background drawable is set so
        // touches outside can dismiss it.
        final PopupWindow mPopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mPopupWindow.setTouchable(true);
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));// 设置背景透明
        mPopupWindow.getContentView().setFocusableInTouchMode(true);
        mPopupWindow.getContentView().setFocusable(true);
        // The menu key closes a showing popup. Only the first ACTION_DOWN is consumed, so key
        // repeats and other keys pass through.
        mPopupWindow.getContentView().setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                int action = event.getAction();
                if (keyCode == KeyEvent.KEYCODE_MENU) {
                    if (action == KeyEvent.ACTION_DOWN
                            && event.getRepeatCount() == 0) {
                        if (mPopupWindow != null && mPopupWindow.isShowing()) {
                            mPopupWindow.dismiss();
                        }

                        return true;
                    }
                }
                return false;
            }
        });

        TextView tvQuit = view.findViewById(R.id.tv_quit);

        tvQuit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                VdsAgent.onClick(this, view);
                // The popup is closed before the dialog opens.
                mPopupWindow.dismiss();
                showQuitConfirmDialog(user);
            }
        });

        showPopupWindow(mPopupWindow, mMenu);
    }

    private void showQuitConfirmDialog(final FamilyMemberData user) {
        SimpleDialog.Builder builder = new SimpleDialog.Builder(R.style.SimpleDialog) {
            @Override
            public void onPositiveActionClicked(DialogFragment fragment) {
                // Only sends the request; its result arrives later in quitMember's callback, and
                // the dialog's default handling runs right after.
                quitMember(user);
                super.onPositiveActionClicked(fragment);
            }

            @Override
            public void onNegativeActionClicked(DialogFragment fragment) {
                super.onNegativeActionClicked(fragment);
            }
        };

        builder.message(mContext.getString(R.string.family_expel_confirm));
        builder.positiveAction(mContext.getString(R.string.setting_confirm));
        builder.negativeAction(mContext.getString(R.string.setting_cancel));

        AppUtils.showDialogFragment((FragmentActivity) mContext, builder);
    }

    private void quitMember(final FamilyMemberData user) {
        // Names the target by s and u and the acting user by the current origin and id, with every
        // value sent as a string.
        NetRequest.getInstance().post(UrlConstants.FAMILY_EXPEL, new Callback() {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("user_source", user.s + "");
                params.put("user_id", user.u + "");
                params.put("family_id", familyId + "");
                params.put("source", AppUtils.getInstance().getUserInfoProvider().getUserOrigin() + "");
                params.put("source_id", AppUtils.getInstance().getUserInfoProvider().getUserId() + "");
                return params;
            }

            @Override
            public void onSuccess(JSONObject response) {
                // On err 0, the object captured at bind time is removed and every row is rebound.
                // Later rows shift up, and whoever is now first gets the header layout.
                int err = response.optInt("err");
                if (err == 0) {
                    ToastUtil.Long(R.string.family_expel_success);
                    mItems.remove(user);
                    notifyDataSetChanged();
                } else {
                    ToastUtil.Long(R.string.family_expel_fail);
                }
            }

        });
    }

    /**
     * 显示对应的popupwindow。
     */
    private void showPopupWindow(PopupWindow mPopupWindow, View mMenu) {
        // Does nothing if the popup is null or already showing.
        if (!(mPopupWindow != null && !mPopupWindow.isShowing())) {
            return;
        }
        // Anchors the popup just below the tapped icon with no offset.
        mPopupWindow.showAsDropDown(mMenu, 0, 0);
        VdsAgent.showAsDropDown(mPopupWindow, mMenu, 0, 0);
    }


    @Override
    public int getItemViewType(int position) {
        // Only the first row uses the header type; for example, position 0 gives 0 and position 3
        // gives 1.
        if (position == 0) {
            return 0;
        } else {
            return 1;
        }
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    public static class ItemViewHolder extends RecyclerView.ViewHolder {

        public SimpleDraweeView ivAvatar;
        public TextView tvUserName;
        public TextView tvContribute;
        public TextView tvLevel;
        public ImageView ivMore;

        public ItemViewHolder(View itemView) {
            super(itemView);
            ivAvatar = itemView.findViewById(R.id.avatar);
            tvUserName = itemView.findViewById(R.id.tv_username);
            tvContribute = itemView.findViewById(R.id.tv_contribute);
            tvLevel = itemView.findViewById(R.id.tv_user_lv);
            ivMore = itemView.findViewById(R.id.iv_more);
        }
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        mListener = listener;
    }
}
