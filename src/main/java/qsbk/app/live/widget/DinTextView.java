/*
 * A TextView that uses a bold DIN font loaded from the app's assets. The font is created once and
 * cached in a static SoftReference shared by all instances. If loading throws, null is returned
 * and the cache stays empty, so the next call tries again.
 */
package qsbk.app.live.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import java.lang.ref.SoftReference;

import qsbk.app.core.utils.AppUtils;

/**
 * 使用 DIN Alternate Bold 字体的 TextView
 */
public class DinTextView extends TextView {
	
	private static SoftReference<Typeface> mDinBoldFont;

	public DinTextView(Context context) {
		this(context, null);
	}

	public DinTextView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public DinTextView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		setTypeface(getDinBoldFont());
	}
	
	public static Typeface getDinBoldFont() {
		if (mDinBoldFont == null) {
			try {
				mDinBoldFont = new SoftReference<Typeface>(Typeface.createFromAsset(AppUtils.getInstance().getAppContext().getAssets(), "fonts/DIN Alternate Bold.ttf"));
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}
		return mDinBoldFont.get();
	}
}
