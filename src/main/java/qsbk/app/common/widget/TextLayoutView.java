/*
 * Draws plain text through a StaticLayout and keeps built layouts in an LRU cache shared by all
 * instances, keyed by the text joined to the available width. setText drops the current layout and
 * requests a layout pass; onMeasure then takes a cached layout or builds one, and sizes the view
 * to it plus padding. onDraw sets the instance's color on the layout's paint before every draw,
 * since a cached layout and its paint can be shared by several views. Text size is static, so
 * changing it affects every instance and clears the cache.
 */
package qsbk.app.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.support.v4.util.LruCache;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import qsbk.app.QsbkApp;
import qsbk.app.utils.LogUtil;
import qsbk.app.utils.UIHelper;

public class TextLayoutView extends View {

    /**
     * In sp; converted to pixels when a layout is built.
     */
    private static float textSize = 18.f;
    private StaticLayout mLayout;
    // Layouts keyed by text plus available width
    private static LruCache<CharSequence, StaticLayout> QIUSHI_LAYOUT_CACHE = new LruCache<>(200);
    private int textColor;

    public TextLayoutView(Context context) {
        super(context);
        init();
    }

    public TextLayoutView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TextLayoutView(Context context, AttributeSet attrs,
                          int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public static void setTextSize(float size) {
        // When the size is unchanged, or the stored size is 0, the cache is left as is; any other
        // change evicts it, since cached layouts carry the old size.
        if (textSize == 0 || textSize == size) {
            textSize = size;
        } else {
            textSize = size;
            invalidateLayoutCache();
        }
    }

    private static void invalidateLayoutCache() {
        QIUSHI_LAYOUT_CACHE.evictAll();
    }

    private void init() {
        // The default color follows the app theme reported by UIHelper at construction.
        if ("night".equals(UIHelper.getTheme())) {
            textColor = 0xff6a6c7e;
        } else {
            textColor = 0xff3b3d42;
        }
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        canvas.save();
        if (null != mLayout) {
            canvas.translate(getPaddingLeft(), getPaddingTop());
            // The paint may belong to a cached layout used by other views, so the color is set
            // again on each draw.
            mLayout.getPaint().setColor(textColor);
            mLayout.draw(canvas);
        }
        canvas.restore();
    }

    private CharSequence text;

    public void setText(CharSequence text) {
        this.text = text;
        // Clearing the layout makes the next onMeasure look it up again for the new text.
        mLayout = null;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Available width for text is the spec size minus horizontal padding.
        int maxWidth = MeasureSpec.getSize(widthMeasureSpec)
                - getPaddingLeft() - getPaddingRight();

        // Once a layout is set, later measure passes reuse it, whatever the width, until setText
        // clears it.
        if (mLayout == null) {
            // Null or empty text uses "" both as layout text and as key prefix.
            CharSequence cacheKey = TextUtils.isEmpty(text) ? "" : text;
            StaticLayout layout = QIUSHI_LAYOUT_CACHE.get(cacheKey + String.valueOf(maxWidth));
            if (layout == null) {
                layout = getStaticLayout(cacheKey, maxWidth);
            } else {
                LogUtil.d("get static layout in cache");
            }

            mLayout = layout;
        }
        int width = mLayout.getWidth() + getPaddingLeft() + getPaddingRight();
        int height = mLayout.getHeight() + getPaddingTop() + getPaddingBottom();
        // resolveSize keeps the text-based size unless the spec forces or caps it.
        int measuredWidth = resolveSize(width, widthMeasureSpec);
        int measuredHeight = resolveSize(height, heightMeasureSpec);
        setMeasuredDimension(measuredWidth, measuredHeight);
    }

    private StaticLayout getStaticLayout(CharSequence text, int maxWidth) {
        // Uses the application context, so the layout does not depend on any one view.
        Context context = QsbkApp.mContext;
        TextPaint tp = new TextPaint();
        tp.setTextSize(UIHelper.sp2px(context, textSize));
        tp.setAntiAlias(true);
        // Width is the text's natural width, capped at the available width; for example text
        // needing 120.3 px with 300 available gets 121.
        int measuredWidth = Math.min((int) Math.ceil(Layout.getDesiredWidth(text, tp)), maxWidth);
        // Line spacing uses multiplier 0 with a fixed 30 dp added per line.
        StaticLayout layout = new StaticLayout(text, tp, measuredWidth,
                Layout.Alignment.ALIGN_NORMAL, 0,
                UIHelper.dip2px(context, 30.0f), false);


        // Stored under the same text-plus-width key that onMeasure looks up.
        QIUSHI_LAYOUT_CACHE.put(text + String.valueOf(maxWidth), layout);
        return layout;
    }

}
