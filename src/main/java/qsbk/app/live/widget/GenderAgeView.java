/*
 * A DIN-font text badge showing a user's age over a gender-specific background. Its size mode and
 * text size come from the AnchorLevelView attributes (normal by default, text size 10).
 * setGenderAge picks padding and background from the age's digit count, the user's gender and that
 * mode.
 */
package qsbk.app.live.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;

import com.growingio.android.sdk.autoburry.VdsAgent;

import qsbk.app.core.model.User;
import qsbk.app.core.utils.WindowUtils;
import qsbk.app.live.R;

/**
 * 直播存在的性别 年龄展示
 */
public class GenderAgeView extends DinTextView {
    private boolean isNormalSize = true;
    private int textSize;

    public GenderAgeView(Context context) {
        this(context, null);
    }

    public GenderAgeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GenderAgeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    private void init(Context context, AttributeSet attrs, int defStyleAttr) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.AnchorLevelView, defStyleAttr, 0);
        isNormalSize = typedArray.getBoolean(R.styleable.AnchorLevelView_anchorLevelNormal, true);
        textSize = typedArray.getInt(R.styleable.AnchorLevelView_anchorLevelTextSize, 10);
        typedArray.recycle();
        setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        setIncludeFontPadding(false);
        setTextColor(Color.WHITE);
        // setTextSize with a plain number is read as scaled pixels.
        setTextSize(textSize);
    }

    public void setGenderAge(User user) {
        // A missing or non-positive age is written back into the User as 18, so the caller's
        // object changes too.
        if (user.age <= 0)
            user.age = 18;
        setVisibility(View.VISIBLE);
        VdsAgent.onSetViewVisibility(this, View.VISIBLE);
        setText(String.valueOf(user.age));
        // Text is right-aligned, so right padding shifts it left. Two-digit ages get 3dp (5dp in
        // large mode) and single digits get 6dp (9dp), pulling shorter text further left.
        if (isNormalSize)
            setPadding(0, 0, WindowUtils.dp2Px(user.age > 9 ? 3 : 6), 0);
        else
            setPadding(0, 0, WindowUtils.dp2Px(user.age > 9 ? 5 : 9), 0);
        if (user.isFemale()) {
            if (isNormalSize)
                setBackgroundResource(R.drawable.female);
            else
                setBackgroundResource(R.drawable.female_big);
        } else {
            if (isNormalSize)
                setBackgroundResource(R.drawable.male);
            else
                setBackgroundResource(R.drawable.male_big);
        }
    }
}
