package qsbk.app.utils;

import android.graphics.Rect;
import android.text.SpannableStringBuilder;
import android.text.method.TransformationMethod;
import android.view.View;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Shows mobile numbers in user text with their middle four digits hidden (138****1234).
 * Characters are replaced one for one, so spans keep their places.
 */
public class MobileTransformationMethod implements TransformationMethod {

    private static final Pattern MOBILE = Pattern.compile("(?<!\\d)1[3-9]\\d{9}(?!\\d)");

    @Override
    public CharSequence getTransformation(CharSequence source, View view) {
        if (source == null) {
            return null;
        }
        Matcher matcher = MOBILE.matcher(source);
        SpannableStringBuilder result = null;
        while (matcher.find()) {
            if (result == null) {
                result = new SpannableStringBuilder(source);
            }
            result.replace(matcher.start() + 3, matcher.start() + 7, "****");
        }
        return result == null ? source : result;
    }

    @Override
    public void onFocusChanged(View view, CharSequence sourceText, boolean focused, int direction, Rect previouslyFocusedRect) {
    }
}
