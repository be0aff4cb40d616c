package qsbk.app.activity.base;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.ViewGroup;
import android.view.MenuItem;

import qsbk.app.R;
import qsbk.app.utils.UIHelper;

/**
 * A screen with an action bar that shows its title and a back arrow, made of one content layout
 * and an init step. The theme follows the day/night setting.
 */
public abstract class BaseActionBarActivity extends ScreenShotListenerActivity {

    protected abstract int getContentViewId();

    protected abstract void init(Bundle savedInstanceState);

    protected CharSequence getCustomTitle() {
        return getTitle();
    }

    /**
     * A screen that answers true gets the plain white bar; the others keep the theme's colour.
     */
    protected boolean needNewActionBar() {
        return false;
    }

    protected boolean useTheNewActionBar() {
        return false;
    }

    protected void setThemeOnCreate() {
        setTheme(UIHelper.isNightTheme() ? R.style.AppTheme_Base_Night : R.style.AppTheme_Base);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setThemeOnCreate();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_action_bar);
        getLayoutInflater().inflate(getContentViewId(), (ViewGroup) findViewById(R.id.base_content));
        Toolbar toolbar = findViewById(R.id.base_toolbar);
        // A screen with a toolbar of its own sets that one as its action bar.
        if (findViewById(R.id.toolbar) != null) {
            toolbar.setVisibility(android.view.View.GONE);
        } else {
            if (needNewActionBar() || useTheNewActionBar()) {
                toolbar.setBackgroundColor(UIHelper.isNightTheme() ? 0xFF22232B : 0xFFFFFFFF);
            }
            setSupportActionBar(toolbar);
            getSupportActionBar().setTitle(getCustomTitle());
            setActionbarBackable();
        }
        init(savedInstanceState);
    }

    /**
     * The root view of the screen's content.
     */
    protected android.view.View getContentView() {
        return ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
    }

    protected void setActionbarBackable() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * False draws the action bar flat, without its shadow line.
     */
    public boolean needShowActionBar() {
        return true;
    }

    /**
     * The status bar colour; 0 keeps the theme's.
     */
    protected int getStausColor() {
        return 0;
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (!needShowActionBar() && getSupportActionBar() != null) {
            getSupportActionBar().setElevation(0);
        }
        if (getStausColor() != 0 && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(getStausColor());
        }
    }

    protected void setBaseTitle(CharSequence title) {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(title);
        } else {
            setTitle(title);
        }
    }

    protected void setBottomLineVisiable(boolean visible) {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setElevation(visible ? getResources().getDisplayMetrics().density : 0);
        }
    }

    private android.widget.ImageView mBaseRightImg;

    /**
     * The icon at the right end of the action bar, made on first use.
     */
    protected android.widget.ImageView getBaseRightImg() {
        if (mBaseRightImg == null) {
            mBaseRightImg = new android.widget.ImageView(this);
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayShowCustomEnabled(true);
                actionBar.setCustomView(mBaseRightImg, new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT,
                        ActionBar.LayoutParams.WRAP_CONTENT, android.view.Gravity.END | android.view.Gravity.CENTER_VERTICAL));
            }
        }
        return mBaseRightImg;
    }

    protected void setBaseImgRight(android.graphics.drawable.Drawable drawable, android.view.View.OnClickListener listener) {
        android.widget.ImageView img = getBaseRightImg();
        img.setImageDrawable(drawable);
        img.setOnClickListener(listener);
        img.setVisibility(android.view.View.VISIBLE);
    }

    /**
     * A text action at the right end of the action bar.
     */
    protected void setBaseTextRight(String text, android.view.View.OnClickListener listener) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar == null) {
            return;
        }
        android.widget.TextView view = new android.widget.TextView(this);
        view.setText(text);
        view.setPadding(24, 0, 24, 0);
        view.setOnClickListener(listener);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setCustomView(view, new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT,
                ActionBar.LayoutParams.WRAP_CONTENT, android.view.Gravity.END | android.view.Gravity.CENTER_VERTICAL));
    }

    /**
     * Hides the layout's loading view (id "loading"), once the first data has come.
     */
    protected void hideLoading() {
        android.view.View loading = findViewById(R.id.loading);
        if (loading != null) {
            loading.setVisibility(android.view.View.GONE);
        }
    }
}
