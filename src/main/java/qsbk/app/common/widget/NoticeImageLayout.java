/*
 * Lays out up to nine image cells as a grid of square tiles, three per row, sized from the screen
 * width rather than from the parent's measure specs. Cell views come from a pluggable ViewFactory
 * and are built once per factory. setImages stores the list and then either binds at once or
 * requests a new layout, after which onLayout binds. A hash sum of the last list set is compared
 * with the sum last shown, so layouts that change nothing skip rebinding. requestLayout,
 * invalidate and detaching clear the shown sum to force the next bind.
 */
package qsbk.app.common.widget;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.drawable.ScalingUtils;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import qsbk.app.R;
import qsbk.app.image.FrescoImageloader;
import qsbk.app.model.common.ImageInfo;
import qsbk.app.model.common.MediaFormat;
import qsbk.app.utils.TileBackground;
import qsbk.app.utils.UIHelper;

public class NoticeImageLayout extends ViewGroup implements ViewLocationProvider {
    /**
     * Gap in pixels between tiles, both across and down; 5dp unless setSpaceSize changes it.
     */
    int mSpaceSize;
    private static final int IMG_COUNT = 9;
    List<ImageInfo> mImages = new CopyOnWriteArrayList<>();
    /**
     * Hash sum of the list passed to the latest setImages; mLastDisplayHashSum holds the sum of
     * the list last bound, or 0 when a rebind is forced.
     */
    int mLastSetHashSum;
    int mLastDisplayHashSum;
    ViewFactory mViewFactory;
    /**
     * Number of child cells creatViews builds; measure and layout fetch one child per image, so
     * the image list must not be longer than this.
     */
    int mImageCount = IMG_COUNT;

    public NoticeImageLayout(Context context) {
        super(context);
        init(context, null, 0);

    }

