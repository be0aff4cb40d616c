/*
 * Builds the guard page that shows the viewer's guard level, the task list and the group-gift
 * section, reading everything from the hosting GuardActivity's cached response rather than loading
 * it itself. The anchor flag comes from the arguments set in newInstance and is read in onCreate,
 * so it is known before initData uses it. initView links both scrollable areas to the host's
 * swipe-back control, and initData fills the views. The group-gift button either posts a draw
 * request through doDraw or hands a gift category back to the host activity and closes it.
 */
package qsbk.app.live.ui.guard;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.r0adkll.slidr.model.SlidrInterface;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import qsbk.app.core.model.User;
import qsbk.app.core.net.Callback;
import qsbk.app.core.net.NetRequest;
import qsbk.app.core.net.UrlConstants;
import qsbk.app.core.net.response.BaseResponse;
import qsbk.app.core.ui.base.BaseFragment;
import qsbk.app.core.utils.AppUtils;
import qsbk.app.core.utils.WindowUtils;
import qsbk.app.live.R;
import qsbk.app.live.model.UserTask;
import qsbk.app.live.ui.helper.LevelHelper;
import qsbk.app.live.widget.ExpPrgressView;
import qsbk.app.live.widget.StateChangedScrollView;

/**
 * 守护任务
 */
public class GuardTaskFragment extends BaseFragment {
    /**
     * Read from the arguments in onCreate and false when there are none; when true, initData hides
     * the level, daily-task and bottom-bar sections and changes how the group-gift controls are
     * shown.
     */
    private boolean mAnchor;
    protected RecyclerView mRecyclerView;

    /**
     * The flag goes into the arguments Bundle under "anchor", the same key onCreate reads, so the
     * framework restores it when it recreates the fragment.
     */
    public static Fragment newInstance(boolean anchor) {
        Bundle args = new Bundle();
        args.putBoolean("anchor", anchor);
        GuardTaskFragment fragment = new GuardTaskFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            mAnchor = bundle.getBoolean("anchor", false);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.live_guard_task_fragment;
    }

