/*
 * Builds the live room's row of server-configured custom buttons, routes their taps, and runs the
 * "+" menu overlay, the game options grid and a floating task tip bubble. showCustomButtons turns
 * the room's livetab list into CustomButtonView children, and each tap goes through doCustomBtn by
 * tab type. doMenu and doGame fetch options from LIVE_MENU_OPTIONS, filter them through
 * addSupportedOptions into mItems or mGameOptions in place, and refresh the matching adapter. Menu
 * taps come back through onClick or onMenuOptionClick. Messages of type 139 create the tip bubble;
 * removeTaskMenuTips cancels its two queued runnables and detaches it, and detachActivity calls it
 * before clearing mActivity.
 */
package qsbk.app.live.presenter;

import android.app.Activity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import qsbk.app.core.model.CustomButton;
import qsbk.app.core.model.GiftData;
import qsbk.app.core.net.Callback;
import qsbk.app.core.net.NetRequest;
import qsbk.app.core.net.UrlConstants;
import qsbk.app.core.net.response.BaseResponse;
import qsbk.app.core.utils.ConfigInfoUtil;
import qsbk.app.core.utils.PreferenceUtils;
import qsbk.app.core.utils.ScreenShotUtils;
import qsbk.app.core.utils.ToastUtil;
import qsbk.app.core.utils.WindowUtils;
import qsbk.app.core.web.ui.FullScreenWebActivity;
import qsbk.app.core.web.ui.WebActivity;
import qsbk.app.live.R;
import qsbk.app.live.adapter.MenuOptionAdapter;
import qsbk.app.live.model.LiveMessage;
import qsbk.app.live.model.LiveTaskMenuMessage;
import qsbk.app.live.model.MenuOption;
import qsbk.app.live.ui.LivePullActivity;
import qsbk.app.live.ui.bag.MarketActivity;
import qsbk.app.live.ui.task.UserTaskActivity;
import qsbk.app.live.widget.CustomButtonView;
import qsbk.app.live.widget.game.GameView;

/**
 * custom live buttons
 */
public class LiveButtonPresenter extends LivePresenter implements View.OnClickListener, MenuOptionAdapter.MenuOptionClickListener {
    /**
     * Request code passed to UserTaskActivity.launch when a menu option of type 1 is tapped.
     */
    public static final int REQUEST_FOR_TASK = 1111;

    /**
     * Created lazily by initMenuOptionsContainer on the first doMenu; while it is null the menu
     * has never been opened.
     */
    private View mMenuContainer; //+号浮层
    private RecyclerView mMenuOptionsContainer;
    private MenuOptionAdapter mMenuOptionAdapter;
    /**
     * Backing list shared with mMenuOptionAdapter; addSupportedOptions clears and refills this
     * same instance so the adapter needs only notifyDataSetChanged.
     */
    private List<MenuOption> mItems = new ArrayList<>();
    /**
     * Backing list for mGameOptionAdapter, refilled in place the same way as mItems.
     */
    private List<MenuOption> mGameOptions = new ArrayList<>();
    private MenuOptionAdapter mGameOptionAdapter;
    /**
     * Bubble inside the menu overlay that points at the task option; it is hidden on every doMenu
     * and shown only after the options response arrives.
     */
    private View mMenuTaskTips;

    /**
     * Inflated per tip message and added to mLargeGiftAnimLayout; null whenever no tip is showing,
     * which the positioning runnable checks first.
     */
    private View mTaskMenuTips; //+号上的任务提示
    private View mTaskTipsTargetView; //任务提示指向的按钮
    private TextView mTaskTipsTextView;

