/*
 * Turns user, anchor and guard levels into white-text badges on a rounded coloured background.
 * Each public setter formats the label, picks a colour from its own table and decides visibility,
 * then setBadge applies all three. color clamps the index, so any level, however large or
 * negative, maps to a table entry.
 */
package qsbk.app.live.ui.helper;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.TextView;

import qsbk.app.core.utils.WindowUtils;

/**
 * Draws a level as a small rounded badge whose colour steps up every ten levels.
 */
public class LevelHelper {
    private static final int[] USER_LEVEL_COLORS = {0xFF8FD16A, 0xFF5FC6F2, 0xFF6F8CF5, 0xFFB07CF2, 0xFFF27CC8, 0xFFF7A33C, 0xFFF2584B};
    private static final int[] ANCHOR_LEVEL_COLORS = {0xFFFFB23F, 0xFFFF8E3F, 0xFFFF6A3F, 0xFFFF3F6A, 0xFFE03FFF};
    private static final int[] GUARD_LEVEL_COLORS = {0xFFC58B5B, 0xFFA8B5C8, 0xFFFFC53D, 0xFF6AD7FF};

    public static void setLevelText(TextView textView, int level) {
        setLevelText(textView, level, false);
    }

    /**
     * @param hideIfZero hides the badge for level 0 instead of showing "Lv.0"
     */
    public static void setLevelText(TextView textView, int level, boolean hideIfZero) {
        // Level 35 gives index 3, the fourth colour, and level 95 gives 9, which is clamped to the
        // last entry. Java division truncates, so -5 gives 0.
        setBadge(textView, "Lv." + level, color(USER_LEVEL_COLORS, level / 10), hideIfZero && level <= 0);
    }

    public static void setAnchorLevelText(TextView textView, int level) {
        setAnchorLevelText(textView, level, false);
    }

    public static void setAnchorLevelText(TextView textView, int level, boolean hideIfZero) {
        setBadge(textView, "A" + level, color(ANCHOR_LEVEL_COLORS, level / 10), hideIfZero && level <= 0);
    }

    public static void setGuardLevelText(TextView textView, int level) {
        // Guard colours start at level 1 (index 0). Level 0 or less is always hidden, and no flag
        // can show it.
        setBadge(textView, "G" + level, color(GUARD_LEVEL_COLORS, level - 1), level <= 0);
    }

    private static int color(int[] colors, int index) {
        return colors[Math.max(0, Math.min(colors.length - 1, index))];
    }

    /**
     * A null view is ignored. A new GradientDrawable is built on each call, so badges never share
     * one background.
     */
    private static void setBadge(TextView textView, String text, int color, boolean hide) {
        if (textView == null) {
            return;
        }
        if (hide) {
            textView.setVisibility(View.GONE);
            return;
        }
        textView.setVisibility(View.VISIBLE);
        textView.setText(text);
        textView.setTextColor(Color.WHITE);
        GradientDrawable background = new GradientDrawable();
        background.setColor(color);
        background.setCornerRadius(WindowUtils.dp2Px(8));
        textView.setBackgroundDrawable(background);
    }
}
