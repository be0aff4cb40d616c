/*
 * Shows a dialog for buying a market item identified by animId. It fetches up to three price
 * options from the server, lets the user pick one, and sends the purchase. initData starts the
 * price load. A successful response fills the days array, the option labels and the discount
 * badges, then selects the first option. The buy button either hands off to the PayPresenter's
 * top-up dialog when the balance is short, or asks for confirmation and then sends the purchase
 * request with the chosen number of days.
 */
package qsbk.app.live.ui.bag;

import android.content.Context;
import android.graphics.Paint;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import qsbk.app.core.net.Callback;
import qsbk.app.core.net.NetRequest;
import qsbk.app.core.net.UrlConstants;
import qsbk.app.core.net.response.BaseResponse;
import qsbk.app.core.utils.AppUtils;
import qsbk.app.core.utils.ToastUtil;
import qsbk.app.core.widget.BaseDialog;
import qsbk.app.core.widget.DialogFragment;
import qsbk.app.core.widget.SimpleDialog;
import qsbk.app.live.R;
import qsbk.app.live.model.LiveMarketPayRecord;
import qsbk.app.live.presenter.PayPresenter;

public class MarketPayDialog extends BaseDialog {
    /**
     * 天数
     */
    private int days[];
    /**
     * 已选中
     */
    private int selected;
    /**
     * 动画id
     */
    private long animId;

    /**
     * 商城道具的个数和价格
     */
    private List<LiveMarketPayRecord> marketPayRecordList;

    /**
     * 三条记录，打折信息
     */
    private TextView tvItem1, tvItem2, tvItem3, tvOffItem1, tvOffItem2, tvOffItem3;
    /**
     * 原始价格，当前价格，余额
     */
    private TextView tvOrigin, tvCur, tvBalance;
    private TextView ivBuy;
    private TextView tvTitle;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * 余额查询和充值弹窗由PayPresenter完成
     */
    private PayPresenter mPayPresenter;
    private FragmentActivity parent;

