/*
 * Draws a small rounded badge holding a family name in white text, with a fill colour taken from a
 * fixed table indexed by the family level; an empty name hides the badge entirely.
 */
package qsbk.app.live.widget.family;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;

import qsbk.app.core.utils.WindowUtils;

/**
 * Family badge: the family name on a background whose colour follows the family level.
 */
public class FamilyLevelView extends AppCompatTextView {
    /**
     * Badge colours indexed by level; levels outside 0 to 5 are clamped to the nearest end.
     */
    private static final int[] LEVEL_COLORS = {0xFF9E9E9E, 0xFF8FD16A, 0xFF3DC8FF, 0xFFB05AFF, 0xFFFF8A3D, 0xFFFF3D3D};

    public FamilyLevelView(Context context) {
        this(context, null);
    }

    public FamilyLevelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FamilyLevelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setGravity(Gravity.CENTER);
        setIncludeFontPadding(false);
        setTextColor(Color.WHITE);
        // 10 sp text with 4 dp side padding and no font padding, keeping the badge compact around
        // the name.
        setTextSize(10);
        int padding = WindowUtils.dp2Px(4);
        setPadding(padding, 0, padding, 0);
    }

    public void setLevelAndName(int level, String name) {
        // Null or empty names remove the badge from layout (GONE), so the row around it closes up.
        if (TextUtils.isEmpty(name)) {
            setVisibility(View.GONE);
            return;
        }
        setVisibility(View.VISIBLE);
        setText(name);
        GradientDrawable background = new GradientDrawable();
        // Clamps the level into the table: for example -3 uses index 0 and 9 uses index 5, so any
        // int is safe here.
        background.setColor(LEVEL_COLORS[Math.max(0, Math.min(LEVEL_COLORS.length - 1, level))]);
        background.setCornerRadius(WindowUtils.dp2Px(8));
        // A fresh drawable is built on every call, so badges never share a mutable background.
        setBackgroundDrawable(background);
    }
}
