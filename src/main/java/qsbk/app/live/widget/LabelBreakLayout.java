/*
 * Lays out one TextView per label string from left to right, wrapping onto a new row when the next
 * label would pass the width limit, and keeps a list of the texts the user has toggled to
 * selected. setLabels inflates and adds the children, each with a click handler that flips its
 * selected state and updates labelSelected before notifying the listener. onMeasure and onLayout
 * apply the same wrap rule, so the row count used for the height matches the rows actually placed.
 * onMeasure computes the height itself only when the height spec is not EXACTLY.
 */
package qsbk.app.live.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;

import java.util.ArrayList;
import java.util.List;

import qsbk.app.core.utils.LogUtils;
import qsbk.app.live.R;

/**
 * 自动换行的标签布局
 */
public class LabelBreakLayout extends ViewGroup {
    private static final String TAG = "LabelBreakLayout";
    /**
     * Layout inflated for each label; its root must be a TextView because setLabels casts the
     * result.
     */
    private int mLabelLayoutId = R.layout.item_label_break_layout;
    /**
     * Horizontal gap in pixels before the first label of a row and after each label; it is also
     * reserved twice on the right in the wrap test.
     */
    private int mLeftRightSpace;
    /**
     * Vertical gap in pixels above each row, counted once more below the last row in the measured
     * height.
     */
    private int mRowSpace;
    private OnLabelClickListener mListener;
    /**
     * Created by the first setLabels call and holds every label currently shown.
     */
    private List<String> labels  ;
    /**
     * Survives setLabels calls, so a text selected earlier shows as selected again when it is
     * re-added; entries are matched by text, so equal texts share that state.
     */
    private List<String> labelSelected  = new ArrayList<>();

    public LabelBreakLayout(Context context) {
        this(context,null);
    }

