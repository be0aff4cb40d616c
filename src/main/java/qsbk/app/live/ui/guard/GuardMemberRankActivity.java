/*
 * Shows a ranked list of guard members for the user passed in the "anchor" extra, inside a
 * transparent screen that slides in from below and can be dragged down to close. initView binds
 * the views and attaches the drag-to-close behaviour. initData uses mRecyclerView from initView,
 * so it must run after it: it reads the anchor and gives RefreshRecyclerView a listener that
 * builds each request from the anchor, fills the bottom summary row from the first page's "m"
 * object and returns the "f" list for GuardMemberRankAdapter to show. launch and the finish
 * override play matching roll-up and roll-down animations.
 */
package qsbk.app.live.ui.guard;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.reflect.TypeToken;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.r0adkll.slidr.Slidr;
import com.r0adkll.slidr.model.SlidrInterface;
import com.r0adkll.slidr.model.SlidrPosition;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import qsbk.app.core.model.User;
import qsbk.app.core.net.UrlConstants;
import qsbk.app.core.net.response.BaseResponse;
import qsbk.app.core.ui.base.BaseActivity;
import qsbk.app.core.utils.AppUtils;
import qsbk.app.core.utils.FormatUtils;
import qsbk.app.core.utils.WindowUtils;
import qsbk.app.core.widget.EmptyPlaceholderView;
import qsbk.app.core.widget.EmptyPlaceholderViewNew;
import qsbk.app.core.widget.RefreshRecyclerView;
import qsbk.app.live.R;
import qsbk.app.live.ui.NetworkUnavailableTipActivity;
import qsbk.app.live.ui.helper.LevelHelper;

public class GuardMemberRankActivity extends BaseActivity implements EmptyPlaceholderView.OnEmptyClickListener {

    private RefreshRecyclerView mRecyclerView;
    private TextView mName;
    private TextView mIntimacyValue;
    private SimpleDraweeView mAvatar;
    private TextView mLevelGuard;
    private TextView mLevelUser;
    private SlidrInterface mSlidr;
    private FrameLayout mBottomGuardLayout;
    /**
     * Set once in initData from the intent; getRequestParams reads it on every request, so it must
     * be non-null before the first refresh.
     */
    private User mAnchor;

    @Override
    protected int getLayoutId() {
        return R.layout.live_guard_member_rank_activity;
    }