    public NoticeImageLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public NoticeImageLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // A re-attached view must rebind even if its images are unchanged, so the shown sum is
        // cleared.
        mLastDisplayHashSum = 0;
    }


    public static void displayImage(QBImageView imageView, ImageInfo imageInfo) {
        displayImage(imageView, imageInfo, imageView.getMeasuredWidth(), imageView.getMeasuredHeight());

    }

    /**
     * A null image hides the view. Long images are scaled from the top centre and loaded with the
     * given width and height, so the overload above passes the measured size, which is 0 before
     * the first measure. Every other format is centre-cropped.
     */
    public static void displayImage(QBImageView imageView, ImageInfo imageInfo, int width,
            int height) {
        if (imageView == null) return;
        if (imageInfo != null) {
            imageView.setVisibility(VISIBLE);
            String url = imageInfo.url;
            Drawable placeHolder = TileBackground.getBackgroud(imageView.getContext(), TileBackground.BgImageType.ARTICLE);
            if (imageInfo.mediaFormat == MediaFormat.IMAGE_LONG) {
                imageView.getHierarchy().setActualImageScaleType(FrescoImageloader.SCALE_CENTER_TOP);
                FrescoImageloader.displayImage(imageView, url, placeHolder, false, width, height);
            } else {
                imageView.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP);
                FrescoImageloader.displayImage(imageView, url, placeHolder);
            }

        } else {
            imageView.setVisibility(GONE);
        }
    }

    public <T extends View> void setViewfactory(ViewFactory<T> factory) {
        // Replacing the factory discards every child and builds mImageCount new ones; passing the
        // same instance again keeps the existing views.
        if (mViewFactory != factory) {
            mViewFactory = factory;
            creatViews();
        }
    }

    private void init(Context context, AttributeSet attrs, int defStyle) {
        UIHelper.setCornerAfterLollipop(this, UIHelper.getDimensionPixelSize(R.dimen.qb_px_5));
        mSpaceSize = UIHelper.dip2px(context, 5.0F);
        // No factory is set yet at this point, so this builds no children; they appear once
        // setViewfactory or setImages installs one.
        creatViews();

    }

    @SuppressWarnings("all")
    void creatViews() {
        // Children are only added when a factory is set; otherwise the layout is left empty.
        removeAllViews();
        for (int i = 0; i < mImageCount; i++) {
            if (mViewFactory != null) {
                View child = mViewFactory.createView(getContext(), i);
                addView(child);
            }

        }
    }

    public void setSpaceSize(int space) {
        this.mSpaceSize = space;
        requestLayout();
    }

    /**
     * set images
     */
    public void setImages(List<? extends ImageInfo> images) {
        // A DefaultFactory is installed lazily, so callers that never set a factory still get
        // image cells.
        if (mViewFactory == null) {
            setViewfactory(new DefaultFactory());
        }
        int lastNum = mImages.size();
        mImages.clear();
        if (images != null && images.size() > 0) {
            mImages.addAll(images);
        }
        mLastSetHashSum = imageHashSum();
        // A different count changes the grid size, so a fresh measure is needed and binding
        // happens in onLayout. With the same count the tiles keep their sizes and are rebound
        // directly. Example: going from 3 images to 4 adds a second row and goes through
        // requestLayout.
        if (lastNum != mImages.size()) {
            requestLayout();
        } else {
            bindViews();
        }

    }

    /**
     * Binds each child to its image, or to null for children past the end of the list. A child
     * that has an image but zero measured width is skipped, since it has not been measured yet.
     * The returned flag is the outcome for the last child visited, and onLayout only records the
     * list as shown when it is true.
     */
    private boolean bindViews() {
        boolean bindSuccess = true;
        for (int i = 0; i < mImageCount; i++) {
            View view = getChildAt(i);
            if (view != null) {
                ImageInfo imageInfo = null;
                if (i < mImages.size()) {
                    if (view.getMeasuredWidth() == 0) {
                        bindSuccess = false;
                        continue;
                    }
                    imageInfo = mImages.get(i);
                }
                mViewFactory.onViewBind(view, imageInfo, i, mImages.size());
                bindSuccess = true;
            }

        }
        return bindSuccess;

    }

    @Override
    public void requestLayout() {
        // Clearing the shown sum makes the onLayout that follows rebind the views.
        mLastDisplayHashSum = 0;
        super.requestLayout();
    }

    /**
     * Returns one screen-coordinate rectangle per image, in list order; an entry stays null when
     * no child exists at that index.
     */
    public Rect[] getImageLocations() {
        if (mImages == null) return null;
        Rect[] rects = new Rect[mImages.size()];
        for (int i = 0; i < mImages.size(); i++) {
            View cellViews = getChildAt(i);
            if (cellViews != null && i < rects.length) {
                int[] location = new int[2];
                cellViews.getLocationOnScreen(location);
                rects[i] = new Rect(location[0], location[1], location[0] + cellViews.getWidth(),
                        location[1] + cellViews.getHeight());
            }
        }
        return rects;
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The incoming specs are not passed on; the size depends only on the image count, the
        // screen width and the gap.
        measure(mImages.size(), widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        layoutNine(changed, l, t, r, b);
        // Binding is skipped when the list is unchanged since the last successful bind, or when
        // this view has zero size.
        if (mLastSetHashSum != mLastDisplayHashSum && getMeasuredWidth() != 0
                && getMeasuredHeight() != 0) {
            if (bindViews()) {
                mLastDisplayHashSum = mLastSetHashSum;
            }

        }
    }

    @Override
    public void invalidate() {
        mLastDisplayHashSum = 0;
        super.invalidate();
    }

    private void measure(int size, int widthMeasureSpec, int heightMeasureSpec) {
        // Side of one square tile: the screen width less 80dp and two gaps, split across three
        // columns. Example: a 1080px screen where 80dp is 240px and the gap is 15px gives (1080 -
        // 240 - 30) / 3 = 270.
        int pageWidth = (UIHelper.getScreenWidth() - UIHelper.dip2px(80.0F) - mSpaceSize * 2) / 3;
        int widthSpec = MeasureSpec.makeMeasureSpec(pageWidth, MeasureSpec.EXACTLY);
        for (int i = 0; i < mImages.size(); i++) {
            View aLinelayout = getChildAt(i);
            measureChild(aLinelayout, widthSpec, widthSpec);
        }
        int measuredWidth;
        int measuredHeight = pageWidth;
        // One row for up to three images, two for four to six, three beyond that; with a 270px
        // tile and a 15px gap that is 270, 555 or 840 pixels high.
        if (mImages.size() <= 3) {
        } else if (mImages.size() <= 6) {
            measuredHeight += pageWidth + mSpaceSize;
        } else {
            measuredHeight += pageWidth * 2 + mSpaceSize * 2;
        }
        // One image is one tile wide and two are two tiles plus a gap; three or more use the full
        // three-column width, so four images span 840px although the second row holds one tile.
        if (size == 1) {
            measuredWidth = pageWidth;
        } else if (size == 2) {
            measuredWidth = pageWidth * 2 + mSpaceSize;
        } else {
            measuredWidth = pageWidth * 3 + mSpaceSize * 2;

        }
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(measuredHeight, MeasureSpec.EXACTLY);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(measuredWidth, height);
    }

    protected void layoutNine(boolean changed, int l, int t, int r, int b) {

        // Tiles are placed left to right with a gap. After indices 2 and 5 the next tile starts a
        // new row at the left edge, with the row top computed from this tile's height. The l, t,
        // r, b bounds are not used because child positions are relative to this view.
        int left = 0, top = 0;
        for (int i = 0; i < mImages.size(); i++) {
            View child = getChildAt(i);
            child.layout(left, top, left + child.getMeasuredWidth(),
                    top + child.getMeasuredHeight());
            if (i == 2) {
                top = child.getMeasuredHeight() + mSpaceSize;
                left = 0;
            } else if (i == 5) {
                top = child.getMeasuredHeight() * 2 + mSpaceSize * 2;
                left = 0;
            } else {
                left = left + child.getMeasuredWidth() + mSpaceSize;

            }
        }

    }

    /**
     * Adds each element's hashCode times 31, so the sum ignores order: the same images in a
     * different order give the same sum, and onLayout treats them as already shown.
     */
    private int imageHashSum() {
        int hash = 0;
        for (int i = 0; i < mImages.size(); i++) {
            hash += (mImages.get(i).hashCode() * 31);
        }
        return hash;
    }

    /**
     * Default cells are plain QBImageView instances, each showing its image through displayImage
     * plus a format tag image.
     */
    public static class DefaultFactory implements ViewFactory<QBImageView> {

        @Override
        public QBImageView createView(Context context, int viewType) {
            return new QBImageView(context);
        }

        @Override
        public void onViewBind(QBImageView view, ImageInfo image, int position, int size) {
            // A null image leaves the tag at 0 while displayImage hides the view.
            int pictureType = 0;
            if (image != null) {
                pictureType = MediaFormat.getFormatTagImage(image.mediaFormat);
            }
            displayImage(view, image);
            view.setTypeImageResouce(pictureType);
        }
    }

    /**
     * Supplies and fills the grid's cells. createView receives the cell index as viewType, and
     * onViewBind receives the image (null for an unused cell), its index and the total image
     * count.
     */
    public interface ViewFactory<T extends View> {

        void onViewBind(T view, ImageInfo image, int position, int count);

        T createView(Context context, int viewType);
    }

    @Override
    public Rect provide(ImageInfo imageInfo) {
        // Looks the image up by equals in the current list and returns the cell bounds relative to
        // this layout, or null when the image is not in the list or has no child.
        int index = mImages.indexOf(imageInfo);
        Rect rect = null;
        if (index >= 0 && getChildCount() > index) {
            View view = getChildAt(index);
            rect = new Rect(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
        }
        return rect;
    }
}
