/*
 * A lazily created singleton holds the factories that attached themselves. nightMode and
 * restoreDefaultTheme store the theme through UIHelper, then have each factory re-apply, then
 * notify the single exchange listener, in that order. isNightMode reads the stored theme instead
 * of keeping a flag of its own.
 */
package qsbk.app.business.skin.loader;

import java.util.ArrayList;
import java.util.List;

import qsbk.app.utils.UIHelper;

/**
 * The day/night skin: a resource named X has its night form under X_night. Switching tells every
 * live SkinInflaterFactory to re-apply its views.
 */
public class SkinManager {

    private static SkinManager sInstance;

    private final List<SkinInflaterFactory> mFactories = new ArrayList<>();
    /**
     * Only one listener is held, and setting another replaces the previous one.
     */
    private OnThemeExchangedListener mOnThemeExchangedListener;

    public interface OnThemeExchangedListener {
        void onThemeExchangedComplete();
    }

    public static synchronized SkinManager getInstance() {
        if (sInstance == null) {
            sInstance = new SkinManager();
        }
        return sInstance;
    }

    public boolean isNightMode() {
        return UIHelper.isNightTheme();
    }

    public void setOnThemeExchangedListener(OnThemeExchangedListener listener) {
        mOnThemeExchangedListener = listener;
    }

    public void nightMode() {
        switchTo(true);
    }

    public void restoreDefaultTheme() {
        switchTo(false);
    }

    void attach(SkinInflaterFactory factory) {
        mFactories.add(factory);
    }

    void detach(SkinInflaterFactory factory) {
        mFactories.remove(factory);
    }

    private void switchTo(boolean night) {
        UIHelper.setTheme(night ? UIHelper.THEME_NIGHT : UIHelper.THEME_DAY);
        // Looping over a copy keeps the iteration valid if a factory attaches or detaches during
        // applySkin.
        for (SkinInflaterFactory factory : new ArrayList<>(mFactories)) {
            factory.applySkin();
        }
        if (mOnThemeExchangedListener != null) {
            mOnThemeExchangedListener.onThemeExchangedComplete();
        }
    }
}
