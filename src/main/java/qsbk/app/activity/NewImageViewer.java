/*
 * Shows post images in a full-screen pager where each page is one image, and the pages of all
 * given posts run on in list order. The launchers pack the post list, the tapped post and its
 * image index into an intent. onCreate copies the list into mArticles, which the adapter,
 * getArticleAt and showIndex all read, so page numbers stay in step with it. A tap closes the
 * viewer and a long press saves the current image.
 */
package qsbk.app.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import qsbk.app.R;
import qsbk.app.activity.base.ScreenShotListenerActivity;
import qsbk.app.image.ui.BrowseBaseFragment;
import qsbk.app.image.ui.ImageFragmentPagerAdapter;
import qsbk.app.model.qarticle.Article;

/**
 * Full-screen pager over the images of one post, or of a run of posts (swiping on past the last
 * image of one post goes to the next post's).
 */
public class NewImageViewer extends ScreenShotListenerActivity implements BrowseBaseFragment.MediaClickListener {
    private static final String KEY_ARTICLES = "articles";
    private static final String KEY_ARTICLE = "article";
    private static final String KEY_INDEX = "index";
    private static final String KEY_USER_ID = "user_id";
    private static final String KEY_LOCATIONS = "locations";
    private static final String FROM_QIUSHI = "browse_media_qs";

    private ViewPager mPager;
    private ImageFragmentPagerAdapter mAdapter;
    private TextView mIndexView;
    /**
     * Filled once in onCreate. Page positions are running image counts over this list, so its
     * order sets the page order.
     */
    private final ArrayList<Article> mArticles = new ArrayList<>();

    public static void launchFromQiushi(Context context, Rect[] locations, Rect[] visibleRects, Article article, int index) {
        ArrayList<Article> articles = new ArrayList<>();
        articles.add(article);
        context.startActivity(buildIntent(context, locations, article, index, articles, null));
    }

    public static void launchFromUser(Context context, Rect[] locations, Rect[] visibleRects, Article article, int index, String userId) {
        ArrayList<Article> articles = new ArrayList<>();
        articles.add(article);
        context.startActivity(buildIntent(context, locations, article, index, articles, userId));
    }

    /**
     * Starts at image index of article, within the images of all the given posts.
     */
    public static void launchLocalList(Context context, Rect[] locations, Rect[] visibleRects, Article article, int index,
                                       List<? extends Article> articles) {
        ArrayList<Article> list = new ArrayList<>();
        if (articles != null) {
            list.addAll(articles);
        }
        // Uses equals to check. The tapped post is put first when the list lacks it, so the start
        // page still lands on its images.
        if (!list.contains(article)) {
            list.add(0, article);
        }
        context.startActivity(buildIntent(context, locations, article, index, list, null));
    }

    private static Intent buildIntent(Context context, Rect[] locations, Article article, int index, ArrayList<Article> articles,
                                      String userId) {
        Intent intent = new Intent(context, NewImageViewer.class);
        intent.putExtra(KEY_ARTICLES, articles);
        intent.putExtra(KEY_ARTICLE, article);
        intent.putExtra(KEY_INDEX, index);
        intent.putExtra(KEY_USER_ID, userId);
        intent.putExtra(KEY_LOCATIONS, locations);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_viewer);
        ArrayList<Article> articles = (ArrayList<Article>) getIntent().getSerializableExtra(KEY_ARTICLES);
        Article article = (Article) getIntent().getSerializableExtra(KEY_ARTICLE);
        // A missing or empty list leaves nothing to show, so the screen closes before any view is
        // touched.
        if (articles == null || articles.isEmpty()) {
            finish();
            return;
        }
        mArticles.addAll(articles);
        mPager = findViewById(R.id.image_viewer_pager);
        mIndexView = findViewById(R.id.image_viewer_index);
        mAdapter = new ImageFragmentPagerAdapter(getSupportFragmentManager(), FROM_QIUSHI, mArticles);
        mPager.setAdapter(mAdapter);
        mPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showIndex(position);
            }
        });
        // The start page is the images of all earlier posts plus index. For example, with posts A
        // (3 images) and B (2 images), tapping B at index 1 gives 3 + 1 = 4. A post without
        // imageInfos adds nothing.
        int start = getIntent().getIntExtra(KEY_INDEX, 0);
        for (Article item : mArticles) {
            if (item.equals(article)) {
                break;
            }
            start += item.imageInfos == null ? 0 : item.imageInfos.size();
        }
        // Clamps into 0 to count - 1. When there are no pages, min gives -1 and max lifts it back
        // to 0.
        start = Math.max(0, Math.min(start, mAdapter.getCount() - 1));
        // The false argument skips the scroll animation. showIndex is called by hand because
        // selecting the page that is already current, such as page 0, raises no page change.
        mPager.setCurrentItem(start, false);
        showIndex(start);
    }

    /**
     * The post whose image is shown at the given page.
     */
    public Article getArticleAt(int position) {
        // Returns the first post whose running image total exceeds position. With A (3) and B (2),
        // page 4 gives totals 3 and then 5, so the result is B. Past the last image the result is
        // null.
        int count = 0;
        for (Article item : mArticles) {
            count += item.imageInfos == null ? 0 : item.imageInfos.size();
            if (position < count) {
                return item;
            }
        }
        return null;
    }

    private void showIndex(int position) {
        Article article = getArticleAt(position);
        // Posts with one image or none show no counter.
        if (article == null || article.imageInfos == null || article.imageInfos.size() <= 1) {
            mIndexView.setText("");
            return;
        }
        // before counts the pages of earlier posts. The identity check holds because article came
        // out of mArticles itself. Page 4 in the example gives before = 3 and shows 2/2.
        int before = 0;
        for (Article item : mArticles) {
            if (item == article) {
                break;
            }
            before += item.imageInfos == null ? 0 : item.imageInfos.size();
        }
        mIndexView.setText((position - before + 1) + "/" + article.imageInfos.size());
    }

    @Override
    public void onMediaClick() {
        finish();
    }

    @Override
    public boolean onDoubleClick(MotionEvent motionEvent) {
        return false;
    }

    @Override
    public void onLongClick() {
        // Saves only when the current fragment exists and has not saved its media yet, so repeated
        // long presses do not save twice.
        BrowseBaseFragment fragment = mAdapter.getCurrentFragment();
        if (fragment != null && !fragment.isMediaSaved()) {
            fragment.saveMediaWithPermission(false, null);
        }
    }
}
