/*
 * Shows topic categories as tabs over a ViewPager, with one CircleTopicListFragment per category.
 * init reads an optional preselected category from the launching Intent, styles the tab strip and
 * calls requestTabData, which fetches all categories on the thread pool. Only a response with err
 * 0 and a non-empty categories array reaches setupPager. setupPager builds the titles, fragments
 * and adapter from mTopicCategories and makes the preselected category the current page when the
 * list contains it.
 */
package qsbk.app.qycircle.topic;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import qsbk.app.Constants;
import qsbk.app.R;
import qsbk.app.activity.base.BaseActionBarActivity;
import qsbk.app.common.http.HttpCallBack;
import qsbk.app.common.http.HttpTask;
import qsbk.app.common.widget.LoadingLayout;
import qsbk.app.common.widget.PagerSlidingTabStrip;
import qsbk.app.core.AsyncTask;
import qsbk.app.model.qycircle.CircleTopicCategory;
import qsbk.app.utils.UIHelper;

/**
 * desc:话题分类
 */

public class CircleTopicCategoriesActivity extends BaseActionBarActivity{
    LoadingLayout mLoadingLayout;
    PagerSlidingTabStrip mTab;
    ViewPager mViewPager;
    private boolean isTabScrolled;
    /**
     * Filled only by a successful response. Both setupPager and the adapter's page titles read it,
     * so it must be set before setupPager runs.
     */
    private ArrayList<CircleTopicCategory> mTopicCategories;

    private CircleTopicCategory mSelectedCategory;

    public static void launch(Activity activity){
        activity.startActivity(new Intent(activity,CircleTopicCategoriesActivity.class));
    }
    /**
     * Passes the category as a Serializable extra under "category", the same key init reads back.
     */
    public static void launch(Activity activity,CircleTopicCategory category){
        Intent intent=new Intent(activity,CircleTopicCategoriesActivity.class);
        intent.putExtra("category",category);
        activity.startActivity(intent);
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        Intent intent=getIntent();
        // Without an Intent or extra, mSelectedCategory stays null and no page is preselected.
        if(intent!=null)
            mSelectedCategory= (CircleTopicCategory) intent.getSerializableExtra("category");

        mLoadingLayout = this.findViewById(R.id.loading_layout);
        mTab = this.findViewById(R.id.tab);
        mTab.setTextSize(UIHelper.dip2px(this, 12));
        mTab.setIndicatorHeight(0);
        mTab.setSelectedTabTextColor(UIHelper.isNightTheme() ? -4359412 : -17664);
        mViewPager = this.findViewById(R.id.viewpager);
        requestTabData();
    }

    private void setupPager(){
        mLoadingLayout.hide();

        // Titles and fragments are built by index from the same list, so tab i, page i and
        // category i always refer to one category.
        String[] tabTitles = new String[mTopicCategories.size()];
        List<Fragment> listFragment=new ArrayList<>();
        for (int i = 0; i < mTopicCategories.size(); i++) {
            CircleTopicCategory temp = mTopicCategories.get(i);
            tabTitles[i]=temp.name;
            listFragment.add(CircleTopicListFragment.newInstance(temp.id));
        }

        mViewPager.setAdapter(new CircleTopicListAdapter(listFragment,getSupportFragmentManager()));
        mTab.setViewPager(mViewPager,new PagerSlidingTabStrip.ITabOnClickListener() {
            @Override
            public void onTabClickListener(int position) {

            }
        });
        // contains and indexOf rely on CircleTopicCategory's equals, so a category passed in from
        // another screen is matched by that rule. When it is not found, page 0 stays current.
        if (mTopicCategories.contains(mSelectedCategory))
            mViewPager.setCurrentItem(mTopicCategories.indexOf(mSelectedCategory));

        // Posted so it runs after the strip has laid out its tabs. It first jumps to the right end
        // without animation, restores smooth scrolling, then 300 ms later scrolls smoothly back to
        // the left end.
        mTab.post(new Runnable() {
            @Override
            public void run() {
                mTab.setSmoothScrollingEnabled(false);
                mTab.fullScroll(View.FOCUS_RIGHT);
                mTab.setSmoothScrollingEnabled(true);
                mTab.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        isTabScrolled = true;
                        mTab.fullScroll(View.FOCUS_LEFT);
                    }
                }, 300);
            }
        });
    }

    private void requestTabData() {
        mLoadingLayout.onLoading();

        new HttpTask(null, Constants.CIRCLE_TOPIC_CATEGORY_ALL, new HttpCallBack() {
            @Override
            public void onSuccess(String statusDescription, JSONObject root) {
                try {
                    // getInt throws if "err" is missing, and the catch only logs it. A nonzero err
                    // or a missing or empty categories array also leaves setupPager uncalled, so
                    // the loading state started by onLoading stays on screen.
                    if (root.getInt("err") == 0) {
                        JSONArray jsonArray=root.optJSONArray("categories");
                        if (jsonArray!= null && jsonArray.length()>0) {
                            mTopicCategories=CircleTopicCategory.parseJsonArray(jsonArray);
                            setupPager();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String statusDescription, String erro) {

            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_circle_topic_list;
    }

    @Override
    protected CharSequence getCustomTitle() {
        return "话题分类";
    }

    @Override
    protected boolean needNewActionBar() {
        return true;
    }

    class CircleTopicListAdapter extends FragmentPagerAdapter{
        List<Fragment> fragments;

        public CircleTopicListAdapter(List<Fragment> fragments,FragmentManager fm) {
            super(fm);
            this.fragments=fragments;
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles are looked up by position in mTopicCategories, which matches the fragment
            // list built from it; a null entry gives an empty title.
            CircleTopicCategory category=mTopicCategories.get(position);
            return category==null?"":category.name;
        }
    }
}
