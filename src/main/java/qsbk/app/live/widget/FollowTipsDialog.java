/*
 * A dialog prompting the user to follow an anchor: it shows the anchor's avatar and name with a
 * roll-up window animation. The follow button asks the host LiveBaseActivity to follow the anchor,
 * then dismisses. Tapping the avatar opens the anchor's user page and leaves the dialog open. When
 * the base context is not a LiveBaseActivity, neither action reaches an activity.
 */
package qsbk.app.live.widget;

import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.growingio.android.sdk.autoburry.VdsAgent;

import qsbk.app.core.model.User;
import qsbk.app.core.utils.AppUtils;
import qsbk.app.core.widget.BaseDialog;
import qsbk.app.live.R;
import qsbk.app.live.ui.LiveBaseActivity;

/**
 * 关注主播提示弹窗
 */
public class FollowTipsDialog extends BaseDialog {

    private SimpleDraweeView ivAvatar;
    private TextView tvName;
    private View btnFollow;
    private User mAnchor;

    public FollowTipsDialog(Context context, User anchor) {
        super(context);
        mAnchor = anchor;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.live_follow_tips_view;
    }

    @Override
    protected void initView() {
        ivAvatar = (SimpleDraweeView) $(R.id.avatar);
        tvName = (TextView) $(R.id.tv_name);
        btnFollow = $(R.id.btn_follow);
    }

    @Override
    protected void initData() {
        Window window = getWindow();
        // If there is no window, the dialog shows without the custom animation.
        if (window != null)
            window.setWindowAnimations(R.style.SimpleDialog_RollUp);

        // mAnchor must be non-null, since its headurl and name are read directly.
        ivAvatar.setImageURI(mAnchor.headurl);
        tvName.setText(mAnchor.name);
        btnFollow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VdsAgent.onClick(this,v);
                if (getBaseContext() instanceof LiveBaseActivity) {
                    ((LiveBaseActivity) getBaseContext()).doFollowAnchor(false);
        		}
                // Dismisses even when the follow call could not be made.
                dismiss();
            }
        });

        ivAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VdsAgent.onClick(this,v);
                if (getBaseContext() instanceof LiveBaseActivity) {
					AppUtils.getInstance().getUserInfoProvider().toUserPage((LiveBaseActivity)getBaseContext(), mAnchor);
        		}
            }
        });
    }
}