    @Override
    protected void initView() {
        mRecyclerView = findViewById(R.id.recycler_view);

        // Swipe-back gating is set up only inside a GuardActivity whose slide interface is
        // non-null; in any other host no scroll listener is attached.
        if (getActivity() instanceof GuardActivity) {

            final SlidrInterface mSlidr = ((GuardActivity) getActivity()).mSlidrInterface;

            if (mSlidr != null) {
                final StateChangedScrollView scrollView = findViewById(R.id.container);
                // Only allow the swipe-back gesture when both lists are scrolled to the top
                RecyclerView.OnScrollListener onScrollListener = new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                        // The check runs only once a scroll settles. canScrollVertically(-1) is
                        // false when a view is at its top, so if the outer view is at the top but
                        // the list is scrolled down, the swipe stays locked.
                        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                            if (!scrollView.canScrollVertically(-1) && !mRecyclerView.canScrollVertically(-1)) {
                                mSlidr.unlock();
                            } else {
                                mSlidr.lock();
                            }
                        }
                    }
                };
                // One listener object is shared by both views, so whichever one comes to rest
                // triggers the same combined check.
                scrollView.setOnScrollListener(onScrollListener);
                mRecyclerView.addOnScrollListener(onScrollListener);
            }

        }
    }

    @Override
    protected void initData() {

        // Each setVisibility call is paired with a VdsAgent call that reports the same visibility
        // change.
        if (mAnchor) {
            View containerLevel = findViewById(R.id.container_level);
            containerLevel.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(containerLevel, View.GONE);
            View containerDailyTask = findViewById(R.id.container_daily_task);
            containerDailyTask.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(containerDailyTask, View.GONE);
            View containerBottomBar = findViewById(R.id.container_bottom_bar);
            containerBottomBar.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(containerBottomBar, View.GONE);
        } else {


            // Stays null when the host is not a GuardActivity or has no response yet, and the
            // adapter is then built with null.
            List<UserTask> task_info = null;


            GuardResponse guardResponse;
            // The response is assigned inside the condition so the null check and the later reads
            // use the same reference.
            if (getActivity() instanceof GuardActivity && (guardResponse = ((GuardActivity) getActivity()).mGuardResponse) != null) {
                GuardSelf self = guardResponse.self;
                if (self != null) {
                    ((TextView) findViewById(R.id.tv_progress)).setText(String.format("%s/%s", self.progress, self.max));
                    ExpPrgressView expPrgressView = findViewById(R.id.progress);
                    expPrgressView.setMax(self.max);
                    expPrgressView.setProgress(self.progress);

                    // The same level value is written to both the header label and the "my level"
                    // label.
                    LevelHelper.setGuardLevelText(((TextView) findViewById(R.id.tv_level)), self.level);
                    LevelHelper.setGuardLevelText((TextView) findViewById(R.id.tv_my_level), self.level);

                    ((TextView) findViewById(R.id.tv_level_desc)).setText(self.desc);

                    ((TextView) findViewById(R.id.tv_expire)).setText(self.valid ? getString(R.string.noble_open_expired_at, self.expire) : getString(R.string.live_guard_expired));

                    ((TextView) findViewById(R.id.btn_pay)).setText(self.valid ? R.string.live_guard_renew : R.string.live_guard_renew_immediately);
                }
                // The task list is taken from the response even when the self block is missing.
                task_info = guardResponse.task_info;
            }

            GuardTaskAdapter adapter = new GuardTaskAdapter(getActivity(), task_info);
            mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
            mRecyclerView.setAdapter(adapter);
            mRecyclerView.setItemAnimator(new DefaultItemAnimator());
            mRecyclerView.setHasFixedSize(true);

            if (task_info != null && !task_info.isEmpty()) {
                // Size the list to fit all task rows
                int dp = WindowUtils.dp2Px(66);
                // Each row is given a fixed 66dp, so three tasks give a height of 3 × 66 = 198dp
                // converted to pixels. With a null or empty list the layout's own height is kept.
                mRecyclerView.getLayoutParams().height = dp * task_info.size();
            }
        }


        // May be null, so the avatar and name are filled only after the check further down.
        User user = AppUtils.getInstance().getUserInfoProvider().getUser();

        List<User> sponsors = null;

        // When there is no pack, the group-gift container is hidden only for non-anchors. An
        // anchor keeps it visible so the empty hint can show, and in a host that is not a
        // GuardActivity nothing is hidden.
        if (getActivity() instanceof GuardActivity) {
            GuardResponse guardResponse = ((GuardActivity) getActivity()).mGuardResponse;
            if (guardResponse != null && guardResponse.pack != null) {
                sponsors = guardResponse.pack.sponsors;
                onUpdateGroupGift(guardResponse.pack.desc);
            } else if (!mAnchor) {
                View containerGroupGift = findViewById(R.id.container_group_gift);
                containerGroupGift.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(containerGroupGift, View.GONE);
            }
        }


        // Is true only for a non-empty sponsor list. It controls the icon's selected state, the
        // empty hint, the send button's visibility and label, and the sponsor list.
        final boolean isSponsor = sponsors != null && !sponsors.isEmpty();
        findViewById(R.id.iv_group_gift).setSelected(isSponsor);

        View tvGroupGiftEmpty = findViewById(R.id.tv_group_gift_empty);
        // Anchor with no sponsors: the empty hint is shown and the send button hidden. Non-anchor
        // with no sponsors: the hint is hidden and the button shows the send label. With sponsors:
        // the hint is hidden and the button shows the lottery label.
        int emptyVisibility = !isSponsor && mAnchor ? View.VISIBLE : View.GONE;
        tvGroupGiftEmpty.setVisibility(emptyVisibility);
        VdsAgent.onSetViewVisibility(tvGroupGiftEmpty, emptyVisibility);

        TextView btnSend = findViewById(R.id.btn_send);
        int sendVisibility = !isSponsor && mAnchor ? View.GONE : View.VISIBLE;
        btnSend.setVisibility(sendVisibility);
        VdsAgent.onSetViewVisibility(btnSend, sendVisibility);
        btnSend.setText(isSponsor ? R.string.game_lottery : R.string.live_guard_group_gift_send);

        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // The sponsor state is captured once during setup and is not re-checked on click.
                if (isSponsor) {
                    doDraw();
                } else {
                    if (getActivity() != null) {
                        // Returns RESULT_OK with a Long extra "giftCategoryId" of 3 and finishes
                        // the activity, so the caller gets the category in its activity result.
                        Intent intent = new Intent();
                        intent.putExtra("giftCategoryId", 3L);
                        getActivity().setResult(Activity.RESULT_OK, intent);
                        getActivity().finish();
                    }
                }
            }
        });

        View tvGroupGiftSender = findViewById(R.id.tv_group_gift_sender);
        int senderVisibility = isSponsor ? View.VISIBLE : View.GONE;
        tvGroupGiftSender.setVisibility(senderVisibility);
        VdsAgent.onSetViewVisibility(tvGroupGiftSender, senderVisibility);
        RecyclerView recyclerViewSender = findViewById(R.id.recycler_view_sender);
        recyclerViewSender.setVisibility(senderVisibility);
        VdsAgent.onSetViewVisibility(recyclerViewSender, senderVisibility);

        // The horizontal sponsor adapter is built only when there are sponsors; otherwise that
        // list stays hidden with no adapter.
        if (isSponsor) {
            maybeInitSponsor(recyclerViewSender, sponsors);
        }


        if (user != null) {
            ((SimpleDraweeView) findViewById(R.id.iv_avatar)).setImageURI(user.getAvatar());
            ((TextView) findViewById(R.id.tv_name)).setText(user.getName());
        }


        // Switches the host's pager to page index 1. The tap does nothing outside a GuardActivity
        // or when the pager is null.
        findViewById(R.id.btn_pay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                if (getActivity() instanceof GuardActivity && ((GuardActivity) getActivity()).mPager != null) {
                    ((GuardActivity) getActivity()).mPager.setCurrentItem(1);
                }
            }
        });
    }


    /**
     * Lays the sponsors out in one horizontal row.
     */
    private void maybeInitSponsor(RecyclerView recyclerViewSender, List<User> sponsors) {
        recyclerViewSender.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        GuardGroupGiftSponsorAdapter adapter = new GuardGroupGiftSponsorAdapter(getActivity(), sponsors);
        recyclerViewSender.setAdapter(adapter);
        recyclerViewSender.setItemAnimator(new DefaultItemAnimator());
        recyclerViewSender.setHasFixedSize(true);
    }


    /**
     * The text is parsed as HTML. It is used both for the pack description at startup and for the
     * "de" field returned by a draw.
     */
    private void onUpdateGroupGift(String message) {
        ((TextView) findViewById(R.id.tv_group_gift)).setText(Html.fromHtml(message));
    }

    /**
     * Posts to the draw endpoint. The parameters are built from the host's anchor user, and if
     * that user is missing the request goes out with an empty parameter map.
     */
    private void doDraw() {
        NetRequest.getInstance().post(UrlConstants.LIVE_GUARD_DRAW, new Callback() {

            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                if (getActivity() instanceof GuardActivity) {
                    User anchor = ((GuardActivity) getActivity()).mAnchor;
                    if (anchor != null) {
                        // "t_s" takes getOrigin and "t_id" takes getOriginId of the host's anchor,
                        // both sent as strings.
                        params.put("t_s", String.valueOf(anchor.getOrigin()));
                        params.put("t_id", String.valueOf(anchor.getOriginId()));
                    }
                }

                return params;
            }


            @Override
            public void onSuccess(BaseResponse response) {
                JSONObject data = response.getData("data");
                // A response without a data object, or one that arrives after the page's view is
                // gone, does nothing, so the text is not updated and no dialog is shown. Missing
                // fields become empty strings through optString.
                if (data != null && getView() != null) {
                    // The group-gift text is refreshed from the response before the result dialog,
                    // built from the "icon" and "text" fields, is shown.
                    onUpdateGroupGift(data.optString("de"));
                    GuardDrawResultDialog guardDrawResultDialog = new GuardDrawResultDialog(getActivity(),
                            data.optString("icon"),
                            data.optString("text"));
                    guardDrawResultDialog.show();
                    VdsAgent.showDialog(guardDrawResultDialog);
                }
            }
        });
    }
}
