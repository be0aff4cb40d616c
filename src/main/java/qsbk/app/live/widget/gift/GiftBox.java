/*
 * Base panel for choosing and sending a gift. It inflates a subclass layout, wires the send and
 * top-up buttons to a GiftBoxListener, and tracks one selected GiftData. It also shows the coin
 * balance, either fetched from the server or cached by the user info provider. Gift categories
 * come from one of two config sources depending on mGiftType. The panel starts hidden until show
 * is called, which replays the mForceRefresh flag recorded by notifyDataSetChanged after a
 * resource sync.
 */
package qsbk.app.live.widget.gift;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import qsbk.app.core.model.GiftCategory;
import qsbk.app.core.model.GiftData;
import qsbk.app.core.net.NetRequest;
import qsbk.app.core.net.NetworkCallback;
import qsbk.app.core.net.UrlConstants;
import qsbk.app.core.utils.AppUtils;
import qsbk.app.core.utils.ConfigInfoUtil;
import qsbk.app.core.utils.VideoConfigInfoUtil;
import qsbk.app.live.R;
import qsbk.app.live.adapter.GiftBoxAdapter;

/**
 * The gift panel: gift categories from the config, the selected gift, the balance and the send
 * and top-up buttons. Subclasses supply the layout and lay the categories out.
 * Gift types: 1 live room, 3 one-to-one call, 4 audio room, 5 doodle.
 */
public abstract class GiftBox extends FrameLayout implements GiftBoxAdapter.OnGiftItemClickListener {
    protected List<GiftCategory> mItems = new ArrayList<>();
    protected List<GiftData> mSpecialGifts;
    protected GiftData mCurrentGift;
    protected int mGiftType = 1;
    protected boolean mBalanceSwitchOn;
    protected boolean mGiftResSyncCompleted;
    protected boolean mForceRefresh;

    protected TextView tvBalance;
    protected TextView btnSend;
    protected View btnCharge;
    protected View vFirstCharge;

    private GiftBoxListener mListener;

    public GiftBox(Context context) {
        this(context, null);
    }