    /**
     * Places the tip bubble above and left of its target button once the bubble has been measured,
     * and drops the bubble instead if the game grid is open.
     */
    private Runnable mAdjustTaskMenuTipsPosition = new Runnable() {
        @Override
        public void run() {
            // While the touch presenter reports scrolling the run just ends without reposting, so
            // the bubble stays at alpha 0 until the removal runnable fires.
            if (mTaskMenuTips == null || mActivity.mLiveTouchPresenter.isScrolling())
                return;
            // A width of 0 means the bubble has not been laid out yet, so the runnable retries
            // itself every 100 ms until it has a size.
            if (mTaskTipsTextView.getWidth() == 0) {
                postDelayed(this, 100);
            } else if (mGameOptionsContainer.getVisibility() != View.VISIBLE) {
                int[] loc = new int[2];
                mTaskTipsTargetView.getLocationOnScreen(loc);
                int offset = 5;
                offset = WindowUtils.dp2Px(offset);
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // Right-aligns the bubble to the button plus 40dp: at density 1 with the button at
                // x=300 and a 200px bubble, leftMargin is 300-200+40=140.
                lp.leftMargin = loc[0] - mTaskTipsTextView.getWidth() + WindowUtils.dp2Px(40);
                lp.topMargin = loc[1] - mTaskTipsTextView.getHeight() - offset;
                // When the bubble would spill past the left edge, it is clamped to the offset and
                // the arrow is shifted right instead: leftMargin -20 with offset 5 gives margin
                // 25, arrow rightMargin 25+16dp, leftMargin 5.
                if (lp.leftMargin < offset) {
                    int margin = offset - lp.leftMargin;
                    View arrow = findViewById(R.id.live_task_arrow);
                    ViewGroup.MarginLayoutParams flp = (ViewGroup.MarginLayoutParams) arrow.getLayoutParams();
                    flp.rightMargin = margin + WindowUtils.dp2Px(16);
                    arrow.setLayoutParams(flp);
                    lp.leftMargin = offset;
                }
                mTaskMenuTips.setLayoutParams(lp);
                // Alpha goes from 0 to 1 only here, so the bubble never appears at an unpositioned
                // spot.
                mTaskMenuTips.setAlpha(1);
            } else {
                removeTaskMenuTips();
            }
        }
    };

    /**
     * Queued by showTaskMenuTips with the message's countdown time to take the bubble down
     * automatically.
     */
    private Runnable mRemoveTaskMenuTipsRunnable = new Runnable() {
        @Override
        public void run() {
            removeTaskMenuTips();
        }
    };
    //直播间自定义按钮
    protected LinearLayout llCustomButtons;
    public RecyclerView mGameOptionsContainer;

    public LiveButtonPresenter(Activity activity) {
        super(activity);
        // Both containers are looked up once here; mGameOptionsContainer is used unguarded
        // elsewhere, so the layout must contain it.
        llCustomButtons = findViewById(R.id.ll_custom_buttons);
        mGameOptionsContainer = findViewById(R.id.container_game_options);
    }

