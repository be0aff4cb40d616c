/*
 * More-options panel for the room owner, with entries for the emcee list, the admin list and
 * closing the room. The admin entry is visible only when the dialog was created with emcee set to
 * true. Each tap acts through the hosting AudioRoomActivity and then closes the panel.
 */
package qsbk.app.live.ui.audio;

import android.content.Context;
import android.view.View;

import com.growingio.android.sdk.autoburry.VdsAgent;

import qsbk.app.core.widget.BaseDialog;
import qsbk.app.live.R;

/**
 * Description:  更多面板 <br>
 * <p>
 */

public class AudioRoomOwnerMoreDialog extends BaseDialog implements View.OnClickListener {

    private boolean isEmcee;
    private long mRoomId;

    public AudioRoomOwnerMoreDialog(Context context, boolean emcee, long roomId) {
        super(context);
        this.isEmcee = emcee;
        this.mRoomId = roomId;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_audio_room_owner_more;
    }

    @Override
    protected void initView() {
        findViewById(R.id.tv_more_emcee).setOnClickListener(this);
        findViewById(R.id.tv_more_admin).setOnClickListener(this);
        findViewById(R.id.tv_more_close).setOnClickListener(this);
    }

    @Override
    protected void initData() {
        View adminView = findViewById(R.id.tv_more_admin);
        int visibility = isEmcee ? View.VISIBLE : View.GONE;
        adminView.setVisibility(visibility);
        VdsAgent.onSetViewVisibility(adminView, visibility);
    }

    @Override
    public void onClick(View view) {
        VdsAgent.onClick(this, view);
        // Actions run only when the base context is an AudioRoomActivity; otherwise the tap just
        // dismisses the panel.
        if(getBaseContext() instanceof AudioRoomActivity) {
            AudioRoomActivity context = (AudioRoomActivity) getBaseContext();
            if(view.getId() == R.id.tv_more_emcee) {
                // Opens a separate emcee list dialog for this room id.
                AudioEmceeListDialog dialog = new AudioEmceeListDialog(getBaseContext(), mRoomId);
                dialog.show();
                VdsAgent.showDialog(dialog);
            } else if (view.getId() == R.id.tv_more_admin) {
                context.showAdminList();
            } else if(view.getId() == R.id.tv_more_close) {
                context.onRequestCloseRoom();
            }
        }
        dismiss();
    }
}
