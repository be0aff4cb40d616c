/*
 * Text view that shows an anchor's level through LevelHelper. At construction it is styled as
 * centered white text without font padding.
 */
package qsbk.app.live.widget.anchorlevel;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.Gravity;

import qsbk.app.live.R;
import qsbk.app.live.ui.helper.LevelHelper;

/**
 * The anchor level badge; anchorLevelTextSize sets its text size in sp.
 */
public class AnchorLevelView extends AppCompatTextView {

    public AnchorLevelView(Context context) {
        this(context, null);
    }

    public AnchorLevelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AnchorLevelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.AnchorLevelView, defStyleAttr, 0);
        // Read as a plain integer and passed to setTextSize, which treats it as sp; 10 when the
        // attribute is absent.
        int textSize = typedArray.getInt(R.styleable.AnchorLevelView_anchorLevelTextSize, 10);
        // Recycled as soon as the value is read, since the TypedArray is not used again.
        typedArray.recycle();
        setGravity(Gravity.CENTER);
        setIncludeFontPadding(false);
        setTextColor(Color.WHITE);
        setTextSize(textSize);
    }

    /**
     * The view keeps no level of its own. Each call passes this view and the level to LevelHelper.
     */
    public void setLevel(int level) {
        LevelHelper.setAnchorLevelText(this, level, true);
    }
}