    public GiftBox(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GiftBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // getLayoutId and later initGiftBox are subclass overrides called from this constructor.
        // They run before the subclass's own field initializers and so must not depend on them.
        LayoutInflater.from(context).inflate(getLayoutId(), this, true);
        tvBalance = findViewById(R.id.tv_balance);
        btnSend = findViewById(R.id.btn_send);
        btnCharge = findViewById(R.id.btn_charge);
        vFirstCharge = findViewById(R.id.iv_first_charge);
        // Each view is null-checked, so a layout without one of these ids still builds.
        if (btnSend != null) {
            btnSend.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Sending does nothing until a gift is selected, matching the disabled button
                    // state from setGiftSendBtnBg.
                    if (mListener != null && mCurrentGift != null) {
                        mListener.doSendGift();
                    }
                }
            });
        }
        OnClickListener toPay = new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.toPayActivity();
                }
            }
        };
        if (btnCharge != null) {
            btnCharge.setOnClickListener(toPay);
        }
        if (vFirstCharge != null) {
            vFirstCharge.setOnClickListener(toPay);
            // The first-charge badge is shown only while the default config reports a first
            // charge, whatever the gift type.
            vFirstCharge.setVisibility(ConfigInfoUtil.instance().isFirstCharge() ? VISIBLE : GONE);
        }
        initGiftBox();
        setGiftSendBtnBg();
        setVisibility(GONE);
    }

    protected abstract int getLayoutId();

    protected abstract void initGiftBox();

    public void setGiftBoxListener(GiftBoxListener listener) {
        mListener = listener;
    }

    public void setGiftType(int giftType) {
        mGiftType = giftType;
    }

    public int getGiftType() {
        return mGiftType;
    }

    protected ConfigInfoUtil getConfigInstance() {
        // Type 3 reads the video config; every other type reads the default one.
        return mGiftType == 3 ? VideoConfigInfoUtil.instance() : ConfigInfoUtil.instance();
    }

    /**
     * Loads the categories for this gift type from the config and fetches the balance.
     */
    public void initGiftView() {
        // Type 4 takes the audio categories. A null list leaves mItems empty rather than keeping
        // the old categories.
        List<GiftCategory> categories = mGiftType == 4 ? getConfigInstance().getAudioGiftCategories() : getConfigInstance().getGiftCategories();
        mItems.clear();
        if (categories != null) {
            mItems.addAll(categories);
        }
        notifyDataSetChanged(true);
        requestBalance();
    }

    public void setSpecialGift(List<GiftData> gifts) {
        mSpecialGifts = gifts;
        notifyDataSetChanged(true);
    }

    /**
     * In this class the method only records the flag, which show passes on after a gift resource
     * sync.
     */
    public void notifyDataSetChanged(boolean forceRefresh) {
        mForceRefresh = forceRefresh;
    }

    @Override
    public void onGiftItemClick(int giftListId, GiftData gift) {
        if (gift == null) {
            return;
        }
        // Only a different, previously selected gift is deselected here. Clicking the current gift
        // again relies on the adapter having cleared its flag, which then drops mCurrentGift
        // below.
        if (mCurrentGift != null && mCurrentGift != gift) {
            mCurrentGift.selected = false;
        }
        // the adapter has already toggled the gift's selection
        mCurrentGift = gift.selected ? gift : null;
        setGiftSendBtnBg();
        if (mListener != null) {
            mListener.onGiftItemClick(gift);
        }
    }

    protected void setGiftSendBtnBg() {
        if (btnSend != null) {
            btnSend.setEnabled(mCurrentGift != null);
            btnSend.setAlpha(mCurrentGift != null ? 1f : 0.5f);
        }
    }

    public void clearGiftCheck() {
        clearGiftCheck(mCurrentGift);
    }

    /**
     * Clears the given gift's flag but resets mCurrentGift only when it is that same gift.
     * Clearing another gift therefore keeps the current selection and the send button state.
     */
    public void clearGiftCheck(GiftData gift) {
        if (gift != null) {
            gift.selected = false;
        }
        if (gift == mCurrentGift) {
            mCurrentGift = null;
        }
        setGiftSendBtnBg();
        notifyDataSetChanged(false);
    }

    public boolean isUsingDiamond() {
        return GiftBoxAdapter.usingDiamond;
    }

    protected void requestBalance() {
        // Logged-out users trigger no request, and the balance view keeps its last text.
        if (!AppUtils.getInstance().getUserInfoProvider().isLogin()) {
            return;
        }
        NetRequest.getInstance().get(UrlConstants.GET_BALANCE, new NetworkCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                long coin = response.optLong("coin");
                long packageCoin = response.optLong("package_coin");
                // The fresh amounts are also stored in the user info provider, where show reads
                // them the next time the panel opens.
                AppUtils.getInstance().getUserInfoProvider().setBalance(coin, packageCoin);
                setBalanceView(coin, packageCoin);
            }
        }, "gift_box_balance", true);
    }

    public void setBalanceView(long balanceCoins, long balanceDiamonds) {
        if (tvBalance != null) {
            tvBalance.setText(String.valueOf(isUsingDiamond() ? balanceCoins : balanceDiamonds));
        }
    }

    public void switchBgCorner(boolean hasCorner) {
    }

    public int getGiftBoxBackground() {
        return R.color.live_gift_box_bg;
    }

    public void hideFirstCharge() {
        if (vFirstCharge != null) {
            vFirstCharge.setVisibility(GONE);
        }
    }

    public void show() {
        setVisibility(VISIBLE);
        // The sync flag is consumed on use, so a pending refresh runs only on the first show after
        // a sync.
        if (mGiftResSyncCompleted) {
            mGiftResSyncCompleted = false;
            notifyDataSetChanged(mForceRefresh);
        }
        // Shows the cached balance at once without requesting it again.
        setBalanceView(AppUtils.getInstance().getUserInfoProvider().getBalance(), AppUtils.getInstance().getUserInfoProvider().getPackageCoin());
    }

    public void hide() {
        setVisibility(GONE);
    }

    public boolean isShowing() {
        return getVisibility() == VISIBLE;
    }

    public void releaseResource() {
        // After this, clicks on send or top-up reach no listener until setGiftBoxListener is
        // called again.
        mListener = null;
        mItems.clear();
        mCurrentGift = null;
    }

    public interface GiftBoxListener {
        void onGiftItemClick(GiftData gift);

        void doSendGift();

        void toPayActivity();
    }
}