    @Override
    protected void initView() {
        // Clears the window background so only the layout itself is painted.
        getWindow().setBackgroundDrawableResource(R.color.transparent);
        // Slidr with TOP position closes the activity when the content is dragged downward.
        // edge(false) lets the drag start anywhere, and the transparent scrim with zero start
        // alpha keeps the area behind from darkening during the drag.
        mSlidr = Slidr.attach(this, AppUtils.getSlidrConfigBuilder()
                .edge(false)
                .position(SlidrPosition.TOP)
                .sensitivity(1f)
                .scrimColor(Color.TRANSPARENT)
                .scrimStartAlpha(0f)
                .build());

        setUp();

        // Tapping the placeholder area outside the sheet closes it, which also plays the roll-down
        // animation from finish().
        findViewById(R.id.dialog_placeholder).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                VdsAgent.onClick(this, view);
                finish();
            }
        });
        mRecyclerView = findViewById(R.id.refresh_recycler_view);
        // Acts only once scrolling settles. If the list is not at its top, Slidr is locked so a
        // downward drag scrolls the list instead of closing the screen; back at the top it is
        // unlocked so the same drag closes it.
        mRecyclerView.getRecyclerView().addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    if (recyclerView.canScrollVertically(-1)) {
                        // 向上可以滑动
                        mSlidr.lock();
                    } else {
                        mSlidr.unlock();
                    }
                }
            }
        });
        mAvatar = findViewById(R.id.avatar);
        mName = findViewById(R.id.tv_name);
        mLevelGuard = findViewById(R.id.guard_level);
        mLevelUser = findViewById(R.id.user_level);
        mIntimacyValue = findViewById(R.id.intimacy_value);
        mBottomGuardLayout = findViewById(R.id.bottom_guard_layout);
    }

    @Override
    protected boolean isStatusBarTransparent() {
        return true;
    }

    @Override
    protected void initData() {
        // Without an anchor there is nothing to query, so the screen closes at once, and return
        // keeps the refresh logic from being built.
        mAnchor = (User) getIntent().getSerializableExtra("anchor");
        if (mAnchor == null) {
            finish();
            return;
        }
        ((TextView)findViewById(R.id.tv_title)).setText(getString(R.string.live_guard_group, mAnchor.getName()));
        mRecyclerView.buildRefreshLogic(new RefreshRecyclerView.RefreshLogicListener<GuardRankData>() {
            @Override
            public void onSolutionClick() {
                NetworkUnavailableTipActivity.launch(GuardMemberRankActivity.this);
            }

            @Override
            public void setEmptyContent(EmptyPlaceholderViewNew viewNew) {
                viewNew.setTextOnly(R.string.live_guard_member_rank_empty);
            }

            // Identifies the anchor to the server by origin id (t_id) and origin (t_s), both sent
            // as strings.
            @Override
            public Map<String, String> getRequestParams() {
                Map<String, String> params = new HashMap<>();
                params.put("t_id", String.valueOf(mAnchor.getOriginId()));
                params.put("t_s", String.valueOf(mAnchor.getOrigin()));
                return params;
            }

            @Override
            public List<GuardRankData> onSuccess(BaseResponse response) {
                // "t" is a template in which each "$" is replaced with an entry's a value; for
                // example, template "p/$/s" with a = "x" gives "p/x/s". When "t" is missing or
                // empty, a is used as is.
                String avatarSuffix = response.getSimpleDataStr("t");
                // The header row is filled only from the first page, so loading later pages leaves
                // it untouched.
                if (mRecyclerView.getPage() == 1) {
                    final GuardRankData data = response.getResponse("m", new TypeToken<GuardRankData>() {
                    });
                    if (data != null) {
                        mAvatar.setImageURI(TextUtils.isEmpty(avatarSuffix) ? data.a : avatarSuffix.replace("$", data.a));
                        mName.setText(data.n);

                        // An nj of 0 shows the guard and user level badges that LevelHelper builds
                        // from il and l; any other value hides both.
                        if (data.nj == 0) {
                            LevelHelper.setGuardLevelText(mLevelGuard, data.il);
                            LevelHelper.setLevelText(mLevelUser, data.l, true);
                        } else {
                            mLevelGuard.setVisibility(View.GONE);
                            VdsAgent.onSetViewVisibility(mLevelGuard, View.GONE);
                            mLevelUser.setVisibility(View.GONE);
                            VdsAgent.onSetViewVisibility(mLevelUser, View.GONE);
                        }

                        mIntimacyValue.setText(FormatUtils.formatGuardNum(data.iy));

                        // Reserves 72dp under the list so the bottom layout shown next does not
                        // overlap its last rows.
                        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mRecyclerView.getLayoutParams();
                        params.bottomMargin = WindowUtils.dp2Px(72);
                        mBottomGuardLayout.setVisibility(View.VISIBLE);
                        VdsAgent.onSetViewVisibility(mBottomGuardLayout, View.VISIBLE);
                        // The listener captures this page's data. With nj equal to 1 the tap does
                        // nothing; otherwise a User built from p, b and s opens that user's page.
                        mBottomGuardLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                VdsAgent.onClick(this, view);
                                if (data.nj == 1) {
                                    return;
                                }
                                User user = new User();
                                user.id = data.p;
                                user.origin_id = data.b;
                                user.origin = data.s;
                                AppUtils.getInstance().getUserInfoProvider().toUserPage(getActivity(), user);
                            }
                        });
                    } else {
                        // With no "m" object the bottom layout is hidden and the list takes the
                        // full height again.
                        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mRecyclerView.getLayoutParams();
                        params.bottomMargin = 0;
                        mBottomGuardLayout.setVisibility(View.GONE);
                        VdsAgent.onSetViewVisibility(mBottomGuardLayout, View.GONE);
                    }
                }
                // Items get the same "t" template treatment as the header avatar, done here so the
                // adapter can use a directly.
                List<GuardRankData> list = response.getListResponse("f", new TypeToken<List<GuardRankData>>() {
                });
                if (!TextUtils.isEmpty(avatarSuffix) && list != null && !list.isEmpty()) {
                    for (GuardRankData member : list) {
                        member.a = avatarSuffix.replace("$", member.a);
                    }
                }
                return list;
            }

            @Override
            public RecyclerView.Adapter getAdapter(List<GuardRankData> list) {
                return new GuardMemberRankAdapter(getActivity(), list);
            }

            @Override
            public String getRequestUrl() {
                return UrlConstants.LIVE_GUARD_MEMBER_RANK;
            }
        });
        // Starts the first load right after the refresh logic is in place.
        mRecyclerView.forceRefresh();
    }

    @Override
    public void onEmptyClick(View view) {
        // Tapping the empty placeholder asks the list to load again.
        mRecyclerView.forceRefresh();
    }

    @Override
    public void finish() {
        super.finish();
        // Runs after super.finish(), so both the placeholder tap and the missing-anchor exit leave
        // with the roll-down animation.
        overridePendingTransition(R.anim.still_when_down, R.anim.roll_down);
    }

    /**
     * From an Activity, the screen starts for a result with requestCode and the roll-up entry
     * animation. From any other Context, Android requires FLAG_ACTIVITY_NEW_TASK, requestCode is
     * ignored and no custom animation is set.
     */
    public static void launch(Context context, User user, int requestCode) {
        Intent intent = new Intent();
        intent.setClass(context, GuardMemberRankActivity.class);
        intent.putExtra("anchor", user);

        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            activity.startActivityForResult(intent, requestCode);
            activity.overridePendingTransition(R.anim.roll_up, R.anim.still_when_down);
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }
}
