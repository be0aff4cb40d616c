package qsbk.app.activity.base;

import android.os.Bundle;

import qsbk.app.R;
import qsbk.app.utils.UIHelper;

/**
 * A screen made of one content layout and an init step that runs once it is set.
 */
public abstract class BaseActivity extends ScreenShotListenerActivity {

    protected abstract int getContentViewId();

    protected abstract void init(Bundle savedInstanceState);

    /**
     * The theme to create the screen with; 0 takes the day or night base theme.
     */
    public int getCreateTheme() {
        return 0;
    }

    protected void setThemeOnCreate() {
        int theme = getCreateTheme();
        setTheme(theme != 0 ? theme : UIHelper.isNightTheme() ? R.style.AppTheme_Base_Night : R.style.AppTheme_Base);
    }

    /**
     * Colours the status bar for the day or night theme.
     */
    public void changeStatusColor() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(UIHelper.isNightTheme() ? 0xFF22232B : 0xFF8A8A8A);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setThemeOnCreate();
        super.onCreate(savedInstanceState);
        changeStatusColor();
        setContentView(getContentViewId());
        init(savedInstanceState);
    }
}
