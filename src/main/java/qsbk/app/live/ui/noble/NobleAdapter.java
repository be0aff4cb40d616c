/*
 * Fills the privilege grid for one noble level. Position 0 is a header with the level's logo, the
 * user's status for that level, two looping frame animations and a lit-privileges count; every
 * later row is one privilege from the list, shifted by one. A privilege is lit when its id appears
 * in the level's light list; tapping it opens a dialog for that privilege.
 */
package qsbk.app.live.ui.noble;

import android.content.Context;
import android.view.View;

import com.facebook.drawee.view.SimpleDraweeView;
import com.growingio.android.sdk.autoburry.VdsAgent;

import java.util.List;

import qsbk.app.core.adapter.BaseRecyclerViewAdapter;
import qsbk.app.core.model.NobleData;
import qsbk.app.core.model.NoblePrivilege;
import qsbk.app.core.model.NoblePrivilegeFrame;
import qsbk.app.core.model.NobleStatus;
import qsbk.app.core.utils.NobleUtil;
import qsbk.app.core.widget.FrameAnimationView;
import qsbk.app.live.R;

public class NobleAdapter extends BaseRecyclerViewAdapter<NoblePrivilege> {
    private final int VIEW_HEADER = 0;
    private final int VIEW_ITEM = 1;
    private long mNobleLevel;
    /**
     * Ids of the privileges this level grants; it may be null, in which case no item is lit and
     * the count shows 0.
     */
    private List<Long> mLightItems;

    public NobleAdapter(Context context, List<NoblePrivilege> list, long level) {
        super(context, list);
        mNobleLevel = level;
        mLightItems = NobleUtil.instance().getNobleLight(mNobleLevel);
    }

    @Override
    protected int getLayoutId(int viewType) {
        return viewType == VIEW_HEADER ? R.layout.live_noble_header : R.layout.live_noble_item;
    }

    @Override
    protected void updateData(int viewType, ViewHolder h, final int position, final NoblePrivilege data) {
        if (viewType == VIEW_HEADER) {
            NobleData nobleData = NobleUtil.instance().getNobleData(mNobleLevel);
            ((SimpleDraweeView) h.getView(R.id.iv_image)).setImageURI(nobleData != null ? nobleData.logo : null);
            //顶部状态显示
            NobleStatus nobleStatus = NobleUtil.instance().getNobleStatus(mNobleLevel);
            // status 1 shows the title with an expiry date, status 2 shows the expired texts, and
            // anything else, including a null status, shows "not open". src 1 adds the
            // experience-card suffix.
            if (nobleStatus != null && nobleStatus.status == 1) {
                h.setText(R.id.tv_title, mContext.getString(R.string.noble_open_role, nobleData != null ? nobleData.name : "", nobleStatus.src == 1 ? mContext.getString(R.string.noble_experience_card) : ""));
                h.setText(R.id.tv_expire, mContext.getString(R.string.noble_open_expired_at, nobleStatus.getExpiredAt()));
            } else if (nobleStatus != null && nobleStatus.status == 2) {
                h.setText(R.id.tv_title, mContext.getString(R.string.noble_open_expired, nobleStatus.src == 1 ? mContext.getString(R.string.noble_experience_card) : ""));
                h.setText(R.id.tv_expire, mContext.getString(R.string.noble_open_expired_desc));
            } else {
                h.setText(R.id.tv_title, R.string.noble_not_open);
                h.setText(R.id.tv_expire, "");
            }
            //设置动画
            FrameAnimationView bg = h.getView(R.id.iv_frame_anim_bg);
            bg.setFramesInAssets("live_noble_medal_bg");
            bg.loop(true);
            bg.enableCache(true);
            bg.start();

            FrameAnimationView logo = h.getView(R.id.iv_frame_anim);
            logo.setFramesInAssets("live_noble_medal");
            logo.loop(true);
            logo.enableCache(true);
            logo.start();
            //分类数
            h.setText(R.id.tv_privilege, mContext.getString(R.string.noble_privileges, mLightItems != null ? mLightItems.size() : 0, super.getItemCount()));
        } else {
            boolean light = mLightItems != null && mLightItems.contains(data.id);
            SimpleDraweeView image = h.getView(R.id.iv_image);
            // Unlit privileges are shown at half alpha with their dark icon.
            image.setAlpha(light ? 1.f : .5f);
            image.setImageURI(light ? data.light_icon : data.dark_icon);
            h.setText(R.id.tv_title, data.label);
            h.getView(R.id.tv_title).setSelected(light);
            h.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    if (data.frame != null) {
                        // The frame under key 0 is the default. A frame keyed by this exact level
                        // replaces it, and with neither no dialog is shown.
                        NoblePrivilegeFrame frame = data.frame.get(0L);
                        if (data.frame.containsKey(mNobleLevel)) {
                            frame = data.frame.get(mNobleLevel);
                        }
                        if (frame != null) {
                            NoblePrivilegeDialog dialog = new NoblePrivilegeDialog(mContext, frame);
                            dialog.show();
                            VdsAgent.showDialog(dialog);
                        }
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // One extra row for the header; 8 privileges give 9 rows.
        return super.getItemCount() + 1;
    }

    @Override
    protected int getRealPosition(int position) {
        // Maps adapter positions to list indexes: position 3 reads list index 2, and the header at
        // 0 also reads index 0.
        return position > 0 ? position - 1 : 0;
    }

    @Override
    protected int getViewType(int position) {
        return position == 0 ? VIEW_HEADER : VIEW_ITEM;
    }
}
