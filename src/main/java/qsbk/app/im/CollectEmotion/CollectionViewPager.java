/*
 * Splits a list of collected images into grid pages of eight and shows them in a swipeable pager
 * with a dot indicator. setDatas or either setNewDate stores the list, and initGridViews builds
 * every page view up front. The adapter then attaches those prebuilt views by position, and the
 * page listener maps the selected page onto the stored page counts to move the dots. The click
 * listener must be set before data is loaded, because it is handed to each grid only when that
 * grid is built.
 */
package qsbk.app.im.CollectEmotion;

import android.content.Context;
import android.database.DataSetObserver;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import qsbk.app.QsbkApp;
import qsbk.app.R;
import qsbk.app.common.widget.CustomViewPager;
import qsbk.app.common.widget.DotView;
import qsbk.app.im.LatestUsedCollectionData;

public class CollectionViewPager extends CustomViewPager {
	private static final int PER_PAGE_COUNT = 8;
	private List<View> mGridViews = new ArrayList<View>();
	private PagerAdapter mPagerAdapter;
	private List<Integer> mEmotionPageCount;
	private DotView mDotView;
	private LayoutInflater mInflater;
	List<LatestUsedCollectionData> mDatas;
	private CollectionGridView.OnCollectionItemClickListener mOnCollectionItemClickListener;
	public CollectionViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		mInflater = LayoutInflater.from(context);
	}

	public CollectionViewPager(Context context) {
		super(context);
		mInflater = LayoutInflater.from(context);
	}

	public void setDatas(List<LatestUsedCollectionData> datas) {
		mDatas = datas;
		initGridViews();
	}

	public void setOnCollectionClickListener(
			CollectionGridView.OnCollectionItemClickListener onCollectClickListener){
		mOnCollectionItemClickListener = onCollectClickListener;
	}

	public void setDotView(DotView dotView) {
		mDotView = dotView;
		// Guards calls made before any data has loaded, when mEmotionPageCount is still null or
		// shorter than the current index.
		if (mEmotionPageCount != null && mEmotionPageCount.size() > this.getCurrentItem()) {
			mDotView.setDotCount(mEmotionPageCount.get(this.getCurrentItem()));
		}
		mDotView.setSelectedDot(0);
	}
	
	public void setNewDate(CollectImageDomain addimage){
		// Reloads the whole collection of the logged-in user and rebuilds every page.
		mDatas= CollectionManager.getInstance(QsbkApp.getLoginUserInfo().userId).feachAll();
		initGridViews();
	}
	
	public void setNewDate(){
		mDatas= CollectionManager.getInstance(QsbkApp.getLoginUserInfo().userId).feachAll();
		initGridViews();
	}
	
	private void initGridViews() {
		// A null or empty list leaves the existing pages, adapter and dot counts untouched.
		if (mDatas != null && !mDatas.isEmpty()) {
			if (mEmotionPageCount != null) {
				mEmotionPageCount.clear();
			}
			mEmotionPageCount = new ArrayList<Integer>();
			mGridViews.clear();
			int totlaImage = mDatas.size();
			int startIndex = 0;
			int nextPageEndIndex;
			int totlaPage = 0;
			// For example, 20 images give slices [0,8), [8,16) and [16,20), so totlaPage is 3 and
			// the last page holds 4.
			while (startIndex < totlaImage) {
				totlaPage ++;
				nextPageEndIndex = startIndex + PER_PAGE_COUNT;
				if (nextPageEndIndex > totlaImage) {
					nextPageEndIndex = totlaImage;
				}
				// subList returns a view backed by mDatas, so each page shares the caller's list
				// rather than holding its own copy.
				List<LatestUsedCollectionData> tempImages = mDatas.subList(startIndex, nextPageEndIndex);
				mGridViews.add(getGridView(tempImages));
				startIndex = nextPageEndIndex;
			}
			// all collected items form a single group of pages
			mEmotionPageCount.add(totlaPage);
			mPagerAdapter = new CollectionsViewPageAdapter();
			this.setAdapter(mPagerAdapter);
			this.setOnPageChangeListener(new OnPageScroll());
		}
	}

	private View getGridView(List<LatestUsedCollectionData> images) {
		View view = mInflater.inflate(R.layout.collect_grid, null);
		CollectionGridView cgv = view.findViewById(R.id.collect_grid);
		cgv.setData(images);
		// With no explicit listener, the hosting Context is used when it implements the listener
		// interface; the result is cached for later pages.
		if (mOnCollectionItemClickListener == null && getContext() instanceof CollectionGridView.OnCollectionItemClickListener) {
			mOnCollectionItemClickListener = (CollectionGridView.OnCollectionItemClickListener) getContext();
		}
		cgv.setOnCollectionItemClickListener(mOnCollectionItemClickListener);
		return view;
	}
	
	/**
	 * Only page selection matters here; scroll and state callbacks are left empty.
	 */
	private class OnPageScroll implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {

		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(int position) {
			if (mDotView != null) {
				int totalStartPage = 0;
				int countSize = mEmotionPageCount.size();
				// The loop walks cumulative group sizes until it finds the group holding position.
				// With counts [3] and position 2, totalStartPage becomes 3, so 3 dots are shown
				// and dot 2-(3-3)=2 is selected.
				for(int i = 0; i < countSize; i++) {
					totalStartPage += mEmotionPageCount.get(i);
					if(position < totalStartPage) {
						mDotView.setDotCount(mEmotionPageCount.get(i));
						mDotView.setSelectedDot(position-(totalStartPage - mEmotionPageCount.get(i)));
						break;
					}
				}
			}
		}
		
	}

	private class CollectionsViewPageAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return mGridViews.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Pages are built in advance, so instantiation only attaches the stored view. That
			// same view is returned as the key that isViewFromObject compares by identity.
			View v = mGridViews.get(position);
			container.addView(v);
			return v;
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			if (observer != null) {
				super.unregisterDataSetObserver(observer);
			}
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// The view is only detached from the container; it stays in mGridViews for reuse when
			// the page comes back.
			container.removeView((View) object);
			if (position >= mGridViews.size()) {
			} else {
			}
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

	}


}
