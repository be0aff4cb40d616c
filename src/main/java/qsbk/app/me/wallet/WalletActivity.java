package qsbk.app.me.wallet;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;

import org.json.JSONException;
import org.json.JSONObject;

import qsbk.app.Constants;
import qsbk.app.QsbkApp;
import qsbk.app.R;
import qsbk.app.activity.PayPasswordModifyActivity;
import qsbk.app.activity.PayPasswordSetActivity;
import qsbk.app.activity.base.BaseActionBarActivity;
import qsbk.app.common.http.EncryptHttpTask;
import qsbk.app.common.http.HttpCallBack;
import qsbk.app.core.AsyncTask;
import qsbk.app.model.me.UserInfo;
import qsbk.app.model.me.WalletBalance;
import qsbk.app.pay.ui.WithdrawRecordActivity;
import qsbk.app.utils.ToastAndDialog;

/**
 * The wallet ("mqsbk://wallet"): a cash tab and a coin tab sharing one balance loaded here, with
 * the trade records, withdrawal records and pay password in the menu.
 */
public class WalletActivity extends BaseActionBarActivity {
    private static final int MENU_TRADE_LIST = 1;
    private static final int MENU_WITHDRAW_RECORD = 2;
    private static final int MENU_PAY_PWD = 3;

    private final WalletBalance mBalance = new WalletBalance();
    private WalletMoneyFragment mMoneyFragment;
    private WalletCoinFragment mCoinFragment;
    private ViewPager mPager;
    private TextView mMoneyTab;
    private TextView mCoinTab;
    private EncryptHttpTask mBalanceTask;

    public static void launch(Context context) {
        Intent intent = new Intent(context, WalletActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected CharSequence getCustomTitle() {
        return getString(R.string.wallet_title);
    }

    @Override
    protected boolean needNewActionBar() {
        return true;
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_wallet;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        mMoneyTab = findViewById(R.id.tab_money);
        mCoinTab = findViewById(R.id.tab_coin);
        mPager = findViewById(R.id.pager);
        mPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return position == 0 ? new WalletMoneyFragment() : new WalletCoinFragment();
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // Restored pages come back from the fragment manager, so the shared balance is
                // handed over here rather than in getItem.
                Object fragment = super.instantiateItem(container, position);
                if (fragment instanceof WalletMoneyFragment) {
                    mMoneyFragment = (WalletMoneyFragment) fragment;
                    mMoneyFragment.mBalance = mBalance;
                } else if (fragment instanceof WalletCoinFragment) {
                    mCoinFragment = (WalletCoinFragment) fragment;
                    mCoinFragment.mWalletBalance = mBalance;
                }
                return fragment;
            }

            @Override
            public int getCount() {
                return 2;
            }
        });
        mPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }
        });
        View.OnClickListener tabClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                mPager.setCurrentItem(v == mMoneyTab ? 0 : 1);
            }
        };
        mMoneyTab.setOnClickListener(tabClick);
        mCoinTab.setOnClickListener(tabClick);
        selectTab(0);
    }

    private void selectTab(int position) {
        mMoneyTab.setSelected(position == 0);
        mCoinTab.setSelected(position == 1);
        int selected = getResources().getColor(R.color.red_laisee);
        int normal = getResources().getColor(R.color.secondaryText);
        mMoneyTab.setTextColor(position == 0 ? selected : normal);
        mCoinTab.setTextColor(position == 1 ? selected : normal);
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadBalance();
    }

    private void loadBalance() {
        if (mBalanceTask != null) {
            return;
        }
        mBalanceTask = new EncryptHttpTask(Constants.WALLET_BALANCE, new HttpCallBack() {
            @Override
            public void onSuccess(String flag, JSONObject response) {
                mBalanceTask = null;
                try {
                    mBalance.fromJson(response);
                } catch (JSONException | NumberFormatException e) {
                    e.printStackTrace();
                }
                if (mMoneyFragment != null && mMoneyFragment.mAdapter != null) {
                    mMoneyFragment.mAdapter.notifyDataSetChanged();
                }
                if (mCoinFragment != null && mCoinFragment.mAdapter != null) {
                    mCoinFragment.mAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(String flag, String errMsg) {
                mBalanceTask = null;
                if (!isFinishing()) {
                    ToastAndDialog.makeNegativeToast(WalletActivity.this, errMsg).show();
                }
            }
        });
        mBalanceTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(Menu.NONE, MENU_TRADE_LIST, Menu.NONE, R.string.trade_list);
        menu.add(Menu.NONE, MENU_WITHDRAW_RECORD, Menu.NONE, R.string.wallet_withdraw_record);
        menu.add(Menu.NONE, MENU_PAY_PWD, Menu.NONE, R.string.wallet_pay_pwd);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case MENU_TRADE_LIST:
                WalletTradeListActivity.launch(this);
                return true;
            case MENU_WITHDRAW_RECORD:
                startActivity(new Intent(this, WithdrawRecordActivity.class));
                return true;
            case MENU_PAY_PWD:
                UserInfo user = QsbkApp.getLoginUserInfo();
                if (user != null && user.hasPayPwd == 1) {
                    PayPasswordModifyActivity.launch(this);
                } else {
                    PayPasswordSetActivity.launch(this);
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mBalanceTask != null) {
            mBalanceTask.cancel(true);
        }
    }
}
