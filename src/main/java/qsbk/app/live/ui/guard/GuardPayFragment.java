/*
 * Screen for buying or renewing a guard. It reads guard data already loaded into the hosting
 * GuardActivity, lists payment plans horizontally and privileges in a grid, and previews the
 * expiry date the selected plan would give. initView must run before initData, because initData
 * configures the RecyclerViews that initView looks up. Picking a plan goes through the adapter
 * listener and getSelectedPayItem to recompute the expiry. The pay button either opens the
 * activity's top-up dialog when the balance is short, or calls doPay, whose success updates the
 * stored balance and asks the activity to refresh.
 */
package qsbk.app.live.ui.guard;

import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.r0adkll.slidr.model.SlidrInterface;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import qsbk.app.core.model.NoblePrivilege;
import qsbk.app.core.model.User;
import qsbk.app.core.net.Callback;
import qsbk.app.core.net.NetRequest;
import qsbk.app.core.net.UrlConstants;
import qsbk.app.core.net.response.BaseResponse;
import qsbk.app.core.ui.base.BaseFragment;
import qsbk.app.core.utils.AppUtils;
import qsbk.app.core.utils.ToastUtil;
import qsbk.app.live.R;
import qsbk.app.live.widget.StateChangedScrollView;

/**
 * Feature: 开通守护
 */

public class GuardPayFragment extends BaseFragment {
    protected RecyclerView mRecyclerView;
    protected RecyclerView mPrivilegesRecyclerView;

