/*
 * A RecyclerView adapter that shows gift items as a grid of cells. Each cell shows the gift's
 * picture, a corner badge, a free count, a price or description, and whether its resource is still
 * downloading. The selected flag and the running pulse AnimatorSet are stored on each GiftData,
 * not on the holder, so they survive view recycling. onBindViewHolder rebuilds a cell from that
 * state, and its click handler toggles selection, stops other items' pulses and reports to the
 * listener. Call setGiftType before binding; while the type is 0, most resource checks treat gifts
 * as already downloaded.
 */
package qsbk.app.live.adapter;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.growingio.android.sdk.autoburry.VdsAgent;

import java.text.DecimalFormat;
import java.util.List;

import qsbk.app.core.model.GiftData;
import qsbk.app.core.utils.ConfigInfoUtil;
import qsbk.app.core.utils.GiftResHelper;
import qsbk.app.core.utils.ToastUtil;
import qsbk.app.live.R;

public class GiftBoxAdapter extends RecyclerView.Adapter<GiftBoxAdapter.ViewHolder> {

    public static final int TYPE_LIVE = 1;
    public static final int TYPE_VIDEO = 2;

    private final List<Object> mItems;
    private final Context mContext;
    /**
     * Index of the selected item. It starts at 0, changes when a different position becomes
     * selected by a click, and clearGiftCheck sets it to the matching index or -1.
     */
    private int mSelectedItem;
    /**
     * TYPE_LIVE or TYPE_VIDEO chooses which GiftResHelper download check is used. At 0, a gift
     * with ga entries and no alpha video counts as downloaded.
     */
    private int mGiftType; //区分界面 礼物资源是否已在下载队列中

    /**
     * Static, so every adapter instance shares it. When true, cells show pr with the diamond icon;
     * when false, they show pp with the like icon.
     */
    public static boolean usingDiamond = true;

