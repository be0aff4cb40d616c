/*
 * Hosts the doodle editor: a touch canvas where the user places gifts, a gift box to choose them,
 * a total-value tip, and clear and close buttons. The touch view reports each change of its point
 * list, which toggles the empty hint and recomputes the total price. When the gift box asks to
 * send, doSendGift sends a plain gift for an empty canvas, refuses drawings below the configured
 * minimum, or builds a gift message carrying the points and the canvas size, and then hides the
 * view. It must be created with a LiveBaseActivity as its context.
 */
package qsbk.app.live.widget.doodle;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.List;

import qsbk.app.core.model.GiftData;
import qsbk.app.core.model.IUser;
import qsbk.app.core.utils.AppUtils;
import qsbk.app.core.utils.ConfigInfoUtil;
import qsbk.app.core.utils.ToastUtil;
import qsbk.app.live.R;
import qsbk.app.live.model.LiveGiftDoodle;
import qsbk.app.live.model.LiveGiftMsg;
import qsbk.app.live.model.LiveMessage;
import qsbk.app.live.ui.LiveBaseActivity;
import qsbk.app.live.widget.gift.AudioRoomGiftBox;
import qsbk.app.live.widget.gift.GiftBox;

public class GiftDoodleDrawView extends FrameLayout implements GiftBox.GiftBoxListener {

    private GiftDoodleTouchView mTouchView;
    private GiftBox mGiftBox;
    private TextView mEmptyView;
    private TextView tvValue;
    private View mBottomBar;
    private LiveBaseActivity mActivity;

    public GiftDoodleDrawView(Context context) {
        this(context, null);
    }