    /**
     * Rebuilds the button row from scratch on each call; the row is cleared first, so repeated
     * calls never duplicate buttons.
     */
    public void showCustomButtons() {
        llCustomButtons.removeAllViews();
        if (mActivity.mLiveRoom != null) {
            List<CustomButton> list = mActivity.mLiveRoom.livetab;
            if (list != null && !list.isEmpty()) {
                int size = WindowUtils.dp2Px(34);
                int margin = WindowUtils.dp2Px(10);
                // Reverses the room's own livetab list in place, so buttons are added in reverse
                // server order, and a second call would see the list back in its original order.
                Collections.reverse(list);
                for (CustomButton btn : list) {
                    if (btn != null) {
                        int resId = R.drawable.live_gift_selector_btn;
                        if ("gift".equals(btn.tabtype)) {
                            resId = R.drawable.live_gift_selector_btn;
                        } else if ("gift_id".equals(btn.tabtype) ||
                                "gift_pay".equals(btn.tabtype) ||
                                "web".equals(btn.tabtype) ||
                                "market".equals(btn.tabtype) ||
                                "bao".equals(btn.tabtype) ||
                                "draw".equals(btn.tabtype)) {
                            resId = R.drawable.live_bg_btn_comment;
                        } else if ("share".equals(btn.tabtype)) {
                            resId = R.drawable.live_share_selector_btn;
                        } else if ("play".equals(btn.tabtype)) {
                            resId = R.drawable.live_game;
                        } else if ("task".equals(btn.tabtype)) {
                            resId = R.drawable.live_menu;
                        } else if ("love".equals(btn.tabtype)) {
                            // A "love" tab adds no button; it only reveals the activity's love
                            // button, and only when the host is a LivePullActivity.
                            if (getActivity() instanceof LivePullActivity) {
                                mActivity.btnLove.setVisibility(View.VISIBLE);
                            }
                            continue;
                        } else {
                            // Unknown tab types are skipped, so the server can send types this
                            // client has no drawable for.
                            continue;
                        }
                        CustomButtonView btnView = new CustomButtonView(mActivity);
                        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
                        lp.rightMargin = margin;
                        llCustomButtons.addView(btnView, lp);
                        btnView.show(btn, resId);
                        btnView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                doCustomBtn(v);
                            }
                        });
                        if ("play".equals(btn.tabtype)) {
                            // The red dot follows the stored "game_play_tips_on" flag, which
                            // doGame resets to 0 once the games are opened.
                            btnView.showRedDot(PreferenceUtils.instance().getInt("game_play_tips_on", 0) == 1);
                        }
                    }
                }
            }
        }
        mActivity.llAction.setVisibility(View.VISIBLE);
    }

    /**
     * Returns the first button whose bundle tabtype matches, or null; callers use null to mean the
     * room has no such button.
     */
    public View getCustomBtn(String type) {
        for (int i = 0; i < llCustomButtons.getChildCount(); i++) {
            View v = llCustomButtons.getChildAt(i);
            if (v instanceof CustomButtonView) {
                if (TextUtils.equals(type, ((CustomButtonView) v).getBundle().tabtype)) {
                    return v;
                }
            }
        }
        return null;
    }

    private void doCustomBtn(View v) {
        // Taps do nothing once the presenter is detached, or when forwardIfNotLogin returns true.
        if (mActivity == null || mActivity.forwardIfNotLogin()) return;
        CustomButtonView custom = (CustomButtonView) v;
        if (custom == null) return;
        CustomButton bundle = custom.getBundle();
        if (bundle == null) return;
        if ("gift_id".equals(bundle.tabtype)) {
            // For "gift_id" the param field carries the gift id; non-positive ids, unknown gifts,
            // or a live without an author make the tap a no-op.
            if (mActivity.mLive.author != null && bundle.param > 0) {
                GiftData gift = ConfigInfoUtil.instance().getGiftDataById(bundle.param);
                if (gift != null) {
                    if (gift.isRedEnvelope()) {
                        mActivity.showSendRedEnvelopesDialog();
                    } else {
                        mActivity.sendGift(gift);
                        // Combo-capable gifts and magic boxes also get the continue-send button
                        // after the first send.
                        if (gift.cb || gift.isMagicBox()) {
                            mActivity.mGiftSendPresenter.showSendContinueBtn(gift);
                        }
                    }
                }
            }
        } else if ("gift".equals(bundle.tabtype)) {
            mActivity.doGift();
        } else if ("web".equals(bundle.tabtype)) {
            if (!TextUtils.isEmpty(bundle.url)) {
                if (bundle.param == 1) { //param 为 1 时全屏
                    FullScreenWebActivity.launch(getActivity(), bundle.url);
                } else {
                    WebActivity.launch(getActivity(), bundle.url);
                }
            }
        } else if ("share".equals(bundle.tabtype)) {
            mActivity.doShare();
        } else if ("play".equals(bundle.tabtype)) {
            doGame();
        } else if ("bao".equals(bundle.tabtype)) {
            // The fixed ids passed to doGameOption here match those used by onMenuOptionClick for
            // option types 5 and 6.
            mActivity.doGameOption(1025L);
        } else if ("draw".equals(bundle.tabtype)) {
            mActivity.doGameOption(1024L);
        } else if ("market".equals(bundle.tabtype)) {
            MarketActivity.launch(getActivity());
        } else if ("task".equals(bundle.tabtype)) {
            doMenu();
        }else if ("gift_pay".equals(bundle.tabtype)) {
            // The button's m object must contain both "r" and "m" keys; otherwise the tap does
            // nothing.
            if(bundle.m != null && bundle.m.has("r") && bundle.m.has("m")){
                mActivity.mPayPresenter.showNewerSpecialGiftDialog(bundle.m.get("r").getAsString(),bundle.m.get("m").getAsString(), mActivity.getRoomId(),306L,1.0f);
            }
        }
    }

    /**
     * Returns the button it found, or null, so showTaskMenuTips can use it as the tip target.
     */
    public View showCustomBtnRedDot(String type, boolean isShow) {
        View view = getCustomBtn(type);
        if (view instanceof CustomButtonView) {
            ((CustomButtonView) view).showRedDot(isShow);
        }
        return view;
    }

    @Override
    public boolean filterMessage(LiveMessage message) {
        boolean handled = false;
        final int type = message.getMessageType();
        // Only type 139 is consumed, after a cast to LiveTaskMenuMessage; any other type returns
        // false so other presenters can handle it.
        switch (type) {
            case 139:
                showTaskMenuTips((LiveTaskMenuMessage) message);
                handled = true;

                break;
        }
        return handled;
    }

    private void showTaskMenuTips(LiveTaskMenuMessage message) {
        // Any earlier bubble and its queued runnables are cleared first, so at most one bubble
        // exists.
        removeTaskMenuTips();

        // The red dot on the target button is updated even when no bubble is going to be shown.
        mTaskTipsTargetView = showCustomBtnRedDot(message.getIconType(), message.getRedDotState() == 1);

        // No bubble when the room has no button of that type, the text is empty, or the menu
        // overlay is already open.
        if (mTaskTipsTargetView == null
                || TextUtils.isEmpty(message.getTaskMenuTips())
                || mMenuContainer != null && mMenuContainer.getVisibility() == View.VISIBLE) {
            return;
        }

        mTaskMenuTips = LayoutInflater.from(mActivity).inflate(R.layout.live_task_menu_tips, null);
        mTaskTipsTextView = mTaskMenuTips.findViewById(R.id.live_task_tips);
        mTaskTipsTextView.setText(message.getTaskMenuTips());
        mActivity.mLargeGiftAnimLayout.addView(mTaskMenuTips);

        // Added invisible because its size and position are unknown until
        // mAdjustTaskMenuTipsPosition runs after layout.
        mTaskMenuTips.setAlpha(0);

        postDelayed(mAdjustTaskMenuTipsPosition);

        postDelayed(mRemoveTaskMenuTipsRunnable, message.getCountDownTime());
    }

    /**
     * With no bubble present this only cancels the queued runnables, so it can be called from
     * every entry point without checks.
     */
    public void removeTaskMenuTips() {
        removeDelayed(mAdjustTaskMenuTipsPosition);
        removeDelayed(mRemoveTaskMenuTipsRunnable);
        if (mTaskMenuTips != null) {
            mActivity.mLargeGiftAnimLayout.removeView(mTaskMenuTips);
            mTaskMenuTips = null;
            mTaskTipsTargetView = null;
            mTaskTipsTextView = null;
        }
    }

    @Override
    public void onClick(View v) {
        // Every tool tap closes the overlay first, whichever tool it was.
        mMenuContainer.setVisibility(View.GONE);
        long id = v.getId();
        if (id == R.id.live_menu_widget) {
            // Widget actions are refused with a toast while the activity is in PK mode.
            if (mActivity.isInPkMode()) {
                ToastUtil.Short(R.string.live_pk_disable_widget);
            } else {
                mActivity.mLiveWidgetPresenter.doMenuWidget();
            }
        } else if (id == R.id.live_menu_screenshot) {
            ScreenShotUtils.takeLiveRoomScreenShot(mActivity, mActivity.mCameraView);
        } else if (id == R.id.live_menu_share) {
            mActivity.doShare();
        }
    }

    @Override
    public void onMenuOptionClick(MenuOption option) {
        // The overlay may never have been built if the tap came from the game grid, hence the null
        // check.
        if (mMenuContainer != null) {
            mMenuContainer.setVisibility(View.GONE);
        }
        mGameOptionsContainer.setVisibility(View.GONE);
        // Undoes the non-transparent navigation bar that doMenu and doGame set when opening.
        mActivity.setTransparentNavigationBarIfNeed();
        switch (option.ty) {
            case 1:
                UserTaskActivity.launch(getActivity(), 1, REQUEST_FOR_TASK);
                break;
            case 2:
                WebActivity.launch(getActivity(), option.addr);
                break;
            case 3:
                FullScreenWebActivity.launch(getActivity(), option.addr);
                break;
            case 4:
                mActivity.doGameOption(1026L);
                break;
            case 5:
                mActivity.doGameOption(1024L);
                break;
            case 6:
                mActivity.doGameOption(1025L);
                break;
            default: {
                // 大于 100 的类型对应游戏 id + 100
                if (option.ty > 100) {
                    // For example ty 105 opens game 5; addSupportedOptions only lets through ty
                    // values whose game GameView supports.
                    long game = option.ty - 100;
                    mActivity.doGameOption(game);
                }
            }
        }
    }

    /**
     * Called once from doMenu; it binds the grid of 4 columns to mItems and wires the tool buttons
     * to onClick.
     */
    private void initMenuOptionsContainer() {
        mMenuContainer = findViewById(R.id.container_menu);
        mMenuTaskTips = findViewById(R.id.menu_task_tips);
        mMenuOptionsContainer = findViewById(R.id.container_menu_options);
        mMenuOptionsContainer.setLayoutManager(new GridLayoutManager(mActivity, 4));
        mMenuOptionAdapter = new MenuOptionAdapter(mActivity, mItems, this);
        mMenuOptionsContainer.setAdapter(mMenuOptionAdapter);
        mMenuOptionsContainer.setItemAnimator(new DefaultItemAnimator());
        mMenuOptionsContainer.setHasFixedSize(true);
        findViewById(R.id.menu_divider).setVisibility(View.VISIBLE);
        findViewById(R.id.menu_tool_title).setVisibility(View.VISIBLE);
        findViewById(R.id.container_menu_tool).setVisibility(View.VISIBLE);
        findViewById(R.id.live_menu_screenshot).setVisibility(View.VISIBLE);
        findViewById(R.id.live_menu_screenshot).setOnClickListener(this);
        findViewById(R.id.live_menu_share).setOnClickListener(this);
        // The menu's share tool is hidden when the button row already has a "share" button.
        findViewById(R.id.live_menu_share).setVisibility(getCustomBtn("share") == null ? View.VISIBLE : View.GONE);
        // The widget tool is shown and wired only for the anchor; for others it keeps its layout
        // visibility.
        if (isAnchor()) {
            findViewById(R.id.live_menu_widget).setVisibility(View.VISIBLE);
            findViewById(R.id.live_menu_widget).setOnClickListener(this);
        }
    }

    /**
     * Shows the overlay immediately, then refetches the options on every opening; the grid shows
     * the previous items until the response replaces them.
     */
    public void doMenu() {
        if (mMenuContainer == null) {
            initMenuOptionsContainer();
        }
        mMenuContainer.setVisibility(View.VISIBLE);
        mMenuTaskTips.setVisibility(View.GONE);
        WindowUtils.setNonTransparentNavigationBar(mActivity);
        removeTaskMenuTips();
        NetRequest.getInstance().get(UrlConstants.LIVE_MENU_OPTIONS, new Callback() {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                if (mActivity != null) {
                    params.put("room_id", String.valueOf(mActivity.getRoomId()));
                    if (mActivity.mLive != null && mActivity.mLive.author != null) {
                        params.put("mc_uid", String.valueOf(mActivity.mLive.author.getOriginId()));
                        params.put("mc_source", String.valueOf(mActivity.mLive.author.getOrigin()));
                    }
                }
                return params;
            }

            @Override
            public void onSuccess(BaseResponse response) {
                List<MenuOption> options = response.getListResponse("list", new TypeToken<List<MenuOption>>() {
                });
                // Refills mItems and gets the index of the task option, or -1 if the response had
                // none.
                final int finalTaskIndex = addSupportedOptions(options, mItems);
                mMenuOptionAdapter.notifyDataSetChanged();
                if (finalTaskIndex >= 0) {
                    // The pointer bubble appears only when the task option asks for a dot and the
                    // response flags "unclaimed" as true.
                    if (mItems.get(finalTaskIndex).showDot() && response.getSimpleDataBoolean("unclaimed")) {
                        postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                int[] loc = new int[2];
                                // Looked up after a post so the grid has laid out its children; a
                                // null child means no bubble this time.
                                View v = mMenuOptionsContainer.getChildAt(finalTaskIndex);
                                if (v != null) {
                                    v.getLocationOnScreen(loc);
                                    FrameLayout.LayoutParams flp = (FrameLayout.LayoutParams) mMenuTaskTips.getLayoutParams();
                                    flp.leftMargin = loc[0] - WindowUtils.dp2Px(5);
                                    // Measured from the screen bottom: with the item top at y=1500
                                    // on a 1920px screen, bottomMargin is 420, so the bubble sits
                                    // right above the item.
                                    flp.bottomMargin = WindowUtils.getScreenHeight() - loc[1];
                                    mMenuTaskTips.setVisibility(View.VISIBLE);
                                }
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * If game content is showing, it is hidden; otherwise the "play" red dot and its stored flag
     * are cleared. Either way the grid is shown and refetched.
     */
    public void doGame() {
        removeTaskMenuTips();
        if (mActivity.mGamePresenter.isGameContentVisible()) {
            mActivity.hideGameView();
        } else {
            showCustomBtnRedDot("play", false);
            PreferenceUtils.instance().putInt("game_play_tips_on", 0);
        }
        mGameOptionsContainer.setVisibility(View.VISIBLE);
        // The adapter and grid manager are created once, with the game item layout, on the first
        // opening.
        if (mGameOptionAdapter == null) {
            mGameOptionAdapter = new MenuOptionAdapter(mActivity, mGameOptions, this);
            mGameOptionAdapter.setLayoutId(R.layout.live_game_options);
            mGameOptionsContainer.setLayoutManager(new GridLayoutManager(mActivity, 4, GridLayoutManager.VERTICAL, false));
            mGameOptionsContainer.setAdapter(mGameOptionAdapter);
        }
        NetRequest.getInstance().get(UrlConstants.LIVE_MENU_OPTIONS, new Callback() {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("itype", "play");
                params.put("room_id", String.valueOf(mActivity.getRoomId()));
                if (mActivity.mLive != null && mActivity.mLive.author != null) {
                    params.put("mc_uid", String.valueOf(mActivity.mLive.author.getOriginId()));
                    params.put("mc_source", String.valueOf(mActivity.mLive.author.getOrigin()));
                }
                return params;
            }

            @Override
            public void onSuccess(BaseResponse response) {
                // Game options come from the "play" list of the response, matching the "itype"
                // parameter sent.
                List<MenuOption> options = response.getListResponse("play", new TypeToken<List<MenuOption>>() {
                });
                addSupportedOptions(options, mGameOptions);
                mGameOptionAdapter.notifyDataSetChanged();
            }
        });
        WindowUtils.setNonTransparentNavigationBar(mActivity);
    }

    /**
     * 添加菜单选项
     * @param source 返回的条目
     * @param target 要添加的列表
     * @return 任务条目下标
     */
    private int addSupportedOptions(List<MenuOption> source, List<MenuOption> target) {
        // Keeps option types 1 to 6 and types above 100 whose game id (type minus 100) GameView
        // supports; everything else is dropped. A null source leaves the target untouched.
        // Example: types [2, 1, 50, 103] with game 3 supported give target [2, 1, 103] and return
        // 1; with several type-1 options the last one's index is returned.
        int finalTaskIndex = -1;
        if (source != null) {
            target.clear();
            for (MenuOption option : source) {
                if (option.ty >= 1 && option.ty <= 6) {
                    if (option.ty == 1) {
                        finalTaskIndex = target.size();
                    }
                    target.add(option);
                } else if (option.ty > 100 && GameView.isSupportedGame(option.ty - 100)) {
                    target.add(option);
                }
            }
        }
        return finalTaskIndex;
    }

    /**
     * Closes the menu overlay first, then the game grid, one per back press; returns true when
     * something was closed so the activity keeps the room open.
     */
    public boolean onInterceptBackPressed() {
        if (mMenuContainer != null && mMenuContainer.getVisibility() == View.VISIBLE) {
            mMenuContainer.setVisibility(View.GONE);
            return true;
        }
        if (mGameOptionsContainer.getVisibility() == View.VISIBLE) {
            mGameOptionsContainer.setVisibility(View.GONE);
            return true;
        }
        return false;
    }

    @Override
    public void detachActivity() {
        // Runs before mActivity is cleared because removing the bubble goes through mActivity's
        // layout.
        removeTaskMenuTips();
        mActivity = null;
    }
}
