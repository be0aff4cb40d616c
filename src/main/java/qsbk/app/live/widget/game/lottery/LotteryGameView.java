/*
 * Runs a lottery game panel in a live room: the user picks one of two box types, then a draw slot
 * (six single slots or a ten-draw slot), and the slot's price from the server config is posted as
 * a draw request. A successful reply patches luck progress and balance into the cached config,
 * then a frame animation plays in an overlay container owned by the activity, and reward cards are
 * dealt one by one through a callback chain. Tapping the overlay flies the cards to screen targets
 * and fades everything out. mBoxConfig, mBoxId and mReward are shared across these steps, and
 * boolean flags block re-entry: mDrawingLottery stays set from the draw until the close fade ends,
 * and mPostEnable is cleared while a single-draw result sits on the slots. Config reloads on
 * showContent, window focus and retry; notices poll on a handler timer until hideContent or
 * release; other users' bets are animated onto the matching slot.
 */
package qsbk.app.live.widget.game.lottery;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.growingio.android.sdk.autoburry.VdsAgent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import qsbk.app.core.net.Callback;
import qsbk.app.core.net.NetRequest;
import qsbk.app.core.net.NetworkCallback;
import qsbk.app.core.net.UrlConstants;
import qsbk.app.core.utils.AppUtils;
import qsbk.app.core.utils.PreferenceUtils;
import qsbk.app.core.utils.ToastUtil;
import qsbk.app.core.utils.WindowUtils;
import qsbk.app.core.web.ui.FullScreenWebActivity;
import qsbk.app.core.widget.EmptyPlaceholderView;
import qsbk.app.core.widget.FrameAnimationView;
import qsbk.app.core.widget.ShadowContainer;
import qsbk.app.live.R;
import qsbk.app.live.model.LiveGameBetMessage;
import qsbk.app.live.model.LiveGameMessage;
import qsbk.app.live.widget.game.GameView;
import qsbk.app.live.widget.game.GameWebHelpDialog;

public class LotteryGameView extends GameView implements EmptyPlaceholderView.OnEmptyClickListener {

    /**
     * Key of the nested object holding per-box configs; each box type's entry sits under this key
     * plus the box id, e.g. "boxconf1" for box "1".
     */
    private final String BOX_CONFIG_KEY = "boxconf";
    /**
     * Holds the whole last config response, starting empty so that has(BOX_CONFIG_KEY) is false
     * until a config has loaded; onLoadConfig uses that to pick first-load behaviour. Draw replies
     * write luck1, luck2, coin and package_coin into it in place, and each config load replaces it
     * wholesale.
     */
    private JSONObject mBoxConfig = new JSONObject();
    /**
     * Selected box type, "1" or "2" (isGoldBox treats "2" as gold); it forms config keys,
     * animation asset names and the box_tp request parameter.
     */
    private String mBoxId = "1";
    /**
     * Tag of the ten-draw slot; it doubles as that slot's key inside a box config and as its
     * box_idx value.
     */
    private final String BOX_ITEM_TEN_ID = "10001";

    private View mItem1;
    private View mItem2;
    private View mItem3;
    private View mItem4;
    private View mItem5;
    private View mItem6;
    private View mItem10;
    private View mItemBox1;
    private View mItemBox2;
    /**
     * Draw slots scanned by onUpdateGameItems, onUpdateResultItems and loadGameData; each is
     * matched through its String tag.
     */
    private View[] mItems;
    private LotteryTextSwitcher mTextSwitcher;
    private TextView tvProgress;
    private TextView tvMax;
    private TextView tvProgressTips;
    private ProgressBar mProgressBar;
    private ImageView btnExchange;
    private TextView tvFreeCount;
    private EmptyPlaceholderView mEmptyView;

    /**
     * Notice poll period in seconds; a server value replaces it, and when the reply lacks one the
     * previous value stays.
     */
    private int mRefreshNoticeInterval = 60;
    /**
     * Overlay that hosts the open-box animation, reward cards, total value and again button; it is
     * cleared and hidden when the close fade ends and in release. Its click either closes the
     * result or skips the dealing.
     */
    private FrameLayout mAnimContainer;
    /**
     * Last draw reply; showRewards reads "result" and "tot_eq_value" from it, and
     * onUpdateResultItems reads "box_result".
     */
    private JSONObject mReward;
    /**
     * Set by the ten-draw again button; when the close fade ends, a ten-draw click is replayed
     * instead of showing slot results.
     */
    private boolean mRepost;
    /**
     * Cleared for the 1500 ms that a single-draw result is shown on the slots, so slot taps cannot
     * start a draw until prices are restored.
     */
    private boolean mPostEnable = true;
    /**
     * Keeps onCloseLottery from starting a second close while the first is still running; reset
     * when the fade ends.
     */
    private boolean mClosingLotteryAnim = false;
    /**
     * Screen x of the gift button plus 17dp, measured in showContent; while it is 0,
     * showCloseReward falls back to an offset from the right edge.
     */
    private int btnGiftX = 0;
    /**
     * True from the start of a draw until the close fade ends or the request fails; it is also
     * cleared when the slot has no price.
     */
    private boolean mDrawingLottery = false;
    /**
     * True while several cards are being dealt, so an overlay tap sets mJumpTenRewardsAnim instead
     * of closing.
     */
    private boolean mShowingTenRewardsAnim;
    /**
     * Once set, each later card's animation set is given duration 0, so the remaining cards jump
     * into place; cleared when the total value fades in.
     */
    private boolean mJumpTenRewardsAnim;

    public LotteryGameView(Context context) {
        super(context);
    }