    protected GuardPayAdapter mPayAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.live_guard_pay_fragment;
    }

    @Override
    protected void initView() {
        mRecyclerView = findViewById(R.id.recycler_view);
        mPrivilegesRecyclerView = findViewById(R.id.recycler_view_privileges);

        // The swipe gesture is managed only when the host is a GuardActivity that has a Slidr
        // interface.
        if (getActivity() instanceof GuardActivity && ((GuardActivity) getActivity()).mSlidrInterface != null) {
            final SlidrInterface slidrInterface = ((GuardActivity) getActivity()).mSlidrInterface;
            final StateChangedScrollView container = findViewById(R.id.container);

            final RecyclerView.OnScrollListener listener = new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        // When scrolling settles, swiping is unlocked only if both the outer
                        // scroll view and the privilege grid are at their top, so the gesture does
                        // not compete with scrolled content.
                        if (!container.canScrollVertically(-1) && !mPrivilegesRecyclerView.canScrollVertically(-1)) {
                            slidrInterface.unlock();
                        } else {
                            slidrInterface.lock();
                        }
                    }
                }
            };
            // One listener serves both scrolling views, so either one settling re-evaluates the
            // lock using both positions.
            container.setOnScrollListener(listener);
            mPrivilegesRecyclerView.addOnScrollListener(listener);
        }
    }

    @Override
    protected void initData() {
        // These defaults stay null or false when the host is not a GuardActivity or the response
        // lacks the data, and the adapters then receive null lists.
        List<GuardPayItem> payItemList = null;
        List<NoblePrivilege> privilegeList = null;
        boolean isGuardian = false;

        if (getActivity() instanceof GuardActivity) {
            GuardResponse response = ((GuardActivity) getActivity()).mGuardResponse;
            if (response != null) {
                if (response.pay_info != null) {
                    payItemList = response.pay_info.payItems;
                    privilegeList = response.pay_info.privileges;
                }

                // Any self entry counts as already guarding, which switches the status text to
                // renew; its valid flag is not checked here.
                isGuardian = response.self != null;
            }
        }

        mPayAdapter = new GuardPayAdapter(getActivity(), payItemList);
        mPayAdapter.setOnPayItemSelectedListenr(new OnClickListener() {
            @Override
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                GuardPayItem item = getSelectedPayItem();
                // Null means the selected index is out of range or there is no list, and the
                // expiry text is then left unchanged.
                if (item != null) {
                    onUpdateExpire(item);
                }
            }
        });
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        mRecyclerView.setAdapter(mPayAdapter);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.setHasFixedSize(true);

        // Privileges are laid out four per row.
        mPrivilegesRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 4, LinearLayoutManager.VERTICAL, false));
        mPrivilegesRecyclerView.setAdapter(new GuardPrivilegeAdapter(getActivity(), privilegeList));
        mPrivilegesRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mPrivilegesRecyclerView.setHasFixedSize(true);

        ((TextView) findViewById(R.id.tv_status)).setText(isGuardian ? R.string.live_guard_renew : R.string.noble_open_immediately);
        // The first expiry preview uses the first plan, matching the adapter's initial selection
        // of 0; with no plans the expiry line is hidden.
        onUpdateExpire(payItemList != null && !payItemList.isEmpty() ? payItemList.get(0) : null);

        findViewById(R.id.btn_pay).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                GuardPayItem item = getSelectedPayItem();
                if (item != null) {
                    // The balance is checked locally before any request, so a short balance opens
                    // the top-up dialog instead of sending the purchase.
                    if (getActivity() instanceof GuardActivity && ((GuardActivity) getActivity()).mPayPresenter.isInsufficientBalance(item.price)) {
                        ((GuardActivity) getActivity()).mPayPresenter.showToPayDialog();
                    } else {
                        doPay(item.payId);
                    }
                }
            }
        });
    }

    /**
     * Maps the adapter's selected index to its item, returning null when the list is null or the
     * index is not below its size.
     */
    private GuardPayItem getSelectedPayItem() {
        List<GuardPayItem> payItemList = mPayAdapter.getItems();
        if (payItemList != null && mPayAdapter.getSelectedItem() < payItemList.size()) {
            return payItemList.get(mPayAdapter.getSelectedItem());
        }
        return null;
    }

    /**
     * Sends the purchase as a GET with the plan id and, when the activity has an anchor, the
     * anchor's origin and origin id; a saving dialog covers the time from onPreExecute to
     * onFinished.
     */
    private void doPay(final long payId) {
        NetRequest.getInstance().get(UrlConstants.LIVE_GUARD_PAY, new Callback() {
            @Override
            public void onPreExecute() {
                showSavingDialog(R.string.register_commit_processing);
            }

            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                if (getActivity() instanceof GuardActivity) {
                    User anchor = ((GuardActivity) getActivity()).mAnchor;
                    if (anchor != null) {
                        params.put("t_s", String.valueOf(anchor.getOrigin()));
                        params.put("t_id", String.valueOf(anchor.getOriginId()));
                    }
                }

                params.put("pid", String.valueOf(payId));
                return params;
            }

            @Override
            public void onSuccess(BaseResponse response) {
                ToastUtil.Short(R.string.request_committed);

                // The response's coin value is stored as the new balance before the activity
                // reloads its guard data.
                long coin = response.getSimpleDataLong("coin");
                AppUtils.getInstance().getUserInfoProvider().setBalance(coin, -1L);

                if (getActivity() instanceof GuardActivity) {
                    ((GuardActivity) getActivity()).forceRefresh();
                }
            }

            @Override
            public void onFinished() {
                hideSavingDialog();
            }

            @Override
            public void onFailed(int errorCode, String errorMsg) {
                // -10000: balance not enough, offer recharge
                if (errorCode == -10000 && getActivity() instanceof GuardActivity) {
                    ((GuardActivity) getActivity()).mPayPresenter.showToPayDialog();
                } else {
                    ToastUtil.Short(errorMsg);
                }
            }
        }, "guard_pay", true);
    }

    /**
     * Previews the expiry the plan would give: the start is today, or the current expiry when the
     * user's guard is valid and its expire text parses as yyyy-MM-dd.
     */
    private void onUpdateExpire(GuardPayItem payItem) {
        TextView tv_expire = findViewById(R.id.tv_expire);
        if (payItem != null) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            Calendar calendar = Calendar.getInstance();
            if (getActivity() instanceof GuardActivity) {
                GuardResponse response = ((GuardActivity) getActivity()).mGuardResponse;
                if (response != null && response.self != null && response.self.valid && !TextUtils.isEmpty(response.self.expire)) {
                    Date date = null;
                    try {
                        date = sdf.parse(response.self.expire);
                    } catch (Throwable e) {
                        // A parse failure leaves date null, so the calculation falls back to
                        // today.
                        e.printStackTrace();
                    }
                    if (date != null) {
                        calendar.setTime(date);
                    }
                }
            }
            // Each month counts as 30 days, e.g. month 3 with rewardMonth 1 adds 120 days rather
            // than four calendar months.
            calendar.add(Calendar.DATE, 30 * (payItem.month + payItem.rewardMonth));

            String time = sdf.format(calendar.getTime());
            tv_expire.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(tv_expire, View.VISIBLE);
            tv_expire.setText(getString(R.string.noble_open_expired_at, time));
        } else {
            // Without a plan the expiry line is hidden entirely.
            tv_expire.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(tv_expire, View.GONE);
        }
    }
}
