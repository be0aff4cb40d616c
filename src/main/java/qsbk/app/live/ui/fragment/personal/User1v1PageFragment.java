/*
 * Renders one user's profile page for one-to-one calls and keeps it in step with the server and
 * with the user's scrolling. A forced refresh fetches the user, gallery, cover video and
 * one-to-one call info, replaces mUser when the returned user has a positive id, and reattaches
 * the retained adventure and cover video to it; the header views, follow button, online badge and
 * RecyclerView adapter are then redrawn from mUser. Scrolling drives a collapse effect: the top
 * offset of item 0 becomes a fraction from 0 to 1 that moves, fades and hides the header views,
 * and scroll stops snap the list to item 0 or 1. Follow, blacklist, report and call actions post
 * to the server and patch mUser locally on success, sharing follow changes through the user info
 * provider's follow cache. The fragment must be built with newInstance, since initView and
 * initData read mUser and initData uses the views initView looks up.
 */
package qsbk.app.live.ui.fragment.personal;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.kaopiz.kprogresshud.KProgressHUD;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import qsbk.app.core.model.Adventure;
import qsbk.app.core.model.CommonVideo;
import qsbk.app.core.model.CoverVideo;
import qsbk.app.core.model.Gallery;
import qsbk.app.core.model.LoginData;
import qsbk.app.core.model.User;
import qsbk.app.core.net.Callback;
import qsbk.app.core.net.NetRequest;
import qsbk.app.core.net.UrlConstants;
import qsbk.app.core.net.response.BaseResponse;
import qsbk.app.core.ui.base.BaseActivity;
import qsbk.app.core.ui.base.BaseFragment;
import qsbk.app.core.utils.AppUtils;
import qsbk.app.core.utils.KeyBoardUtils;
import qsbk.app.core.utils.ProgressDialog;
import qsbk.app.core.utils.ReviewUtils;
import qsbk.app.core.utils.ToastUtil;
import qsbk.app.core.utils.WindowUtils;
import qsbk.app.core.widget.DialogFragment;
import qsbk.app.core.widget.ShadowContainer;
import qsbk.app.core.widget.SimpleDialog;
import qsbk.app.live.R;
import qsbk.app.live.presenter.AdventureWebSocketPresenter;
import qsbk.app.live.ui.adventure.AdventureActivity;
import qsbk.app.live.utils.ReportUtils;
import qsbk.app.live.widget.GenderAgeView;
import qsbk.app.live.widget.anchorlevel.AnchorLevelView;
import qsbk.app.live.widget.player.AutoPlayVideoView;

public class User1v1PageFragment extends BaseFragment {
    public static final int COLUMN_NUM = 1;
    public static final int REQUEST_CODE_LOGIN = 1001;
    /**
     * Shared by every instance; onResume forces a reload when it is true and the list already
     * exists.
     */
    public static boolean needRefresh;
    public static final int REQUEST_EDIT = 100;
    public static final int RESULT_DELETE = 1005;

    /**
     * Fractions of the usable screen height that setUserInfoTop uses as top margins for the info
     * block and the intro.
     */
    public static final float USER_INFO_INIT_PERCENT = 0.65f;
    public static final float USER_INTRO_INIT_PERCENT = 0.76f;
    public FrameLayout mBottomActionFrame;
    public FrameLayout mUserInfoFrame;
    public View mUserInfoFrameTop;
    public View user_page_white_mask;
    public ImageButton mButtonBack;
    public TextView mFollowTv, mUserInfoName, mIdDes, mIdTv, mUserIntro, mFansNum, mFansDes;
    public RelativeLayout mHeadRel;
    public ShadowContainer editShadow, videoShadow, phoneShadow;
    public LinearLayout phoneRel;
    public LinearLayout editRel;
    public LinearLayout videoRel;
    public LinearLayout actionBottomLin;
    public LinearLayout mBottomRemindLin, mIdLin;
    public RelativeLayout mUserInfoRel;
    public RecyclerView mRecyclerView;
    public AnchorLevelView mAnchorLevel;
    public GenderAgeView mGenderAge;
    public ImageView mOnlineTv;
    private User1v1PageRecyclerAdapter mAdapter;
    private User mUser;
    private TextView mHeaderTitle;
    private View mContainer;
    private View divider;
    private PopupWindow mPopupWindow;
    private ImageView ivSetting;
    private int mPage = 1;
    private LinearLayoutManager linearLayoutManager;
    private TextView tvBlacklist;
    private boolean onLoading = false;
    private boolean hasMore = true;
    private boolean is1v1Anchor = false;

