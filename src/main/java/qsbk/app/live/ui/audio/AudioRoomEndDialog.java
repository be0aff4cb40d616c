/*
 * Reuses the viewer-side live end dialog for audio rooms: it replaces the title and button labels
 * after the base setup and supplies its own recommendation tag.
 */
package qsbk.app.live.ui.audio;

import android.content.Context;
import android.view.View;

import qsbk.app.core.model.User;
import qsbk.app.live.R;
import qsbk.app.live.widget.live.LivePullEndDialog;

/**
 * Description: qsbk.app.live.ui.audio.AudioRoomEndDialog <br>
 * <p>
 */

public class AudioRoomEndDialog extends LivePullEndDialog {

    public AudioRoomEndDialog(Context context, User broadcaster, View.OnClickListener listener, long userId) {
        super(context, broadcaster, listener, userId);
    }

    @Override
    protected void initData() {
        // The base setup runs first so these labels overwrite whatever it set.
        super.initData();
        tvTitle.setText(R.string.audio_room_ended);
        btnConfirm.setText(R.string.audio_room_exit);
        btnFollow.setText(R.string.user_follow);
    }

    @Override
    protected String getRecommendTag() {
        return "recommendAudio";
    }
}
