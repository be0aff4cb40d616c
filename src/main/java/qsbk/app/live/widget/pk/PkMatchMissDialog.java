/*
 * Full-screen translucent dialog on the shared PK tips layout that shows the match-miss text, and
 * its confirm button only dismisses it.
 */
package qsbk.app.live.widget.pk;

import android.view.View;
import android.widget.TextView;

import qsbk.app.core.widget.BaseDialog;
import qsbk.app.live.R;
import qsbk.app.live.ui.LivePushActivity;

/**
 * Tells the anchor no PK opponent was matched in time.
 */
public class PkMatchMissDialog extends BaseDialog {

    /**
     * Only a LivePushActivity can host it, as the parameter type requires.
     */
    public PkMatchMissDialog(LivePushActivity activity) {
        super(activity, R.style.SimpleDialog_Fullscreen_Translucent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_pk_tips;
    }

    @Override
    protected void initView() {
        findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * Fills the shared layout's description with the match-miss string.
     */
    @Override
    protected void initData() {
        ((TextView) findViewById(R.id.description)).setText(R.string.live_pk_match_miss);
    }
}
