/*
 * Launch puts the topic into the intent and init reads it back, fills the header and builds a
 * two-page pager of QiushiTopicFragment. The tab views and the pager stay in sync through
 * selectTab: a tap moves the pager, and a page change calls selectTab. selectTab also tells each
 * topic fragment already in the fragment manager whether its "TAG" argument matches the chosen
 * page.
 */
package qsbk.app.qarticle.topic;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import qsbk.app.R;
import qsbk.app.activity.base.BaseActivity;
import qsbk.app.model.qarticle.QiushiTopic;

/**
 * A topic's page: its title and introduction over two post lists, hot and newest.
 */
public class QiushiTopicActivity extends BaseActivity {
    private static final int TAB_HOT = 0;
    private static final int TAB_NEW = 1;

    private QiushiTopic mTopic;
    private ViewPager mPager;
    private TextView mHotTab;
    private TextView mNewTab;

    public static void Launch(Context context, QiushiTopic topic) {
        if (topic == null) {
            return;
        }
        Intent intent = new Intent(context, QiushiTopicActivity.class);
        intent.putExtra("topic", topic);
        // Starting an activity from a context that isn't an Activity needs FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_qiushi_topic;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        // Without a topic there is nothing to show, so the screen closes and the return skips the
        // setup below.
        mTopic = (QiushiTopic) getIntent().getSerializableExtra("topic");
        if (mTopic == null) {
            finish();
            return;
        }
        TextView title = findViewById(R.id.topic_title);
        TextView intro = findViewById(R.id.topic_intro);
        // An empty topic content falls back to the generic topic title; the toolbar title then
        // copies whatever the header ends up showing.
        title.setText(TextUtils.isEmpty(mTopic.content) ? getString(R.string.qiushi_tab_topic) : mTopic.content);
        intro.setText(mTopic.introduction);
        intro.setVisibility(TextUtils.isEmpty(mTopic.introduction) ? View.GONE : View.VISIBLE);
        setTitle(title.getText());

        mHotTab = findViewById(R.id.topic_tab_hot);
        mNewTab = findViewById(R.id.topic_tab_new);
        mPager = findViewById(R.id.topic_pager);
        mPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Position 0 builds the hot list; every other position builds the newest list.
                return QiushiTopicFragment.newInstance(position == TAB_HOT ? TAB_HOT : TAB_NEW, mTopic);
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
        mHotTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPager.setCurrentItem(TAB_HOT);
            }
        });
        mNewTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPager.setCurrentItem(TAB_NEW);
            }
        });
        // No page-change callback fires for the first page, so the hot tab is marked here; at this
        // point only fragments already added to the fragment manager get setSelected.
        selectTab(TAB_HOT);
    }

    private void selectTab(int position) {
        mHotTab.setSelected(position == TAB_HOT);
        mNewTab.setSelected(position == TAB_NEW);
        // Bundle.getInt returns 0 when "TAG" is missing, so such a fragment counts as the hot tab;
        // one with no arguments at all is always deselected.
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof QiushiTopicFragment) {
                ((QiushiTopicFragment) fragment).setSelected(fragment.getArguments() != null
                        && fragment.getArguments().getInt("TAG") == position);
            }
        }
    }
}
