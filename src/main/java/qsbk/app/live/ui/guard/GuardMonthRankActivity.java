/*
 * Shows the monthly guard ranking for the user passed in the "anchor" extra, in the same
 * drag-to-close transparent sheet as the member ranking. initView binds the views and attaches
 * Slidr. initData uses mRecyclerView from initView, so it must run after it: it reads the anchor
 * and gives RefreshRecyclerView a listener that requests LIVE_GUARD_MONTH_RANK with the anchor's
 * ids, fills the bottom summary row from the first page's "m" object and returns the "f" list for
 * GuardMonthRankAdapter. The rank cell here follows the same rules as the adapter's rows.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.reflect.TypeToken;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.r0adkll.slidr.Slidr;
import com.r0adkll.slidr.model.SlidrInterface;
import com.r0adkll.slidr.model.SlidrPosition;

import java.util.ArrayList;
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

public class GuardMonthRankActivity extends BaseActivity implements EmptyPlaceholderView.OnEmptyClickListener {

    private RefreshRecyclerView mRecyclerView;
    private TextView mName;
    private TextView mRank;
    private TextView mGuardCount;
    private TextView mIntimacyValue;
    private SimpleDraweeView mAvatar;
    private SlidrInterface mSlidr;
    /**
     * Read once from the intent in initData; every request takes its t_id and t_s from it.
     */
    private User mAnchor;
    private FrameLayout mBottomGuardLayout;

    @Override
    protected int getLayoutId() {
        return R.layout.live_guard_month_rank_activity;
    }

    @Override
    protected void initView() {
        getWindow().setBackgroundDrawableResource(R.color.transparent);
        // Slidr at TOP closes the screen on a downward drag that can start anywhere because of
        // edge(false). The transparent scrim keeps the background from darkening while dragging.
        mSlidr = Slidr.attach(this, AppUtils.getSlidrConfigBuilder()
                .edge(false)
                .position(SlidrPosition.TOP)
                .sensitivity(1f)
                .scrimColor(Color.TRANSPARENT)
                .scrimStartAlpha(0f)
                .build());

        setUp();

        // Taps outside the sheet close it through finish(), which adds the roll-down animation.
        findViewById(R.id.dialog_placeholder).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                VdsAgent.onClick(this, view);
                finish();
            }
        });
        mRecyclerView = findViewById(R.id.refresh_recycler_view);
        // Slidr is locked while the list, at rest, is scrolled away from its top, so a downward
        // drag scrolls back up. At the top it is unlocked, and the same drag closes the screen.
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
        mRank = findViewById(R.id.tv_rank);
        mName = findViewById(R.id.tv_name);
        mGuardCount = findViewById(R.id.guard_count);
        mIntimacyValue = findViewById(R.id.intimacy_value);
        mBottomGuardLayout = findViewById(R.id.bottom_guard_layout);
    }

    @Override
    protected boolean isStatusBarTransparent() {
        return true;
    }

    private List<String> mItems = new ArrayList<>();

    @Override
    protected void initData() {
        // With no anchor, no request can be built, so the screen closes before the refresh logic
        // is set up.
        mAnchor = (User) getIntent().getSerializableExtra("anchor");
        if (mAnchor == null) {
            finish();
            return;
        }
        ((TextView)findViewById(R.id.tv_title)).setText(R.string.live_guard_month_rank);
        mRecyclerView.buildRefreshLogic(new RefreshRecyclerView.RefreshLogicListener<GuardRankData>() {
            @Override
            public void onSolutionClick() {
                NetworkUnavailableTipActivity.launch(GuardMonthRankActivity.this);
            }

            @Override
            public void setEmptyContent(EmptyPlaceholderViewNew viewNew) {
                viewNew.setTextOnly(R.string.live_guard_month_rank_empty);
            }

            @Override
            public Map<String, String> getRequestParams() {
                Map<String, String> params = new HashMap<>();
                // The server gets the anchor's origin id as t_id and its origin as t_s.
                params.put("t_id", String.valueOf(mAnchor.getOriginId()));
                params.put("t_s", String.valueOf(mAnchor.getOrigin()));
                return params;
            }

            @Override
            public List<GuardRankData> onSuccess(BaseResponse response) {
                // Template "t" turns each a value into the shown avatar by replacing "$"; for
                // example, "p/$/s" with a = "x" gives "p/x/s". With no template, a is used
                // unchanged.
                String avatarSuffix = response.getSimpleDataStr("t");
                // Only the first page fills the header; later pages just append list rows.
                if (mRecyclerView.getPage() == 1) {
                    final GuardRankData data = response.getResponse("m", new TypeToken<GuardRankData>() {
                    });
                    if (data != null) {
                        mAvatar.setImageURI(TextUtils.isEmpty(avatarSuffix) ? data.a : avatarSuffix.replace("$", data.a));
                        mName.setText(data.n);
                        // ig is formatted into the live_guard_count_rank string, and iy goes
                        // through FormatUtils.formatGuardNum.
                        mGuardCount.setText(getString(R.string.live_guard_count_rank, data.ig));
                        mIntimacyValue.setText(FormatUtils.formatGuardNum(data.iy));
                        // Text is cleared first because ranks 1 to 3 are shown by a background
                        // drawable alone. Any other rank drops the background and shows the
                        // number; for example, r = 7 shows "7".
                        mRank.setText("");
                        switch (data.r) {
                            case 1:
                                mRank.setBackgroundResource(R.drawable.live_guard_month_rank_1);
                                break;
                            case 2:
                                mRank.setBackgroundResource(R.drawable.live_guard_month_rank_2);
                                break;
                            case 3:
                                mRank.setBackgroundResource(R.drawable.live_guard_month_rank_3);
                                break;
                            default:
                                mRank.setBackgroundResource(0);
                                mRank.setText(String.valueOf(data.r));
                                break;
                        }
                        // Ranks above 99 get a 48dp cell without margins, others a 28dp cell with
                        // 10dp on each side, so both take 48dp in total (28 + 10 + 10 = 48). For
                        // example, r = 100 takes the wide cell for its three digits.
                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mRank.getLayoutParams();
                        if (data.r > 99) {
                            params.width = WindowUtils.dp2Px(48);
                            params.rightMargin = 0;
                            params.leftMargin = 0;
                        } else {
                            params.width = WindowUtils.dp2Px(28);
                            params.leftMargin = params.rightMargin = WindowUtils.dp2Px(10);
                        }

                        // Keeps 72dp under the list free for the bottom layout about to be shown.
                        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mRecyclerView.getLayoutParams();
                        layoutParams.bottomMargin = WindowUtils.dp2Px(72);
                        mBottomGuardLayout.setVisibility(View.VISIBLE);
                        VdsAgent.onSetViewVisibility(mBottomGuardLayout, View.VISIBLE);
                        // data is captured for this listener. nj equal to 1 ignores the tap;
                        // otherwise a User from p, b and s opens that user's page.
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
                        // Without "m" the bottom layout goes away and the list's bottom margin
                        // returns to 0.
                        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mRecyclerView.getLayoutParams();
                        params.bottomMargin = 0;
                        mBottomGuardLayout.setVisibility(View.GONE);
                        VdsAgent.onSetViewVisibility(mBottomGuardLayout, View.GONE);
                    }
                }
                // List rows get the same template expansion as the header avatar, so the adapter
                // can show a directly.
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
                return new GuardMonthRankAdapter(getActivity(), list);
            }

            @Override
            public String getRequestUrl() {
                return UrlConstants.LIVE_GUARD_MONTH_RANK;
            }
        });
        // The first load starts as soon as the listener is installed.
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
        // with roll_down.
        overridePendingTransition(R.anim.still_when_down, R.anim.roll_down);
    }

    /**
     * Activities start the screen for a result with requestCode and a roll-up entry animation.
     * Other contexts need FLAG_ACTIVITY_NEW_TASK, lose requestCode and get no custom animation.
     */
    public static void launch(Context context, User user, int requestCode) {
        Intent intent = new Intent();
        intent.setClass(context, GuardMonthRankActivity.class);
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
