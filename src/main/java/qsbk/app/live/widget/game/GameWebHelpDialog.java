/*
 * Full-screen help dialog with no dimming, passing the given URL to LiveStartUpDialog and
 * supplying its own game help layout.
 */
package qsbk.app.live.widget.game;

import android.app.Activity;

import qsbk.app.live.R;
import qsbk.app.live.widget.LiveStartUpDialog;

public class GameWebHelpDialog extends LiveStartUpDialog {
    public GameWebHelpDialog(Activity context, String url) {
        super(context, R.style.SimpleDialog_Fullscreen, url);
    }

    @Override
    protected float getDimAmount() {
        return 0.0f;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.live_game_web_help_dialog;
    }
}
