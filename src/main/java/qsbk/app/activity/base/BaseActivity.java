package qsbk.app.activity.base;

import android.os.Bundle;

/**
 * A screen made of one content layout and an init step that runs once it is set.
 */
public abstract class BaseActivity extends ScreenShotListenerActivity {

    protected abstract int getContentViewId();

    protected abstract void init(Bundle savedInstanceState);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getContentViewId());
        init(savedInstanceState);
    }
}
