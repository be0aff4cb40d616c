/*
 * Feeds a ViewPager with one browsing fragment per image, flattening the images of one or more
 * articles, or a given image list, into a single ordered list whose size is the page count. Each
 * page's fragment class is picked from a static table keyed by the image's media format and built
 * by reflection, with the image stored under the "img" argument. instantiateItem and destroyItem
 * keep a position-to-fragment map of live pages, and setPrimaryItem records the page on screen. A
 * non-empty source tag is tracked once at construction and set as a page variable on each new
 * fragment.
 */
package qsbk.app.image.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.growingio.android.sdk.collection.GrowingIO;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import qsbk.app.model.common.ImageInfo;
import qsbk.app.model.common.MediaFormat;
import qsbk.app.model.qarticle.Article;

public class ImageFragmentPagerAdapter extends FragmentStatePagerAdapter {
    private static final String TAG = ImageFragmentPagerAdapter.class.getSimpleName();

    /**
     * Keys come from genKey, which uses only the format, so the "browse_media_qs" argument has no
     * effect on lookup. UNKNOW, IMAGE_STATIC and VIDEO map to BrowseImgFragment, IMAGE_LONG to
     * BrowseLongImgFragment, IMAGE_GIF_VIDEO to BrowseGIFVideoFragment, and IMAGE_GIF and
     * GIF_ORIGIN to BrowseUltraFragment.
     */
    private static Map<String, Class<? extends BrowseBaseFragment>> sFragmentMap = new HashMap<String, Class<? extends BrowseBaseFragment>>();
    static {
        sFragmentMap.put(genKey("browse_media_qs", MediaFormat.UNKNOW), BrowseImgFragment.class);
        sFragmentMap.put(genKey("browse_media_qs", MediaFormat.IMAGE_STATIC), BrowseImgFragment.class);
        sFragmentMap.put(genKey("browse_media_qs", MediaFormat.VIDEO), BrowseImgFragment.class);
        sFragmentMap.put(genKey("browse_media_qs", MediaFormat.IMAGE_LONG), BrowseLongImgFragment.class);
        sFragmentMap.put(genKey("browse_media_qs", MediaFormat.IMAGE_GIF_VIDEO), BrowseGIFVideoFragment.class);
        sFragmentMap.put(genKey("browse_media_qs", MediaFormat.IMAGE_GIF), BrowseUltraFragment.class);
        sFragmentMap.put(genKey("browse_media_qs", MediaFormat.GIF_ORIGIN), BrowseUltraFragment.class);
    }

    /**
     * Page currently shown, updated from setPrimaryItem; null until the pager sets its first
     * primary item.
     */
    private BrowseBaseFragment mCurrentFragment;
    /**
     * Live fragments by position, filled in instantiateItem and removed in destroyItem, so
     * getFragmentAt returns null for pages the pager has released.
     */
    SparseArray<Fragment> fragments = new SparseArray<Fragment>();

    List<ImageInfo> mImageInfos = new ArrayList<ImageInfo>();

    /**
     * Source tag; stays null with the constructor that takes only an image list.
     */
    protected String mFrom;

    public ImageFragmentPagerAdapter(FragmentManager fm, String from, List<? extends Article> articles)
    {
        super(fm);
        addArticles(articles);
        mFrom = from;
        if(!TextUtils.isEmpty(mFrom))
        {
            GrowingIO.getInstance().track(mFrom);
        }
    }

    public ImageFragmentPagerAdapter(FragmentManager fm, String from, Article article)
    {
        super(fm);
        addArticle(article);
        mFrom = from;
        if(!TextUtils.isEmpty(mFrom))
        {
            GrowingIO.getInstance().track(mFrom);
        }
    }

    public ImageFragmentPagerAdapter(FragmentManager fragmentManager, List<? extends ImageInfo> imgs)
    {
        super(fragmentManager);
        // With no source tag, mFrom stays null and nothing is tracked at construction.
        mImageInfos.addAll(imgs);
    }

