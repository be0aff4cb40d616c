/*
 * Builds a LinearLayout holding an ImageView followed by a TextView, both created in code rather
 * than inflated. setSize fills in the text, its pixel size and its colour resource, and sets the
 * image resource and its pixel dimensions. When the context's inflater factory is a
 * SkinInflaterFactory, it also registers the text colour with it. The getters expose both child
 * views for further styling by callers.
 */
package qsbk.app.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import qsbk.app.business.skin.loader.SkinInflaterFactory;

public class ImageTextViewGroup extends LinearLayout {
    private ImageView imageView;
    private TextView textView;

    public ImageTextViewGroup(Context context) {
        this(context, null);
    }

    public ImageTextViewGroup(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ImageTextViewGroup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {

        imageView = new ImageView(context);
        LinearLayout.LayoutParams imgLp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // CENTER_INSIDE scales the image down to fit the width and height later set by setSize,
        // without enlarging it.
        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        addView(imageView);
        LinearLayout.LayoutParams textLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        textView = new TextView(context);

        addView(textView, textLp);
    }

    /**
     * This sets the text view's top margin, not its padding, which moves the text down relative to
     * the image.
     */
    public void setPaddingTopTextWithImage(int paddingTop) {
        LinearLayout.LayoutParams linearLayoutParams = (LayoutParams) textView.getLayoutParams();
        if (linearLayoutParams != null) {
            linearLayoutParams.topMargin=paddingTop;
            textView.setLayoutParams(linearLayoutParams);
        }
    }

    /**
     * textSize is in pixels, and a negative value keeps the current size. textColor and drawableId
     * are resource ids, while w and h are pixel sizes written into the image's layout params.
     */
    public void setSize(String text,int textSize, int textColor, int drawableId, int w, int h) {
        if (textSize >= 0)
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,textSize);
        textView.setText(text);
        textView.setTextColor(getResources().getColor(textColor));
        SkinInflaterFactory skinInflaterFactory = null;
        // The colour is only registered for skin switching when the activity's inflater uses
        // SkinInflaterFactory. Otherwise the colour applied above stays fixed.
        LayoutInflater.Factory2 factory = LayoutInflater.from(getContext()).getFactory2();
        if (factory instanceof SkinInflaterFactory) {
            skinInflaterFactory = (SkinInflaterFactory) factory;
            skinInflaterFactory.dynamicAddSkinEnableView(getContext(), textView, "textColor", textColor);
        }
        imageView.setImageDrawable(getResources().getDrawable(drawableId));
        LinearLayout.LayoutParams linearLayoutParams = (LayoutParams) imageView.getLayoutParams();
        // The params exist once addView has run in init, so the new width and height take effect
        // on the next layout.
        if (linearLayoutParams != null) {
            linearLayoutParams.width = w;
            linearLayoutParams.height = h;
        }
        imageView.setLayoutParams(linearLayoutParams);
 }

    public TextView getTextView() {
        return textView;
    }

    public ImageView getImageView() {
        return imageView;
    }
}
