/*
 * Binds a list of RecommendUser entries to rows that show an avatar, a name, a price with a unit
 * suffix, gender and age, and an optional label badge. Taps go to one ClickListenner. A tap on the
 * call icon reports TYPE_TO_VIDEO, and a tap anywhere else on the row reports TYPE_TO_USER_PAGE,
 * each with the position captured when the row was bound. The list and Activity come from the
 * constructor and are read on every bind, so the caller owns the list and must notify the adapter
 * after changing it.
 */
package qsbk.app.live.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.growingio.android.sdk.autoburry.VdsAgent;

import java.util.List;

import qsbk.app.live.R;
import qsbk.app.live.model.RecommendUser;
import qsbk.app.live.widget.GenderAgeView;

public class ChooseAnthorRecyclerAdapter extends RecyclerView.Adapter<ChooseAnthorRecyclerAdapter.AnthorViewHolder> {
    private Activity mContext;
    private List<RecommendUser> mItems;
    /**
     * Optional and set through setClickListenner; while it is null, row taps do nothing.
     */
    private ClickListenner clickListenner;

    public void setClickListenner(ClickListenner clickListenner) {
        this.clickListenner = clickListenner;
    }

    public ChooseAnthorRecyclerAdapter(List<RecommendUser> mItems, Activity mContext) {
        this.mItems = mItems;
        this.mContext = mContext;
    }

    /**
     * 点击事件监听
     */
    public interface ClickListenner {
        /**
         * These codes are passed as the first argument of onClick so that one callback can tell
         * the call button apart from a row tap.
         */
        int TYPE_TO_VIDEO = 1;// 去视频
        int TYPE_TO_USER_PAGE = 0;//去龙虾的个人信息界面

        void onClick(int type, int position);
    }

    @Override
    public AnthorViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_choose_anthor, parent, false);
        return new AnthorViewHolder(view);
    }

    @Override
    public void onBindViewHolder(AnthorViewHolder holder, final int position) {
        final RecommendUser anthor = mItems.get(position);

        holder.anthorIcon.setImageURI(anthor.author.headurl);

        holder.anthorName.setText(anthor.author.name);

        // The raw price is followed by the localized unit string, so a price of 30 shows as "30"
        // plus that unit text.
        holder.anthorMoney.setText(anthor.price + mContext.getString(R.string.live_1v1_price_unit));
        holder.anthorGenderAge.setGenderAge(anthor.author);

        // The label is matched against localized strings rather than a code, so a badge appears
        // only when the text equals one of these two resources; any other value, including null,
        // hides it.
        if (TextUtils.equals(anthor.label, mContext.getString(R.string.live_1v1_high_connection_rate))) {
            holder.anthorLabel.setVisibility(View.VISIBLE);
            holder.anthorLabel.setImageResource(R.drawable.receive_high);
        } else if (TextUtils.equals(anthor.label, mContext.getString(R.string.live_1v1_high_active_rate))) {
            holder.anthorLabel.setVisibility(View.VISIBLE);
            holder.anthorLabel.setImageResource(R.drawable.live_high);
        } else {
            // GONE is set explicitly because a recycled holder may still show the badge from an
            // earlier row.
            holder.anthorLabel.setVisibility(View.GONE);
        }

        // Both listeners are replaced on every bind and capture this bind's position, which is the
        // value the callback receives.
        holder.anthorCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                if (clickListenner != null) {
                    clickListenner.onClick(ClickListenner.TYPE_TO_VIDEO, position);
                }
            }
        });

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                if (clickListenner != null) {
                    clickListenner.onClick(ClickListenner.TYPE_TO_USER_PAGE, position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows instead of throwing.
        return mItems != null && mItems.size() != 0 ? mItems.size() : 0;
    }


    /**
     * Looks up each child view once so onBindViewHolder can reuse them across recycles.
     */
    public class AnthorViewHolder extends RecyclerView.ViewHolder {

        public ImageView anthorLabel;
        public SimpleDraweeView anthorIcon;
        public TextView anthorName;
        public TextView anthorMoney;
        public ImageView anthorCall;
        public GenderAgeView anthorGenderAge;

        public AnthorViewHolder(View itemView) {
            super(itemView);
            anthorLabel = itemView.findViewById(R.id.anthor_label);
            anthorIcon = itemView.findViewById(R.id.anthor_icon);
            anthorName = itemView.findViewById(R.id.anthor_name);
            anthorMoney = itemView.findViewById(R.id.anthor_money);
            anthorGenderAge = itemView.findViewById(R.id.gender_age);
            anthorCall = itemView.findViewById(R.id.anthor_call);
        }

    }
}