    public ImageFragmentPagerAdapter(FragmentManager fm, List<? extends ImageInfo> imgs, String from)
    {
        super(fm);
        mImageInfos.addAll(imgs);
        mFrom = from;
        if(!TextUtils.isEmpty(mFrom))
        {
            GrowingIO.getInstance().track(mFrom);
        }
    }

    /**
     * Appends the images of each non-null article in article order; articles with 2 and 3 images
     * give pages 0–1 and 2–4.
     */
    private void loadImages(List<? extends Article> articles){
        if( articles == null )
            return;
        for (Article article : articles) {
            if( article == null)
                continue;
            mImageInfos.addAll(article.imageInfos);
        }
    }

    public void addArticle(Article article){
        if( article == null)
            return;
        // Wrapping the article in a one-item list reuses the loop in loadImages.
        List<Article> articles = new ArrayList<Article>();
        articles.add(article);
        loadImages(articles);
    }

    public void addArticles(List<? extends Article> articles){
        if( articles == null)
            return;

        loadImages(articles);
    }

    /**
     * The key is the format's string form alone; a null format gives "null", which matches no
     * entry.
     */
    protected static String genKey(String from, MediaFormat format)
    {
        StringBuilder sb = new StringBuilder();
        sb.append(String.format("%s", format));
        return sb.toString();
    }

    @Override
    public int getCount() {
        return mImageInfos.size();
    }

    @Override
    public Fragment getItem(int position) {
        // Builds a new fragment on each call; FragmentStatePagerAdapter calls this only when it
        // has no saved fragment for the position.
        BrowseBaseFragment fragment = newFragment(mImageInfos.get(position));
        if (fragment != null) {
            GrowingIO.getInstance().setPageVariable(fragment, "browse_media", mFrom);
            return fragment;
        }

        // Reached when neither reflective construction in newFragment produced a fragment.
        Log.e(TAG, "Error, register browse img fragment????");
        return null;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The superclass may return a restored fragment without calling getItem, so the map is
        // filled here to cover both cases.
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        fragments.put(position, fragment);
        return fragment;
    }


    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
        fragments.remove(position);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        // The cast requires every page to be a BrowseBaseFragment; the identity check skips
        // reassigning when the same page is set again.
        if (this.getCurrentFragment() != object) {
            mCurrentFragment = (BrowseBaseFragment) object;
        }
        super.setPrimaryItem(container, position, object);
    }

    public BrowseBaseFragment getCurrentFragment() {
        return mCurrentFragment;
    }

    public ImageInfo getCurrentImageInfo(int position)
    {
        // Returns null for a position past the end.
        if(mImageInfos != null && position < mImageInfos.size())
        {
            return mImageInfos.get(position);
        }
        return null;
    }

    public Fragment getFragmentAt(int position) {
        return fragments.get(position);
    }

    protected BrowseBaseFragment newFragment(ImageInfo imageInfo) {
        String key = genKey(mFrom, imageInfo.mediaFormat);
        Class<? extends BrowseBaseFragment> cls = sFragmentMap.get(key);
        try {
            // Reflective no-arg construction needs an accessible default constructor; the
            // ImageInfo goes under the "img" key that the fragments read in onCreate.
            BrowseBaseFragment imgFragment = (BrowseBaseFragment) cls.newInstance();
            Bundle data = new Bundle();
            data.putSerializable("img", imageInfo);
            imgFragment.setArguments(data);
            return imgFragment;
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        }

        // Fall back to the fragment's static factory when it has no accessible default constructor
        try {
            // Invoked with a null target because newInstance is static; it receives the same
            // ImageInfo.
            BrowseBaseFragment fragment = (BrowseBaseFragment) cls.getMethod("newInstance", ImageInfo.class).
                    invoke(null, imageInfo);
            return fragment;
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        return null;
    }

}
