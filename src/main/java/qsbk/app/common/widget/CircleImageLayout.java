/*
 * Shows the pictures of a circle article, up to nine, as a grid of Fresco image views, or as one
 * view sized from the picture's aspect ratio. setCircleArticle copies the article's picture list
 * and records a hash of it. Measuring sizes the children, and onLayout places them. When that hash
 * differs from the one last displayed, onLayout also loads the images and rounds their outer
 * corners. requestLayout, invalidate and detaching zero the displayed hash so the next layout
 * loads again, and clicks go to an optional listener or else open the image viewer with the
 * pictures' screen rectangles.
 */
package qsbk.app.common.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.growingio.android.sdk.autoburry.VdsAgent;

import java.util.ArrayList;
import java.util.List;

import qsbk.app.QsbkApp;
import qsbk.app.R;
import qsbk.app.activity.ImageViewer;
import qsbk.app.image.FrescoImageloader;
import qsbk.app.model.common.ImageInfo;
import qsbk.app.model.common.MediaFormat;
import qsbk.app.model.qycircle.CircleArticle;
import qsbk.app.model.qycircle.PicUrl;
import qsbk.app.utils.UIHelper;

public class CircleImageLayout extends ViewGroup implements View.OnClickListener, ViewLocationProvider {
    /**
     * Nine children are created up front; pictures beyond the list's size hide children rather
     * than removing them.
     */
    private static final int MAX_COUNT = 9;

    private List<PicUrl> picUrls = new ArrayList<>();
    private int count;
    private int space;
    /**
     * Longer side of a single picture, read once from a dimension resource in the static block.
     */
    private static int MAX_SIZE;
    /**
     * Lower bound for the shorter side of a single picture, so very wide or tall pictures are not
     * drawn as thin strips.
     */
    private static int MIN_SIZE;
    /**
     * Hash of the list given to setImages; onLayout compares it with mLastDisplayHashSum to decide
     * whether images must be loaded.
     */
    private int mLastSetHashSum;
    /**
     * Hash of the list last loaded successfully; zero forces the next layout to load again.
     */
    private int mLastDisplayHashSum;
    OnChildClickListener mOnChildClickListener;
    public interface OnChildClickListener {
        void onViewClicked(View view, int position, ImageInfo imageInfo);
    }

    static {
        MAX_SIZE = UIHelper.getDimensionPixelSize(R.dimen.qb_px_230);
        MIN_SIZE =  UIHelper.getDimensionPixelSize(R.dimen.qb_px_150);
    }

    public CircleImageLayout(Context context) {
        super(context);
        init();
    }

