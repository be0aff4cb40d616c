package qsbk.app.core.widget.carousel;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

/**
 * An endless pager adapter: the real items repeat, so the pager can keep turning in both ways.
 */
public abstract class CarouselPagerAdapter<V extends ViewPager> extends PagerAdapter {
    private static final int LOOP_COUNT = 1000;

    protected final V mViewPager;

    public CarouselPagerAdapter(V viewPager) {
        mViewPager = viewPager;
    }

    public abstract int getRealDataCount();

    /**
     * Adds the view of the real item to the container and returns it.
     */
    public abstract Object instantiateRealItem(ViewGroup container, int position);

    public int getRealPosition(int position) {
        int count = getRealDataCount();
        return count > 0 ? position % count : 0;
    }

    @Override
    public int getCount() {
        int count = getRealDataCount();
        return count > 1 ? count * LOOP_COUNT : count;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        return instantiateRealItem(container, getRealPosition(position));
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (object instanceof View) {
            container.removeView((View) object);
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