    public LotteryGameView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LotteryGameView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.game_lottery;
    }

    @Override
    protected void init(AttributeSet attrs, int defStyleAttr) {
        // The balance switch counts as on only when the stored preference equals 1; absent or any
        // other value leaves it off.
        mBalanceSwitchOn = PreferenceUtils.instance().getInt("config_draw_package_on", 0) == 1;

        initBaseView();
        // Shows the cached balance at once, before any config or draw reply arrives.
        onUpdateBalance(AppUtils.getInstance().getUserInfoProvider().getBalance(), AppUtils.getInstance().getUserInfoProvider().getPackageCoin());

        mTextSwitcher = findViewById(R.id.text_switcher);
        mTextSwitcher.overrideText(getResources().getString(R.string.game_lottery_welcome));

        // Found in the hosting activity's layout rather than this view's. The click listener set
        // here is what lets overlay taps reach onClick.
        mAnimContainer = mLiveBaseActivity.findViewById(R.id.fl_my_anim);
        mAnimContainer.setOnClickListener(this);

        mItemBox1 = findViewById(R.id.item_box_1);
        // Box tags are the box ids that onClick copies into mBoxId.
        mItemBox1.setTag("1");
        mItemBox1.setOnClickListener(this);
        mItemBox2 = findViewById(R.id.item_box_2);
        mItemBox2.setTag("2");
        mItemBox2.setOnClickListener(this);

        mItem1 = findViewById(R.id.item_1);
        // Slot tags are the box_idx values and config keys. Because they are non-null, onClick
        // routes taps on these slots to onDrawLottery.
        mItem1.setTag("1");
        mItem1.setOnClickListener(this);
        mItem2 = findViewById(R.id.item_2);
        mItem2.setTag("2");
        mItem2.setOnClickListener(this);
        mItem3 = findViewById(R.id.item_3);
        mItem3.setTag("3");
        mItem3.setOnClickListener(this);
        mItem4 = findViewById(R.id.item_4);
        mItem4.setTag("4");
        mItem4.setOnClickListener(this);
        mItem5 = findViewById(R.id.item_5);
        mItem5.setTag("5");
        mItem5.setOnClickListener(this);
        mItem6 = findViewById(R.id.item_6);
        mItem6.setTag("6");
        mItem6.setOnClickListener(this);
        mItem10 = findViewById(R.id.item_10);
        mItem10.setTag(BOX_ITEM_TEN_ID);
        mItem10.setOnClickListener(this);

        // Order only affects scan order; the ten-draw slot is last.
        mItems = new View[]{mItem1, mItem2, mItem3, mItem4, mItem5, mItem6, mItem10};

        tvProgress = findViewById(R.id.tv_progress);
        tvMax = findViewById(R.id.tv_max);
        mProgressBar = findViewById(R.id.progress_bar);
        tvProgressTips = findViewById(R.id.tv_progress_tips);
        btnExchange = findViewById(R.id.btn_exchange);
        tvFreeCount = findViewById(R.id.tv_free_count);
        findViewById(R.id.btn_help).setOnClickListener(this);
        findViewById(R.id.btn_mvp).setOnClickListener(this);

        mEmptyView = findViewById(R.id.empty);
    }

    @Override
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        // The box ids are checked before the generic tag branch, because the box views also carry
        // tags and would otherwise start a draw.
        if (v.getId() == R.id.item_box_1 || v.getId() == R.id.item_box_2) {
            mItemBox1.setSelected(false);
            mItemBox2.setSelected(false);
            v.setSelected(true);
            mBoxId = v.getTag().toString();
            // The preference is written only when the choice changed; onLoadConfig reads it back
            // on the first load to reselect the last box.
            if (!TextUtils.equals(mBoxId, PreferenceUtils.instance().getString("lottery_box_item", "1"))) {
                PreferenceUtils.instance().putString("lottery_box_item", mBoxId);
            }
            onUpdateGameItems();
        } else if (v.getId() == R.id.fl_my_anim) {
            // The overlay is disabled during the open animation and while a single card is shown,
            // so this runs only once it is enabled. While several cards are being dealt, a tap
            // speeds them up; otherwise it starts the close.
            if (!mShowingTenRewardsAnim) {
                onCloseLottery();
            } else {
                mJumpTenRewardsAnim = true;
            }
        } else if (v.getTag() != null) {
            // Drops rapid repeat taps and taps made during the 1500 ms result display.
            if (AppUtils.isFastDoubleClick()) return;
            if (!mPostEnable) return;
            onDrawLottery((String) v.getTag());
        } else {
            if (v.getId() == R.id.btn_help) {
                GameWebHelpDialog dialog = new GameWebHelpDialog(mLiveBaseActivity, UrlConstants.LOTTERY_HELP);
                dialog.show();
                VdsAgent.showDialog(dialog);
            } else if (v.getId() == R.id.btn_mvp) {
                GameWebHelpDialog dialog = new GameWebHelpDialog(mLiveBaseActivity, UrlConstants.LOTTERY_RANK);
                dialog.show();
                VdsAgent.showDialog(dialog);
            } else {
                // Any remaining clicks are left to GameView.
                super.onClick(v);
            }
        }
    }

    /**
     * Shows the slot row, restyles every slot for the current box from the config and writes its
     * price, then refreshes the luck bar. It is the step that undoes onUpdateResultItems.
     */
    private void onUpdateGameItems() {
        View view = findViewById(R.id.ll_box_items);
        if (view == null) return;
        view.setVisibility(View.VISIBLE);
        VdsAgent.onSetViewVisibility(view, View.VISIBLE);

        //-----------box config--------------

        JSONObject configs = mBoxConfig.optJSONObject(BOX_CONFIG_KEY);
        // If the current box has no config entry, the slots keep their previous look, but the luck
        // bar is still refreshed below.
        if (configs != null && configs.has(BOX_CONFIG_KEY + mBoxId)) {
            JSONObject config = configs.optJSONObject(BOX_CONFIG_KEY + mBoxId);
            if (config != null && mItems != null) {
                for (View item : mItems) {
                    String boxItem = (String) item.getTag();
                    // The ten-draw slot uses a drawable with a "_10" suffix: for box "2",
                    // "live_game_lottery_box_2_10" instead of "live_game_lottery_box_2".
                    String boxId = isBoxItemTenId(boxItem) ? mBoxId + "_10" : mBoxId;
                    item.setBackgroundResource(
                            getResources().getIdentifier("live_game_lottery_box_" + boxId, "drawable", getContext().getPackageName()));
                    // A slot without an entry in this box's config keeps its old text; only its
                    // background changes.
                    if (config.has(boxItem)) {
                        ViewGroup container = (ViewGroup) item;
                        // Clears any reward image left by onUpdateResultItems; slots with a single
                        // child are treated as having no image view.
                        if (container.getChildCount() > 1) {
                            SimpleDraweeView iv = (SimpleDraweeView) container.getChildAt(0);
                            iv.setImageURI("");
                        }
                        int betAmount = config.optJSONObject(boxItem).optInt("box_price");
                        // The price label is taken as the last child, while onUpdateResultItems
                        // writes into child 1; with two children these are the same view.
                        TextView tv = (TextView) container.getChildAt(container.getChildCount() - 1);
                        tv.setText(String.valueOf(betAmount));
                        // Restores the price icon that onUpdateResultItems removes.
                        tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.live_game_bet_love, 0);
                    }
                }
            }
        }

        //-----------box config end--------------

        onUpdateLuckProgress();
    }

    /**
     * Keys are built from the box id; for box "2" they are "luck2_len" (bar max, default 200),
     * "luck2" (level, default 0) and "free_cnt2" (free draws, default 0).
     */
    private void onUpdateLuckProgress() {
        final boolean isGoldBox = isGoldBox(mBoxId);
        int max = mBoxConfig.optInt(String.format("luck%s_len", mBoxId), 200);
        mProgressBar.setMax(max);
        tvMax.setText(String.valueOf(max));
        int level = mBoxConfig.optInt(String.format("luck%s", mBoxId), 0);
        mProgressBar.setProgress(level);
        tvProgress.setText(String.valueOf(level));
        String exchangeDesc = mBoxConfig.optString("exchange_desc");
        // The gold box shows the server's exchange text; the other box shows a formatted string
        // that includes max.
        tvProgressTips.setText(isGoldBox ? exchangeDesc : getResources().getString(R.string.game_lottery_lucky_progress, max));

        int freeCount = mBoxConfig.optInt(String.format("free_cnt%s", mBoxId), 0);
        tvFreeCount.setText(getResources().getString(R.string.game_lottery_free_count, freeCount));
        // INVISIBLE rather than GONE keeps the label's space when there are no free draws.
        int freeCountVisibility = freeCount > 0 ? View.VISIBLE : View.INVISIBLE;
        tvFreeCount.setVisibility(freeCountVisibility);
        VdsAgent.onSetViewVisibility(tvFreeCount, freeCountVisibility);

        btnExchange.setVisibility(isGoldBox ? View.VISIBLE : View.GONE);
        // The listener is set again on every refresh and reads exchange_url at tap time, so a
        // newer config is always the one used; nothing opens when the URL is empty.
        btnExchange.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                String exchangeUrl = mBoxConfig.optString("exchange_url");
                if (!TextUtils.isEmpty(exchangeUrl)) {
                    FullScreenWebActivity.launch(mLiveBaseActivity, UrlConstants.API_DOMAIN + exchangeUrl);
                }
            }
        });
    }

    /**
     * The guard is cleared on failure or on a missing price, but on success it stays set until
     * onCloseAnim finishes. This blocks a second draw for the whole animation.
     */
    private void onDrawLottery(final String boxItem) {
        if (mDrawingLottery) return;
        mDrawingLottery = true;

        //-----------box config check--------------

        int betAmount = 0;
        if (mBoxConfig.has(BOX_CONFIG_KEY)) {
            JSONObject configs = mBoxConfig.optJSONObject(BOX_CONFIG_KEY);
            if (configs != null && configs.has(BOX_CONFIG_KEY + mBoxId)) {
                JSONObject config = configs.optJSONObject(BOX_CONFIG_KEY + mBoxId);
                if (config != null && config.has(boxItem)) {
                    JSONObject itemObj = config.optJSONObject(boxItem);
                    if (itemObj != null) {
                        betAmount = itemObj.optInt("box_price");
                    }
                }
            }
        }
        // With no price, no request is sent and the guard is cleared so a later tap can try again.
        if (betAmount == 0) {
            mDrawingLottery = false;
            return;
        }
        // A final copy is needed because the anonymous callback captures it for getParams.
        final int itemPrice = betAmount;

        //-----------box config end--------------

        NetRequest.getInstance().post(UrlConstants.LOTTERY_DRAW, new Callback() {
            @Override
            public void onPreExecute() {
                mLiveBaseActivity.showSavingDialog(R.string.game_lottery_opening);
            }

            @Override
            public void onSuccess(JSONObject root) {
                // Luck values are applied only when luck1 is present. Both luck1 and luck2 are
                // written, so switching boxes later shows current progress for either box.
                if (root.has("luck1")) {
                    try {
                        mBoxConfig.put("luck1", root.optInt("luck1"));
                        mBoxConfig.put("luck2", root.optInt("luck2"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (root.has("coin")) {
                        long balance = root.optLong("coin");
                        // This is -1 when package_coin is absent; in package mode onUpdateBalance
                        // then leaves the displayed text unchanged.
                        long packageCoin = root.optLong("package_coin", -1);
                        try {
                            mBoxConfig.put("coin", balance);
                            mBoxConfig.put("package_coin", packageCoin);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        //余额可能为0, 但仍然更新UI
                        AppUtils.getInstance().getUserInfoProvider().setBalance(balance, packageCoin);
                        onUpdateBalance(balance, packageCoin);
                    }
                    onUpdateLuckProgress();
                }
                // The reply is stored before the animation so showRewards and, later,
                // onUpdateResultItems can read it.
                mReward = root;
                showOpenBox();
            }

            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("room_id", String.valueOf(mLiveBaseActivity.getRoomId()));
                params.put("box_tp", mBoxId);
                params.put("box_idx", boxItem);
                params.put("box_price", String.valueOf(itemPrice));
                // "0" means paying with diamonds and "1" means the other balance, following
                // isUsingDiamond.
                params.put("coin_type", isUsingDiamond() ? "0" : "1");
                return params;
            }

            @Override
            public void onFinished() {
                if (mLiveBaseActivity != null) {
                    mLiveBaseActivity.hideSavingDialog();
                }
            }

            @Override
            public void onFailed(int error, String message) {
                // Error -271 forces a config reload that shows the loading state. The error
                // message is still toasted by the else branch below.
                if (error == -271) {
                    onLoadConfig(true);
                }
                // On -275 the user is sent to the pay dialog when paying with diamonds; otherwise
                // a fixed string is toasted instead of the server message.
                if (error == -275 && mLiveBaseActivity != null) {
                    if (isUsingDiamond()) {
                        mLiveBaseActivity.showToPayDialog();
                    } else {
                        ToastUtil.Short(R.string.game_without_like);
                    }
                } else {
                    ToastUtil.Short(message);
                }
                // Failure clears the guard here, since no animation will run to clear it.
                mDrawingLottery = false;
            }
        }, "lottery_draw", true);

    }

    /**
     * Fades the overlay in and keeps it disabled so taps are ignored during the opening. It then
     * plays the box's open frames once; when they end, dealing starts and the wait frames loop
     * behind the cards.
     */
    public void showOpenBox() {
        mAnimContainer.setVisibility(View.VISIBLE);
        VdsAgent.onSetViewVisibility(mAnimContainer, View.VISIBLE);
        mAnimContainer.setEnabled(false);
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(mAnimContainer, View.ALPHA, 0.0f, 1.0f);
        objectAnimator.setDuration(200);
        objectAnimator.start();

        int width = WindowUtils.getScreenWidth();
        int margin = WindowUtils.dp2Px(20);
        // A square as wide as the screen, anchored bottom-centre with 20dp side and bottom
        // margins.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, width);
        params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
        params.leftMargin = margin;
        params.rightMargin = margin;
        params.bottomMargin = margin;
        final FrameAnimationView frameAnimationView = new FrameAnimationView(getContext());
        mAnimContainer.addView(frameAnimationView, params);

        frameAnimationView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        frameAnimationView.setFramesInAssets("game_lottery_open_box_" + mBoxId);
        // Keeps the last open frame on screen until the wait frames replace it.
        frameAnimationView.setFillAfter(true);
        frameAnimationView.setAnimationListener(new FrameAnimationView.AnimationListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onEnd() {
                showRewards(0);
                frameAnimationView.setFramesInAssets("game_lottery_wait_box_" + mBoxId);
                // The listener is removed before looping, so the looping wait animation cannot
                // call showRewards(0) again.
                frameAnimationView.setAnimationListener(null);
                frameAnimationView.loop(true);
                frameAnimationView.play();
            }
        });
        frameAnimationView.play();
    }

    /**
     * Each card's animation end calls this again with the next position, so cards are dealt one at
     * a time until position reaches the result count. With one result, showRewards(0) deals a card
     * and showRewards(1) only adds the total value. With ten, positions 0 to 9 deal cards and
     * showRewards(10) adds the total value and the again button.
     */
    private void showRewards(final int position) {
        final JSONArray results = mReward.optJSONArray("result");
        if (results != null && position < results.length()) {
            final JSONObject result = results.optJSONObject(position);
            final int itemType = result.optInt("rwd_tp"); //礼物类型
            final boolean rare = result.optInt("rare") == 1; //是否稀有

            final View view = View.inflate(getContext(), R.layout.live_game_lottery_item, null);
            final ShadowContainer container = view.findViewById(R.id.lottery_container);
            // The Integer tag is how onCloseLottery tells cards from the value text and button,
            // which have no tag.
            container.setTag(itemType);
            container.setSelected(rare);
            // Rare cards are marked selected and get a different shadow colour.
            container.setShadowColor(Color.parseColor(rare ? "#F8E71C" : "#D600FF"));
            TextView tvCardName = view.findViewById(R.id.tv_card_name);
            tvCardName.setText(result.optString("rwd_nm"));
            SimpleDraweeView ivImage = view.findViewById(R.id.iv_card_image);
            ivImage.setImageURI(result.optString("rwd_ig"));
            TextView tvCardDesc = view.findViewById(R.id.tv_card_desc);
            String desc = result.optString("rwd_desc");
            if (!TextUtils.isEmpty(desc)) {
                tvCardDesc.setText(desc);
            } else {
                String num = result.optString("rwd_cnt");
                // Reward type 7 uses the per-day string. Other types read as "x 3" for rwd_cnt
                // "3"; a non-empty rwd_desc overrides both.
                if (itemType == 7) {
                    tvCardDesc.setText(getResources().getString(R.string.game_lottery_multiply_day, num));
                } else {
                    tvCardDesc.setText(String.format("x %s", num));
                }
            }

            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
            // Cards start 150dp below the top; showTenRewards subtracts the same 150dp so its grid
            // rows are measured from the top.
            params.topMargin = WindowUtils.dp2Px(150);
            mAnimContainer.addView(view, params);

            float distance = 15000;
            // The camera distance is scaled by screen density so the ROTATION_Y flip keeps a
            // similar perspective on all densities.
            float scale = container.getContext().getResources().getDisplayMetrics().density * distance;
            container.setCameraDistance(scale);

            // A single card keeps the overlay disabled until the value text has faded in. Several
            // cards enable it at once, so a tap can skip the dealing.
            if (results.length() <= 1) {
                mShowingTenRewardsAnim = false;
                mAnimContainer.setEnabled(false);
                showOneReward(container);
            } else {
                mShowingTenRewardsAnim = true;
                mAnimContainer.setEnabled(true);
                showTenRewards(container, position);
            }
        }

        if (results != null && (position == 10 || (position == 1 && results.length() == 1))) {
            TextView tvValue = new TextView(getContext());
            int totValue = mReward.optInt("tot_eq_value");
            tvValue.setText(getResources().getString(R.string.game_lottery_value, totValue));
            tvValue.setTextColor(Color.parseColor("#FFF464"));
            tvValue.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            tvValue.setGravity(Gravity.CENTER);
            tvValue.setTypeface(Typeface.DEFAULT_BOLD);

            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
            params.topMargin = WindowUtils.dp2Px(10);
            mAnimContainer.addView(tvValue, params);

            ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(tvValue, View.ALPHA, 0.0f, 1.0f);
            objectAnimator.setDuration(200);
            objectAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // The result is complete: the overlay accepts a closing tap and the skip flags
                    // are reset for the next draw.
                    mAnimContainer.setEnabled(true);
                    mShowingTenRewardsAnim = false;
                    mJumpTenRewardsAnim = false;
                }
            });
            objectAnimator.start();
        }

        if (results != null && position == 10) {
            ImageView ivClose = new ImageView(getContext());
            ivClose.setImageResource(R.drawable.live_game_lottery_btn_10);
            ivClose.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    if (AppUtils.isFastDoubleClick()) return;
                    onCloseLottery();
                    // The flag is set after the close starts, but onCloseAnim reads it only when
                    // its delayed fade ends, so the replay still happens.
                    mRepost = true;
                }
            });
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
            params.bottomMargin = WindowUtils.dp2Px(90);
            mAnimContainer.addView(ivClose, params);

            ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(ivClose, View.ALPHA, 0.0f, 1.0f);
            objectAnimator.setDuration(200);
            objectAnimator.start();
        }
    }

    /**
     * Flips the card in from 100dp lower while scaling it from 0 to 1.2 over 520 ms, settles it to
     * 1 in 240 ms, then calls showRewards(1) to add the total value.
     */
    private void showOneReward(final View view) {
        ObjectAnimator animator1 = ObjectAnimator.ofFloat(view, View.TRANSLATION_Y, WindowUtils.dp2Px(100), 0f);
        ObjectAnimator animator2 = ObjectAnimator.ofFloat(view, View.SCALE_X, 0f, 1.2f);
        ObjectAnimator animator3 = ObjectAnimator.ofFloat(view, View.SCALE_Y, 0f, 1.2f);
        ObjectAnimator animator4 = ObjectAnimator.ofFloat(view, View.ROTATION_Y, 180f, 0f);
        ObjectAnimator animator5 = ObjectAnimator.ofFloat(view, View.ALPHA, 0f, 1f);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(animator1, animator2, animator3, animator4, animator5);
        animatorSet.setDuration(520);

        ObjectAnimator animator6 = ObjectAnimator.ofFloat(view, View.SCALE_X, 1.2f, 1f);
        ObjectAnimator animator7 = ObjectAnimator.ofFloat(view, View.SCALE_Y, 1.2f, 1f);
        AnimatorSet animatorSet2 = new AnimatorSet();
        animatorSet2.playTogether(animator6, animator7);
        animatorSet2.setDuration(240);

        AnimatorSet animatorSet3 = new AnimatorSet();
        animatorSet3.playSequentially(animatorSet, animatorSet2);
        animatorSet3.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                showRewards(1);
            }
        });
        animatorSet3.start();
    }

    /**
     * Plays the same flip-in and settle as showOneReward, then moves the card into a four-column
     * grid at 0.6 scale, and calls showRewards(position + 1) when done. The chain continues even
     * when the duration is zero.
     */
    private void showTenRewards(final View view, final int position) {
        ObjectAnimator animator1 = ObjectAnimator.ofFloat(view, View.TRANSLATION_Y, WindowUtils.dp2Px(100), 0f);
        ObjectAnimator animator2 = ObjectAnimator.ofFloat(view, View.SCALE_X, 0f, 1.2f);
        ObjectAnimator animator3 = ObjectAnimator.ofFloat(view, View.SCALE_Y, 0f, 1.2f);
        ObjectAnimator animator4 = ObjectAnimator.ofFloat(view, View.ROTATION_Y, 180f, 0f);
        ObjectAnimator animator5 = ObjectAnimator.ofFloat(view, View.ALPHA, 0f, 1f);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(animator1, animator2, animator3, animator4, animator5);
        animatorSet.setDuration(520);

        ObjectAnimator animator6 = ObjectAnimator.ofFloat(view, View.SCALE_X, 1.2f, 1f);
        ObjectAnimator animator7 = ObjectAnimator.ofFloat(view, View.SCALE_Y, 1.2f, 1f);
        AnimatorSet animatorSet2 = new AnimatorSet();
        animatorSet2.playTogether(animator6, animator7);
        animatorSet2.setDuration(240);

        float scale = 0.6f;

        int itemWidth = (int) (WindowUtils.dp2Px(86) * 0.6);
        int itemHeight = (int) (WindowUtils.dp2Px(106) * 0.6);
        // Gap chosen so that four shrunk cards and five equal gaps span the screen width.
        int margin = (WindowUtils.getScreenWidth() - itemWidth * 4) / 5;

        int columnIndex = position % 4;
        // Positions 8 and 9 shift one column right, into columns 1 and 2, so the third row of two
        // is centred.
        if (position >= 8) ++columnIndex;
        int rowIndex = position / 4;

        int xCenter = (WindowUtils.getScreenWidth() - WindowUtils.dp2Px(116)) / 2;
        // Translation is relative to the card's centred start. On a 1080 px screen at density 3,
        // itemWidth is 154, itemHeight is 190, margin is 92 and xCenter is 366; position 5 (row 1,
        // column 1) moves by toX = 92 + 154 − 366 = −120 and toY = 92 + 190 − 450 = −168.
        int toX = columnIndex * margin + columnIndex * itemWidth - xCenter;
        int toY = rowIndex * margin + rowIndex * itemHeight - WindowUtils.dp2Px(150);

        ObjectAnimator animator9 = ObjectAnimator.ofFloat(view, View.TRANSLATION_X, 0f, toX);
        ObjectAnimator animator10 = ObjectAnimator.ofFloat(view, View.TRANSLATION_Y, 0f, toY);
        ObjectAnimator animator11 = ObjectAnimator.ofFloat(view, View.SCALE_X, 1f, scale);
        ObjectAnimator animator12 = ObjectAnimator.ofFloat(view, View.SCALE_Y, 1f, scale);
        AnimatorSet animatorSet4 = new AnimatorSet();
        animatorSet4.playTogether(animator9, animator10, animator11, animator12);
        animatorSet4.setDuration(200);
        animatorSet4.setStartDelay(120);

        AnimatorSet animatorSet6 = new AnimatorSet();
        animatorSet6.playSequentially(animatorSet, animatorSet2, animatorSet4);
        animatorSet6.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                showRewards(position + 1);
            }
        });
        // In skip mode the set's children all get duration 0, so each remaining card jumps to its
        // cell and triggers the next.
        if (mJumpTenRewardsAnim) animatorSet6.setDuration(0);
        animatorSet6.start();
    }

    /**
     * Sends every reward card toward its target with a 40 ms stagger, then schedules the overlay
     * fade. The fade waits for the last stagger plus the card's 400 ms move and 360 ms fade: with
     * 10 cards, 10×40 + 760 = 1160 ms.
     */
    private void onCloseLottery() {
        if (mClosingLotteryAnim) return;
        mClosingLotteryAnim = true;
        int start = 0;
        for (int i = 0; i < mAnimContainer.getChildCount(); i++) {
            View child = mAnimContainer.getChildAt(i);
            if (child.getTag() instanceof Integer) {
                int delay = start * 40;
                int itemType = (int) child.getTag();
                showCloseReward(child, itemType, delay);
                start++;
            }
        }
        int delay = start * 40 + 360 + 400;
        onCloseAnim(delay);
    }

    private void showCloseReward(View view, int itemType, int delay) {
        Point target = new Point();
        // Reward types 3, 5 and 6 fly to a point 30dp from the left and 18dp above the bottom. All
        // other types fly toward the gift button's x, 245dp above the bottom.
        if (itemType == 3 || itemType == 5 || itemType == 6) {
            //左下角
            target.x = WindowUtils.dp2Px(30);
            target.y = WindowUtils.getScreenHeight() - WindowUtils.dp2Px(18);
        } else {
            //礼包按钮
            target.x = btnGiftX > 0 ? btnGiftX : WindowUtils.getScreenWidth() - WindowUtils.dp2Px(72);
            target.y = WindowUtils.getScreenHeight() - WindowUtils.dp2Px(245);
        }

        ObjectAnimator animator1 = ObjectAnimator.ofFloat(view, View.SCALE_X, 1f, 0.2f);
        ObjectAnimator animator2 = ObjectAnimator.ofFloat(view, View.SCALE_Y, 1f, 0.2f);
        ObjectAnimator animator3 = ObjectAnimator.ofFloat(view, View.ROTATION_Y, 0, 360f, 0f, 360f, 0f);
        ObjectAnimator animator4 = ObjectAnimator.ofFloat(view, View.ALPHA, 1f, 0.2f);
        // The target is treated as the card's centre, so half the card's width and height is
        // subtracted to get its top-left position.
        ObjectAnimator animator5 = ObjectAnimator.ofFloat(view, View.X, view.getX(), target.x - view.getWidth() / 2);
        ObjectAnimator animator6 = ObjectAnimator.ofFloat(view, View.Y, view.getY(), target.y - view.getHeight() / 2);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(animator1, animator2, animator3, animator4, animator5, animator6);
        // These 400 ms and the 360 ms below are the 760 ms that onCloseLottery adds to its delay.
        animatorSet.setDuration(400);

        ObjectAnimator animator7 = ObjectAnimator.ofFloat(view, View.ALPHA, 0.2f, 0f);
        animator7.setDuration(360);

        AnimatorSet animatorSet2 = new AnimatorSet();
        animatorSet2.playSequentially(animatorSet, animator7);
        animatorSet2.setStartDelay(delay);
        animatorSet2.start();
    }

    /**
     * After the delay, fades the overlay out. When the fade ends, it clears the draw and close
     * guards, empties and hides the overlay, then either replays a ten-draw or shows the
     * single-draw slot results, and refreshes the balance.
     */
    private void onCloseAnim(int delay) {
        mAnimContainer.setEnabled(false);
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(mAnimContainer, View.ALPHA, 1.0f, 0.0f);
        objectAnimator.setDuration(200);
        objectAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mDrawingLottery = false;
                mClosingLotteryAnim = false;
                mAnimContainer.removeAllViews();
                mAnimContainer.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(mAnimContainer, View.GONE);
                if (mRepost) {
                    mRepost = false;
                    // The replay goes through onClick, so the fast-click and mPostEnable checks
                    // apply. mDrawingLottery has just been cleared, so onDrawLottery accepts it.
                    mItem10.performClick();
                } else {
                    onUpdateResultItems();
                }
                requestBalance();
            }
        });
        objectAnimator.setStartDelay(delay);
        objectAnimator.start();
    }

    /**
     * Fetches the balance and shows it. Unlike the draw and config paths, a missing package_coin
     * defaults to 0 here, not -1, so package mode then shows 0.
     */
    public void requestBalance() {
        NetRequest.getInstance().get(UrlConstants.GET_BALANCE, new NetworkCallback() {
            @Override
            public void onSuccess(JSONObject root) {
                long balance = root.optLong("coin");
                long packageCoin = root.optLong("package_coin");
                AppUtils.getInstance().getUserInfoProvider().setBalance(balance, packageCoin);
                //余额可能为0, 仍然更新UI
                onUpdateBalance(balance, packageCoin);
            }
        }, "request_balance", true);
    }

    /**
     * Runs only for a single-draw reply that has box_result. It reveals what each slot held, using
     * an open-box background, reward image and text, blocks draws for 1500 ms, then restores
     * prices through onUpdateGameItems.
     */
    private void onUpdateResultItems() {
        if (mReward == null || mItems == null) return;
        JSONArray results = mReward.optJSONArray("result");
        JSONArray box_results = mReward.optJSONArray("box_result");
        if (results == null || results.length() != 1 || box_results == null) {
            return;
        }

        mPostEnable = false;

        View view = findViewById(R.id.ll_box_items);
        if (view != null) {
            view.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(view, View.VISIBLE);
        }

        for (int i = 0; i < box_results.length(); i++) {
            JSONObject result = box_results.optJSONObject(i);
            if (result == null) continue;
            String index = result.optString("idx");
            for (View item : mItems) {
                // Entries are matched by idx against slot tags; idx "3" fills mItem3, and an idx
                // with no matching slot is ignored.
                if (TextUtils.equals(index, (String) item.getTag())) {
                    String value = result.optString("rwd_desc");
                    if (TextUtils.isEmpty(value)) {
                        String num = result.optString("rwd_cnt");
                        int itemType = result.optInt("rwd_tp");
                        if (itemType == 7) {
                            value = getResources().getString(R.string.game_lottery_multiply_day, num);
                        } else {
                            value = String.format("x %s", num);
                        }
                    }

                    ViewGroup container = (ViewGroup) item;
                    container.setBackgroundResource(R.drawable.live_game_lottery_box_open);
                    SimpleDraweeView iv = (SimpleDraweeView) container.getChildAt(0);
                    iv.setImageURI(result.optString("rwd_ig"));
                    TextView tv = (TextView) container.getChildAt(1);
                    tv.setText(value);
                    // The price icon is removed while rewards are shown; onUpdateGameItems puts it
                    // back.
                    tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                }
            }
        }

        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                onUpdateGameItems();
                mPostEnable = true;
            }
        }, 1500);
    }

    @Override
    public void showContent() {
        // Each time the panel is shown, config and notices are loaded and the gift button is
        // measured for the close animation.
        super.showContent();
        onLoad();

        View btnGift = mLiveBaseActivity.getGiftBtn();
        if (btnGift != null) {
            int[] location = new int[2];
            btnGift.getLocationOnScreen(location);
            // location[0] is the button's left edge on screen; 17dp is added to it to get the
            // fly-to x.
            btnGiftX = location[0] + WindowUtils.dp2Px(17);
        }
    }

    private void onLoad() {
        onLoadConfig(false);
        onLoadNotices();
    }

    /**
     * force shows the loading state even when a config is cached. A failure shows the retry view
     * if nothing has been cached yet or the load was forced.
     */
    private void onLoadConfig(final boolean force) {
        NetRequest.getInstance().get(UrlConstants.LOTTERY_CONFIG, new Callback() {
            @Override
            public void onPreExecute() {
                // The loading state, with the slots hidden, is shown only on a first load or a
                // forced load; background refreshes keep the current slots visible.
                if (!mBoxConfig.has(BOX_CONFIG_KEY) || force) {
                    mEmptyView.showProgressBar();
                    View view = findViewById(R.id.ll_box_items);
                    view.setVisibility(GONE);
                    VdsAgent.onSetViewVisibility(view, GONE);
                }
            }

            @Override
            public void onSuccess(JSONObject root) {
                if (root.has(BOX_CONFIG_KEY)) {
                    // Auto-selection happens only on the first successful load. After that, each
                    // reply replaces mBoxConfig whole, including any luck or coin values patched
                    // in by draws.
                    boolean autoSelectBox = !mBoxConfig.has(BOX_CONFIG_KEY);
                    mBoxConfig = root;

                    // The "show" key decides whether the gold box is visible; when it is absent,
                    // the current visibility is kept.
                    if (mBoxConfig.has("show")) {
                        boolean isShowGoldBox = mBoxConfig.optInt("show", 0) == 1;
                        int goldBoxVisibility = isShowGoldBox ? VISIBLE : GONE;
                        mItemBox2.setVisibility(goldBoxVisibility);
                        VdsAgent.onSetViewVisibility(mItemBox2, goldBoxVisibility);
                    }

                    if (autoSelectBox) {
                        //第一次加载数据, 优先选择上次箱子
                        String lastBoxId = PreferenceUtils.instance().getString("lottery_box_item", "1");
                        // The gold box is reselected only if it was last used and is now visible;
                        // otherwise box 1 is used. performClick goes through onClick, which saves
                        // the choice and rebuilds the slots.
                        if (isGoldBox(lastBoxId) && mItemBox2.getVisibility() == VISIBLE) {
                            //优先选择金箱子
                            mItemBox2.performClick();
                        } else {
                            mItemBox1.performClick();
                        }
                    } else {
                        // Later loads keep the user's current box and only restyle it.
                        onUpdateGameItems();
                    }

                    if (mBoxConfig.has("coin")) {
                        long balance = mBoxConfig.optLong("coin");
                        long packageCoin = mBoxConfig.optLong("package_coin", -1);
                        AppUtils.getInstance().getUserInfoProvider().setBalance(balance, packageCoin);
                        onUpdateBalance(balance, packageCoin);
                    }
                }
                // The placeholder is hidden even when the reply lacks boxconf.
                mEmptyView.hide();
            }

            @Override
            public void onFailed(int error, String message) {
                // A failure shows the retry text only when nothing is cached or the load was
                // forced; otherwise the old config stays on screen.
                if (!mBoxConfig.has(BOX_CONFIG_KEY) || force) {
                    mEmptyView.setEmptyTextAndAction(R.string.live_load_fail, LotteryGameView.this);
                }
            }
        });
    }

    private boolean isGoldBox(String boxId) {
        return TextUtils.equals(boxId, "2");
    }

    private boolean isBoxItemTenId(String boxIndex) {
        return TextUtils.equals(boxIndex, BOX_ITEM_TEN_ID);
    }

    /**
     * Does nothing; the balance text is set through onUpdateBalance from draw, config and balance
     * replies.
     */
    @Override
    public void updateBalance(long balance, long packageBalance) {

    }

    @Override
    public void loadGameData(LiveGameMessage gameMessage) {
        // Accepted only while content is visible, for bet messages whose game id matches the
        // selected box, e.g. game id 2 while box "2" is shown.
        if (!isContentVisible()) return;
        if (!(gameMessage instanceof LiveGameBetMessage)) return;
        if (!TextUtils.equals(String.valueOf(gameMessage.getGameId()), mBoxId)) return;
        LiveGameBetMessage gameBetMessage = (LiveGameBetMessage) gameMessage;
        // The role id is compared with slot tags; if no slot matches, targetView stays null and
        // nothing is animated.
        String roleId = String.valueOf(gameBetMessage.getRoleId());

        View targetView = null;
        for (View item : mItems) {
            if (TextUtils.equals(roleId, (String) item.getTag())) {
                targetView = item;
                break;
            }
        }
        showOthersBetAnimation(gameBetMessage, targetView);
    }

    private void showOthersBetAnimation(LiveGameBetMessage gameMessage, View targetView) {
        if (targetView == null) return;

        String boxIndex = (String) targetView.getTag();
        if (boxIndex == null || !TextUtils.isDigitsOnly(boxIndex)) return;
        // The ten-draw slot is placed as the seventh slot: tag "10001" becomes "7", giving
        // selectIndex 6.
        if (isBoxItemTenSelected(targetView)) boxIndex = "7";

        int selectIndex = Integer.parseInt(boxIndex) - 1;
        // Slots 1–3 (indexes 0–2) use a 92dp vertical offset and all others 162dp; for tag "5",
        // selectIndex is 4, so the offset is 162dp.
        int offsetY = selectIndex < 3 ? WindowUtils.dp2Px(92) : WindowUtils.dp2Px(162);
        showOthersBetAnimation(gameMessage, targetView, selectIndex, offsetY);
    }

    @Override
    protected int getBetOthersOffsetX(View targetView) {
        // Shifts left by the slot's measured width, then back by half the avatar size; with no
        // target, GameView's default applies.
        return targetView != null ? -targetView.getMeasuredWidth() + getBetAvatarSize() / 2 : super.getBetOthersOffsetX(targetView);
    }

    @Override
    protected int getBetOthersOffsetY(View clickedView) {
        // The ten-draw slot uses a 36dp offset and the others 44dp.
        return WindowUtils.dp2Px(isBoxItemTenSelected(clickedView) ? 36 : 44);
    }

    private boolean isBoxItemTenSelected(View item) {
        return item != null && item.getTag() != null && isBoxItemTenId(item.getTag().toString());
    }

    @Override
    protected int getBetOthersHeartEndX(View targetView) {
        // Four cases, all negated: ten-draw slot in the gold box 9dp, in the other box 17dp; other
        // slots in the gold box 18dp, in the other box 21dp.
        return -WindowUtils.dp2Px(isBoxItemTenSelected(targetView) ? (isGoldBox(mBoxId) ? 9 : 17) : (isGoldBox(mBoxId) ? 18 : 21));
    }

    private void onLoadNotices() {
        // Any pending poll is removed first so only one refresh chain runs, even when showContent
        // calls this again.
        mHandler.removeCallbacks(mRefreshNoticeRunnable);
        NetRequest.getInstance().get(UrlConstants.LOTTERY_NOTICE, new Callback() {
            @Override
            public void onSuccess(JSONObject root) {
                mRefreshNoticeInterval = root.optInt("notice_itv_ts", mRefreshNoticeInterval);
                JSONArray textData = root.optJSONArray("notices");
                mTextSwitcher.setTexts(textData);
            }

            @Override
            public void onFinished() {
                // The next poll is scheduled in onFinished from the current interval in seconds;
                // 60 becomes 60000 ms.
                mHandler.postDelayed(mRefreshNoticeRunnable, mRefreshNoticeInterval * 1000);
            }
        }, "notices", true);
    }

    private Runnable mRefreshNoticeRunnable = new Runnable() {
        @Override
        public void run() {
            onLoadNotices();
        }
    };

    @Override
    protected void onBalanceSwitchClick() {
        super.onBalanceSwitchClick();
        // After switching currency, the label shows the cached amount for the newly selected one.
        onUpdateBalance(AppUtils.getInstance().getUserInfoProvider().getBalance(), AppUtils.getInstance().getUserInfoProvider().getPackageCoin());
    }

    /**
     * Diamond mode shows the balance, with negatives shown as 0. The other mode writes the package
     * amount only when it is 0 or more, so -1 leaves the previous text.
     */
    private void onUpdateBalance(long balance, long packageCoin) {
        if (isUsingDiamond()) {
            //余额可能为0, 仍然更新UI
            tvBalance.setText(String.valueOf(balance > 0 ? balance : 0L));
        } else {
            if (packageCoin >= 0) {
                tvBalance.setText(String.valueOf(packageCoin));
            }
        }
    }

    @Override
    public void hideContent() {
        super.hideContent();
        // Stops notice polling while the panel is hidden; showContent starts it again.
        mHandler.removeCallbacks(mRefreshNoticeRunnable);
    }

    @Override
    public void onEmptyClick(View emptyView) {
        // Retry from the failure placeholder; nothing is cached in that state, so the loading
        // state shows again.
        onLoadConfig(false);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            // Every time the window regains focus, such as after the exchange page closes, config
            // reloads quietly and refreshes luck, free counts and balance.
            onLoadConfig(false);
        }
    }

    @Override
    public void release() {
        super.release();
        mHandler.removeCallbacks(mRefreshNoticeRunnable);

        // Removes any cards or animation left in the overlay and hides it; the draw and close
        // flags are left as they are.
        mAnimContainer.removeAllViews();
        mAnimContainer.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(mAnimContainer, View.GONE);
    }
}
