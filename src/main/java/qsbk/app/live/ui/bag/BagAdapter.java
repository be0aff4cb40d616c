/*
 * Binds bag records to grid cells and adds one extra tail cell after them. Records of type 0 show
 * an effect that can be equipped, or a placeholder that leads to the market. Types 1, 2 and 3 show
 * a "use now" button whose action depends on the type. Navigation and refresh go through
 * ItemClickListener, which BagFragment implements. Equipping sends a GET request with the record's
 * i as "id"; on success it shows a toast and calls onRefresh, and the fragment then reloads the
 * list.
 */
package qsbk.app.live.ui.bag;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.facebook.drawee.view.SimpleDraweeView;
import com.growingio.android.sdk.autoburry.VdsAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import qsbk.app.core.adapter.BaseRecyclerViewAdapter;
import qsbk.app.core.net.Callback;
import qsbk.app.core.net.NetRequest;
import qsbk.app.core.net.UrlConstants;
import qsbk.app.core.net.response.BaseResponse;
import qsbk.app.core.utils.AppUtils;
import qsbk.app.core.utils.ToastUtil;
import qsbk.app.core.widget.DialogFragment;
import qsbk.app.core.widget.SimpleDialog;
import qsbk.app.live.R;
import qsbk.app.live.model.LiveBagDataRecord;

public class BagAdapter extends BaseRecyclerViewAdapter {

    /**
     * While this is null, the market, pay and main buttons do nothing, and a successful equip
     * skips the refresh.
     */
    private ItemClickListener clickListener;

    public BagAdapter(Context context, List<LiveBagDataRecord> datas) {
        super(context, datas);
    }

    public void setClickItem(ItemClickListener listener) {
        clickListener = listener;
    }

    @Override
    protected int getLayoutId(int viewType) {
        // View type 0 is a record cell; any other type uses the tail layout, matching getViewType.
        if (viewType == 0) {
            return R.layout.item_bag;
        } else {
            return R.layout.item_bag_tail;
        }
    }

    @Override
    public int getItemCount() {
        // Adds one position past the data for the tail cell; with 4 records the count is 5 and
        // position 4 is the tail.
        return mDatas.size() + 1;
    }

    @Override
    protected int getViewType(int position) {
        // Only the last position (index mDatas.size()) reaches this branch and gets tail type 1.
        if (position >= mDatas.size()) {
            return 1;
        } else {
            return 0;
        }
    }

