/*
 * Shows a centered, half-dimmed prompt when the viewer leaves a live room, offering to follow the
 * anchor before going. All wiring happens in initData. The avatar opens the anchor's user page,
 * the positive button follows and then closes the room, and the negative button only closes it.
 * Each handler dismisses the dialog before acting on the hosting LivePullActivity.
 */
package qsbk.app.live.ui.live;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.growingio.android.sdk.autoburry.VdsAgent;

import qsbk.app.core.model.User;
import qsbk.app.core.utils.AppUtils;
import qsbk.app.core.utils.ConfigInfoUtil;
import qsbk.app.core.widget.BaseDialog;
import qsbk.app.live.R;
import qsbk.app.live.ui.LivePullActivity;

public class LiveFollowDialog extends BaseDialog {
    private User mAnchor;

    public LiveFollowDialog(Context baseContext, User anchor) {
        super(baseContext);
        mAnchor = anchor;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.live_follow_dialog;
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void initData() {
        // getBaseContext() must return a LivePullActivity, or this cast throws ClassCastException
        // before any button is wired.
        LivePullActivity activity = (LivePullActivity)getBaseContext();
        SimpleDraweeView avatar = findViewById(R.id.avatar);
        avatar.setImageURI(mAnchor.getAvatar());
        avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                VdsAgent.onClick(this, view);
                dismiss();
                AppUtils.getInstance().getUserInfoProvider().toUserPage(activity, mAnchor);
            }
        });
        // The layout's own title stays unless the config supplies a non-empty exit text.
        String title = ConfigInfoUtil.instance().getExitLiveRoomText();
        if (!TextUtils.isEmpty(title)) {
            TextView t_caption = findViewById(R.id.title);
            t_caption.setText(title);
        }
        findViewById(R.id.positive).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                VdsAgent.onClick(this, view);
                dismiss();
                activity.doFollowAnchor(true);
                // The local is_follow flag is set directly after the follow call and before the
                // room is closed.
                activity.getLiveUser().is_follow = true;
                activity.toCloseLive();
            }
        });
        findViewById(R.id.negative).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                VdsAgent.onClick(this, view);
                dismiss();
                activity.toCloseLive();
            }
        });
    }

    @Override
    protected int getGravity() {
        return Gravity.CENTER;
    }

    @Override
    protected float getDimAmount() {
        return 0.5f;
    }
}
