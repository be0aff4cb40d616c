package qsbk.app.core.web.ui;

import android.app.Activity;
import android.content.Intent;

import qsbk.app.core.web.plugin.Plugin;

/**
 * The host of a web page, as its js plugins see it.
 */
public interface WebInterface {
    Activity getCurActivity();

    void setFocusPlugin(Plugin plugin);

    void startActivityForResult(Plugin plugin, Intent intent, int requestCode);
}