    public CircleImageLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CircleImageLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Zeroing makes the next layout after reattaching reload the images.
        mLastDisplayHashSum = 0;
    }

    @Override
    public void requestLayout() {
        super.requestLayout();
        // Any layout request also marks the images as not displayed, so the onLayout that follows
        // reloads them at their new sizes.
        mLastDisplayHashSum = 0;
    }

    @Override
    public void invalidate() {
        super.invalidate();
        mLastDisplayHashSum = 0;
    }

    private void init() {
        // Passes a 5dp corner radius, the same radius the static rounding params below use.
        UIHelper.setCornerAfterLollipop(this,UIHelper.dip2px(getContext(),5));
        space = UIHelper.dip2px(getContext(), 4);
        // Creates all nine children once; later setImages calls only show, hide and reload them.
        fillCount(MAX_COUNT);
    }

    /**
     * Rebuilds the children only when the count changes, and count must keep matching the child
     * count because displayAllImage and getImageLocations loop up to it.
     */
    public void fillCount(int count) {
        if (this.count == count) return;
        removeAllViews();
        for (int index = 0; index < count; index++) {
            SimpleDraweeView view = createImageView(index);
            addView(view);
        }
        this.count = count;
    }

    private SimpleDraweeView createImageView(int index) {
        // Must be a QBImageView, because displayAllImage casts every child to it to set the format
        // tag image.
        SimpleDraweeView imageView = new QBImageView(getContext());
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setOnClickListener(this);
        return imageView;
    }

    CircleArticle circleArticle;
    /**
     * A null article clears the pictures, but the stored article is only replaced by a non-null
     * one, and onClick reads pictures from that stored article.
     */
    public void setCircleArticle(CircleArticle circleArticle) {
        if (circleArticle == null) {
            setImages(null);
        } else {
            setImages(circleArticle.picUrls);
            this.circleArticle = circleArticle;
        }
    }

    private void setImages(List<PicUrl> images) {
        int lastSize = picUrls.size();
        picUrls.clear();
        if(images != null && images.size() > 0){
            picUrls.addAll(images);
        }
        mLastSetHashSum = imageHashSum();
        // The same count, other than one, keeps the grid geometry, so images reload in place; a
        // new count, or a single picture sized by its ratio, needs a new measure and layout. E.g.
        // 3 pictures replacing 3 reload directly, while 3 replacing 4 request layout.
        if (lastSize == picUrls.size() && lastSize != 1) {
            displayAllImage();
        } else {
            requestLayout();
        }
    }

    /**
     * Order-insensitive sum of 31 times each element's hashCode, wrapping on int overflow; it only
     * tells whether the list changed since the last display.
     */
    private int imageHashSum() {
        int hash = 0;
        for (int i = 0; i < picUrls.size(); i++) {
            hash += 31 * picUrls.get(i).hashCode();
        }
        return hash;
    }

    /**
     * Returns false when any shown child is still unmeasured, which leaves mLastDisplayHashSum
     * unchanged so onLayout tries again.
     */
    private boolean displayAllImage() {
        boolean bSuccess = true;
        for (int index = 0; index < count; index++) {
            QBImageView imageView = (QBImageView) getChildAt(index);
            if (imageView == null) {
                continue;
            }
            if (index < picUrls.size()) {
                if (imageView.getMeasuredWidth() == 0) {
                    bSuccess = false;
                } else {
                    PicUrl imageInfo = picUrls.get(index);
                    int resId = MediaFormat.getFormatTagImage(imageInfo.mediaFormat);
                    imageView.setVisibility(View.VISIBLE);
                    // Loads at the child's measured size, which is why unmeasured children are
                    // skipped.
                    FrescoImageloader.displayImage(imageView, imageInfo.getImageUrl(), getResources().getDrawable(UIHelper.getDefaultImagePlaceHolder()), false,
                            imageView.getMeasuredWidth(), imageView.getMeasuredHeight());
                    imageView.setTypeImageResouce(resId);
                    // The last picture gets the bottom-right corner and the checks below override
                    // that. E.g. with 2 pictures index 1 rounds both right corners, with 5 index 2
                    // rounds bottom-right, and a single picture rounds all four.
                    if (index == getImageCount() -1) {
                        imageView.getHierarchy().setRoundingParams(roundingBottomRight);
                    } else {
                        imageView.getHierarchy().setRoundingParams(noRounding);
                    }
                    if (getImageCount() == 4 && index == 1)
                        imageView.getHierarchy().setRoundingParams(roundingTopRight);
                    if (getImageCount() == 2 && index == 1)
                        imageView.getHierarchy().setRoundingParams(roundingRight);
                    if ((getImageCount() < 6 && index == 2) || (getImageCount() < 9 && index == 5))
                        imageView.getHierarchy().setRoundingParams(roundingBottomRight);
                    if (getImageCount() == 1 && index == 0)
                        imageView.getHierarchy().setRoundingParams(roundingAll);
                }
            } else {
                imageView.setVisibility(View.GONE);
            }
        }
        return bSuccess;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // A zero width measures this view as empty for this pass.
        if (width == 0) {
            setMeasuredDimension(0, 0);
            return;
        }
        // One picture sizes the child from its aspect ratio and the view takes that child's width;
        // any other count measures a full-width grid, and zero still yields one row's height.
        int imageCount = picUrls != null ? picUrls.size() : 0;
        if (imageCount != 1) {
            heightMeasureSpec = measureNormal(widthMeasureSpec);
        } else {
            heightMeasureSpec = measureOne(widthMeasureSpec);
            width = getChildAt(0).getMeasuredWidth();
        }
        setMeasuredDimension(width, heightMeasureSpec);
    }

    private int measureNormal(int widthMeasureSpec) {
        // Every child, hidden ones too, is measured as a square cell. E.g. width 300 with a 4 px
        // space gives cells of (300 - 8) / 3 = 97, and 4 pictures give 2 rows, height 2 * 97 + 4 =
        // 198.
        int cellSize = getCellSize(widthMeasureSpec);
        for (int index = 0; index < getChildCount(); index++) {
            View child = getChildAt(index);
            child.measure(MeasureSpec.makeMeasureSpec(cellSize, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(cellSize, MeasureSpec.EXACTLY));
        }
        int rowCount = getRowCount(getImageCount());
        return (cellSize * rowCount) + (space * (rowCount - 1));
    }

    /**
     * Rows of a three-column grid: count / 3 rounded up, never below one. E.g. 0 or 2 give 1, 4
     * gives 2, 7 and 9 give 3; four pictures sit two per row, which also takes 2 rows.
     */
    public static int getRowCount(int count) {
        int row = count / 3;
        int column = count % 3;
        int rowCount = row > 1 ? row : 1;
        return row >= 1 && column > 0 ? rowCount + 1 : rowCount;
    }

    private int measureOne(int widthMeasureSpec) {
        View child = getChildAt(0);
        int width = 0;
        int height = 0;
        if (picUrls != null && picUrls.size() == 1) {
            PicUrl imageInfo = picUrls.get(0);
            float ratio = imageInfo.getAspectRatio();
            // Landscape or square: width is MAX_SIZE and height follows the ratio, raised to
            // MIN_SIZE if smaller, e.g. ratio 2 gives MAX_SIZE / 2. Portrait mirrors this with
            // height fixed at MAX_SIZE.
            if (ratio >= 1) {
                width = MAX_SIZE;
                height = (int) (width / ratio);
                height = height < MIN_SIZE ? MIN_SIZE : height;
            } else {
                height = MAX_SIZE;
                width = (int) (height * ratio);
                width = width < MIN_SIZE ? MIN_SIZE : width;
            }
            child.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
        return child.getMeasuredHeight();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Places only as many children as there are pictures; hidden children are not laid out
        // again.
        int imageCount = getImageCount();
        switch (imageCount) {
            case 1:
                layoutOne();
                break;
            case 4:
                layoutFour();
                break;
            default:
                layoutNormal();
                break;
        }
        // Loading waits for a nonzero size and a list changed since the last successful display,
        // so repeated layouts do not reload the same images.
        if (mLastSetHashSum != mLastDisplayHashSum && getMeasuredWidth() != 0 && getMeasuredHeight() != 0) {
            boolean bSuccess = displayAllImage();
            if (bSuccess) {
                mLastDisplayHashSum = mLastSetHashSum;
            }
        }
    }

    private void layoutNormal() {
        int left = 0;
        int top = 0;
        for (int index = 0; index < getImageCount(); index++) {
            View child = getChildAt(index);
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
            // Wraps after every third child (indexes 2, 5, 8), moving the next row down one cell
            // plus the space.
            if (index > 0 && (index + 1) % 3 == 0) {
                top += child.getMeasuredHeight() + space;
                left = 0;
            } else {
                left += child.getMeasuredWidth() + space;
            }
        }
    }

    private void layoutFour() {
        int left = 0;
        int top = 0;
        for (int index = 0; index < getImageCount(); index++) {
            View child = getChildAt(index);
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
            // Four pictures form a 2 by 2 block of grid cells: wrapping after index 1 puts indexes
            // 2 and 3 on the second row and leaves the third column empty.
            if (index == 1) {
                top += child.getMeasuredHeight() + space;
                left = 0;
            } else {
                left += child.getMeasuredWidth() + space;
            }
        }
    }

    private void layoutOne() {
        View child = getChildAt(0);
        child.layout(0, 0, child.getMeasuredWidth(), child.getMeasuredHeight());
    }

    private int getImageCount() {
        return picUrls != null ? picUrls.size() : 0;
    }

    int[] corners = new int[4];
    static int radius = UIHelper.dip2px(QsbkApp.getInstance(), 5);
    /**
     * Fresco's radii order is top-left, top-right, bottom-right, bottom-left; these params are
     * shared by all instances.
     */
    static RoundingParams roundingAll = new RoundingParams().setCornersRadii(radius, radius, radius, radius);
    static RoundingParams roundingBottomRight = new RoundingParams().setCornersRadii(0, 0, radius, 0);
    static RoundingParams roundingTopRight = new RoundingParams().setCornersRadii(0, radius, 0, 0);
    static RoundingParams roundingRight = new RoundingParams().setCornersRadii(0, radius, radius, 0);
    static RoundingParams noRounding = new RoundingParams().setCornersRadii(0, 0, 0, 0);

    /**
     * Three columns with two gaps; integer division can leave up to 2 px unused on the right.
     */
    private int getCellSize(int widthMeasureSpec) {
        return (MeasureSpec.getSize(widthMeasureSpec) - (space * 2)) / 3;
    }

    @Override
    public void onClick(View v) {
        // Passes the click to the GrowingIO agent before handling it.
        VdsAgent.onClick(this, v);
        // The clicked child's position indexes the stored article's list, so clicks on children
        // past that list do nothing.
        if (circleArticle != null && circleArticle.hasImage()) {
            PicUrl imageInfo = null;
            int childPosition = indexOfChild(v);
            if (this.circleArticle.picUrls.size() > childPosition) {
                imageInfo = this.circleArticle.picUrls.get(childPosition);
            }
            // A listener, once set, takes every click instead of the viewer.
            if (mOnChildClickListener != null && imageInfo != null) {
                mOnChildClickListener.onViewClicked(v, childPosition, imageInfo);
            } else if (imageInfo != null) {
                // With no listener (the circle's cards), the picture opens in the image viewer.
                ImageViewer.launch(getContext(), childPosition, circleArticle.picUrls, getImageLocations(), qsbk.app.image.Constants.FROM_CIRCLE);
            }
        }
    }

    /**
     * Screen rectangles, one per picture of the stored article; entries with no matching child
     * stay null, and with no article the result is null.
     */
    public Rect[] getImageLocations() {
        Rect[] res = null;
        if (circleArticle != null && circleArticle.picUrls != null) {
            res = new Rect[circleArticle.picUrls.size()];
            for (int index = 0; index < count; index++) {
                SimpleDraweeView imageView = (SimpleDraweeView) getChildAt(index);
                if (imageView == null || index >= res.length) {
                    continue;
                }
                int[] location = new int[2];
                imageView.getLocationOnScreen(location);
                res[index] = new Rect(location[0], location[1], location[0] + imageView.getWidth(), location[1] + imageView.getHeight());
            }
        }
        return res;
    }
    /**
     * Finds the child by equality of info against the stored list and returns its bounds in this
     * layout's coordinates, not screen ones, or null when there is no match.
     */
    @Override
    public Rect provide(ImageInfo info) {
        int indexOfChild = picUrls.indexOf(info);
        if(indexOfChild >= 0 && indexOfChild < picUrls.size()){
            SimpleDraweeView imageView = (SimpleDraweeView) getChildAt(indexOfChild);
            return new Rect(imageView.getLeft(),imageView.getTop(),imageView.getRight(),imageView.getBottom());
        }
        return null;
    }

    public void setOnChildClickListener(OnChildClickListener onChildClickListener) {
        mOnChildClickListener = onChildClickListener;
    }

}
