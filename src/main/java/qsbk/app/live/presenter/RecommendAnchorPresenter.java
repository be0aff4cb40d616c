/*
 * Drives a side panel of recommended anchors for a LivePullActivity host, inflated from a stub at
 * construction. The panel slides horizontally between off-screen at -mShowWidth and open at 0,
 * either through 500 ms animations in show and hide or through finger drags fed to onTouch.
 * Showing the panel with data loads the list from the server and drops the anchor currently being
 * watched. The container's enabled flag is cleared while an animation runs, and doClose uses that
 * flag together with visibility to choose between opening the panel and closing the room.
 */
package qsbk.app.live.presenter;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.growingio.android.sdk.autoburry.VdsAgent;

import java.util.ArrayList;
import java.util.List;

import qsbk.app.core.model.CommonVideo;
import qsbk.app.core.net.Callback;
import qsbk.app.core.net.NetRequest;
import qsbk.app.core.net.UrlConstants;
import qsbk.app.core.net.response.BaseResponse;
import qsbk.app.core.utils.AppUtils;
import qsbk.app.core.utils.LogUtils;
import qsbk.app.core.utils.WindowUtils;
import qsbk.app.core.widget.EmptyPlaceholderView;
import qsbk.app.live.R;
import qsbk.app.live.adapter.RecommendAnchorAdapter;
import qsbk.app.live.ui.LivePullActivity;

public class RecommendAnchorPresenter extends LivePresenter {
    /**
     * Set once the panel is fully open, either when the show animation ends or when a drag snaps
     * it open; nothing here resets it.
     */
    private boolean isShowingFirst;
    public FrameLayout mContainer;
    public LinearLayout mContentView;
    public RecyclerView mRecyclerView;
    public RecommendAnchorAdapter mAdapter;
    public List<CommonVideo> mItems = new ArrayList<CommonVideo>();
    public EmptyPlaceholderView mEmptyView;
    public TextView btnMore, btnExit;

    /**
     * Panel width in pixels: the content view's translation runs from -mShowWidth (hidden) to 0
     * (open).
     */
    private int mShowWidth = WindowUtils.dp2Px(150);