    public GiftDoodleDrawView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GiftDoodleDrawView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public void initView() {
        Context context = getContext();
        // Any other context makes this cast throw, so the view can only live inside a
        // LiveBaseActivity.
        mActivity = (LiveBaseActivity) context;
        View view = View.inflate(context, R.layout.live_gift_doodle_view, this);

        mEmptyView = view.findViewById(R.id.gift_doodle_empty);
        mGiftBox = findViewById(R.id.gift_doodle_box);
        mGiftBox.setGiftType(5);
        mGiftBox.setGiftBoxListener(this);
        mGiftBox.switchBgCorner(false);
        mGiftBox.initGiftView();

        mTouchView = view.findViewById(R.id.gift_doodle_touch_view);
        mTouchView.setOnGiftDoodlePointsChangedListener(new GiftDoodleTouchView.OnGiftDoodlePointsChangedListener() {
            @Override
            public void onGiftDoodlePointsChanged(List<GiftDoodlePoint> points) {
                TextView textView = mEmptyView;
                textView.setVisibility(points.isEmpty() ? VISIBLE : GONE);

                long currentValue = 0;
                GiftData lastGift = null;
                // Consecutive points of the same gift reuse the last lookup; points whose gift is
                // unknown add nothing. E.g. gifts A, A, B priced 10, 10, 20 give 40.
                for (GiftDoodlePoint point : points) {
                    if (lastGift != null && lastGift.getId() == point.g) {
                        currentValue += lastGift.getPrice();
                    }
                    else {
                        lastGift = ConfigInfoUtil.instance().getGiftDataById(point.g);
                        if (lastGift != null) {
                            currentValue += lastGift.getPrice();
                        }
                    }
                }

                onUpdateGiftValue(currentValue);
            }
        });

        mBottomBar = view.findViewById(R.id.container_gift_doodle_bottom_bar);
        tvValue = view.findViewById(R.id.tv_gift_doodle_tips);
        onUpdateGiftValue(0);
        view.findViewById(R.id.iv_gift_doodle_clear).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                clear(false);
            }
        });
        view.findViewById(R.id.iv_gift_doodle_close).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While the activity's gift box is showing, every touch is taken here and never reaches
        // the touch canvas.
        return mActivity.isGiftBoxShowing() || super.onInterceptTouchEvent(ev);
    }

    private void onUpdateGiftValue(long currentValue) {
        String desc = getResources().getString(R.string.gift_doodle_value, currentValue);

        SpannableStringBuilder builder = new SpannableStringBuilder(desc);
        ForegroundColorSpan OrangeForegroundColorSpan = new ForegroundColorSpan(getResources().getColor(R.color.yellow_FFED3D));
        // Colours the text between the first and the last space, so the formatted string must
        // contain a space or setSpan throws.
        builder.setSpan(OrangeForegroundColorSpan, desc.indexOf(" "), desc.lastIndexOf(" "), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        tvValue.setText(builder);
    }

    public void setGift(GiftData data) {
        // The box's check state is reset for this gift before the canvas uses it for new points.
        mGiftBox.clearGiftCheck(data);
        mTouchView.setGift(data);
    }

    public List<GiftDoodlePoint> getGiftDoodlePoints() {
        return mTouchView.getGiftDoodlePoints();
    }

    public int getGiftDoodleWidth() {
        return mTouchView.getGiftDoodleWidth();
    }

    public int getGiftDoodleHeight() {
        return mTouchView.getGiftDoodleHeight();
    }

    public void clear(boolean isDetach) {
        mTouchView.clear(isDetach);
        // Clearing also restores the activity's navigation bar when the activity needs it.
        mActivity.setTransparentNavigationBarIfNeed();
    }

    public void hide() {
        clear(false);
        setVisibility(GONE);
    }

    public void setBottomBarBg(int resId) {
        mBottomBar.setBackgroundResource(resId);
    }

    @Override
    public void onGiftItemClick(GiftData data) {
        // The canvas switches to the clicked gift only when the configured count for data.gd is 0.
        boolean hasFreeGift = ConfigInfoUtil.instance().getGiftCountById(data.gd) != 0;
        if (!hasFreeGift) {
            mTouchView.setGift(data);
        }
    }

    @Override
    public void doSendGift() {
        List<GiftDoodlePoint> points = getGiftDoodlePoints();
        // An empty canvas means a single ordinary send of the current gift, not a doodle.
        if (points.isEmpty()) {
            mActivity.sendGift(mTouchView.getGift());
            hide();
        } else {
            int minDoodleGiftCount = ConfigInfoUtil.instance().getMinDoodleGiftCount();
            // Below the minimum the view stays open so the user can keep drawing.
            if (points.size() < minDoodleGiftCount) {
                ToastUtil.Short(AppUtils.getString(R.string.live_gift_doodle_draw_min, minDoodleGiftCount));
            } else {
                // In an audio room the gift goes to the user attached to the box; otherwise to the
                // live host.
                IUser user = mGiftBox instanceof AudioRoomGiftBox
                        ? ((AudioRoomGiftBox) mGiftBox).getAttachUser() : mActivity.getLiveUser();
                if (user != null) {
                    long uid = AppUtils.getInstance().getUserInfoProvider().getUserId();
                    // The first point's gift is the message's gift id, while the count below is
                    // the number of points.
                    long gid = points.get(0).g;

                    LiveGiftMsg msg;
                    if (mGiftBox instanceof AudioRoomGiftBox && ((AudioRoomGiftBox) mGiftBox).isGiftAllSelected()){
                        msg = LiveMessage.createGiftSendAllMessage(uid, gid);
                    } else {
                        msg = LiveMessage.createGiftMessage(
                                uid, gid, user.getOrigin(), user.getOriginId(),
                                points.size(), mActivity.mGiftSendPresenter.getUsingDiamond());
                    }
                    msg.m.gf = new LiveGiftDoodle();
                    // The canvas size travels with the points so the receiving view can rescale
                    // them to its own width.
                    msg.m.gf.sw = getGiftDoodleWidth();
                    msg.m.gf.sh = getGiftDoodleHeight();
                    msg.m.gf.ps = points;
                    mActivity.sendLiveMessageAndRefreshUI(msg);
                }
                // The view is hidden even when no target user was found and nothing was sent.
                hide();
            }
        }
    }

    @Override
    public void toPayActivity() {
        mActivity.toPayActivity();
    }

    public void setDrawHint(int drawHint) {
        mEmptyView.setText(drawHint);
    }
}
