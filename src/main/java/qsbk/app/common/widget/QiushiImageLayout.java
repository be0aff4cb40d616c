/*
 * Shows up to nine images in a grid of square child views, or one image sized by its aspect ratio,
 * with a fixed gap between cells. Callers pass a list to setImages, which stores it and records a
 * hash sum of the images. It then either asks for a new layout when the count changed or binds the
 * children at once. onMeasure and onLayout each pick a per-count routine that sizes and places the
 * child slots, which a ViewFactory creates up front, and onLayout then binds images only when the
 * recorded hash differs from the last one bound. requestLayout, invalidate and detaching from the
 * window clear the bound hash, so the next layout binds again.
 */
package qsbk.app.common.widget;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.drawable.ScalingUtils;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import qsbk.app.R;
import qsbk.app.image.FrescoImageloader;
import qsbk.app.image.ImageSizeHelper;
import qsbk.app.model.common.ImageInfo;
import qsbk.app.model.common.MediaFormat;
import qsbk.app.utils.TileBackground;
import qsbk.app.utils.UIHelper;

/**
 * 自定义 ViewGroup，支持 1-9 图的展示
 * 显示规则：
 * <ol>
 *     <li>一张图按图片宽高比展示（最小边为 MIN_SIZE，狭长图高度为 MAX_HEIGHT）</li>
 *     <li>两张图展示一行两张正方形图</li>
 *     <li>三张图展示一行三张正方形图</li>
 *     <li>四张图展示四张正方形图（2x2）</li>
 *     <li>五张图展示，第一行两张，第二行三张</li>
 *     <li>六张图展示六张正方形图（两行，每行三张）</li>
 *     <li>七张图展示，前两行各两张，第三行三张</li>
 *     <li>八张图展示，第一行两张，后两行各三张</li>
 *     <li>九张图展示九张正方形图（3x3）</li>
 * </ol>
 */
public class QiushiImageLayout extends ViewGroup implements ViewLocationProvider {
    /**
     * Number of child slots that creatViews builds. An image count above this falls to the default
     * case in measure, which gives zero height, and onLayout places nothing.
     */
    private static final int IMG_COUNT = 9;
    /**
     * Lower bound in pixels for a single image's height (wide images) or width (tall images), read
     * from a dimension resource when the class loads.
     */
    private static final int MIN_SIZE = UIHelper.getDimensionPixelSize(R.dimen.qb_px_230);
    /**
     * Fixed height in pixels given to a single image whose aspect ratio is below 1.
     */
    private static final int MAX_HEIGHT = UIHelper.getDimensionPixelSize(R.dimen.qb_px_345);
    /**
     * Copy-on-write list that setImages replaces as a whole; its size selects the measure and
     * layout routine, and the image at index i is shown by child i.
     */
    List<ImageInfo> mImages = new CopyOnWriteArrayList<>();
    /**
     * 图片数目，默认为9，即至多9张
     */
    int mImageCount = IMG_COUNT;
    /**
     * Gap in pixels between neighbouring cells, both across and down; init sets it to 5dp and
     * setSpaceSize replaces it.
     */
    int mSpaceSize;
    /**
     * Builds the child views and binds images to them. While it is null, creatViews adds no
     * children, so setImages installs DefaultFactory before any child is needed.
     */
    ViewFactory mViewFactory;
    /**
     * mLastSetHashSum is the hash of the list given to setImages; mLastDisplayHashSum is the hash
     * last bound in onLayout, and it is reset to 0 to force the next layout to bind again.
     */
    int mLastDisplayHashSum, mLastSetHashSum;

    public QiushiImageLayout(Context context) {
        super(context);
        init(context, null, 0);
    }

    public QiushiImageLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public QiushiImageLayout(Context context, AttributeSet attrs, int defStyle) {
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
        // Clearing the bound hash makes the first layout after reattaching bind the images again.
        mLastDisplayHashSum = 0;
    }

