/*
 * Each view inflated through this factory is scanned for three android: attributes that hold
 * resource references, and each hit is stored as a view, attribute and resource id triple; views
 * implementing SkinUpdateListener are collected separately. The constructor registers the factory
 * with SkinManager, whose theme switch calls applySkin to re-set every triple and notify each
 * listener. clean() empties both lists and unregisters; until it is called the manager keeps the
 * factory and, through it, its views.
 */
package qsbk.app.business.skin.loader;

import android.content.Context;
import android.content.res.Resources;
import android.support.v7.app.AppCompatActivity;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import qsbk.app.business.skin.SkinUpdateListener;

/**
 * Inflates views through the activity's AppCompat delegate and remembers the skinnable
 * attributes ("textColor", "background", "src") that point at resources, so that they can be set
 * to the day or night resource when the skin changes.
 */
public class SkinInflaterFactory implements LayoutInflater.Factory2 {

    private static final String[] SKIN_ATTRS = {"textColor", "background", "src"};
    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

    private final AppCompatActivity mActivity;
    /**
     * Each entry is {View, String attribute name, Integer resource id}, and apply casts by those
     * positions.
     */
    private final List<Object[]> mItems = new ArrayList<>();
    private final List<SkinUpdateListener> mListeners = new ArrayList<>();

    public SkinInflaterFactory(AppCompatActivity activity) {
        mActivity = activity;
        SkinManager.getInstance().attach(this);
    }

    @Override
    public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
        // AppCompat's delegate gets the first try, so its widget substitution still takes place.
        View view = mActivity.getDelegate().createView(parent, name, context, attrs);
        if (view == null) {
            try {
                // Bare names such as TextView get the android.widget. prefix, and dotted names get
                // none; returning null on failure lets the inflater create the view its own way,
                // untracked.
                view = LayoutInflater.from(context).createView(name, name.contains(".") ? null : "android.widget.", attrs);
            } catch (Exception e) {
                return null;
            }
        }
        for (String attr : SKIN_ATTRS) {
            // Returns 0 when the attribute is absent or holds a literal such as #fff, so only
            // resource references are tracked.
            int resId = attrs.getAttributeResourceValue(ANDROID_NS, attr, 0);
            if (resId != 0) {
                dynamicAddSkinEnableView(context, view, attr, resId);
            }
        }
        if (view instanceof SkinUpdateListener) {
            mListeners.add((SkinUpdateListener) view);
        }
        return view;
    }

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        return onCreateView(null, name, context, attrs);
    }

    /**
     * Also the entry point for views made in code; in night mode the view is switched at once,
     * while in day mode it is left as it is.
     */
    public void dynamicAddSkinEnableView(Context context, View view, String attrName, int resId) {
        Object[] item = {view, attrName, resId};
        mItems.add(item);
        if (SkinManager.getInstance().isNightMode()) {
            apply(item, true);
        }
    }

    /**
     * Called by SkinManager.switchTo after the theme has been stored, so isNightMode already gives
     * the new value.
     */
    void applySkin() {
        boolean night = SkinManager.getInstance().isNightMode();
        for (Object[] item : mItems) {
            apply(item, night);
        }
        for (SkinUpdateListener listener : mListeners) {
            if (night) {
                listener.updateNightSkin();
            } else {
                listener.updateSkin();
            }
        }
    }

    /**
     * Example: in night mode color/title_text is looked up as color/title_text_night in the same
     * package; if that name is missing, getIdentifier returns 0 and the day resource is kept.
     */
    private void apply(Object[] item, boolean night) {
        View view = (View) item[0];
        int resId = (Integer) item[2];
        Resources res = view.getResources();
        if (night) {
            int nightId = res.getIdentifier(res.getResourceEntryName(resId) + "_night", res.getResourceTypeName(resId), res.getResourcePackageName(resId));
            if (nightId != 0) {
                resId = nightId;
            }
        }
        String attr = (String) item[1];
        // A mismatch such as textColor on a non-TextView leaves the view unchanged, while
        // background applies to any view.
        if ("textColor".equals(attr) && view instanceof TextView) {
            ((TextView) view).setTextColor(res.getColorStateList(resId));
        } else if ("src".equals(attr) && view instanceof ImageView) {
            ((ImageView) view).setImageResource(resId);
        } else if ("background".equals(attr)) {
            view.setBackgroundResource(resId);
        }
    }

    public void clean() {
        mItems.clear();
        mListeners.clear();
        SkinManager.getInstance().detach(this);
    }
}
