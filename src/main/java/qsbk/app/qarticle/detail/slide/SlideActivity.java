/*
 * Opens a pager over the posts and cards of the list that launched it, which launch hands over in
 * the static fields QsbkApp.currentDataSource and currentSelectItem. onCreate keeps only the item
 * kinds that have a page, picks the start page and builds each page lazily in getItem. Page
 * changes keep currentSelectItem pointing at the item's index in the source list, record read
 * posts and notify the two optional listeners. updateArticle writes a changed post into both the
 * filtered list and the source list, so the caller's list shows the change after this screen
 * closes.
 */
package qsbk.app.qarticle.detail.slide;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import qsbk.app.ad.feedsad.baiduad.BaiduAdItemData;
import qsbk.app.ad.feedsad.gdtad.GdtAdItemData2;
import qsbk.app.ad.feedsad.qbad.QbAdItem;
import qsbk.app.QsbkApp;
import qsbk.app.R;
import qsbk.app.activity.base.ScreenShotListenerActivity;
import qsbk.app.model.common.Qsjx;
import qsbk.app.model.im.GroupRecommend;
import qsbk.app.model.qarticle.Article;
import qsbk.app.model.qycircle.CircleTopic;
import qsbk.app.model.qycircle.CircleTopicBanner;
import qsbk.app.qarticle.detail.SingleArticleFragment;
import qsbk.app.utils.ReadHistoryDataManager;

/**
 * Post details opened from a list: swiping left and right goes through the list's posts; the
 * list's other cards (collections, circle topics, group recommendations) get their own pages.
 */
public class SlideActivity extends ScreenShotListenerActivity implements SingleArticleFragment.OnArticleListener {
    public static final String KEY_SCROLL_TO_COMMENT = "scroll_to_comment";
    public static final String KEY_INDEX = "index";
    public static final String KEY_FROM = "from";

    /**
     * The post whose comment button opened this screen: its page starts at the comments with the
     * keyboard up.
     */
    public static String showKeyboardArticleId;

    /**
     * Items of source in their original order, filtered to the kinds getItem can build a page for;
     * pager positions index into this list, not into source.
     */
    private final List<Object> mItems = new ArrayList<>();
    private ViewPager mPager;
    private OnFragmentChangeListener mOnFragmentChangeListener;
    private OnLoadMoreSlideItemsListener mOnLoadMoreListener;

    /**
     * Opens item index of items; intent may carry extras the list adds.
     */
    public static void launch(Activity activity, Intent intent, List<?> items, int index, boolean scrollToComment, String from) {
        // The list is passed by reference through static fields rather than through the intent, so
        // onCreate reads the caller's own list object and replaceInSource writes back into it.
        QsbkApp.currentDataSource = items;
        QsbkApp.currentSelectItem = index;
        intent.setClass(activity, SlideActivity.class);
        intent.putExtra(KEY_INDEX, index);
        intent.putExtra(KEY_SCROLL_TO_COMMENT, scrollToComment);
        intent.putExtra(KEY_FROM, from);
        activity.startActivity(intent);
    }

    public void setOnFragmentChangeListener(OnFragmentChangeListener listener) {
        mOnFragmentChangeListener = listener;
    }