    /**
     * Packs the user as a Serializable under "user"; onCreate reads it back, and the rest of the
     * fragment assumes that value is present.
     */
    public static User1v1PageFragment newInstance(User user) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("user", user);
        User1v1PageFragment userPageFragment = new User1v1PageFragment();
        userPageFragment.setArguments(bundle);
        return userPageFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            mUser = (User) bundle.getSerializable("user");
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_1v1_userpage;
    }

    @Override
    protected void initView() {

        // Kept in a field because setUserInfoTop subtracts its navigation-hide height from the
        // screen height.
        mKeyboardUtils = KeyBoardUtils.build();

        mKeyboardUtils.setOnKeyboardHiddenChangedListener(getActivity(), new KeyBoardUtils.OnKeyboardHiddenChangedListener() {
            @Override
            public void onSoftKeyboardHiddenChanged(int keyboardHeight, boolean isShow) {
            }

            @Override
            public void onNavigationBarChanged(int navigationBarHeight) {
                // A shown or hidden navigation bar changes the usable height, so the
                // percentage-based top margins are recomputed.
                setUserInfoTop();
            }
        });
        user_page_white_mask = findViewById(R.id.user_page_white_mask);
        mHeadRel = findViewById(R.id.head_rel);

        actionBottomLin = findViewById(R.id.ll_action);
        videoRel = findViewById(R.id.action_video_lin);
        videoShadow = findViewById(R.id.action_video);
        phoneShadow = findViewById(R.id.action_voice);
        editShadow = findViewById(R.id.action_edit);

        phoneRel = findViewById(R.id.action_voice_lin);
        editRel = findViewById(R.id.action_edit_lin);
        mBottomRemindLin = findViewById(R.id.bottom_remind_lin);
        mBottomActionFrame = findViewById(R.id.bottom_action_frame);
        mUserInfoFrame = findViewById(R.id.user_info_frame);
        mUserInfoFrameTop = findViewById(R.id.user_info_frame_top);
        mButtonBack = findViewById(R.id.ibt_back);
        mFollowTv = findViewById(R.id.follow_tv);

        mUserInfoRel = findViewById(R.id.user_info_rel);
        mUserInfoName = findViewById(R.id.tv_name);
        mGenderAge = findViewById(R.id.gender_age);
        mAnchorLevel = findViewById(R.id.anchor_level);
        mIdLin = findViewById(R.id.user_info_id_lin);
        mOnlineTv = findViewById(R.id.online_tv);
        mIdDes = findViewById(R.id.id_des);
        mIdTv = findViewById(R.id.id_tv);
        mFansDes = findViewById(R.id.fans_des);
        mFansNum = findViewById(R.id.fans_num_tv);
        mUserIntro = findViewById(R.id.tv_intro);
        mContainer = findViewById(R.id.dynamic_adjust_position_contain);
        mHeaderTitle = findViewById(R.id.tv_title);
        divider = findViewById(R.id.divider);
        ivSetting = findViewById(R.id.ic_setting);
        // One's own page has no blacklist or report menu, so the menu icon is hidden there.
        if (mUser.isMe()) {
            ivSetting.setVisibility(View.GONE);
        } else {
            ivSetting.setVisibility(View.VISIBLE);
        }
        ivSetting.setImageResource(R.drawable.user_page_more_black);
        ivSetting.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                VdsAgent.onClick(this, view);
                showMenuView();
            }
        });
        mRecyclerView = findViewById(R.id.recyclerview);
        findViewById(R.id.iv_up).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                getActivity().onBackPressed();
            }
        });
        // Sets the visibility of the call and edit buttons; the click listeners below are attached
        // the same way in every case.
        setCallActions();
        editShadow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                VdsAgent.onClick(this, view);
                toEdit();
            }
        });
        mButtonBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                getActivity().onBackPressed();
            }
        });
        videoRel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // Type 1 comes from the video action and type 2 from the voice action; toAdventure
                // checks each against what the host allows.
                toAdventure(1);
            }
        });

        phoneRel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                toAdventure(2);
            }
        });

        // Computes screenHeight, which the scroll listener later divides by, so it has to run
        // before any scrolling.
        setUserInfoTop();
    }

    /** The call actions as the review state decides them; applied again when the review check answers. */
    void setCallActions() {
        // Own page: all three buttons hidden. Other users: video and voice shown unless
        // ReviewUtils.isInReview, and edit stays hidden in every case. The row containers below
        // are handled separately by hide1v1InReview, regardless of whose page it is.
        if (mUser.isMe()) {
            videoShadow.setVisibility(View.GONE);
            phoneShadow.setVisibility(View.GONE);
            editShadow.setVisibility(View.GONE);
        } else {
            if (ReviewUtils.isInReview) {
                videoShadow.setVisibility(View.GONE);
                phoneShadow.setVisibility(View.GONE);
                editShadow.setVisibility(View.GONE);
            } else {
                videoShadow.setVisibility(View.VISIBLE);
                phoneShadow.setVisibility(View.VISIBLE);
                editShadow.setVisibility(View.GONE);
            }
        }
        // The outer rows hide independently of the inner shadows, so a row can be hidden while its
        // shadow is marked visible.
        if (ReviewUtils.hide1v1InReview()) {
            videoRel.setVisibility(View.GONE);
            phoneRel.setVisibility(View.GONE);
        } else {
            videoRel.setVisibility(View.VISIBLE);
            phoneRel.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void initData() {
        // Runs before the list is laid out so the full-screen frames and the list's minimum height
        // are already in place.
        setViewHeight();
        linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mAdapter = new User1v1PageRecyclerAdapter(mUser, this);
        // The adapter's follow toggle asks for confirmation before unfollowing but follows right
        // away; requestFollow picks the endpoint from the current is_follow.
        mAdapter.setFollowStatusChangeListenner(new User1v1PageRecyclerAdapter.FollowStatusChangeListenner() {
            @Override
            public void followStatusChange() {
                if (mUser.isFollow()) {
                    showConfirmUnfollowUserDialog();
                } else {
                    requestFollow();
                }
            }
        });
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        // Starting oldPosition at -1 makes the first getUpOrDown call report direction 1, since
        // any visible position is greater.
        oldY = 0;
        oldPosition = -1;
        oldDy = 0;
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                //手指离开屏幕的时候并且停止滑动了
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // getUpOrDown compares against its previous call, so it runs once per idle
                    // event to keep oldPosition and oldDy current.
                    int direction = getUpOrDown();
                    RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                    if (layoutManager instanceof LinearLayoutManager) {
                        LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
                        int lastPosition = linearLayoutManager.findLastVisibleItemPosition();
                        int firstPosition = linearLayoutManager.findFirstVisibleItemPosition();
                        //向上滚动
                        if (direction < 0) {
                            // Moving back while item 0 is still on screen: snap fully back to item
                            // 0, then re-baseline the direction tracking at the new last visible
                            // item.
                            if (firstPosition == 0) {
                                smoothMoveToPosition(mRecyclerView, 0);
                                oldPosition = linearLayoutManager.findLastVisibleItemPosition();
                                oldDy = 0;
                            }
                        } else {
                            //向下滚动
                            if (firstPosition == 0 && lastPosition >= 1) {
                                // Moving forward while item 0 is still partly visible and item 1
                                // has appeared: snap item 1 to the top. If item 0 is already off
                                // screen, nothing snaps.
                                smoothMoveToPosition(mRecyclerView, 1);
                                oldPosition = 1;
                                oldDy = 0;
                            }
                        }
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Item 0's top when it is first visible, otherwise 1. Example: top -540 with
                // screenHeight 1800 gives fraction 0.3; a positive top or item 0 scrolled away
                // both lead to fraction 1, the fully collapsed state.
                int dis = getFirstPositionDistanceY();
                if (dis <= 0) {
                    float fraction = -(float) dis / screenHeight;
                    setAnimAlpha(fraction, true);
                } else {
                    setAnimAlpha(1f, false);
                }
            }
        });
        AppUtils.weakenRecyclerViewAnimations(mRecyclerView);
        forceRefresh();
    }

    private void setViewHeight() {
        // The header container is 64dp tall when a transparent status bar is supported and 40dp
        // otherwise.
        if (AppUtils.isSupportForTransparentStatusBar()) {
            mContainer.getLayoutParams().height = WindowUtils.dp2Px(64);
        } else {
            mContainer.getLayoutParams().height = WindowUtils.dp2Px(40);
        }
        // Both frames are sized to the exact screen height and the list gets the same minimum
        // height, so the page's first screen fills the display.
        int exactScreenHeight = WindowUtils.getScreenExactHeight();

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mUserInfoFrame.getLayoutParams();
        params.height = exactScreenHeight;
        mUserInfoFrame.setLayoutParams(params);
        mRecyclerView.setMinimumHeight(exactScreenHeight);

        RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) mBottomActionFrame.getLayoutParams();
        params1.height = exactScreenHeight;
        mBottomActionFrame.setLayoutParams(params1);
    }

    private void setUserInfoTop() {
        // Example: exact height 2000 with a 100px hidden navigation height gives screenHeight
        // 1900, so the info block sits 1235px down and the intro 1444px down.
        screenHeight = WindowUtils.getScreenExactHeight() - mKeyboardUtils.getNavigationHideHeight();
        FrameLayout.LayoutParams infoParams = (FrameLayout.LayoutParams) mUserInfoRel.getLayoutParams();
        infoParams.topMargin = (int) (screenHeight * USER_INFO_INIT_PERCENT);
        mUserInfoRel.setLayoutParams(infoParams);
        FrameLayout.LayoutParams introParams = (FrameLayout.LayoutParams) mUserIntro.getLayoutParams();
        introParams.topMargin = (int) (screenHeight * USER_INTRO_INIT_PERCENT);
        mUserIntro.setLayoutParams(introParams);

    }

    int oldY;
    /**
     * oldPosition and oldDy hold the last visible item and its top from the previous getUpOrDown
     * call; screenHeight is the divisor that turns scroll distance into the collapse fraction.
     */
    int oldPosition;
    int oldDy;
    protected int screenHeight;
    protected KeyBoardUtils mKeyboardUtils;

    /**
     * Restores the light header icons and hides the title and divider. The cast requires the host
     * activity to be User1v1PageActivity.
     */
    private void resetHeader() {
        ivSetting.setImageResource(R.drawable.ic_more_white);
        ((User1v1PageActivity) getActivity()).setBackBtnResource(R.drawable.back_white_normal);
        mHeadRel.setBackgroundColor(getResources().getColor(R.color.transparent));
        mHeadRel.setAlpha(1.0f);
        divider.setAlpha(0f);
        mHeaderTitle.setAlpha(0.0f);
    }

    private void toEdit() {
    }

    /**
     * Last one-to-one info and cover video from a response, kept apart from mUser so they can be
     * reattached whenever mUser is replaced by a fresh or edited user object.
     */
    private Adventure adventure;

    private CoverVideo coverVideo;

    private void toAdventure(int type) {
        // Without one-to-one info there is nothing to call, so the info is reloaded with a
        // progress dialog instead.
        if (mUser != null && mUser.adventure != null) {
            Adventure adventure = mUser.adventure;
            // Fills in the author from the page's user when the response left it empty, before the
            // object is handed to the call screen.
            if (adventure.author == null) {
                adventure.author = mUser;
            }
            if (adventure.is1v1Anchor()) {
                // Mode mismatches are checked first: a video request to an audio-only host or a
                // voice request to a video-only host only shows a toast and does not reload.
                if (type == 1 && adventure.isAudioOnly()) {
                    ToastUtil.Short(R.string.call_error_anchor_not_enable_video);
                } else if (type == 2 && adventure.isVideoOnly()) {
                    ToastUtil.Short(R.string.call_error_anchor_not_enable_audio);
                } else if (adventure.status == 1 && adventure.room_id > 0) {
                    // Only status 1 with a positive room id opens the call screen, tagged with
                    // "personal" as its source.
                    AdventureActivity.launch(getActivity(), adventure, type, "personal");
                } else {
                    // Example: status 2 with room 5 shows the busy toast only if isBusy() agrees,
                    // otherwise no toast; status 0 or room 0 shows the offline toast. In each of
                    // these cases the info is then reloaded without a progress dialog so the page
                    // shows the newer status.
                    if (adventure.status != 0 && adventure.room_id > 0) {
                        if (adventure.isBusy()) {
                            ToastUtil.Short(R.string.call_error_anchor_is_busy);
                        }
                    } else {
                        ToastUtil.Short(R.string.call_error_anchor_not_online);
                    }
                    loadUser1V1Data(false, 2);
                }
            } else {
                //是否普通主播
                if (AdventureWebSocketPresenter.isOnlineAnchor()) {
                    // For a host that is not a one-to-one anchor, the call screen opens only when
                    // AdventureWebSocketPresenter.isOnlineAnchor() is true; otherwise a toast is
                    // shown.
                    AdventureActivity.launch(getActivity(), adventure, type, "personal");
                } else {
                    ToastUtil.Short(R.string.call_error_anchor_not_auth);
                }
            }
        } else {
            loadUser1V1Data(true, 2);
        }
    }

    private void showConfirmUnfollowUserDialog() {
        // Only the positive button triggers the request; is_follow is still true then, so
        // requestFollow picks the unfollow endpoint.
        SimpleDialog.Builder builder = new SimpleDialog.Builder(R.style.SimpleDialog) {
            @Override
            public void onPositiveActionClicked(DialogFragment fragment) {
                super.onPositiveActionClicked(fragment);
                requestFollow();
            }
        };
        builder.message(getString(R.string.user_unfollow_hint)).
                positiveAction(getString(R.string.setting_confirm))
                .negativeAction(getString(R.string.setting_cancel));
        AppUtils.showDialogFragment(getActivity(), builder);
    }

    private void requestFollow() {
        // The endpoint and parameter prefix both follow the current is_follow: f_source/f_uid for
        // follow, unf_source/unf_uid for unfollow. finalUrl exists so the anonymous callback can
        // read the chosen URL.
        String url = mUser.isFollow() ? UrlConstants.USER_UNFOLLOW_NEW : UrlConstants.USER_FOLLOW_NEW;
        final String finalUrl = url;
        NetRequest.getInstance().post(url, new Callback() {

            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                if (mUser != null) {
                    if (finalUrl.equals(UrlConstants.USER_FOLLOW_NEW)) {
                        params.put("f_source", mUser.getOrigin() + "");
                        params.put("f_uid", mUser.getOriginId() + "");
                    } else {
                        params.put("unf_source", mUser.getOrigin() + "");
                        params.put("unf_uid", mUser.getOriginId() + "");
                    }
                }
                return params;
            }

            @Override
            public void onSuccess(BaseResponse response) {
                // On success the local state flips rather than being refetched. Example: following
                // a user with 10 fans makes it 11 and clears is_block; unfollowing at 11 makes it
                // 10.
                mUser.is_follow = !mUser.is_follow;
                if (mUser.isFollow()) {
                    mUser.followed_count++;
                    mUser.is_block = false;
                } else {
                    mUser.followed_count--;
                }
                setFollowStatus();
                // The new follow state goes back to the caller as the activity result, and the
                // follow cache records it for restoreFollowStatus on other pages.
                Intent data = new Intent();
                data.putExtra("is_follow", mUser.is_follow);
                getActivity().setResult(Activity.RESULT_OK, data);
                updateFollowCache();
            }
        });
    }

    private void showMenuView() {
        // The popup is built once and reused; later calls only refresh the blacklist label from
        // is_block.
        if (mPopupWindow == null) {
            View view = View.inflate(getContext(), R.layout.popup_window_user_page, null);
            // Focusable, outside-touchable and given a non-null background so touches outside it
            // dismiss it.
            mPopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            mPopupWindow.setTouchable(true);
            mPopupWindow.setOutsideTouchable(true);
            mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            tvBlacklist = view.findViewById(R.id.tv_blacklist);
            tvBlacklist.setText(mUser.is_block ? R.string.blacklist_delete : R.string.blacklist_add);
            tvBlacklist.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    mPopupWindow.dismiss();
                    // The label text decides the action: adding asks for confirmation first,
                    // removing goes straight to the request. doBlacklist reads the same label, so
                    // it must still hold the same text when the dialog is confirmed.
                    if (tvBlacklist.getText().toString().equals(getString(R.string.blacklist_add))) {
                        showConfirmAddToBlacklistDialog();
                    } else {
                        doBlacklist();
                    }
                }
            });
            view.findViewById(R.id.tv_report).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    mPopupWindow.dismiss();
                    ReportUtils.doReport((BaseActivity) getActivity(), mUser);
                }
            });

            mPopupWindow.getContentView().setFocusableInTouchMode(true);
            mPopupWindow.getContentView().setFocusable(true);
            // The content view takes focus so a Menu key press while the popup is open closes it;
            // other keys pass through.
            mPopupWindow.getContentView().setOnKeyListener(new View.OnKeyListener() {

                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_MENU && event.getRepeatCount() == 0 && event.getAction() == KeyEvent.ACTION_DOWN) {
                        if (mPopupWindow != null && mPopupWindow.isShowing()) {
                            mPopupWindow.dismiss();
                        }
                        return true;
                    }
                    return false;
                }
            });
        } else {
            tvBlacklist.setText(mUser.is_block ? R.string.blacklist_delete : R.string.blacklist_add);
        }

        showPopupWindow();
    }

    private void showConfirmAddToBlacklistDialog() {
        SimpleDialog.Builder builder = new SimpleDialog.Builder(R.style.SimpleDialog) {
            @Override
            public void onPositiveActionClicked(DialogFragment fragment) {
                super.onPositiveActionClicked(fragment);
                doBlacklist();
            }
        };
        builder.message(getString(R.string.blacklist_delete_hint)).
                positiveAction(getString(R.string.blacklist_add))
                .negativeAction(getString(R.string.setting_cancel));
        AppUtils.showDialogFragment(getActivity(), builder);
    }

    private void doBlacklist() {
        // The label, not is_block, decides add versus remove. Both URLs are formatted with
        // mUser.id while the body carries the origin source and origin id.
        final boolean addToBlacklist = tvBlacklist.getText().toString().equals(getString(R.string.blacklist_add));
        String url;
        if (addToBlacklist) {
            url = String.format(UrlConstants.BLACKLIST_ADD, mUser.id);
        } else {
            url = String.format(UrlConstants.BLACKLIST_DELETE, mUser.id);
        }
        NetRequest.getInstance().post(url, new Callback() {

            @Override
            public void onPreExecute() {
                // The saving dialog is shown only while the host activity exists and is not
                // finishing; onFinished hides it under the same check.
                BaseActivity context = (BaseActivity) getActivity();
                if (context != null && !context.isFinishing()) {
                    if (addToBlacklist) {
                        context.showSavingDialog(R.string.blacklist_add_processing);
                    } else {
                        context.showSavingDialog(R.string.blacklist_delete_processing);
                    }
                }
            }

            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("f_source", mUser.getOrigin() + "");
                params.put("f_uid", mUser.getOriginId() + "");
                return params;
            }

            @Override
            public void onSuccess(BaseResponse response) {
                super.onSuccess(response);
                // After adding, the label flips to the remove text and doBlackResult drops the
                // follow locally; after removing, only the label flips.
                if (addToBlacklist) {
                    ToastUtil.Short(R.string.blacklist_add_success);
                    tvBlacklist.setText(R.string.blacklist_delete);
                    doBlackResult();
                } else {
                    ToastUtil.Short(R.string.blacklist_delete_success);
                    tvBlacklist.setText(R.string.blacklist_add);
                }
            }

            @Override
            public void onFinished() {
                BaseActivity context = (BaseActivity) getActivity();
                if (context != null && !context.isFinishing()) {
                    context.hideSavingDialog();
                }
            }
        });
    }

    private void doBlackResult() {
        // Clears the follow only locally, with no request, then stores it in the follow cache and
        // redraws the button and fan count.
        if (mUser.isFollow()) {
            mUser.is_follow = false;
            updateFollowCache();
            setFollowStatus();
        }
    }

    private void showProgressDialog(int msg) {
        // Shows the saving dialog only while the host activity exists and is not finishing;
        // hideProgressDialog uses the same guard.
        BaseActivity context = (BaseActivity) getActivity();
        if (context != null && !context.isFinishing()) {
            context.showSavingDialog(msg);
        }
    }

    private void hideProgressDialog() {
        BaseActivity context = (BaseActivity) getActivity();
        if (context != null && !context.isFinishing()) {
            context.hideSavingDialog();
        }
    }

    private void scrollToTop() {
        resetHeader();
        // Far down the list it jumps to item 12 first so the smooth scroll covers at most a dozen
        // items; example: at item 40 it jumps to 12 and then animates from 12 to 0.
        int firstCompletelyItemPosition = linearLayoutManager.findFirstCompletelyVisibleItemPosition();
        if (firstCompletelyItemPosition > 12) {
            mRecyclerView.scrollToPosition(12);
        }
        mRecyclerView.smoothScrollToPosition(0);
    }

    private void forceRefresh() {
        // Posted through the list so the reset and load run later on the UI thread instead of
        // inside the current call.
        mRecyclerView.post(new Runnable() {
            @Override
            public void run() {
                // The menu icon stays hidden while loading; loadUser1V1Data's onFinished shows it
                // again on other users' pages.
                ivSetting.setVisibility(View.GONE);
                mPage = 1;
                loadUser1V1Data(false, 1);

            }
        });
    }

    /**
     * Fetches the plain profile by platform id, tagged "user_info"; unlike loadUser1V1Data it
     * reads no one-to-one info and only reattaches the retained adventure.
     */
    private void loadUserData() {
        ivSetting.setVisibility(View.GONE);
        String url = String.format(UrlConstants.USER_INFO, mUser.getPlatformId());
        NetRequest.getInstance().get(url, new Callback() {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                if (mUser != null) {
                    params.put("query_source", Long.toString(mUser.getOrigin()));
                    params.put("query_source_id", Long.toString(mUser.getOriginId()));
                }
                return params;
            }

            @Override
            public void onSuccess(BaseResponse response) {
                User user = response.getResponse("user", new TypeToken<User>() {
                });

                List<Gallery> gallery = response.getListResponse("gallery", new TypeToken<List<Gallery>>() {
                });
                if (gallery != null && gallery.size() > 0) {
                    user.gallerie = gallery;
                }
                coverVideo = response.getResponse("cover_video", new TypeToken<CoverVideo>() {
                });
                if (coverVideo != null && !TextUtils.isEmpty(user.coverVideo.source)) {
                    user.coverVideo = coverVideo;
                }
                // The returned user replaces mUser only when it has a positive id; the retained
                // adventure goes onto it first, and one's own page also refreshes the cached login
                // user.
                if (user != null && user.id > 0) {
                    if (adventure != null) {
                        user.adventure = adventure;
                    }
                    mUser = user;
                    if (mUser.isMe()) {
                        updateCachedUser();
                    }
                }

                updateUserContentUI(false);
                onLoading = false;
            }

            @Override
            public void onFailed(int code, String reason) {
                // On failure the menu icon is restored with the same own-page rule used elsewhere.
                if (mUser.isMe()) {
                    ivSetting.setVisibility(View.GONE);
                } else {
                    ivSetting.setVisibility(View.VISIBLE);
                }
            }


        }, "user_info");
    }

    /**
     * Fetches user, gallery, cover video and one2oneinfo for mUser's origin source and origin id,
     * tagged "1v1"; showLoading controls the progress dialog and is also passed to get.
     */
    private void loadUser1V1Data(final boolean showLoading, int cacheType) {
        ivSetting.setVisibility(View.GONE);
        String url = UrlConstants.USER_1v1_INFO;
        NetRequest netRequest = NetRequest.getInstance();
        Callback callback = new Callback() {
            private KProgressHUD mProgressDialog;

            @Override
            public void onPreExecute() {
                if (showLoading) {
                    // Kept in the callback so onFinished can close it; when showLoading is false
                    // it stays null and ProgressDialog.hide receives null.
                    mProgressDialog = ProgressDialog.show(getActivity());
                }
            }

            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                if (mUser != null) {
                    params.put("query_source", Long.toString(mUser.getOrigin()));
                    params.put("user_id", Long.toString(mUser.getOriginId()));
                }
                return params;
            }

            @Override
            public void onSuccess(BaseResponse response) {
                User user = response.getResponse("user", new TypeToken<User>() {
                });
                List<Gallery> gallery = response.getListResponse("gallery", new TypeToken<List<Gallery>>() {
                });
                if (gallery != null && gallery.size() > 0) {
                    user.gallerie = gallery;
                }
                coverVideo = response.getResponse("cover_video", new TypeToken<CoverVideo>() {
                });
                // Unlike loadUserData, any non-null cover video is attached without checking its
                // source.
                if (coverVideo != null) {
                    user.coverVideo = coverVideo;
                }
                adventure = response.getResponse("one2oneinfo", new TypeToken<Adventure>() {
                });
                // The adventure is attached to the current mUser before mUser may be replaced
                // below; setAdventureStatus later copies the retained field onto the new user if
                // it lacks one. is1v1Anchor changes only when info came back, so a response
                // without it keeps the previous value.
                if (adventure != null && mUser != null) {
                    if (adventure.author == null) {
                        adventure.author = mUser;
                    }
                    mUser.adventure = adventure;
                    is1v1Anchor = adventure.is1v1 == 1;
                }
                if (user != null && user.id > 0) {
                    mUser = user;
                    if (mUser.isMe()) {
                        updateCachedUser();
                    }
                }
                // The adapter is notified here directly because updateUserContentUI(false) skips
                // its own adapter refresh.
                setAdventureStatus();
                updateUserContentUI(false);
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFinished() {
                ProgressDialog.hide(mProgressDialog);
                onLoading = false;
                if (mUser.isMe()) {
                    ivSetting.setVisibility(View.GONE);
                } else {
                    ivSetting.setVisibility(View.VISIBLE);
                }
            }
        };

        netRequest.get(url, callback, "1v1", showLoading);
    }

    private void setUserName() {
        mHeaderTitle.setVisibility(View.VISIBLE);
        mHeaderTitle.setText(mUser.name);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // An edit result replaces mUser only when it carries a user, yet the UI and adapter are
        // redrawn in both cases.
        if (requestCode == REQUEST_EDIT && resultCode == Activity.RESULT_OK && data != null) {
            User user = (User) data.getSerializableExtra("user");
            if (user != null) {
                mUser = user;
            }
            updateUserContentUI(true);
        } else if (requestCode == REQUEST_CODE_LOGIN && resultCode == Activity.RESULT_OK) {
            // After a login, one's own page just redraws; for another user's page the action
            // remembered in actionBeforeLogin is replayed.
            if (mUser.isMe()) {
                updateUserContentUI(true);
            } else {
                doActionAfterLogin();
            }
        }
    }

    /**
     * Holds ACTION_NONE or ACTION_FOLLOW; only ACTION_FOLLOW leads to a request in
     * doActionAfterLogin.
     */
    private int actionBeforeLogin = ACTION_NONE;

    public void doActionAfterLogin() {
        if (actionBeforeLogin == ACTION_FOLLOW) {
            requestFollow();
        }
    }

    private void updateUserContentUI(boolean refreshAdapter) {
        setUserName();
        mUserInfoName.setText(mUser.name);
        mIdTv.setText(mUser.nick_id);
        // The listener reads mUser at press time, so the copied id follows mUser after it is
        // replaced.
        mIdTv.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                AppUtils.copyToClipboard(v.getContext(), mUser.nick_id);
                return true;
            }
        });
        setFollowStatus();
        if (mUser.isMe()) {
            // Own page and other pages use different placeholder strings when the intro is empty.
            if (TextUtils.isEmpty(mUser.intro)) {
                mUserIntro.setText(R.string.adventure_user_my_intro_empty);
            } else {
                mUserIntro.setText(mUser.intro);
            }
        } else {
            if (TextUtils.isEmpty(mUser.intro)) {
                mUserIntro.setText(R.string.adventure_user_intro_empty);
            } else {
                mUserIntro.setText(mUser.intro);
            }
        }

        mGenderAge.setGenderAge(mUser);
        // setAdventureStatus runs a few lines later and sets the level badge again from
        // is1v1Anchor alone, so its result is what stays on screen.
        if (mUser != null && (isAnchor() || is1v1Anchor)) {
            mAnchorLevel.setLevel(mUser.level_anchor_1v1);
            mAnchorLevel.setVisibility(View.VISIBLE);
        } else {
            mAnchorLevel.setVisibility(View.GONE);
        }
        ivSetting.setVisibility(mUser.isMe() ? View.GONE : View.VISIBLE);
        setAdventureStatus();

        // With refreshAdapter, the retained adventure and cover video are put back on mUser before
        // the adapter gets it, since mUser may have been replaced by an object lacking them.
        if (mAdapter != null && refreshAdapter) {
            if (mUser.adventure == null && adventure != null) {
                mUser.adventure = adventure;
            }
            if (mUser.coverVideo == null && coverVideo != null) {
                mUser.coverVideo = coverVideo;
            }
            mAdapter.setUserData(mUser);
            mAdapter.notifyDataSetChanged();
        }
    }

    public boolean isAnchor() {
        // True only for a female user whose one-to-one info has is1v1 equal to 1.
        return (isFemale() && mUser.adventure != null && mUser.adventure.is1v1 == 1);
    }

    public boolean isFemale() {
        return mUser != null && mUser.isFemale();
    }

    private void setFollowStatus() {
        mFansNum.setText("" + mUser.followed_count);
        if (mUser.isMe()) {
            mFollowTv.setVisibility(View.GONE);
        } else {
            // The floating follow button is made visible here only when item 1 is the first fully
            // visible item; otherwise its visibility is left unchanged. Its listener follows or
            // unfollows without the confirmation the adapter's toggle shows.
            LinearLayoutManager layoutManager = (LinearLayoutManager) mRecyclerView.getLayoutManager();
            int firstCompletelyItemPosition = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (firstCompletelyItemPosition == 1) {
                mFollowTv.setVisibility(View.VISIBLE);
            }
            if (mUser.is_follow) {
                mFollowTv.setText(R.string.user_has_followed);
                mFollowTv.setBackgroundResource(R.drawable.user_follow_bg);
            } else {
                mFollowTv.setText(R.string.user_follow);
                mFollowTv.setBackgroundResource(R.drawable.user_unfollow_bg);
            }

            mFollowTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    requestFollow();
                }
            });
        }
        // Both a single-item and a full refresh are sent; the full one redraws every row with the
        // new follow state and count.
        if (mAdapter != null) {
            mAdapter.setUserData(mUser);
            mAdapter.notifyItemChanged(0);
            mAdapter.notifyDataSetChanged();
        }
    }


    private static int ACTION_FOLLOW = 1;
    private static int ACTION_NONE = 0;

    private void setAdventureStatus() {
        // Moves the retained info onto mUser if it lacks it. The badge appears only for one-to-one
        // anchors: the online image for status 1, the busy image for any other status.
        if (adventure != null && mUser.adventure == null) {
            mUser.adventure = adventure;
        }
        if (mUser.adventure != null && mUser.adventure.is1v1Anchor()) {
            mOnlineTv.setVisibility(View.VISIBLE);
            if (mUser.adventure.status == 1) {
                mOnlineTv.setImageResource(R.drawable.user_page_state_online);
            } else {
                mOnlineTv.setImageResource(R.drawable.user_page_state_busy);
            }
        } else {
            mOnlineTv.setVisibility(View.GONE);
        }

        // The level badge follows is1v1Anchor only, overriding what updateUserContentUI set from
        // isAnchor.
        if (is1v1Anchor) {
                mAnchorLevel.setVisibility(View.VISIBLE);
                mAnchorLevel.setLevel(mUser.level_anchor_1v1);
        } else {
            mAnchorLevel.setVisibility(View.GONE);
        }
    }

    private boolean mPaused;
    private Handler mHandler = new Handler();

    @Override
    public void onResume() {
        super.onResume();
        // A refresh is forced only when the static flag is set and initView has already found the
        // list.
        if (needRefresh && mRecyclerView != null) {
            forceRefresh();
        }
        // Applies follow changes made elsewhere while paused before redrawing, then starts the
        // hint bounce loop.
        restoreFollowStatus();
        updateUserContentUI(true);

        mHandler.post(bottomRemindAnimRunnable);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Marks that a pause happened so restoreFollowStatus acts on the next resume, and stops
        // the bounce loop.
        mPaused = true;
        mHandler.removeCallbacks(bottomRemindAnimRunnable);
    }

    private boolean isVisibleToUser() {
        // True only when the fragment is visible and its user-visible hint is set.
        return isVisible() && getUserVisibleHint();
    }

    private void updateFollowCache() {
        AppUtils.getInstance().getUserInfoProvider().updateFollowCache(mUser);
    }

    private void restoreFollowStatus() {
        // Before the first pause nothing is read from the cache, so the first resume skips this.
        if (!mPaused) {
            return;
        }
        if (mUser.isMe()) {
            // On one's own page only follow_count is copied from the provider's user.
            User user = AppUtils.getInstance().getUserInfoProvider().getUser();
            if (user != null) {
                mUser.follow_count = user.follow_count;
            }
        } else {
            Map<Long, Boolean> cache = AppUtils.getInstance().getUserInfoProvider().getFollowCache();
            // The follow cache is keyed by platform id. Example: locally not followed with 20 fans
            // and the cache says followed: is_follow becomes true and fans become 21; with no
            // entry both stay unchanged.
            if (cache != null && cache.containsKey(mUser.getPlatformId())) {
                boolean orginalStatus = mUser.is_follow;
                mUser.is_follow = cache.get(mUser.getPlatformId());
                if (orginalStatus != mUser.isFollow()) {
                    if (orginalStatus) {
                        mUser.followed_count--;
                    } else {
                        mUser.followed_count++;
                    }
                }
            }
        }
    }


    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Opens the popup only after a tap on the menu icon has built it; the key is consumed
        // either way.
        if (keyCode == KeyEvent.KEYCODE_MENU && event.getRepeatCount() == 0) {
            showPopupWindow();
            return true;
        }
        return false;
    }

    private void showPopupWindow() {
        if (mPopupWindow != null && !mPopupWindow.isShowing()) {
            // Drops down from the menu icon shifted up by the icon's own height, so the popup's
            // top lines up with the icon's top.
            mPopupWindow.showAsDropDown(ivSetting, 0, -ivSetting.getHeight());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Reports the follow state, gallery views and cover-video playback to the stat service as
        // the fragment goes away.
        AppUtils.getInstance().getUserInfoProvider().getStatService().onFollowEvent(mUser);
        // Example: avatar viewed plus 2 of 5 gallery images viewed gives 3; a total of 0 sends no
        // gallery event.
        int avatarViewed = mAdapter.isUserAvatarViewed() ? 1 : 0;
        if (mUser != null && mUser.gallerie != null) {
            for (Gallery gallery : mUser.gallerie) {
                if (gallery.viewed) {
                    avatarViewed++;
                }
            }
        }
        if (avatarViewed > 0) {
            AppUtils.getInstance().getUserInfoProvider().getStatService().onUserPageGalleryEvent(mUser, avatarViewed);
        }
        AutoPlayVideoView coverVideoView = mAdapter.getVideoPlayerView();
        int playTimes = mAdapter.getPlayTimes();
        // A video event needs a cover video and either a player view or at least one play. A
        // playing video is stopped before its last progress is read; without a player view
        // progress stays 0.
        if (mUser != null && mUser.coverVideo != null && (coverVideoView != null || playTimes > 0)) {
            float progress = 0;
            if (coverVideoView != null) {
                if (coverVideoView.isVideoPlaying()) {
                    coverVideoView.stop();
                }
                progress = coverVideoView.getLastPlayProgress();
            }
            // The event carries only the cover video id and a minimal author with the origin id
            // and name.
            CommonVideo commonVideo = new CommonVideo();
            commonVideo.id = mUser.coverVideo.id;
            commonVideo.author = new User();
            commonVideo.author.id = mUser.getOriginId();
            commonVideo.author.name = mUser.name;
            AppUtils.getInstance().getUserInfoProvider().getStatService().onVideoPlayEvent(commonVideo, progress, playTimes, "personal_cover");
        }
    }

    private void updateCachedUser() {
        // Keeps the provider's current user and the stored login data in step with one's own
        // freshly loaded profile.
        AppUtils.getInstance().getUserInfoProvider().setUser(mUser);
        LoginData.updateLoginData(mUser);
    }

    public User getUser() {
        return mUser;
    }

    Runnable bottomRemindAnimRunnable = new Runnable() {
        @Override
        public void run() {
            // Removing pending copies first keeps at most one scheduled run, so repeated posts
            // from onResume do not stack; each run bounces once and reschedules itself 5000 ms
            // later until onPause removes it.
            mHandler.removeCallbacks(bottomRemindAnimRunnable);
            startBottomRemindUpAndDownAnimator();
            mHandler.postDelayed(bottomRemindAnimRunnable, 5000);
        }
    };

    public void startBottomRemindUpAndDownAnimator() {
        // Bounces only when the hint is fully opaque and visible; any scroll lowers its alpha
        // through setAnimAlpha, which skips the bounce. The four 200 ms steps go up 7dp and back
        // twice, 800 ms in total.
        if (mBottomRemindLin.getAlpha() == 1 && mBottomRemindLin.getVisibility() == View.VISIBLE) {
            ObjectAnimator objectAnimator1 = ObjectAnimator.ofFloat(mBottomRemindLin, "translationY", 0f, -WindowUtils.dp2Px(7));
            ObjectAnimator objectAnimator2 = ObjectAnimator.ofFloat(mBottomRemindLin, "translationY", -WindowUtils.dp2Px(7), 0f);

            ObjectAnimator objectAnimator3 = ObjectAnimator.ofFloat(mBottomRemindLin, "translationY", 0f, -WindowUtils.dp2Px(7));
            ObjectAnimator objectAnimator4 = ObjectAnimator.ofFloat(mBottomRemindLin, "translationY", -WindowUtils.dp2Px(7), 0f);


            objectAnimator1.setDuration(200);
            objectAnimator2.setDuration(200);
            objectAnimator3.setDuration(200);
            objectAnimator4.setDuration(200);

            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.playSequentially(objectAnimator1, objectAnimator2, objectAnimator3, objectAnimator4);
            animatorSet.start();
        }
    }

    public int getFirstPositionDistanceY() {
        // Returns 1 when item 0 is off screen or has no view, which the scroll listener treats the
        // same as a positive top.
        int firstPosition = linearLayoutManager.findFirstVisibleItemPosition();
        if (firstPosition == 0) {
            View firstPositionView = linearLayoutManager.findViewByPosition(firstPosition);
            if (firstPositionView != null) {
                return firstPositionView.getTop();
            }
        }
        return 1;
    }

    /**
     * 获取上下滚动
     *
     * @return 1：上滑, -1：下滑
     */
    public int getUpOrDown() {
        int direction = 0;
        // Compares the last visible item and its top with the previous call: a later item or a top
        // that moved up gives 1, an earlier item or a top that moved down gives -1, no change
        // gives 0. Example: item 3 with top 200, then item 3 with top 150, gives 1. The baseline
        // is updated on every path.
        int position = linearLayoutManager.findLastVisibleItemPosition();
        View view = linearLayoutManager.findViewByPosition(position);
        int y = 0;
        if (view != null) {
            y = view.getTop();
        }
        if (position > oldPosition) {
            direction = 1;
            oldPosition = position;
            oldDy = y;
        } else if (position < oldPosition) {
            direction = -1;
            oldPosition = position;
            oldDy = y;
        } else {
            if (y > oldDy) {
                direction = -1;
                oldPosition = position;
                oldDy = y;
            } else if (y < oldDy) {
                direction = 1;
                oldPosition = position;
                oldDy = y;
            } else {
                direction = 0;
                oldPosition = position;
                oldDy = y;
            }
        }
        return direction;
    }

    private void smoothMoveToPosition(RecyclerView mRecyclerView, final int position) {
        // 第一个可见位置
        int firstItem = mRecyclerView.getChildLayoutPosition(mRecyclerView.getChildAt(0));
        // 最后一个可见位置
        int lastItem = mRecyclerView.getChildLayoutPosition(mRecyclerView.getChildAt(mRecyclerView.getChildCount() - 1));
        // Targets outside the visible range go to smoothScrollToPosition. For a visible target its
        // child index is position - firstItem, and scrolling by that child's top puts it at the
        // top; example: firstItem 0, target 1, child top 1500 scrolls by 1500 pixels.
        if (position < firstItem) {
            // 第一种可能:跳转位置在第一个可见位置之前
            mRecyclerView.smoothScrollToPosition(position);
        } else if (position <= lastItem) {
            // 第二种可能:跳转位置在第一个可见位置之后
            int movePosition = position - firstItem;
            // Guards the child index so a mismatch between layout positions and attached children
            // does nothing instead of reading a missing child.
            if (movePosition >= 0 && movePosition < mRecyclerView.getChildCount()) {
                int top = mRecyclerView.getChildAt(movePosition).getTop();
                mRecyclerView.smoothScrollBy(0, top);
            }
        } else {
            // 第三种可能:跳转位置在最后可见项之后
            mRecyclerView.smoothScrollToPosition(position);
        }
    }

    /**
     * Distances in dp, converted with dp2Px before use: the follow button's travel range, the id
     * row's start and end offsets, and target tops for the intro and the info block.
     */
    public static final int FOLLOW_START_Y = 30;
    public static final int FOLLOW_END_Y = 90;
    public static final int USER_ID_END_Y = 143;
    public static final int USER_ID_START_Y = 150;
    public static final int USER_INTOR_END_Y = 177;
    public static final int USER_INFO_END_Y = 80;

    public void setAnimAlpha(float mAlphaFloat, boolean isMove) {

        // Fractions outside 0 to 1 are ignored, so the views keep their last state.
        if (!(mAlphaFloat < 0 || mAlphaFloat > 1)) {

            int startY = WindowUtils.dp2Px(FOLLOW_START_Y);
            int endY = WindowUtils.dp2Px(FOLLOW_END_Y);
            // Translations scale linearly with the fraction. Example: 0.5 moves the follow button
            // down by half of 90dp - 30dp, i.e. 30dp, and the info block halfway from its laid-out
            // top toward 80dp.
            mFollowTv.setTranslationY((endY - startY) * mAlphaFloat);
            mOnlineTv.setAlpha(1 - mAlphaFloat);


            mButtonBack.setAlpha(1 - mAlphaFloat);

            int mUserInfoRelStartY = mUserInfoRel.getTop();
            int mUserInfoRelEndY = WindowUtils.dp2Px(USER_INFO_END_Y);
            mUserInfoRel.setTranslationY((mUserInfoRelEndY - mUserInfoRelStartY) * mAlphaFloat);

            mBottomRemindLin.setAlpha(1 - mAlphaFloat);

            // The header container is hidden only at exactly 0 and otherwise fades in with the
            // fraction.
            if (mAlphaFloat != 0) {
                mContainer.setVisibility(View.VISIBLE);
            } else {
                mContainer.setVisibility(View.GONE);
            }
            mContainer.setAlpha(mAlphaFloat);

            // At exactly 1 the info block, follow button, intro and top frame are hidden; below 1
            // they return, the follow button only on other users' pages.
            if (mAlphaFloat == 1) {
                mUserInfoRel.setVisibility(View.GONE);
                mFollowTv.setVisibility(View.GONE);
                mUserIntro.setVisibility(View.GONE);
                mUserInfoFrameTop.setVisibility(View.GONE);
            } else {
                mUserInfoRel.setVisibility(View.VISIBLE);
                {
                    if (!mUser.isMe()) {
                        mFollowTv.setVisibility(View.VISIBLE);
                    }
                }
                mUserIntro.setVisibility(View.VISIBLE);
                mUserInfoFrameTop.setVisibility(View.VISIBLE);
            }

            // Both are gray levels for toHexEncoding: the name goes from 255 to 0, the intro from
            // 255 down to 144 (hex 90). Example: fraction 0.5 gives name 127 as #7f7f7f and intro
            // 199 as #c7c7c7.
            int nameAlpha = (int) (255 - mAlphaFloat * 255);
            int iconAlpha = (int) (255 - (255 - Integer.valueOf("90", 16)) * mAlphaFloat);

            try {
                String defaultHex = toHexEncoding(iconAlpha);
                String titleHex = toHexEncoding(nameAlpha);
                mUserInfoName.setTextColor(Color.parseColor(titleHex));
                mUserIntro.setTextColor(Color.parseColor(defaultHex));
            } catch (Throwable e) {
                e.printStackTrace();
            }

            setAdapterAlpha(mAlphaFloat);

            // The intro moves from its laid-out top toward 177dp in step with the fraction while
            // the top frame fades out.
            int mIdLinStartY = mUserIntro.getTop();
            int mIdLinEndY = WindowUtils.dp2Px(USER_INTOR_END_Y);
            mUserIntro.setTranslationY((mIdLinEndY - mIdLinStartY) * mAlphaFloat);
            mUserInfoFrameTop.setAlpha(1 - mAlphaFloat);


            // The id row shows only in the second half: its alpha is 2 * fraction - 1, so 0.75
            // gives 0.5, and it shifts by that share of 143dp - 150dp, up to 7dp upward.
            if (mAlphaFloat >= 0.5 && mAlphaFloat < 1) {
                mIdLin.setVisibility(View.VISIBLE);
                mIdLin.setAlpha((mAlphaFloat * 10 - 5) / 5);
                mIdLin.setTranslationY((mAlphaFloat * 10 - 5) / 5 * (WindowUtils.dp2Px(USER_ID_END_Y) - WindowUtils.dp2Px(USER_ID_START_Y)));
            } else {
                mIdLin.setVisibility(View.GONE);
            }


        }
    }

    private void setAdapterAlpha(float mAlphaFloat) {
        // Acts only while item 1 is bound and is a header holder; otherwise nothing changes.
        RecyclerView.ViewHolder viewHolder = mRecyclerView.findViewHolderForAdapterPosition(1);
        if (viewHolder instanceof User1v1PageRecyclerAdapter.HeaderViewHolder) {
            // The holder's top follow bar is visible only at exactly 1, the same point where
            // setAnimAlpha hides the fragment's own follow button.
            if (mAlphaFloat == 1) {
                ((User1v1PageRecyclerAdapter.HeaderViewHolder) viewHolder).follow_top_rel.setVisibility(View.VISIBLE);
            } else {
                ((User1v1PageRecyclerAdapter.HeaderViewHolder) viewHolder).follow_top_rel.setVisibility(View.INVISIBLE);
            }

            // The holder's head container fades in over the last 30 percent of the range: 0.85
            // gives alpha 0.5.
            if (mAlphaFloat > 0.7) {
                ((User1v1PageRecyclerAdapter.HeaderViewHolder) viewHolder).headContainer.setAlpha((float) ((mAlphaFloat - 0.7) / 0.3));
                ((User1v1PageRecyclerAdapter.HeaderViewHolder) viewHolder).headContainer.setVisibility(View.VISIBLE);
            } else {
                ((User1v1PageRecyclerAdapter.HeaderViewHolder) viewHolder).headContainer.setVisibility(View.INVISIBLE);
            }

        }
    }


    /**
     * Writes the same two-digit hex value for red, green and blue, so the result is a gray
     * "#rrggbb". Values 0 to 15 get a leading zero, e.g. 9 gives "#090909"; values above 255 would
     * give more than two digits per channel.
     */
    public static String toHexEncoding(int color) {
        String R, G, B;
        StringBuffer sb = new StringBuffer();
        R = Integer.toHexString(color);
        R = R.length() == 1 ? "0" + R : R;
        G = Integer.toHexString(color);
        G = G.length() == 1 ? "0" + G : G;
        B = Integer.toHexString(color);
        B = B.length() == 1 ? "0" + B : B;
        sb.append("#");
        sb.append(R);
        sb.append(G);
        sb.append(B);
        return sb.toString();
    }

}
