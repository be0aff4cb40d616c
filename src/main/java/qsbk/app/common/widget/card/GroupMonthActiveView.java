/*
 * Draws one square cell per activity value, laid out row by row, and colours each cell by how high
 * its value is. Values come from a comma-separated XML attribute or from setActives. Measuring
 * sizes the view from the value count and the column limit. Layout then stores the row and column
 * counts that drawing uses, and both setters request a new layout before the redraw.
 */
package qsbk.app.common.widget.card;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import qsbk.app.R;

public class GroupMonthActiveView extends View {
    private Paint _paint;
    private int _cols;
    private int _rows;

    private int itemSpace;
    private int itemWidth;
    private int maxColumn;
    private int[] actives;

    public GroupMonthActiveView(Context context) {
        super(context);
        init(null, 0);
    }

    public GroupMonthActiveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public GroupMonthActiveView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    private void init(AttributeSet attrs, int defStyle) {
        final TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.GroupMonthActiveView, defStyle, 0);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Attributes are read by index in the GroupMonthActiveView styleable. The defaults are a
        // 6dp gap, 13dp square cells and at most 16 columns.
        itemSpace = a.getDimensionPixelOffset(0, (int) (dm.density * 6));
        itemWidth = a.getDimensionPixelSize(1, (int) (dm.density * 13));
        maxColumn = a.getInt(3, 16);
        setActivesWithString(a.getString(2));

        a.recycle();
        _paint = new Paint();
    }

    public void setActivesWithString(String actives) {
        if (!TextUtils.isEmpty(actives)) {
            // Splits on commas together with any whitespace around them, so "1, 2 ,3" gives three
            // values.
            final String[] values = actives.split("\\s*,\\s*");
            try {
                final int[] _actives = new int[values.length];
                for (int i = 0; i < _actives.length; i++) {
                    _actives[i] = Integer.valueOf(values[i]);
                }
                this.actives = _actives;
            } catch (NumberFormatException ex) {
                ex.printStackTrace();
                // A single token that is not an integer drops the whole list, leaving no cells to
                // draw.
                this.actives = null;
            }
        } else {
            this.actives = null;
        }
        requestLayout();
        invalidate();
    }

    public void setActives(int[] actives) {
        this.actives = actives;
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int specWidth = MeasureSpec.getSize(widthMeasureSpec);
        // A width of 0, as with an UNSPECIFIED spec, is replaced by a very large width, so only
        // maxColumn limits the columns.
        specWidth = specWidth == 0 ? 1048576 : specWidth;
        int hPadding = getPaddingLeft() + getPaddingRight();
        int vPadding = getPaddingTop() + getPaddingBottom();
        specWidth = specWidth - hPadding;

        final int count = actives == null ? 0 : actives.length;
        // One more gap is added because n cells need only n-1 gaps: 300px with a 6px gap and 13px
        // cells gives 306/19 = 16 columns.
        final int cols = (specWidth + itemSpace) / (itemWidth + itemSpace);
        final int maxCols = Math.min(maxColumn, cols);
        // Rounds the row count up: 24 values in 16 columns gives 23/16+1 = 2 rows. Because integer
        // division rounds toward zero, an empty list still gives 1 row.
        final int rows = Math.max(0, (count - 1) / maxCols + 1);
        // A single row is only as wide as its values, so 5 values take 5 columns rather than the
        // full maximum.
        final int realCols = rows <= 1 ? count : maxCols;

        // For example, 16 columns of 19px minus the last 6px gap gives 298px, plus padding.
        int width = realCols * (itemWidth + itemSpace) - itemSpace + hPadding;
        width = Math.max(width, getSuggestedMinimumWidth());

        int height = rows * (itemWidth + itemSpace) - itemSpace + vPadding;
        height = Math.max(height, getSuggestedMinimumHeight());
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int count = actives == null ? 0 : actives.length;
        int width = right - left - getPaddingLeft() - getPaddingRight();
        final int cols = (width + itemSpace) / (itemWidth + itemSpace);
        final int maxCols = Math.min(maxColumn, cols);
        // These are recomputed from the real laid-out width, which can differ from the measured
        // one, and onDraw uses them to place each cell.
        _rows = Math.max(0, (count - 1) / maxCols + 1);
        _cols = _rows <= 1 ? count : maxCols;
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int actCount = actives == null ? 0 : actives.length;

        final int unit = itemWidth + itemSpace;
        final int l = getPaddingLeft();
        final int t = getPaddingTop();
        for (int i = 0; i < actCount; i++) {
            final int r = i / _cols;
            final int c = i % _cols;
            final float left = c * unit + l;
            final float top = r * unit + t;
            final float right = left + itemWidth;
            final float bottom = top + itemWidth;

            int cellActive = actives[i];
            // Values of 0 or below get a red outline. It is 10% of the cell width and is inset by
            // half its width so it stays inside the cell: 13px cells get a 1.3px line inset
            // 0.65px.
            if (cellActive <= 0) {
                //empty cell, draw outlined cell
                _paint.setColor(0xFFFF7676);
                _paint.setStyle(Paint.Style.STROKE);
                final float strokeWidth = itemWidth * 0.1f;
                final float strokeOffset = strokeWidth / 2;
                _paint.setStrokeWidth(strokeWidth);
                canvas.drawRect(
                        left + strokeOffset,
                        top + strokeOffset,
                        right - strokeOffset,
                        bottom - strokeOffset, _paint);
                continue;
            } else if (cellActive < 10) {
                //low active, draw light red cell
                _paint.setColor(0xFFFFD5D5);
                _paint.setStyle(Paint.Style.FILL);
            } else if (cellActive < 50) {
                //hot active, draw red cell
                _paint.setColor(0xFFFF8181);
                _paint.setStyle(Paint.Style.FILL);
            } else {
                //very-hot active, draw deep red cell
                _paint.setColor(0xFFFF6767);
                _paint.setStyle(Paint.Style.FILL);
            }
            canvas.drawRect(left, top, right, bottom, _paint);
        }
    }
}