    public void setOnLoadMoreSlideItemsListener(OnLoadMoreSlideItemsListener listener) {
        mOnLoadMoreListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_slide);
        List<?> source = QsbkApp.currentDataSource;
        // A missing index extra falls back to the static selection that launch also set.
        int index = getIntent().getIntExtra(KEY_INDEX, QsbkApp.currentSelectItem);
        // A missing list or an out-of-range index closes the screen; the return keeps the rest of
        // onCreate from running on a finishing activity.
        if (source == null || index < 0 || index >= source.size()) {
            finish();
            return;
        }
        final boolean scrollToComment = getIntent().getBooleanExtra(KEY_SCROLL_TO_COMMENT, false);
        Object selected = source.get(index);
        // Items of any other kind are dropped, so pager positions can differ from source positions
        // and are mapped back with indexOf.
        for (Object item : source) {
            if (item instanceof Article || item instanceof Qsjx || item instanceof CircleTopic || item instanceof CircleTopicBanner
                    || item instanceof GroupRecommend || item instanceof GdtAdItemData2 || item instanceof BaiduAdItemData
                    || item instanceof QbAdItem) {
                mItems.add(item);
            }
        }
        // If the selected item was filtered out, indexOf gives -1 and the pager starts at page 0;
        // for example source [post A, unsupported card, post B] with index 2 gives mItems [A, B]
        // and start 1.
        final int start = Math.max(0, mItems.indexOf(selected));
        mPager = findViewById(R.id.slide_pager);
        mPager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                Object item = mItems.get(position);
                if (item instanceof Article) {
                    Article article = (Article) item;
                    // Opens at the comments either for the post named in showKeyboardArticleId or,
                    // when the launch asked for comments, for the start page only; getItem can run
                    // again for a page it destroyed earlier, and then the same test is repeated.
                    boolean toComment = TextUtils.equals(article.id, showKeyboardArticleId) || (scrollToComment && position == start);
                    return SingleArticleFragment.newInstance(article, toComment, true, false);
                } else if (item instanceof Qsjx) {
                    return QsjxFragment.newInstance((Qsjx) item, position);
                } else if (item instanceof CircleTopic) {
                    return TopicFragment.newInstance((CircleTopic) item);
                } else if (item instanceof CircleTopicBanner) {
                    return CircleTopicBannerFragment.newInstance((CircleTopicBanner) item);
                } else if (item instanceof GroupRecommend) {
                    return new GroupRecommendFragment();
                } else if (item instanceof GdtAdItemData2) {
                    GdtAd2Fragment ad = GdtAd2Fragment.newInstance();
                    ad.setAd((GdtAdItemData2) item);
                    return ad;
                } else if (item instanceof BaiduAdItemData) {
                    BdAdFragment ad = BdAdFragment.newInstance();
                    ad.setAd((BaiduAdItemData) item);
                    return ad;
                } else if (item instanceof QbAdItem) {
                    return new QbAdFragment((QbAdItem) item, position);
                }
                // Unreachable for items filtered in onCreate, but covers anything else placed in
                // mItems later.
                return EmptyFragment.newInstance();
            }

            @Override
            public int getCount() {
                return mItems.size();
            }
        });
        mPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Maps the pager position back to the item's index in the unfiltered source list,
                // so the caller sees the item it can locate.
                QsbkApp.currentSelectItem = source.indexOf(mItems.get(position));
                recordReading(mItems.get(position));
                if (mOnFragmentChangeListener != null) {
                    mOnFragmentChangeListener.onFragmentChange(position);
                }
                // Asks for more items when one of the last two pages is shown; with 10 items,
                // positions 8 and 9 trigger it.
                if (position >= mItems.size() - 2 && mOnLoadMoreListener != null) {
                    mOnLoadMoreListener.onLoadMoreSlideItem();
                }
            }
        });
        mPager.setCurrentItem(start, false);
        // setCurrentItem fires onPageSelected only when the page actually changes, so a start of 0
        // would otherwise never be recorded.
        recordReading(mItems.get(start));
    }

    /**
     * Puts a shown post in the local read history.
     */
    private void recordReading(Object item) {
        if (item instanceof Article) {
            ReadHistoryDataManager.getInstance().setRecentlyReading((Article) item);
        }
    }

    /**
     * Puts the changed copy of a post (comment count, votes) back in the list it came from.
     */
    public void updateArticle(Article article) {
        if (article == null) {
            return;
        }
        for (int i = 0; i < mItems.size(); i++) {
            Object item = mItems.get(i);
            // Only a different object with the same id is replaced; the one already held is left
            // alone, and every entry with that id is replaced.
            if (item instanceof Article && TextUtils.equals(((Article) item).id, article.id) && item != article) {
                mItems.set(i, article);
                replaceInSource(article);
            }
        }
    }

    @SuppressWarnings("unchecked")
    private void replaceInSource(Article article) {
        // This is the list object launch stored, so setting entries here changes the caller's list
        // in place.
        List<Object> source = (List<Object>) QsbkApp.currentDataSource;
        if (source == null) {
            return;
        }
        for (int i = 0; i < source.size(); i++) {
            if (source.get(i) instanceof Article && TextUtils.equals(((Article) source.get(i)).id, article.id)) {
                source.set(i, article);
            }
        }
    }

    public Fragment getCurrentFragment() {
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            // FragmentStatePagerAdapter sets the user-visible hint true only on the primary page,
            // so this returns the page being shown, or null if no fragment has the hint set.
            if (fragment != null && fragment.getUserVisibleHint()) {
                return fragment;
            }
        }
        return null;
    }

    @Override
    public void onAvatarShow(String articleId) {
    }

    @Override
    public void onAvatarHide(String articleId) {
    }

    @Override
    public void onBackPressed() {
        Fragment fragment = getCurrentFragment();
        // The current page gets the back press first, through OnBackPressListener and then
        // SingleArticleFragment's own handler; a true from either consumes it and the activity
        // stays open.
        if (fragment instanceof OnBackPressListener && ((OnBackPressListener) fragment).onBackPressed()) {
            return;
        }
        if (fragment instanceof SingleArticleFragment && ((SingleArticleFragment) fragment).onBackPressed()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // The static id outlives this activity, so it is cleared here; otherwise a later slide
        // screen would open that post at its comments with the keyboard up.
        showKeyboardArticleId = null;
        super.onDestroy();
    }
}
