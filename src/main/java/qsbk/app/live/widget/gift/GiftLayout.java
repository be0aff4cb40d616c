/*
 * Shows incoming gift messages as up to two stacked rows, merging repeats with the same sender,
 * gift and recipient into one row whose count grows. addGift either updates a matching row, adds a
 * new row or queues the message. Each row re-posts its own mExpire after every update; when it
 * fires, onRowExpired removes the row and feeds the oldest queued message back through addGift.
 * Rows also report count milestones and lucky rewards, with the gift icon's window position, to
 * the LiveMessageListener.
 */
package qsbk.app.live.widget.gift;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.LinkedList;

import qsbk.app.core.utils.ConfigInfoUtil;
import qsbk.app.core.utils.WindowUtils;
import qsbk.app.live.model.LiveGiftMessage;
import qsbk.app.live.ui.helper.LiveMessageListener;

/**
 * The small gift rows at the left of the room: at most two rows at a time, each showing the
 * sender, the gift and the combo count; a row stays 3 s after its last update.
 */
public class GiftLayout extends LinearLayout {
    private static final int MAX_ROWS = 2;
    private static final long SHOW_DURATION = 3000;
    private static final int[] SPECIAL_COUNTS = {66, 99, 188, 520, 1314};

    private final LinkedList<LiveGiftMessage> mQueue = new LinkedList<>();
    private LiveMessageListener mListener;

    public GiftLayout(Context context) {
        this(context, null);
    }

    public GiftLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GiftLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
    }

    public void setLiveMessageListener(LiveMessageListener listener) {
        mListener = listener;
    }

    public void addGift(LiveGiftMessage message) {
        if (message == null) {
            return;
        }
        // A matching row is updated even while other messages wait in the queue, so a running
        // combo keeps its row.
        GiftRow row = findRow(message);
        if (row != null) {
            row.update(message);
            return;
        }
        if (getChildCount() < MAX_ROWS) {
            showRow(message);
        } else {
            // Queued messages wait in arrival order, and one is taken only when a row expires.
            mQueue.add(message);
        }
    }

    private GiftRow findRow(LiveGiftMessage message) {
        for (int i = 0; i < getChildCount(); i++) {
            // The cast holds because showRow is the only place that adds children.
            GiftRow row = (GiftRow) getChildAt(i);
            LiveGiftMessage shown = row.mMessage;
            if (shown.getUserId() == message.getUserId() && shown.getGiftId() == message.getGiftId() && shown.getToId() == message.getToId()) {
                return row;
            }
        }
        return null;
    }

    private void showRow(LiveGiftMessage message) {
        GiftRow row = new GiftRow(getContext());
        addView(row);
        row.update(message);
        // The row slides in over 300 ms from half a screen width to the left.
        ObjectAnimator.ofFloat(row, "translationX", -WindowUtils.getScreenWidth() / 2f, 0).setDuration(300).start();
    }

    private void onRowExpired(GiftRow row) {
        removeView(row);
        LiveGiftMessage next = mQueue.poll();
        if (next != null) {
            // Going through addGift lets a queued message merge into the remaining row when it
            // matches.
            addGift(next);
        }
    }

    public void releaseResource() {
        mQueue.clear();
        for (int i = 0; i < getChildCount(); i++) {
            // Pending expiry callbacks are removed so that no row calls onRowExpired after the
            // layout has been cleared.
            getChildAt(i).removeCallbacks(((GiftRow) getChildAt(i)).mExpire);
        }
        removeAllViews();
        mListener = null;
    }

    private class GiftRow extends LinearLayout {
        private LiveGiftMessage mMessage;
        private final SimpleDraweeView mAvatar;
        private final TextView mName;
        private final SimpleDraweeView mGift;
        private final TextView mCount;
        /**
         * Highest count displayed so far in this row; the number on screen never goes backwards.
         */
        private int mShownCount;
        private final Runnable mExpire = new Runnable() {
            @Override
            public void run() {
                onRowExpired(GiftRow.this);
            }
        };

        GiftRow(Context context) {
            super(context);
            setOrientation(HORIZONTAL);
            setGravity(Gravity.CENTER_VERTICAL);
            setPadding(0, WindowUtils.dp2Px(4), 0, WindowUtils.dp2Px(4));
            int size = WindowUtils.dp2Px(36);
            mAvatar = new SimpleDraweeView(context);
            addView(mAvatar, new LayoutParams(size, size));
            mName = new TextView(context);
            mName.setTextColor(Color.WHITE);
            mName.setPadding(WindowUtils.dp2Px(4), 0, WindowUtils.dp2Px(4), 0);
            addView(mName);
            mGift = new SimpleDraweeView(context);
            addView(mGift, new LayoutParams(size, size));
            mCount = new TextView(context);
            mCount.setTextColor(0xFFFFD700);
            mCount.setTextSize(20);
            addView(mCount);
            mAvatar.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null && mMessage != null) {
                        mListener.onAnimAvatarClick(mMessage.getConvertedUser());
                    }
                }
            });
        }

        void update(LiveGiftMessage message) {
            mMessage = message;
            mAvatar.setImageURI(message.getUserAvatar());
            mName.setText(message.getUserName());
            mGift.setImageURI(ConfigInfoUtil.instance().getGiftUrlById(message.getGiftId()));
            // Takes the larger of the gift count and the combo count, and never less than what is
            // already shown, so a late or out-of-order message cannot lower the number.
            int count = Math.max(message.getGiftCount(), message.getComboCount());
            if (count < mShownCount) {
                count = mShownCount;
            }
            mCount.setText("x" + count);
            ObjectAnimator.ofFloat(mCount, "scaleX", 1.6f, 1f).setDuration(200).start();
            ObjectAnimator.ofFloat(mCount, "scaleY", 1.6f, 1f).setDuration(200).start();
            if (mListener != null) {
                Point point = getRowPoint();
                // A milestone fires when this update crosses it. The break limits each update to
                // one effect: going from 60 to 100 crosses both 66 and 99 but reports only 66.
                for (int special : SPECIAL_COUNTS) {
                    if (mShownCount < special && count >= special) {
                        mListener.onShowSpecialAnimWhenMeetACertainNumber(point, message.getGiftId());
                        break;
                    }
                }
                // Every update that carries a reward reports it, including repeats on the same
                // row.
                if (message.getLuckyReward() > 0) {
                    mListener.onShowLuckyReward(point, message);
                }
            }
            // Stored after the milestone check, which compares against the previous value. It
            // advances even without a listener, so milestones skipped then are not reported later.
            mShownCount = count;
            // Each update restarts the 3 s timer, so a row stays up while its combo continues.
            removeCallbacks(mExpire);
            postDelayed(mExpire, SHOW_DURATION);
        }

        private Point getRowPoint() {
            int[] location = new int[2];
            // Window coordinates of the gift icon, used by the listener as the start of the
            // milestone and reward effects.
            mGift.getLocationInWindow(location);
            return new Point(location[0], location[1]);
        }
    }
}