    @Override
    protected void updateData(int position, ViewHolder vh, int viewType, Object data) {
        LiveBagDataRecord item = (LiveBagDataRecord) data;
        // Null data leaves the cell unbound.
        if (item == null) {
            return;
        }

        if (item.type == 0) {
            // A type 0 record whose i is 0 is drawn as the placeholder; its button calls toMarket.
            if (item.i == 0) {
                ((SimpleDraweeView) vh.getView(R.id.iv_cover)).setImageURI("res:///" + R.drawable.live_bag_new);
                vh.setText(R.id.tv_name, R.string.live_bag_no_effect);
                vh.setText(R.id.tv_days, "");
                vh.setText(R.id.tv_desc, R.string.live_bag_to_market);
                vh.setText(R.id.equip, R.string.buy);
                vh.getView(R.id.equip).setBackgroundResource(R.drawable.bg_bag_not_equip);
                vh.getView(R.id.equip).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        VdsAgent.onClick(this, v);
                        if (clickListener != null) {
                            clickListener.toMarket(v);
                        }
                    }
                });

            } else {
                // When t is 0, the cell shows the record's own image, name, remaining days and
                // description; any other t shows the built-in default effect with empty days text.
                if (item.t == 0) {
                    AppUtils.getInstance().getImageProvider().loadWebpImage((SimpleDraweeView) vh.getView(R.id.iv_cover), item.c);
                    vh.setText(R.id.tv_name, item.n);
                    // A d of -1 shows the "forever" label; any other value is put into the
                    // days-left string, so 7 gives that string with 7 inserted.
                    if (item.d == -1) {
                        vh.setText(R.id.tv_days, R.string.live_bag_forever);
                    } else {
                        vh.setText(R.id.tv_days, mContext.getString(R.string.live_bag_day_left, item.d));
                    }
                    vh.setText(R.id.tv_desc, item.s);
                } else {
                    ((SimpleDraweeView) vh.getView(R.id.iv_cover)).setImageURI("res:///" + R.drawable.live_bag_default);
                    vh.setText(R.id.tv_name, R.string.live_bag_default_effect);
                    vh.setText(R.id.tv_days, "");
                    vh.setText(R.id.tv_desc, R.string.live_bag_effect_desc);
                }

                // An equipped record gets the plain background and the equipped label and is made
                // unclickable; otherwise a tap asks for confirmation in a dialog before equipAnim
                // runs.
                if (item.a) {
                    vh.getView(R.id.equip).setBackgroundResource(R.drawable.bg_bag_not_equip);
                    vh.setText(R.id.equip, R.string.live_bag_equipped);
                    vh.getView(R.id.equip).setClickable(false);
                } else {
                    vh.getView(R.id.equip).setBackgroundResource(R.drawable.bg_bag_equip);
                    vh.setText(R.id.equip, R.string.live_bag_equip);
                    vh.getView(R.id.equip).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            VdsAgent.onClick(this, v);
                            SimpleDialog.Builder builder = new SimpleDialog.Builder(R.style.SimpleDialog) {
                                @Override
                                public void onPositiveActionClicked(DialogFragment fragment) {
                                    super.onPositiveActionClicked(fragment);
                                    // Runs only after the user confirms; the record's i becomes
                                    // the request's id.
                                    equipAnim(item.i);
                                }
                            };
                            builder.message(mContext.getString(R.string.live_bag_equip_tips))
                                    .positiveAction(mContext.getString(R.string.setting_confirm))
                                    .negativeAction(mContext.getString(R.string.setting_cancel));
                            // The adapter's context must be a FragmentActivity, because it is cast
                            // here to show the dialog.
                            AppUtils.showDialogFragment((FragmentActivity) mContext, builder);
                        }
                    });
                }
            }
        } else if (item.type == 1 || item.type == 2 || item.type == 3) {
            // Type 2 takes its image from p and shows n followed directly by c, so n "A" and c "B"
            // show "AB"; types 1 and 3 use c and n alone.
            boolean isEvent2 = item.type == 2;
            AppUtils.getInstance().getImageProvider().loadWebpImage((SimpleDraweeView) vh.getView(R.id.iv_cover), isEvent2 ? item.p : item.c);
            String showName = isEvent2 ? item.n + item.c : item.n;
            vh.setText(R.id.tv_name, showName);
            if (item.d == -1) {
                vh.setText(R.id.tv_days, R.string.live_bag_forever);
            } else {
                vh.setText(R.id.tv_days, mContext.getString(R.string.live_bag_day_left, item.d));
            }
            vh.setText(R.id.tv_desc, item.s);
            vh.getView(R.id.equip).setBackgroundResource(R.drawable.bg_bag_equip);
            vh.setText(R.id.equip, R.string.live_bag_use_now);
            // The action follows the type: 1 calls toPay, 2 calls toMain, and 3 asks for
            // confirmation and then calls equipNoble; with no listener a tap does nothing.
            vh.getView(R.id.equip).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    if (clickListener != null) {
                        if (item.type == 1) {
                            clickListener.toPay(v);
                        } else if (item.type == 2) {
                            clickListener.toMain(v);
                        } else if (item.type == 3) {
                            SimpleDialog.Builder builder = new SimpleDialog.Builder(R.style.SimpleDialog) {
                                @Override
                                public void onPositiveActionClicked(DialogFragment fragment) {
                                    super.onPositiveActionClicked(fragment);
                                    equipNoble(item.i);
                                }
                            };
                            builder.message(mContext.getString(R.string.live_bag_use_tips, item.n))
                                    .positiveAction(mContext.getString(R.string.setting_confirm))
                                    .negativeAction(mContext.getString(R.string.setting_cancel));
                            AppUtils.showDialogFragment((FragmentActivity) mContext, builder);
                        }
                    }
                }
            });
        }
    }

    /**
     * Sends a GET to LIVE_BAG_EQUIP. On success it shows a long toast and calls onRefresh, which
     * BagFragment turns into a forced reload so the new equipped state is drawn.
     */
    private void equipAnim(long id) {
        NetRequest.getInstance().get(UrlConstants.LIVE_BAG_EQUIP, new Callback() {
            @Override
            public void onSuccess(BaseResponse response) {
                ToastUtil.Long(R.string.live_bag_equip_success);
                if (clickListener != null) {
                    clickListener.onRefresh();
                }
            }

            @Override
            public Map<String, String> getParams() {
                Map<String, String> map = new HashMap<>();
                // The long id is sent as its decimal string.
                map.put("id", id + "");

                return map;
            }
        });
    }

    /**
     * Works like equipAnim but calls LIVE_BAG_EQUIP_NOBLE; it is reached only from type 3 records.
     */
    private void equipNoble(long id) {
        NetRequest.getInstance().get(UrlConstants.LIVE_BAG_EQUIP_NOBLE, new Callback() {
            @Override
            public void onSuccess(BaseResponse response) {
                ToastUtil.Long(R.string.live_bag_equip_success);
                if (clickListener != null) {
                    clickListener.onRefresh();
                }
            }

            @Override
            public Map<String, String> getParams() {
                Map<String, String> map = new HashMap<>();
                map.put("id", id + "");

                return map;
            }
        });
    }

    /**
     * BagFragment implements this: toMarket and toPay open screens with REQUEST_MARKET, toMain
     * opens the live tab, and onRefresh reloads the list.
     */
    public interface ItemClickListener {
        void toMarket(View v);

        void toMain(View v);

        void toPay(View v);

        void onRefresh();
    }
}