    public MarketPayDialog(Context context, long animId) {
        super(context);
        // Throws ClassCastException if the dialog is created with a context that is not a
        // FragmentActivity. The activity is also needed later to show the confirmation dialog
        // fragment.
        parent = (FragmentActivity) context;
        this.animId = animId;
        mPayPresenter = new PayPresenter(parent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_enteranim_pay;
    }

    @Override
    protected void initView() {
        tvItem1 = findViewById(R.id.tv_item1);
        tvItem2 = findViewById(R.id.tv_item2);
        tvItem3 = findViewById(R.id.tv_item3);
        tvOffItem1 = findViewById(R.id.tv_off_item1);
        tvOffItem2 = findViewById(R.id.tv_off_item2);
        tvOffItem3 = findViewById(R.id.tv_off_item3);
        tvOrigin = findViewById(R.id.tv_origin);
        tvOrigin.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);//中划线
        tvCur = findViewById(R.id.tv_current);
        tvBalance = findViewById(R.id.tv_balance);
        ivBuy = findViewById(R.id.iv_pay);
        tvTitle = findViewById(R.id.tv_title);
        swipeRefreshLayout = findViewById(R.id.swipe);
        // Pull-to-refresh reloads the price list for the same animId.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadData();
            }
        });

        tvItem1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectPayItem(0);
            }
        });
        tvItem2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectPayItem(1);
            }
        });
        tvItem3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectPayItem(2);
            }
        });
        // The balance is read once from the presenter when the view is built.
        tvBalance.setText(parent.getString(R.string.market_pay_balance, mPayPresenter.getBalance()));
        ivBuy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The balance check runs only when the selected record exists. If prices have not
                // loaded, the click falls through to the confirmation dialog, and buy() then
                // triggers a reload instead of a request.
                if (marketPayRecordList != null && selected < marketPayRecordList.size()
                        && mPayPresenter.isInsufficientBalance(marketPayRecordList.get(selected).n)) {
                    // The listener passed here dismisses this dialog, so moving on to the top-up
                    // flow closes the purchase dialog.
                    mPayPresenter.showToPayDialog(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dismiss();
                        }
                    });
                } else {
                    SimpleDialog.Builder builder = new SimpleDialog.Builder(R.style.SimpleDialog) {
                        @Override
                        public void onPositiveActionClicked(DialogFragment fragment) {
                            super.onPositiveActionClicked(fragment);
                            // The purchase is sent only after the confirmation's positive button.
                            // Cancelling does nothing.
                            buy();
                        }
                    };
                    builder.message(getContext().getString(R.string.market_buy_effect_hint))
                            .positiveAction(getContext().getString(R.string.setting_confirm))
                            .negativeAction(getContext().getString(R.string.setting_cancel));
                    AppUtils.showDialogFragment(parent, builder);
                }
            }
        });
    }

    private void buy() {
        // Handles a tap before any price load succeeded: it retries the load and shows a loading
        // hint rather than sending a request without days.
        if (days == null) {
            loadData();
            ToastUtil.Short(R.string.header_hint_refresh_loading);
            return;
        }
        NetRequest.getInstance().get(UrlConstants.LIVE_MARKET_BUY, new Callback() {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> map = new HashMap<>();
                map.put("id", "" + animId);
                // days[selected] matches the price that selectPayItem showed for the same index.
                map.put("days", "" + days[selected]);
                return map;
            }

            @Override
            public void onSuccess(BaseResponse response) {
                MarketPaySuccessDialog dialog = new MarketPaySuccessDialog(getContext());
                dialog.show();
                // The response's "coin" value is stored as the new balance in the user info
                // provider. The success dialog is shown before this dialog dismisses itself.
                long balance = response.getSimpleDataLong("coin");
                AppUtils.getInstance().getUserInfoProvider().setBalance(balance, -1l);
                dismiss();
            }
        });
    }

    /**
     * Highlights one of the three option views and shows that record's original price p and
     * current price n. A pos outside 0 to 2 clears all highlights.
     */
    private void selectPayItem(int pos) {
        tvItem1.setSelected(false);
        tvItem2.setSelected(false);
        tvItem3.setSelected(false);
        switch (pos) {
            case 0:
                tvItem1.setSelected(true);
                break;
            case 1:
                tvItem2.setSelected(true);
                break;
            case 2:
                tvItem3.setSelected(true);
                break;
        }
        if (marketPayRecordList != null && pos < marketPayRecordList.size()) {
            tvOrigin.setText(marketPayRecordList.get(pos).p + "");
            tvCur.setText(marketPayRecordList.get(pos).n + "");
            // With no discount, the struck-through original price is hidden with INVISIBLE rather
            // than GONE, so the layout keeps its space.
            if (marketPayRecordList.get(pos).p == marketPayRecordList.get(pos).n) {
                tvOrigin.setVisibility(View.INVISIBLE);
            } else {
                tvOrigin.setVisibility(View.VISIBLE);
            }
        }
        // selected is stored even when the list is null or shorter than pos, so the buy button
        // still needs its own bounds check.
        selected = pos;
    }

    @Override
    protected void initData() {
        // Shows the spinner for the first load; the callback's finish hook in loadData turns it
        // off.
        swipeRefreshLayout.setRefreshing(true);
        loadData();
    }

    private void loadData() {
        NetRequest.getInstance().get(UrlConstants.LIVE_MARKET_PRICE, new Callback() {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> map = new HashMap<>();
                map.put("id", "" + animId);
                return map;
            }

            @Override
            public void onSuccess(BaseResponse response) {
                // The list is replaced only when err is 0. Otherwise the previous list and days
                // stay in place.
                if (response.getSimpleDataInt("err") == 0) {
                    marketPayRecordList = response.getListResponse("prices", new TypeToken<List<LiveMarketPayRecord>>() {
                    });
                    // A true "c" flag switches the title to the renewal text.
                    if (response.getSimpleDataBoolean("c")) {
                        tvTitle.setText(R.string.pay_enteranim_renew);
                    }
                    if (marketPayRecordList != null && marketPayRecordList.size() > 0) {
                        // days is rebuilt only for a non-empty list. An empty list leaves the
                        // previous days untouched.
                        days = new int[marketPayRecordList.size()];
                        for (int i = 0; i < days.length; i++) {
                            days[i] = marketPayRecordList.get(i).d;
                        }

                        // Hides the unused option frames when there are one or two records. Three
                        // or more records leave all three frames visible.
                        switch (marketPayRecordList.size()) {
                            case 1:
                                findViewById(R.id.fl_item2).setVisibility(View.GONE);
                                findViewById(R.id.fl_item3).setVisibility(View.GONE);
                                break;
                            case 2:
                                findViewById(R.id.fl_item3).setVisibility(View.GONE);
                                break;
                        }
                        if (marketPayRecordList.size() >= 1) {
                            tvItem1.setText(marketPayRecordList.get(0).de);
                            if (marketPayRecordList.get(0).p > marketPayRecordList.get(0).n) {
                                tvOffItem1.setVisibility(View.VISIBLE);
                                // The discount badge shows the current price as tenths of the
                                // original. For example, p=30 and n=25 gives 25*10/30 = 8.33,
                                // which the "#.#" format turns into "8.3"; p=100 and n=80 gives
                                // "8".
                                tvOffItem1.setText(new DecimalFormat("#.#").format(((double) marketPayRecordList.get(0).n) * 10 / marketPayRecordList.get(0).p) + "折");
                            }
                        }
                        if (marketPayRecordList.size() >= 2) {
                            tvItem2.setText(marketPayRecordList.get(1).de);
                            if (marketPayRecordList.get(1).p > marketPayRecordList.get(1).n) {
                                tvOffItem2.setVisibility(View.VISIBLE);
                                tvOffItem2.setText(new DecimalFormat("#.#").format(((double) marketPayRecordList.get(1).n) * 10 / marketPayRecordList.get(1).p) + "折");
                            }
                        }
                        if (marketPayRecordList.size() == 3) {
                            tvItem3.setText(marketPayRecordList.get(2).de);
                            if (marketPayRecordList.get(2).p > marketPayRecordList.get(2).n) {
                                tvOffItem3.setVisibility(View.VISIBLE);
                                tvOffItem3.setText(new DecimalFormat("#.#").format(((double) marketPayRecordList.get(2).n) * 10 / marketPayRecordList.get(2).p) + "折");
                            }
                        }
                        // Selecting the first option fills in the price views and resets selected
                        // to 0.
                        selectPayItem(0);
                    }
                }
            }

            @Override
            public void onFinished() {
                // Stops the spinner whether initData or a pull-to-refresh started it.
                swipeRefreshLayout.setRefreshing(false);
            }
        });

    }

    /**
     * Dims the background behind the dialog by half.
     */
    @Override
    protected float getDimAmount() {
        return 0.5f;
    }

    @Override
    protected int getGravity() {
        return Gravity.CENTER;
    }
}