    public RecommendAnchorPresenter(Activity activity) {
        super(activity);
        // The stub is found only before its first inflation, because inflating replaces it in the
        // hierarchy; after that the views it already inflated are used.
        ViewStub viewStub = findViewById(R.id.view_stub_recommend_anchor);
        if (viewStub != null) {
            viewStub.inflate();
        }
        mContainer = activity.findViewById(R.id.recommend_header_rel);
        // A tap on the container while it is visible slides the panel out.
        mContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                if(isShow()){
                    hide();
                }
            }
        });
        mContentView = mContainer.findViewById(R.id.recommend_anchor_rel);
        // Touches on the panel are handed to the activity, which is its touch listener.
        mContentView.setOnTouchListener(mActivity);
        mAdapter = new RecommendAnchorAdapter(mActivity, mItems);
        mRecyclerView = mContainer.findViewById(R.id.recommend_anchor_recyclerview);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mActivity, LinearLayoutManager.VERTICAL, false));

        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setAdapter(mAdapter);
        mEmptyView = mContainer.findViewById(R.id.recommend_anchor_empty);
        btnMore = mContainer.findViewById(R.id.recommend_anchor_hi);
        btnMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                toLiveList();
            }
        });
        btnExit = mContainer.findViewById(R.id.recommend_anchor_exit);
        btnExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                toClose();
            }
        });
    }

    public void show() {
        // Slides the panel in from -mShowWidth to 0 over 500 ms. The container stays disabled for
        // the whole slide, and doClose relies on that to ignore presses during the animation.
        ObjectAnimator animator = ObjectAnimator.ofFloat(mContentView, View.TRANSLATION_X, -mShowWidth, 0);
        animator.setDuration(500);
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                mContainer.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(mContainer, View.VISIBLE);
                mContainer.setEnabled(false);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                isShowingFirst = true;
                mContainer.setEnabled(true);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        animator.start();
    }

    public void showOrHideWithNoAnim(boolean show) {
        // Showing this way also starts a reload; hiding leaves the list as it is.
        if(show) {
            loadData();
        }
        int visibility = show ? View.VISIBLE : View.GONE;
        mContainer.setVisibility(visibility);
        VdsAgent.onSetViewVisibility(mContainer, visibility);
    }

    public void hide() {
        // Reverse slide. The container becomes GONE only when the animation ends, so isShow stays
        // true while the panel slides out.
        ObjectAnimator animator = ObjectAnimator.ofFloat(mContentView, View.TRANSLATION_X, 0, -mShowWidth);
        animator.setDuration(500);
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                mContainer.setEnabled(false);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                mContainer.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(mContainer, View.GONE);
                mContainer.setEnabled(true);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        animator.start();
    }

    private void toClose() {
        ((LivePullActivity) mActivity).toCloseLive();
    }

    public void toLiveList() {
        // Hands off to the main screen with tab_live, then closes this room.
        AppUtils.getInstance().getUserInfoProvider().toMain(mActivity, "tab_live");
        toClose();
    }

    public boolean isShow() {
        return mContainer != null && mContainer.getVisibility() == View.VISIBLE;
    }

    public boolean isShowingFirst() {
        return isShowingFirst;
    }

    /**
     * Loads recommended anchors and replaces mItems, skipping any entry whose author matches both
     * the origin and the origin id of the current live user, so the anchor being watched is not
     * recommended.
     */
    public void loadData() {
        NetRequest.getInstance().get(UrlConstants.RECOMMEND_ANCHOR_LIST, new Callback() {
            @Override
            public void onPreExecute() {
                // The spinner appears only when nothing is listed yet; a reload over existing
                // items keeps those items visible.
                if (mItems.isEmpty()) {
                    mEmptyView.showProgressBar();
                }
            }

            @Override
            public void onSuccess(BaseResponse response) {
                List<CommonVideo> list = response.getListResponse("feeds", new TypeToken<List<CommonVideo>>() {
                });
                mItems.clear();
                if (list != null && list.size() > 0) {
                    for (CommonVideo video : list) {
                        if (video.author.getOrigin() == mActivity.getLiveUser().getOrigin() &&
                                video.author.getOriginId() == mActivity.getLiveUser().getOriginId()) {
                            continue;
                        }
                        mItems.add(video);
                    }
                    mEmptyView.hide();
                } else {
                    mEmptyView.setTextOnly(R.string.live_recommend_empty);
                }
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailed(int resultCode, String message) {
                // A failure keeps any existing items. When there are none, it shows the error
                // message with a tap-to-retry that calls loadData again.
                if (mItems.isEmpty()) {
                    mEmptyView.setEmptyTextAndAction(message, new EmptyPlaceholderView.OnEmptyClickListener() {
                        @Override
                        public void onEmptyClick(View v) {
                            loadData();
                        }
                    });
                }
            }
        });
    }

    public void onNavigationBarStatusChanged(int navigationBarHeight) {
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) btnExit.getLayoutParams();
        // Lifts the exit button above the navigation bar: a 48 px bar gives 48 + dp2Px(20), and a
        // zero or negative height gives just dp2Px(20).
        lp.bottomMargin = (navigationBarHeight <= 0 ? 0 : navigationBarHeight) + WindowUtils.dp2Px(20);
        btnExit.setLayoutParams(lp);
    }

    /**
     * Raw X of the previous touch event, used to turn each move into a delta.
     */
    private int lastX;

    /**
     * Drags the panel from the screen edge. It returns true only while the touch presenter reports
     * an edge slide for this view, so other handling of the event continues otherwise.
     */
    public boolean onTouch(View v, MotionEvent event) {
        boolean consumed = false;
        int rawX = (int) event.getRawX();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastX = rawX;
                // A press while the panel is hidden makes the container visible, which also
                // triggers loadData, and parks the panel fully off-screen so the drag starts from
                // the closed position.
                if (mContainer.getVisibility() != View.VISIBLE) {
                    showOrHideWithNoAnim(true);
                    mContentView.setTranslationX(-mShowWidth);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                int offsetX = rawX - lastX;
                LogUtils.d("Scroll", "offsetX:" + offsetX + ", rawX:" + rawX + ", lastX:" + lastX);
                if (mActivity.mLiveTouchPresenter.isEdgeSlideClosing(v)) {
                    // Applies the delta but never past 0. For example, translation -450 with
                    // offset +30 gives -420, while -10 with +30 clamps to 0. At 0, a rightward
                    // move keeps the panel at 0.
                    if (mContentView.getTranslationX() < 0 || offsetX < 0) {
                        if (mContentView.getTranslationX() + offsetX < 0) {
                            mContentView.setTranslationX(mContentView.getTranslationX() + offsetX);
                        } else {
                            mContentView.setTranslationX(0);
                        }
                    } else {
                        mContentView.setTranslationX(0);
                    }
                    consumed = true;
                }
                lastX = rawX;
                break;
            case MotionEvent.ACTION_UP:
                lastX = 0;
                if (mActivity.mLiveTouchPresenter.isEdgeSlideClosing(v)) {
                    // On release, a panel more than three quarters hidden closes; otherwise it
                    // snaps open. With mShowWidth at 450 px the threshold is -(1350 / 4) = -337 in
                    // integer math, so -400 hides the panel and -300 opens it.
                    if (mContentView.getTranslationX() < -(mShowWidth * 3 / 4)) {
                        mContentView.setTranslationX(-mShowWidth);
                        showOrHideWithNoAnim(false);
                    } else {
                        mContentView.setTranslationX(0);
                        isShowingFirst = true;
                    }
                    consumed = true;
                } else {
                    // A release without an edge slide hides the panel outright.
                    showOrHideWithNoAnim(false);
                }
                break;
            default:
                break;
        }
        return consumed;
    }

    /**
     * The first call slides the panel in with fresh data. A later call while the panel is fully
     * shown and idle closes the room. A call during an animation does nothing, because the
     * container is disabled then.
     */
    public void doClose() {
        if (mContainer.getVisibility() != View.VISIBLE) {
            loadData();
            show();
        } else if (isShow() && mContainer.isEnabled()) {
            toClose();
        }
    }
}
