/*
 * Shows a list of chosen posts fetched by their ids. Launching puts the ids, an optional title and
 * a date in milliseconds into the intent. init builds the title and the request url from them, and
 * a nested list fragment loads that url. The fragment takes its url, list name and great-comment
 * flag as arguments, and its adapter reads the flag.
 */
package qsbk.app.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import qsbk.app.Constants;
import qsbk.app.R;
import qsbk.app.activity.base.BaseActivity;
import qsbk.app.adapter.BaseImageAdapter;
import qsbk.app.adapter.HightLightAdapter;
import qsbk.app.fragments.PureArticleListFragment;

/**
 * A collection of picked posts (a "糗事精选" card, a shared collection), given by their ids.
 */
public class HighLightQiushiActivity extends BaseActivity {

    public static void luanchActivity(Context context, String articleIds) {
        // With no title and a date of 0, init falls back to the default title with no date after
        // it.
        luanchActivity(context, articleIds, null, 0);
    }

    public static void luanchActivity(Context context, String articleIds, String title, long dateMillis) {
        Intent intent = new Intent(context, HighLightQiushiActivity.class);
        intent.putExtra("ids", articleIds);
        intent.putExtra("title", title);
        intent.putExtra("date", dateMillis);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_fragment_host;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        String title = getIntent().getStringExtra("title");
        long date = getIntent().getLongExtra("date", 0);
        if (TextUtils.isEmpty(title)) {
            title = getString(R.string.highlight_title);
        }
        // Only a positive date is appended, after a space, as year-month-day in the China locale.
        if (date > 0) {
            title += " " + new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(date));
        }
        setTitle(title);
        // On recreation the fragment manager restores the existing list, so a new one is added
        // only on first creation.
        if (savedInstanceState == null) {
            // The ids string is substituted into the ARTICLES_BY_IDS format as a single value.
            String url = String.format(Constants.ARTICLES_BY_IDS, getIntent().getStringExtra("ids"));
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, HighLightQiushiFragment.newInstance(url, "highlight", false))
                    .commitAllowingStateLoss();
        }
    }

    /**
     * A list of picked posts read from the "url" argument.
     */
    public static class HighLightQiushiFragment extends PureArticleListFragment {

        public static HighLightQiushiFragment newInstance(String url, String uniqueName, boolean greatComment) {
            HighLightQiushiFragment fragment = new HighLightQiushiFragment();
            Bundle args = new Bundle();
            args.putString("url", url);
            args.putString("name", uniqueName);
            args.putBoolean("great_comment", greatComment);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        protected void analysisArguments() {
            // The great_comment argument is not read here; getAdapter reads it each time it builds
            // an adapter.
            mUrl = getArguments().getString("url");
            mUniqueName = getArguments().getString("name");
        }

        @Override
        protected boolean isRssArticle() {
            return true;
        }

        /**
         * Overridden with an empty body, so this step does nothing for this list.
         */
        @Override
        public void initHistoryData() {
        }

        @Override
        protected BaseImageAdapter getAdapter() {
            HightLightAdapter adapter = new HightLightAdapter(mActivity, mListView, mDataSource, getVotePoint(), mUniqueName, this);
            adapter.setGreateComment(getArguments().getBoolean("great_comment"));
            return adapter;
        }
    }
}
