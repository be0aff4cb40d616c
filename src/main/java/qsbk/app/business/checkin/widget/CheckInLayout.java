/*
 * Shows the user's check-in state in a frame inflated from check_in_layout. When signed in it
 * shows an active icon with the streak count; otherwise it shows a GoldCoinImageView running its
 * coin animation. setCheckIn picks between the two from the count. setUncheckIn hides the streak
 * views and restarts the coin animation with a pause between rounds.
 */
package qsbk.app.business.checkin.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;

import qsbk.app.R;
import qsbk.app.common.widget.ShimmerLayout;
import qsbk.app.utils.UIHelper;

public class CheckInLayout extends FrameLayout {

    private ImageView signInBtn;

    private TextView singInCount;

    private GoldCoinImageView unCheckInView;

    private ShimmerLayout shimmerLayout;

    public CheckInLayout(Context context) {
        this(context, null);
    }

    public CheckInLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CheckInLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.check_in_layout, this, true);

        signInBtn = findViewById(R.id.qiuyoucircle_sign_in);
        singInCount = findViewById(R.id.qiuyoucircle_sign_in_count);
        unCheckInView = findViewById(R.id.ic_no_check_in);
    }

    /**
     * The coin animation pauses 3000 ms between rounds. VdsAgent is told about each visibility
     * change to the count view.
     */
    public void setUncheckIn() {
        signInBtn.setVisibility(GONE);
        singInCount.setVisibility(GONE);
        VdsAgent.onSetViewVisibility(singInCount, GONE);
        unCheckInView.setVisibility(VISIBLE);
        unCheckInView.start(3000);
    }

    public void onPageSelected(boolean isSelected) {
        // Guards against the layout lacking the coin view's id.
        if (unCheckInView == null) {
            return;
        }
        // Only deselection is forwarded; selecting the page again does not call onResume.
        if (!isSelected) {
            unCheckInView.onPause();
        }
    }

    /**
     * Any positive count shows the active icon in its night or day variant plus the number, so 3
     * shows "3". A count of 0 or below falls back to setUncheckIn.
     */
    public void setCheckIn(int continuesAmount) {
        unCheckInView.setVisibility(GONE);
        if (continuesAmount > 0) {
            signInBtn.setVisibility(VISIBLE);
            signInBtn.setImageResource(UIHelper.isNightTheme() ? R.drawable.qiuyoucircle_ic_signin_active_night
                    : R.drawable.qiuyoucircle_ic_signin_active);
            singInCount.setVisibility(VISIBLE);
            VdsAgent.onSetViewVisibility(singInCount, VISIBLE);
            singInCount.setText(String.valueOf(continuesAmount));
        } else {
            setUncheckIn();
        }
    }
}
