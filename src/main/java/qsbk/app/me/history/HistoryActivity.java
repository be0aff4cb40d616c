/*
 * Shows the user's history as two pager tabs, read history at index 0 and refresh history at index
 * 1, with a tab strip bound to the pager. init builds the fragment list, reusing fragments the
 * FragmentManager restored so the list and the pager hold the same instances, then wires the
 * adapter, the "more" menu and a page listener. The menu's actions toggle or clear read history
 * through readHistoryFragment. curItem tracks the selected page so the page listener, onResume and
 * onPause can switch IPageFocus selection on and off.
 */
package qsbk.app.me.history;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.growingio.android.sdk.autoburry.VdsAgent;

import java.util.ArrayList;
import java.util.List;

import qsbk.app.R;
import qsbk.app.activity.base.BaseActionBarActivity;
import qsbk.app.common.widget.BaseListDialog;
import qsbk.app.common.widget.IPageFocus;
import qsbk.app.common.widget.tablayout.QBTabLayout;
import qsbk.app.utils.ReadHistoryDataManager;

public class HistoryActivity extends BaseActionBarActivity {
    private ViewPager mViewPager;
    private QBTabLayout mTabLayout;
    /**
     * Shared by the adapter and the page listener; the order (read, then refresh) must match the
     * titles in getPageTitle.
     */
    private List<Fragment> list = new ArrayList<>();
    private ReadHistoryFragment readHistoryFragment;
    /**
     * Index of the page last reported as selected; onResume and onPause act on this page only.
     */
    private int curItem = 0;
    private ImageView imgRight;
    private BaseListDialog mBottomListDialog;

    @Override
    protected CharSequence getCustomTitle() {
        return "糗事历史";
    }

    @Override
    protected boolean useTheNewActionBar() {
        return true;
    }

    @Override
    public boolean needShowActionBar() {
        return false;
    }

    @Override
    protected boolean needNewActionBar() {
        return true;
    }

    /**
     * Starting an activity from a non-Activity context without FLAG_ACTIVITY_NEW_TASK makes
     * Android throw, so the flag is added only in that case.
     */
    public static void launchActivity(Context context) {
        Intent intent = new Intent(context, HistoryActivity.class);
        if(!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Moving the pager fires onPageSelected, which updates focus and the menu icon for the new
     * tab.
     */
    public void setlectTab(int index){
        mViewPager.setCurrentItem(index);
    }

    @Override
    protected int getStausColor() {
        return getResources().getColor(R.color.login_btn_login_bg_normal);
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_hostory;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        mViewPager = findViewById(R.id.history_viewpager_id);
        mTabLayout = findViewById(R.id.history_tab_id);
        // FragmentPagerAdapter tags its fragments "android:switcher:" + pager id + ":" + position;
        // after recreation the restored fragment must be reused, otherwise the pager would show it
        // while readHistoryFragment pointed at a fresh, unattached copy.
        Fragment restoredRead = getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.history_viewpager_id + ":0");
        readHistoryFragment = restoredRead instanceof ReadHistoryFragment ? (ReadHistoryFragment) restoredRead : new ReadHistoryFragment();
        list.add(readHistoryFragment);
        Fragment restoredRefresh = getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.history_viewpager_id + ":1");
        list.add(restoredRefresh instanceof RefreshHistoryFragment ? restoredRefresh : new RefreshHistoryFragment());
        HistoryFragmentAdapter adapter = new HistoryFragmentAdapter(getSupportFragmentManager(), list);
        mViewPager.setAdapter(adapter);
        setBaseTitle("历史");
        imgRight = getBaseRightImg();
        setBaseImgRight(getResources().getDrawable(R.drawable.icon_more),new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // Set to 0 when there are recent entries and to 1 when the list is null or empty;
                // only the second menu label depends on it.
                int isReadHistoryOpen;
                final boolean isRecordOpenNow= ReadHistoryDataManager.getInstance().isRecordOpen();
                List qiushiList = ReadHistoryDataManager.getInstance().getRecentlyReading();
                if(qiushiList != null && qiushiList.size() != 0){
                    isReadHistoryOpen = 0;
                }else{
                    isReadHistoryOpen = 1;
                }

                // The first label reflects the current recording state; the second offers clearing
                // only when entries exist.
                getBottomListDialog().setItems(new String[]{isRecordOpenNow ? "关闭浏览历史":"开启浏览历史", isReadHistoryOpen!=0?"":"清除浏览历史"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        VdsAgent.onClick(this, dialog, which);
                        if(readHistoryFragment == null){
                            return;
                        }
                        // which is the item position: 0 toggles recording using the state captured
                        // when the menu opened, 1 clears the history.
                        if(which == 0) {
                            readHistoryFragment.operateReadHistory(isRecordOpenNow);
                        }else if(which == 1){
                            readHistoryFragment.clearReadHistory(true);
                        }
                    }
                });
                getBottomListDialog().show();
            }
        });
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int position) {
                // The previously selected page is deselected before the new one is selected; if
                // the position is unchanged, only the select call runs.
                if (curItem != position) {
                    Fragment fragment = list.get(curItem);
                    if (fragment instanceof IPageFocus)
                        ((IPageFocus) fragment).setSelected(false);
                }
                curItem = position;
                Fragment fragment = list.get(curItem);
                if (fragment instanceof IPageFocus) {
                    (((IPageFocus) fragment)).setSelected(true);
                }

                // The menu acts only on read history, so its icon is hidden on the refresh tab.
                if(list.get(position) instanceof RefreshHistoryFragment){
                    imgRight.setVisibility(View.GONE);
                }else {
                    imgRight.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        mViewPager.setCurrentItem(curItem);
        // Tab labels come from getPageTitle, so tabs are bound after the adapter is set.
        mTabLayout.setupWithViewPager(mViewPager);
    }

    /**
     * getItem is called only when no fragment with the position's tag exists, so restored
     * fragments placed in the list are the ones shown.
     */
    class HistoryFragmentAdapter extends FragmentPagerAdapter{
        List<Fragment> fragmentList;
        public HistoryFragmentAdapter(FragmentManager fm,List<Fragment> fragmentList) {
            super(fm);
            this.fragmentList = fragmentList;
        }

        @Override
        public Fragment getItem(int position) {
            return fragmentList.get(position);
        }

        @Override
        public int getCount() {
            return this.fragmentList.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return super.instantiateItem(container, position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            if(position == 0){
                return "浏览历史";
            }
            return "刷新历史";
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Fragment fragment = list.get(curItem);
        // The user-visible hint is used so focus is restored only if this fragment is actually the
        // visible page.
        boolean hint = fragment.getUserVisibleHint();
        if (fragment instanceof IPageFocus) {
            ((IPageFocus) fragment).setSelected(hint);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Focus is cleared on pause so the current page does not stay selected while the activity
        // is hidden.
        Fragment fragment = list.get(curItem);
        if (fragment instanceof IPageFocus)
            ((IPageFocus) fragment).setSelected(false);
    }

    /**
     * Created once and reused; each menu click resets its items before showing it.
     */
    private BaseListDialog getBottomListDialog() {
        if (mBottomListDialog == null) {
            mBottomListDialog = new BaseListDialog(this);
        }
        return mBottomListDialog;
    }
}