    /**
     * Uses the view's current measured size as the target size, so both values are 0 before the
     * first measure.
     */
    public static void displayImage(QBImageView imageView, ImageInfo imageInfo) {
        displayImage(imageView, imageInfo, imageView.getMeasuredWidth(), imageView.getMeasuredHeight());
    }

    /**
     * A null ImageInfo hides the view; otherwise the view is shown with a tiled placeholder while
     * Fresco loads the URL.
     */
    public static void displayImage(QBImageView imageView, ImageInfo imageInfo, int width, int height) {
        if (imageView == null) return;
        if (null != imageInfo) {
            imageView.setVisibility(VISIBLE);
            String url = imageInfo.getImageUrl();
            // Local files are first evicted from Fresco's memory cache, so the next load decodes
            // the file again instead of reusing a bitmap cached earlier for the same URL.
            if (url.startsWith("file://")) {
                Fresco.getImagePipeline().evictFromMemoryCache(FrescoImageloader.get(url));
            }
            Drawable placeholder = TileBackground.getBackgroud(imageView.getContext(), TileBackground.BgImageType.ARTICLE);
            // Long images are anchored to their top and loaded with the given width and height;
            // every other format is center-cropped to fill its cell.
            if (imageInfo.mediaFormat == MediaFormat.IMAGE_LONG) {
                imageView.getHierarchy().setActualImageScaleType(FrescoImageloader.SCALE_CENTER_TOP);
                FrescoImageloader.displayImage(imageView, url, placeholder, false, width, height);
            } else {
                imageView.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP);
                FrescoImageloader.displayImage(imageView, url, placeholder);
            }
        } else {
            imageView.setVisibility(GONE);
        }
    }

    /**
     * One Rect is shared by every instance and every call to provide, so a caller that keeps the
     * result must copy it before the next call overwrites it.
     */
    private static Rect locationRect = new Rect();

    /**
     * Children are rebuilt only when a different factory instance is passed; passing the same one
     * again keeps the existing views.
     */
    public <T extends View> void setViewfactory(ViewFactory<T> viewFactory) {
        if (mViewFactory != viewFactory) {
            this.mViewFactory = viewFactory;
            creatViews();
        }
    }

    /**
     * Rounds this layout's corners and sets the default gap; creatViews adds nothing here because
     * no factory has been set yet.
     */
    private void init(Context context, AttributeSet attrs, int defStyle) {
        UIHelper.setCornerAfterLollipop(this, UIHelper.getDimensionPixelSize(R.dimen.qb_px_5));
        mSpaceSize = UIHelper.dip2px(context, 5);
        creatViews();
    }

    /**
     * Drops every existing child and asks the factory for mImageCount new ones, one per slot. Once
     * a factory is set, child i therefore exists however many images are shown.
     */
    void creatViews() {
        removeAllViews();
        for (int i = 0; i < mImageCount; ++i) {
            if (null != mViewFactory) {
                View child = mViewFactory.createView(getContext(), i);
                addView(child);
            }
        }
    }

    /**
     * Only a layout pass is requested; the new gap takes effect when the measure routines next
     * divide the width.
     */
    public void setSpaceSize(int spaceSizePX) {
        mSpaceSize = spaceSizePX;
        requestLayout();
    }

    /**
     * A null or empty list leaves mImages empty, which measures to zero height.
     */
    public void setImages(List<? extends ImageInfo> images) {
        if (mViewFactory == null) {
            setViewfactory(new DefaultFactory());
        }
        int oldCount = mImages.size();
        mImages.clear();
        if (images != null && images.size() > 0) {
            mImages.addAll(images);
        }
        // Recorded before either branch so that onLayout can tell whether the current list has
        // already been bound.
        mLastSetHashSum = imageHashSum();
        //如果数目相同，不用重新布局视图，直接绑定视图即可
        if (oldCount != mImages.size()) {
            requestLayout();
        } else {
            // Binds now, using the child sizes from the previous layout; mLastDisplayHashSum is
            // left unchanged here.
            bindViews();
        }
    }

    @Override
    public void requestLayout() {
        // Every layout request, including the one from setImages, makes the next onLayout rebind,
        // because the bound hash no longer matches.
        this.mLastDisplayHashSum = 0;
        super.requestLayout();
    }

    @Override
    public void invalidate() {
        // Redrawing also clears the bound hash, so the next onLayout binds the images again.
        this.mLastDisplayHashSum = 0;
        super.invalidate();
    }

    /**
     * Children beyond the image count are bound with a null ImageInfo, which DefaultFactory turns
     * into a hidden view. A child that has an image but no measured width yet is skipped without
     * binding. Because displayed is set to true after each bound child, the result depends only on
     * the last child visited: it is false only when that child was skipped.
     */
    private boolean bindViews() {
        boolean displayed = true;
        for (int i = 0; i < mImageCount; i++) {
            View child = getChildAt(i);
            if (null != child) {
                ImageInfo imageInfo = null;
                if (i < mImages.size()) {
                    if (child.getMeasuredWidth() == 0) {
                        //当前View长度未测量，暂时无法展示，如果调用onViewBind可能会无法触发图片展示
                        displayed = false;
                        continue;
                    }
                    imageInfo = mImages.get(i);
                }
                mViewFactory.onViewBind(child, imageInfo, i, mImages.size());
                displayed = true;
            }
        }
        return displayed;
    }

    /**
     * Returns one screen-coordinate Rect per image, taken from the current position and size of
     * child i; an entry stays null if child i does not exist.
     */
    public Rect[] getImageLocations() {
        if (mImages == null) return null;
        Rect[] rects = new Rect[mImages.size()];
        for (int i = 0; i < mImages.size(); i++) {
            View view = getChildAt(i);
            if (null != view && i < rects.length) {
                int[] location = new int[2];
                view.getLocationOnScreen(location);
                rects[i] = new Rect(location[0], location[1], location[0] + view.getWidth(), location[1] + view.getHeight());
            }
        }
        return rects;
    }

    /**
     * Children added by creatViews get MATCH_PARENT params, so measureChild turns each EXACTLY
     * spec passed to it into that exact size, less this layout's padding.
     */
    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The image count, not the child count, selects the measuring routine.
        measure(mImages.size(), widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Each routine places children relative to this layout's top-left corner at (0,0) and
        // ignores l, t, r and b; a count of 0 or above 9 places nothing.
        switch (mImages.size()) {
            case 1:
                layoutSingle(changed, l, t, r, b);
                break;
            case 2:
                layoutDouble(changed, l, t, r, b);
                break;
            case 3:
                layoutTrible(changed, l, t, r, b);
                break;
            case 4:
                layoutFour(changed, l, t, r, b);
                break;
            case 5:
                layoutFive(changed, l, t, r, b);
                break;
            case 6:
                layoutSix(changed, l, t, r, b);
                break;
            case 7:
                layoutSeven(changed, l, t, r, b);
                break;
            case 8:
                layoutEight(changed, l, t, r, b);
                break;
            case 9:
                layoutNine(changed, l, t, r, b);
                break;
        }
        // Binding happens only when the list has changed since the last bind and this layout has a
        // non-zero size. The bound hash is recorded only if bindViews reports success, so a failed
        // bind is retried on the next layout. When the list's hash sum is 0, as for an empty list,
        // it equals the reset value and no bind happens here.
        if (mLastSetHashSum != mLastDisplayHashSum && getMeasuredWidth() != 0 && getMeasuredHeight() != 0 &&
                bindViews()) {
            mLastDisplayHashSum = mLastSetHashSum;
        }
    }

    /**
     * Each count routine measures the children and returns an EXACTLY spec that holds the total
     * height. The width comes from the parent's spec in every case except a single image.
     */
    private void measure(int imgCount, int widthMeasureSpec, int heightMeasureSpec) {
        int hightSpec = 0;
        switch (imgCount) {
            case 1:
                // A single image can be narrower than the parent, so the measured width comes from
                // the child instead of from the width spec.
                int spec = measureSingle(widthMeasureSpec, heightMeasureSpec);
                int height = MeasureSpec.getSize(spec);
                setMeasuredDimension(getChildAt(0).getMeasuredWidth(), height);
                return;
            case 2:
                hightSpec = measureDouble(widthMeasureSpec, heightMeasureSpec);
                break;
            case 3:
                hightSpec = measureTrible(widthMeasureSpec, heightMeasureSpec);
                break;
            case 4:
                hightSpec = measureFour(widthMeasureSpec, heightMeasureSpec);
                break;
            case 5:
                hightSpec = measureFive(widthMeasureSpec, heightMeasureSpec);
                break;
            case 6:
                hightSpec = measureSix(widthMeasureSpec, heightMeasureSpec);
                break;
            case 7:
                hightSpec = measureSeven(widthMeasureSpec, heightMeasureSpec);
                break;
            case 8:
                hightSpec = measureEight(widthMeasureSpec, heightMeasureSpec);
                break;
            case 9:
                hightSpec = measureNine(widthMeasureSpec, heightMeasureSpec);
                break;
            default:
                // No images, or more than nine, measure to zero height.
                hightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.EXACTLY);
        }
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(hightSpec);
        setMeasuredDimension(width, height);
    }

    /**
     * The starting height comes from the list's default aspect ratio and is kept when the
     * ImageInfo is null. For ratio 2 and width 1000 the height is 500, raised to MIN_SIZE if that
     * is smaller. For ratio 0.5 the height is MAX_HEIGHT and the width is half of it, raised to
     * MIN_SIZE if smaller. Child 0 must already exist, which setImages ensures by installing a
     * factory.
     */
    protected int measureSingle(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = (int) (width * 1.0f / ImageSizeHelper.getListMediaAspectRatio());
        View view = getChildAt(0);
        ImageInfo imageInfo = mImages.get(0);
        //保持图片高宽比
        if (imageInfo != null) {
            float ratio = imageInfo.getAspectRatio();
            //1：宽比较大，或者宽高1：1，直接按宽占满显示，竖直方向跟随，最小为MIN_SIZE
            if (ratio >= 1) {
                height = (int) (width / ratio);
                height = height < MIN_SIZE ? MIN_SIZE : height;
            } else {
                //狭长型图片，高度固定为MAX_HEIGHT，宽度按比例计算，最小为MIN_SIZE
                height = MAX_HEIGHT;
                width = (int) (ratio * height);
                width = width < MIN_SIZE ? MIN_SIZE : width;
            }
        }
        int widthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY); // 对于单张图片，我们直接不对宽度进行最大限制
        int heightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        measureChild(view, widthSpec, heightSpec);
        return heightSpec;
    }

    /**
     * Two squares share one row: for a width of 1000 and a gap of 10, each side is 495, and the
     * returned spec is also the layout's height.
     */
    protected int measureDouble(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        width = (width - mSpaceSize) / 2;
        int spec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        for (int i = 0; i < mImages.size(); i++) {
            View view = getChildAt(i);
            measureChild(view, spec, spec);
        }
        return spec;
    }

    /**
     * Three squares share a row: (1000 - 20) / 3 = 326 for a width of 1000 and a gap of 10. The
     * remainder of the integer division stays empty at the right edge, and the single row's height
     * is the returned spec.
     */
    protected int measureTrible(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        width = (width - 2 * mSpaceSize) / 3;
        int spec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        for (int i = 0; i < mImages.size(); i++) {
            View view = getChildAt(i);
            measureChild(view, spec, spec);
        }
        return spec;
    }

    /**
     * A 2x2 grid of two-column squares. The height is two squares plus one gap: 495 * 2 + 10 =
     * 1000 for a width of 1000 and a gap of 10.
     */
    protected int measureFour(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        width = (width - mSpaceSize) / 2;
        int spec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        for (int i = 0; i < mImages.size(); i++) {
            View view = getChildAt(i);
            measureChild(view, spec, spec);
        }
        return MeasureSpec.makeMeasureSpec(2 * width + mSpaceSize, MeasureSpec.EXACTLY);
    }

    /**
     * Children 0 and 1 get the two-column size and the rest get the three-column size. The height
     * is one row of each plus a gap: 495 + 326 + 10 = 831 for a width of 1000 and a gap of 10.
     */
    protected int measureFive(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int width1 = (width - mSpaceSize) / 2;
        int width2 = (width - 2 * mSpaceSize) / 3;
        int spec1 = MeasureSpec.makeMeasureSpec(width1, MeasureSpec.EXACTLY);
        int spec2 = MeasureSpec.makeMeasureSpec(width2, MeasureSpec.EXACTLY);
        for (int i = 0; i < mImages.size(); i++) {
            View view = getChildAt(i);
            if (i < 2) {
                measureChild(view, spec1, spec1);
            } else {
                measureChild(view, spec2, spec2);
            }
        }
        return MeasureSpec.makeMeasureSpec(width1 + width2 + mSpaceSize, MeasureSpec.EXACTLY);
    }

    /**
     * Uses the same cell size as three images, over two rows, so the height is two cells plus one
     * gap.
     */
    protected int measureSix(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        width = (width - 2 * mSpaceSize) / 3;
        int spec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        for (int i = 0; i < mImages.size(); i++) {
            View view = getChildAt(i);
            measureChild(view, spec, spec);
        }
        return MeasureSpec.makeMeasureSpec(2 * width + mSpaceSize, MeasureSpec.EXACTLY);
    }

    /**
     * Children 0 to 3 get the two-column size and the rest get the three-column size; the returned
     * height is computed from the three-column size and two gaps.
     */
    protected int measureSeven(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int width1 = (width - mSpaceSize) / 2;
        int spec1 = MeasureSpec.makeMeasureSpec(width1, MeasureSpec.EXACTLY);

        int width2 = (width - 2 * mSpaceSize) / 3;
        int spec2 = MeasureSpec.makeMeasureSpec(width2, MeasureSpec.EXACTLY);
        for (int i = 0; i < mImages.size(); i++) {
            View view = getChildAt(i);
            if (i <= 3) {
                measureChild(view, spec1, spec1);
            } else {
                measureChild(view, spec2, spec2);

            }
        }
        return MeasureSpec.makeMeasureSpec(4 * width2 + 2 * mSpaceSize, MeasureSpec.EXACTLY);
    }

    /**
     * Children 0 and 1 get the two-column size and the other six the three-column size. For a
     * width of 1000 and a gap of 10 the height is 495 + 2 * 326 + 20 = 1167.
     */
    protected int measureEight(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int width1 = (width - mSpaceSize) / 2;
        int width2 = (width - 2 * mSpaceSize) / 3;
        int spec1 = MeasureSpec.makeMeasureSpec(width1, MeasureSpec.EXACTLY);
        int spec2 = MeasureSpec.makeMeasureSpec(width2, MeasureSpec.EXACTLY);
        for (int i = 0; i < mImages.size(); i++) {
            View view = getChildAt(i);
            if (i < 2) {
                measureChild(view, spec1, spec1);
            } else {
                measureChild(view, spec2, spec2);
            }
        }
        return MeasureSpec.makeMeasureSpec(width1 + 2 * width2 + 2 * mSpaceSize, MeasureSpec.EXACTLY);
    }

    /**
     * Three rows of three-column squares, so the height is three cells plus two gaps.
     */
    protected int measureNine(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        width = (width - 2 * mSpaceSize) / 3;
        int spec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        for (int i = 0; i < mImages.size(); i++) {
            View view = getChildAt(i);
            measureChild(view, spec, spec);
        }
        return MeasureSpec.makeMeasureSpec(3 * width + 2 * mSpaceSize, MeasureSpec.EXACTLY);
    }

    /**
     * The single child sits at the top-left corner with its measured size, which also set this
     * layout's measured width.
     */
    protected void layoutSingle(boolean changed, int l, int t, int r, int b) {
        View child = getChildAt(0);
        child.layout(0, 0, child.getMeasuredWidth(), child.getMeasuredHeight());
    }

    /**
     * Children advance left to right by their width plus the gap, all on one row.
     */
    protected void layoutDouble(boolean changed, int l, int t, int r, int b) {
        int x = 0, y = 0;
        for (int i = 0; i < mImages.size(); i++) {
            View view = getChildAt(i);
            view.layout(x, y, x + view.getMeasuredWidth(), y + view.getMeasuredHeight());
            x += view.getMeasuredWidth() + mSpaceSize;
        }
    }

    /**
     * Uses the same single-row placement as two images, with three narrower cells.
     */
    protected void layoutTrible(boolean changed, int l, int t, int r, int b) {
        int x = 0, y = 0;
        for (int i = 0; i < mImages.size(); i++) {
            View view = getChildAt(i);
            view.layout(x, y, x + view.getMeasuredWidth(), y + view.getMeasuredHeight());
            x += view.getMeasuredWidth() + mSpaceSize;
        }
    }

    /**
     * The row ends after child 1: x returns to 0 and y moves down by one cell plus the gap.
     */
    protected void layoutFour(boolean changed, int l, int t, int r, int b) {
        int x = 0, y = 0;
        for (int i = 0; i < mImages.size(); i++) {
            View view = getChildAt(i);
            view.layout(x, y, x + view.getMeasuredWidth(), y + view.getMeasuredHeight());
            if (i == 1) {
                y += view.getMeasuredHeight() + mSpaceSize;
                x = 0;
            } else {
                x += view.getMeasuredWidth() + mSpaceSize;
            }
        }
    }

    /**
     * Breaks the row after child 1, as for four images; children 2 to 4 follow on the second row
     * with the smaller three-column size from measureFive.
     */
    protected void layoutFive(boolean changed, int l, int t, int r, int b) {
        int x = 0, y = 0;
        for (int i = 0; i < mImages.size(); i++) {
            View view = getChildAt(i);
            view.layout(x, y, x + view.getMeasuredWidth(), y + view.getMeasuredHeight());
            if (i == 1) {
                y += view.getMeasuredHeight() + mSpaceSize;
                x = 0;
            } else {
                x += view.getMeasuredWidth() + mSpaceSize;
            }
        }
    }

    /**
     * The row breaks after child 2, which gives two rows of three.
     */
    protected void layoutSix(boolean changed, int l, int t, int r, int b) {
        int x = 0, y = 0;
        for (int i = 0; i < mImages.size(); i++) {
            View view = getChildAt(i);
            view.layout(x, y, x + view.getMeasuredWidth(), y + view.getMeasuredHeight());
            if (i == 2) {
                y += view.getMeasuredHeight() + mSpaceSize;
                x = 0;
            } else {
                x += view.getMeasuredWidth() + mSpaceSize;
            }
        }
    }

    /**
     * Rows break after children 1 and 3, so rows one and two each hold two large cells and
     * children 4 to 6 share the third row.
     */
    protected void layoutSeven(boolean changed, int l, int t, int r, int b) {
        int x = 0, y = 0;
        for (int i = 0; i < mImages.size(); i++) {
            View view = getChildAt(i);
            view.layout(x, y, x + view.getMeasuredWidth(), y + view.getMeasuredHeight());
            if (i <= 3) {
                if (i == 1 || i == 3) {
                    y += view.getMeasuredHeight() + mSpaceSize;
                    x = 0;
                } else {
                    x += view.getMeasuredWidth() + mSpaceSize;
                }
            } else {
                view.layout(x, y, x + view.getMeasuredWidth(), y + view.getMeasuredHeight());
                x += view.getMeasuredWidth() + mSpaceSize;
            }
        }
    }

    /**
     * firstRowHeight is kept so that the break after child 4 can set y directly. For a width of
     * 1000 and a gap of 10, the rows start at y = 0, 505 and 495 + 326 + 20 = 841.
     */
    protected void layoutEight(boolean changed, int l, int t, int r, int b) {
        int x = 0, y = 0;
        int firstRowHeight = 0;
        for (int i = 0; i < mImages.size(); i++) {
            View view = getChildAt(i);
            view.layout(x, y, x + view.getMeasuredWidth(), y + view.getMeasuredHeight());
            if (i == 1) {
                firstRowHeight = view.getMeasuredHeight();
                y += firstRowHeight + mSpaceSize;
                x = 0;
            } else if (i == 4) {
                y = view.getMeasuredHeight() + firstRowHeight + 2 * mSpaceSize;
                x = 0;
            } else {
                x += view.getMeasuredWidth() + mSpaceSize;
            }
        }
    }

    /**
     * Rows break after children 2 and 5; the second break sets y to two cells plus two gaps
     * directly instead of adding to it.
     */
    protected void layoutNine(boolean changed, int l, int t, int r, int b) {
        int x = 0, y = 0;
        for (int i = 0; i < mImages.size(); i++) {
            View view = getChildAt(i);
            view.layout(x, y, x + view.getMeasuredWidth(), y + view.getMeasuredHeight());
            if (i == 2) {
                y += view.getMeasuredHeight() + mSpaceSize;
                x = 0;
            } else if (i == 5) {
                y = view.getMeasuredHeight() * 2 + mSpaceSize * 2;
                x = 0;
            } else {
                x += view.getMeasuredWidth() + mSpaceSize;
            }
        }
    }

    /**
     * 计算当前图片集合的哈希和，用于判断图片是否发生变化
     */
    private int imageHashSum() {
        // Each image adds 31 times its hashCode, and int overflow wraps. Addition ignores order,
        // so the same images in another order give the same sum.
        int sum = 0;
        for (int i = 0; i < mImages.size(); ++i) {
            //魔数,31，一般用质数，使得散列更加均匀
            sum += 31 * mImages.get(i).hashCode();
        }
        return sum;
    }

    @Override
    public Rect provide(ImageInfo info) {
        // indexOf returns -1 for an image not in the list; getChildAt then returns null, so the
        // method returns null. The Rect is relative to this layout, unlike the screen coordinates
        // from getImageLocations.
        int index = mImages.indexOf(info);
        if (getChildCount() > index) {
            View child = getChildAt(index);
            if (child != null) {
                locationRect.set(child.getLeft(), child.getTop(), child.getRight(), child.getBottom());
                return locationRect;
            }
        }
        return null;
    }

    /**
     * Default child type: one plain QBImageView per slot.
     */
    public static class DefaultFactory implements ViewFactory<QBImageView> {

        @Override
        public QBImageView createView(Context context, int index) {
            return new QBImageView(context);
        }

        @Override
        public void onViewBind(QBImageView itemView, ImageInfo imageInfo, int index, int imageCount) {
            // Only a lone image keeps rounded corners; grid cells get square ones.
            if (index == 0 && imageCount == 1) {
                UIHelper.setCornerAfterLollipop(itemView, UIHelper.getDimensionPixelSize(R.dimen.qb_px_5));
            } else {
                UIHelper.setCornerAfterLollipop(itemView, 0);// 1-9图，角部不需要圆角
            }
            // A null slot gets type resource 0 and is hidden by displayImage.
            int typeResId = imageInfo != null ? MediaFormat.getFormatTagImage(imageInfo.mediaFormat) : 0;
            displayImage(itemView, imageInfo);
            itemView.setTypeImageResouce(typeResId);
        }
    }

    /**
     * Contract for child views: createView is called once per slot each time the children are
     * rebuilt. onViewBind is called with a null ImageInfo for slots past the image count, so
     * implementations must handle null.
     */
    public interface ViewFactory<T extends View> {

        T createView(Context context, int index);

        void onViewBind(T itemView, ImageInfo url, int index, int imageCount);
    }
}