    public GiftBoxAdapter(Context context, List<Object> items) {
        mContext = context;
        mItems = items;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View v = LayoutInflater.from(mContext).inflate(R.layout.live_gift_grid_item, viewGroup, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // Every entry in mItems is assumed to be a GiftData; any other type fails this cast.
        final GiftData item = ((GiftData)mItems.get(position));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // The progress bar was made visible during binding when the resource was not
                // ready. A click then only shows a toast, and neither the selection nor the
                // listener is touched.
                if (holder.progressBar.getVisibility() == View.VISIBLE) { //礼物资源在下载队列中
                    ToastUtil.Short(R.string.live_gift_downloading);
                    return;
                } else if (!item.isRedEnvelope() && !item.isWebTransparent()
                        && !item.isWebNormal()) { //红包、透明h5、普通h5 不选中
                    // Ordinary gifts toggle. Red envelope and both H5 kinds always end up
                    // unselected, but they still reach the listener below.
                    item.selected = !item.selected;
                } else {
                    item.selected = false;
                }
                holder.itemView.setSelected(item.selected);
                if (item.selected) {
                    if (!TextUtils.isEmpty(item.toast)) {
                        ToastUtil.Short(item.toast);
                    }
                    // The animator lives on the item, so a second selection cancels and restarts
                    // the same set instead of building a new one.
                    if (item.mAnimator == null) {
                        item.mAnimator = getScaleAnimator(holder.image);
                    } else {
                        item.mAnimator.cancel();
                    }
                    item.mAnimator.start();
                } else {
                    if (item.mAnimator != null) {
                        item.mAnimator.cancel();
                        item.mAnimator = null;
                    }
                    // Cancelling can leave the image partly scaled, so the scale is reset by hand.
                    holder.image.setScaleX(1f);
                    holder.image.setScaleY(1f);
                }

                // Tapping a different position deselects every other item. A redraw is requested
                // only if some other item had a pulse animator. For example, with item 2 pulsing,
                // tapping item 5 cancels item 2's animator and calls notifyDataSetChanged so item
                // 2's cell loses its selected look.
                if (mSelectedItem != position) {
                    if (item.selected) {
                        mSelectedItem = position;
                    }
                    boolean needNotify = false;
                    for (int i = 0; i < mItems.size(); i++) {
                        if (i != position) {
                            GiftData giftData = ((GiftData)mItems.get(i));
                            giftData.selected = false;
                            if (giftData.mAnimator != null) {
                                giftData.mAnimator.cancel();
                                giftData.mAnimator = null;
                                needNotify = true;
                            }
                        }
                    }
                    if (needNotify) {
                        notifyDataSetChanged();
                    }
                }

                // The listener is called on every accepted click, including deselection, so it
                // should read item.selected for the new state.
                if (mListener != null) {
                    mListener.onGiftItemClick(position, item);
                }
            }
        });
        // The holder may be recycled from another position, so the selected look always comes from
        // the data.
        holder.itemView.setSelected(item.selected);

        if (TextUtils.isEmpty(item.tb)) {
            holder.checkBox.setVisibility(View.GONE);
        } else {
            holder.checkBox.setVisibility(View.VISIBLE);
            holder.checkBox.setImageURI(item.tb);
        }

        // While the resource is pending, the price and free count are hidden, the name shows a
        // loading text and the image is dimmed to half opacity.
        if (!isGiftResDownloadComplete(item)) { //礼物资源在下载队列中
            holder.progressBar.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(holder.progressBar, View.VISIBLE);
            holder.llFreeNum.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(holder.llFreeNum, View.GONE);
            holder.llPrice.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(holder.llPrice, View.GONE);
            holder.name.setText(R.string.live_gift_load);
            holder.image.setAlpha(0.5f);
        } else {
            holder.progressBar.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(holder.progressBar, View.GONE);
            holder.llPrice.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(holder.llPrice, View.VISIBLE);
            if (!TextUtils.isEmpty(item.gn)) {
                holder.name.setText(item.gn);
            }
            holder.image.setAlpha(1f);

            // The free count comes from the shared config, looked up by gd. A free gift with a
            // count of 0 still shows "0".
            int freeCount = ConfigInfoUtil.instance().getGiftCountById(item.gd);
            if (item.isFreeGift() || freeCount > 0) {
                // 250_000_000 gives "2.5" with the 亿 string. 123_456 gives "12" with the 万 string,
                // because integer division drops the remainder. 12_345 gives "1.2" with the 万
                // string, because DecimalFormat "#.#" keeps one optional decimal.
                if (freeCount >= 100_000_000) { //1亿=100_000_000
                    holder.freeNum.setText(mContext.getString(R.string.live_gift_free_count_yi, new DecimalFormat("#.#").format(freeCount / 100_000_000f)));
                } else if (freeCount >= 100_000) { //10万=100_000
                    holder.freeNum.setText(mContext.getString(R.string.live_gift_free_count_wan, String.valueOf(freeCount / 10000)));
                } else if (freeCount >= 10_000) { //1万=10_000
                    holder.freeNum.setText(mContext.getString(R.string.live_gift_free_count_wan, new DecimalFormat("#.#").format(freeCount / 10000f)));
                } else {
                    holder.freeNum.setText(String.valueOf(freeCount));
                }
                holder.llFreeNum.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(holder.llFreeNum, View.VISIBLE);
            } else {
                holder.llFreeNum.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(holder.llFreeNum, View.GONE);
            }
            // The price branch is used for normal gifts or gifts without desc. The pr > 0 test
            // also decides when usingDiamond is false and pp is shown. Any other gift shows its
            // desc text instead of a price.
            if (item.isNormalGift() || TextUtils.isEmpty(item.desc)) {
                if (item.pr > 0) {
                    holder.priceDiamond.setVisibility(View.VISIBLE);
                    holder.priceDiamond.setImageResource(usingDiamond? R.drawable.live_gift_diamond: R.drawable.live_balance_like);
                    holder.price.setText(String.valueOf(usingDiamond? item.pr: item.pp));
                } else {
                    holder.priceDiamond.setVisibility(View.GONE);
                    holder.price.setText(R.string.live_gift_free_gift);
                }
            } else {
                holder.priceDiamond.setVisibility(View.GONE);
                holder.price.setText(String.valueOf(item.desc));
            }
        }

        holder.image.setImageURI(item.ig);
        // A recycled view may still carry scale from an earlier pulse, so the scale is reset
        // before the selection state is applied.
        holder.image.setScaleX(1);
        holder.image.setScaleY(1);
        if (item.selected) {
            if (item.mAnimator == null) {
                item.mAnimator = getScaleAnimator(holder.image);
            } else {
                item.mAnimator.cancel();
            }
            // The stored animator may point at the image of a view this item was bound to before.
            // setTarget moves it to this holder's image.
            item.mAnimator.setTarget(holder.image);
            item.mAnimator.start();
        } else {
            holder.image.clearAnimation();
            if (item.mAnimator != null) {
                item.mAnimator.cancel();
                item.mAnimator = null;
            }
        }
    }

    /**
     * Call this before binding; it changes how isGiftResDownloadComplete picks its check.
     */
    public void setGiftType(int type) {
        mGiftType = type;
    }

    /**
     * 具体判断GiftResHelper中
     * @return 返回false表示礼物资源在下载队列中
     */
    private boolean isGiftResDownloadComplete(final GiftData data) {
        // A positive pgd takes the place of the gift's own id for every resource lookup below.
        long id = data.getId();
        if (data.pgd > 0) {
            id = data.pgd;
        }

        // Gifts with an alpha video resource (gv.r not empty) are checked by that resource alone,
        // whatever ga holds. Any type other than TYPE_VIDEO, including 0, uses the live check.
        if (data.gv != null && !TextUtils.isEmpty(data.gv.r)) {
            if (mGiftType == TYPE_VIDEO) {
                return GiftResHelper.instance().isVideoAlphaVideoDownload(id);
            } else {
                return GiftResHelper.instance().isAlphaVideoDownload(id);
            }
        }

        // A gift with no ga entries, or an adapter whose type was never set, counts as ready.
        if (data.ga == null || data.ga.length <= 0 || mGiftType <= 0) {
            return true;
        }

        if (mGiftType == TYPE_VIDEO) {
            return GiftResHelper.instance().isVideoGiftDownloaded(id);
        } else {
            return GiftResHelper.instance().isLiveGiftDownloaded(id);
        }
    }

    @Override
    public int getItemCount() {
        return mItems != null? mItems.size(): 0;
    }

    /**
     * This passes null, so the target id is 0. Any item whose id is 0 would stay selected.
     */
    public void clearGiftCheck() {
        clearGiftCheck(null);
    }

    /**
     * The item whose id matches data stays selected and all others are deselected, with their
     * animators cancelled. With no match, mSelectedItem ends at -1; with duplicate ids, the last
     * match wins. The full redraw lets binding start or stop each cell's pulse.
     */
    public void clearGiftCheck(GiftData data) {
        mSelectedItem = -1;
        if (mItems != null) {
            long giftId = 0;
            if (data != null) {
                giftId = data.getId();
            }
            for (int i = 0; i < mItems.size(); i++) {
                GiftData giftData = ((GiftData) mItems.get(i));
                if (giftData.getId() != giftId) {
                    giftData.selected = false;
                    if (giftData.mAnimator != null) {
                        giftData.mAnimator.cancel();
                        giftData.mAnimator = null;
                    }
                } else {
                    mSelectedItem = i;
                    giftData.selected = true;
                }
            }
        }
        notifyDataSetChanged();
    }

    public int getSelectedItem() {
        return mSelectedItem;
    }

    /**
     * Builds a pulse: x and y scale together from 1.0 to 1.15 over 400 ms, then a second pair goes
     * from 1.15 back to 1.0 over 600 ms, and the two pairs play in sequence. setDuration on each
     * set overrides the durations of its children.
     */
    private AnimatorSet getScaleAnimator(View view) {
        float start = 1.0f, end = 1.15f;

        ObjectAnimator scaleX = ObjectAnimator.ofFloat(view, View.SCALE_X, start, end);
        scaleX.setRepeatCount(ObjectAnimator.INFINITE);
        scaleX.setRepeatMode(ObjectAnimator.REVERSE);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(view, View.SCALE_Y, start, end);
        scaleY.setRepeatCount(ObjectAnimator.INFINITE);
        scaleY.setRepeatMode(ObjectAnimator.REVERSE);
        AnimatorSet scaleStart = new AnimatorSet();
        scaleStart.playTogether(scaleX, scaleY);
        scaleStart.setDuration(400);

        ObjectAnimator backX = ObjectAnimator.ofFloat(view, View.SCALE_X, end, start);
        backX.setRepeatCount(ObjectAnimator.INFINITE);
        backX.setRepeatMode(ObjectAnimator.REVERSE);
        ObjectAnimator backY = ObjectAnimator.ofFloat(view, View.SCALE_Y, end, start);
        backY.setRepeatCount(ObjectAnimator.INFINITE);
        backY.setRepeatMode(ObjectAnimator.REVERSE);
        AnimatorSet backScale = new AnimatorSet();
        backScale.playTogether(backX, backY);
        backScale.setDuration(600);
        AnimatorSet scale = new AnimatorSet();
        scale.playSequentially(scaleStart, backScale);

        return scale;
    }

    /**
     * Looks up each cell's child views once, so binding does not search the layout again.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        public SimpleDraweeView image;
        public SimpleDraweeView checkBox;
        public ProgressBar progressBar;
        public TextView name;
        public View llPrice;
        public TextView price;
        public ImageView priceDiamond;
        public View llFreeNum;
        public TextView freeNum;

        public ViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.live_image);
            checkBox = itemView.findViewById(R.id.live_checkbox);
            progressBar = itemView.findViewById(R.id.progress_bar);
            name = itemView.findViewById(R.id.live_name);
            llPrice = itemView.findViewById(R.id.ll_price);
            price = itemView.findViewById(R.id.live_price);
            priceDiamond = itemView.findViewById(R.id.live_price_diamond);
            llFreeNum = itemView.findViewById(R.id.ll_free_num);
            freeNum = itemView.findViewById(R.id.live_gift_free_num);
        }
    }

    /**
     * Optional. While it is null, clicks only change selection and animation.
     */
    private OnGiftItemClickListener mListener;

    public void setOnGiftItemClickListener(OnGiftItemClickListener listener) {
        mListener = listener;
    }

    public interface OnGiftItemClickListener {
        void onGiftItemClick(int position, GiftData item);
    }
}
