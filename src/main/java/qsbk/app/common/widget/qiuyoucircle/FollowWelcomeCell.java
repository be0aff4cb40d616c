/*
 * Shows a welcome illustration that uses the night or day drawable according to the current theme.
 */
package qsbk.app.common.widget.qiuyoucircle;

import android.widget.ImageView;

import qsbk.app.R;
import qsbk.app.common.widget.BaseCell;
import qsbk.app.utils.UIHelper;

public class FollowWelcomeCell extends BaseCell {
    ImageView mIllustrationView;

    @Override
    public void onCreate() {
        setCellView(R.layout.item_qb_follow_welcome);
        mIllustrationView = findViewById(R.id.illustration);
    }

    @Override
    public void onUpdate() {
        // The theme is checked on every update, so a reused cell switches illustration with night
        // mode.
        mIllustrationView.setImageResource(UIHelper.isNightTheme() ? R.drawable.ic_follow_welcome_night : R.drawable.ic_follow_welcome);
    }
}