    public LabelBreakLayout(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public LabelBreakLayout(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
        TypedArray typedArray =  context.obtainStyledAttributes(attrs, R.styleable.LabelBreakLayout);
        // Both spacings default to 10 pixels when the attribute is not set in XML.
        mLeftRightSpace = typedArray.getDimensionPixelSize(R.styleable.LabelBreakLayout_leftAndRightSpace, 10);
        mRowSpace = typedArray.getDimensionPixelSize(R.styleable.LabelBreakLayout_rowSpace,10);
        typedArray.recycle();
    }

    public void setLabelLayoutId(int layoutId) {
        this.mLabelLayoutId = layoutId;
    }

    /**
     * With isStack true the new labels are appended after the existing ones; with false the
     * existing views and texts are cleared first. A null or empty list then adds nothing.
     */
    public void setLabels(List<String> labels, boolean isStack) {
        if (this.labels == null) {
            this.labels = new ArrayList<>();
        }
        if (!isStack){
            removeAllViews();
            this.labels.clear();
        }
        if (labels!=null && labels.size()>0) {
            this.labels.addAll(labels);
            LayoutInflater inflater = LayoutInflater.from(getContext());
            for (String label : labels) {
                final TextView tv = (TextView) inflater.inflate(mLabelLayoutId, this, false);
                tv.setText(label);
                tv.setSelected(labelSelected.contains(label));
                final String finalLabel = label;
                tv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        VdsAgent.onClick(this, view);
                        // Flips the view first, then reads the new state to add or remove the
                        // text, so the listener sees labelSelected already updated.
                        tv.setSelected(!tv.isSelected());
                        if(tv.isSelected()) {
                            labelSelected.add(finalLabel);
                        }else{
                            labelSelected.remove(finalLabel);
                        }
                        if (mListener != null) {
                            mListener.onLabelClick(finalLabel);
                        }
                    }
                });
                addView(tv);
            }
        }
    }

    /**
     * Returns the live list rather than a copy, so a caller that modifies it changes which texts
     * are treated as selected.
     */
    public List<String> getSelectedLabels(){
        return labelSelected;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Children are measured first because the row count below needs their measured widths.
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        int mode = MeasureSpec.getMode(heightMeasureSpec);
        int sizeH = MeasureSpec.getSize(heightMeasureSpec);
        int sizeW = MeasureSpec.getSize(widthMeasureSpec);
        if (mode != MeasureSpec.EXACTLY) { //包含AT_MOST和AT_UNDERFINE两种情况
            int count = getChildCount();
            if (count > 0) {
                int totalH = 0;
                int rows = 1;
                int paddingLeft = getPaddingLeft();
                int paddingBottom = getPaddingBottom();
                int paddingTop = getPaddingTop();
                int limitW = sizeW - getPaddingLeft() - getPaddingRight();
                int tempWidth = paddingLeft + mLeftRightSpace;
                int h = 0;
                for (int i = 0; i < count; i++) {
                    View child = getChildAt(i);
                    int width = child.getMeasuredWidth();
                    if(h == 0) {//此处做非空操作，当循环计算出来的child的高度为0的时候，则取第一个视图的高度
                        h = child.getMeasuredHeight();
                    }
                    LogUtils.v(TAG,"label width:" + width + " rows：" + rows + ", remain width：" + tempWidth);
                    tempWidth += width;
                    // With a 300 px width, no padding, 10 px spacing and three 100 px labels,
                    // tempWidth goes to 110, then 230, then 330, which exceeds 280, so the third
                    // label starts row 2 with tempWidth reset to 110.
                    if (tempWidth > limitW - mLeftRightSpace * 2) {//换行
                         rows++;
                        tempWidth = paddingLeft + mLeftRightSpace + width;
                    }
                    tempWidth += mLeftRightSpace;
                }
                // Every row is given the first non-zero child height; for 2 rows of 40 px with 10
                // px row spacing and no padding this gives 40*2 + 10*3 = 110.
                totalH += paddingTop + h * rows + mRowSpace * (rows + 1)+paddingBottom;
                sizeH = totalH;
                LogUtils.v(TAG, "total height:" + totalH + " columns：" + rows + ", label height：" + h);
            } else {
                // With no children and a non-exact height spec, the view collapses to zero height.
                sizeH = 0;
            }
        }

        LogUtils.v(TAG,"total height:" + sizeW + ", label height：" + sizeH);
        setMeasuredDimension(sizeW, sizeH);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int count = getChildCount();
        if (count == 0) {
            return;
        }
        int width = getMeasuredWidth();
        int paddingLeft = getPaddingLeft();
        int paddingTop = getPaddingTop();
        int limitW = width - getPaddingLeft() - getPaddingRight();
        int tempWidth = paddingLeft + mLeftRightSpace;
        int tempHeight = 0;
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            int childW = child.getMeasuredWidth();
            int childH = child.getMeasuredHeight();
            int left = tempWidth;
            int right = tempWidth + childW;
            // Rows repeat every childH + mRowSpace with the gap above each row: for 40 px labels
            // and 10 px spacing, row 0 spans 10 to 50 and row 1 spans 60 to 100, using the current
            // child's own height.
            int bottom = paddingTop + (tempHeight + 1) * (childH + mRowSpace);
            tempWidth += childW;
            if (tempWidth > limitW-mLeftRightSpace*2) {//换行
                tempHeight++;
                // The wrapped child starts the new row at paddingLeft + mLeftRightSpace, and
                // tempWidth already counts its width, matching the reset in onMeasure.
                tempWidth = paddingLeft + mLeftRightSpace + childW;
                left = paddingLeft + mLeftRightSpace;
                right = left + childW;
                bottom = paddingTop + (tempHeight + 1) * (childH + mRowSpace);
            }
            // width1 equals left in both branches, since right was computed as left plus childW.
            int width1 = right - childW;
            int height = bottom - childH;
            LogUtils.d(TAG,"left = " + width1 + " top = " + height + " right = " + right + " bottom = " + bottom);
            child.layout(width1, height, right, bottom);

            // Adds the gap after every child, wrapped or not, just as onMeasure does.
            tempWidth += mLeftRightSpace;
        }
    }


    public void setOnLabelClickListener(OnLabelClickListener listener) {
        mListener = listener;
    }

    public interface OnLabelClickListener {
        void onLabelClick(String label);
    }
}
