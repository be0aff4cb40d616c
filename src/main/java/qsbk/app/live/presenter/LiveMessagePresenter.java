/*
 * Shows viewers of a live room a row of quick-reply chat labels fetched from the server, plus a
 * larger scrolling panel of extra labels opened from a "more" button. showChatHotWordsLabel posts
 * a load runnable, after 15 s for the automatic case or at once when the user asks. The load sends
 * a GET, fills mItems (the row) and mMoreItems (the panel), then shows the row. The row hides
 * itself after 15 s unless the user asked for it. Tapping any label sends it as a chat comment and
 * hides the row. The recycler view's tag marks user-requested mode; the two runnables share the
 * view fields and are cancelled in detachActivity.
 */
package qsbk.app.live.presenter;

import android.app.Activity;
import android.graphics.Color;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.growingio.android.sdk.autoburry.VdsAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import qsbk.app.core.net.Callback;
import qsbk.app.core.net.NetRequest;
import qsbk.app.core.net.UrlConstants;
import qsbk.app.core.net.response.BaseResponse;
import qsbk.app.core.utils.KeyBoardUtils;
import qsbk.app.live.R;
import qsbk.app.live.adapter.LiveChatLabelAdapter;
import qsbk.app.live.model.LiveMessage;
import qsbk.app.live.widget.LabelBreakLayout;

public class LiveMessagePresenter extends LivePresenter {
    private RecyclerView mRecyclerView;
    private LiveChatLabelAdapter mAdapter;
    /**
     * mItems is the same list object handed to the adapter, so it is cleared and refilled in place
     * and never reassigned; mMoreItems feeds only the expanded panel.
     */
    private List<String> mItems = new ArrayList<>(), mMoreItems = new ArrayList<>();
    private LabelBreakLayout mLabels;
    private ScrollView mLabelsContainer;
    private TextView tvChatLabelMore;
    /**
     * Starts true so the first automatic call schedules a load; after that, automatic calls hide
     * the row instead, and only onRequest calls load again.
     */
    private boolean mLoadChatHotWordsLabelRequired = true;

    private Runnable mLoadChatHotWordsLabelRunnable = new Runnable() {
        @Override
        public void run() {
            onLoadChatHotWordsLabel();
        }
    };
    /**
     * Posted with a delay to auto-dismiss the row; opening the panel or a user-requested load
     * cancels it with removeDelayed so the labels stay up.
     */
    private Runnable mHideChatHotWordsLabelRunnable = new Runnable() {
        @Override
        public void run() {
            if (mRecyclerView != null) {
                mRecyclerView.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(mRecyclerView, View.GONE);
            }
            if (mLabelsContainer != null) {
                mLabelsContainer.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(mLabelsContainer, View.GONE);
            }
            if (tvChatLabelMore != null) {
                tvChatLabelMore.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(tvChatLabelMore, View.GONE);
            }
        }
    };

    public LiveMessagePresenter(Activity activity) {
        super(activity);

        mRecyclerView = findViewById(R.id.chat_label_container);
        tvChatLabelMore = findViewById(R.id.tv_chat_label);
        mLabelsContainer = findViewById(R.id.container_chat_labels);
        mLabels = findViewById(R.id.labels);

        // All label wiring hangs on the row view existing; the other three views are then used
        // without null checks.
        if (mRecyclerView != null) {
            mAdapter = new LiveChatLabelAdapter(mActivity, mItems);
            mAdapter.setOnItemClickListener(new LiveChatLabelAdapter.OnChatLabelClickListener() {
                @Override
                public void onChatLabelClick(String label) {
                    doSendLabelComment(label);
                }
            });
            mRecyclerView.setAdapter(mAdapter);
            mRecyclerView.setLayoutManager(new LinearLayoutManager(mActivity, LinearLayoutManager.HORIZONTAL, false));
            mRecyclerView.setItemAnimator(new DefaultItemAnimator());
            mRecyclerView.setHasFixedSize(true);

            tvChatLabelMore.setTextColor(Color.WHITE);
            tvChatLabelMore.setBackgroundResource(R.drawable.live_chat_label_more_btn);
            tvChatLabelMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    if (mLabelsContainer.getVisibility() != View.VISIBLE) {
                        mLabelsContainer.setVisibility(View.VISIBLE);
                        VdsAgent.onSetViewVisibility(mLabelsContainer, View.VISIBLE);
                        // Sizes the panel to sit where the soft keyboard was, e.g. previous
                        // keyboard height 800 minus navigation hide height 0 gives 800 px, and
                        // drops the comment bar's bottom margin to 0 so the bar rests on the
                        // panel.
                        mLabelsContainer.getLayoutParams().height = mActivity.getPreviousKeyboardHeight() - mActivity.getNavigationHideHeight();
                        mLabels.setLabels(mMoreItems, false);
                        ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) mActivity.llComment.getLayoutParams();
                        marginLayoutParams.bottomMargin = 0;
                        mActivity.llComment.setLayoutParams(marginLayoutParams);
                        removeDelayed(mHideChatHotWordsLabelRunnable);
                    }
                    // Hides the keyboard so the panel takes its place instead of stacking under
                    // it.
                    if (!mActivity.isKeyboardHide()) {
                        KeyBoardUtils.hideSoftInput(mActivity);
                    }
                }
            });

            mLabels.setLabelLayoutId(R.layout.live_chat_label_item_more);
            mLabels.setOnLabelClickListener(new LabelBreakLayout.OnLabelClickListener() {
                @Override
                public void onLabelClick(String label) {
                    // Closes the panel before sending, so the comment bar layout is reset first.
                    hideMoreChatLabels();
                    doSendLabelComment(label);
                }
            });
        }
    }

    @Override
    public boolean filterMessage(LiveMessage message) {
        // Never consumes a message, so every message goes on to normal handling.
        return false;
    }

    public void showChatHotWordsLabel(boolean onRequest) {
        // Anchors never get labels. For a viewer, the first call with onRequest false loads after
        // 15000 ms; a second such call finds the flag false and hides the row instead.
        if (!isAnchor() && (mLoadChatHotWordsLabelRequired || onRequest) && mRecyclerView != null) {
            mLoadChatHotWordsLabelRequired = false;
            if (onRequest) {
                // The tag switches on user-requested mode. onPreExecute reads it, getParams sends
                // ignore_chated=1, and onFinished keeps the row without auto-hide.
                mRecyclerView.setTag("showMore");
            }
            postDelayed(mLoadChatHotWordsLabelRunnable, onRequest ? 0L : 15000L);
        } else {
            hideChatHotWordsLabel();
        }
    }

    private void onLoadChatHotWordsLabel() {
        NetRequest.getInstance().get(UrlConstants.LIVE_CHAT_HOT_WORDS_LABEL, new Callback() {
            @Override
            public void onPreExecute() {
                // The "more" button shows only in requested mode and only when labels already
                // exist. onFinished calls this again so the button follows the freshly loaded
                // list.
                if (mRecyclerView.getTag() != null && mItems != null && !mItems.isEmpty()) {
                    tvChatLabelMore.setVisibility(View.VISIBLE);
                    VdsAgent.onSetViewVisibility(tvChatLabelMore, View.VISIBLE);
                    removeDelayed(mHideChatHotWordsLabelRunnable);
                } else {
                    tvChatLabelMore.setVisibility(View.GONE);
                    VdsAgent.onSetViewVisibility(tvChatLabelMore, View.GONE);
                }
            }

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
                params.put("ignore_chated", mRecyclerView.getTag() == null ? "0" : "1");
                return params;
            }

            @Override
            public void onSuccess(BaseResponse response) {
                List<String> lrs = response.getListResponse("data", new TypeToken<List<String>>() {
                });
                // A missing or empty list keeps the labels from the previous load rather than
                // clearing them; the same holds for "more" below.
                if (lrs != null && !lrs.isEmpty()) {
                    mItems.clear();
                    mItems.addAll(lrs);
                    mAdapter.notifyDataSetChanged();
                }
                lrs = response.getListResponse("more", new TypeToken<List<String>>() {
                });
                if (lrs != null && !lrs.isEmpty()) {
                    mMoreItems.clear();
                    mMoreItems.addAll(lrs);
                }
            }

            @Override
            public void onFinished() {
                // Re-runs the button check now that mItems may have been refilled by onSuccess.
                onPreExecute();
                if (mItems != null && !mItems.isEmpty()) {
                    // Requested mode keeps the row open with no timer; an automatic load hides it
                    // again 15000 ms after it appears.
                    if (mRecyclerView.getTag() != null) {
                        removeDelayed(mHideChatHotWordsLabelRunnable);
                    } else {
                        hideChatHotWordsLabel(15000L);
                    }
                    mRecyclerView.setVisibility(View.VISIBLE);
                    VdsAgent.onSetViewVisibility(mRecyclerView, View.VISIBLE);
                } else {
                    hideChatHotWordsLabel();
                }
            }
        }, "hot_words_label", true);
    }

    /**
     * Sends the label text through the activity's comment path, then hides the row with no delay.
     */
    private void doSendLabelComment(String comment) {
        mActivity.sendComment(comment);
        hideChatHotWordsLabel();
    }

    public void hideChatHotWordsLabel() {
        hideChatHotWordsLabel(0);
    }

    /**
     * Both overloads post the same hide runnable, so a removeDelayed on it cancels whichever hide
     * is pending.
     */
    public void hideChatHotWordsLabel(long delayed) {
        postDelayed(mHideChatHotWordsLabelRunnable, delayed);
    }

    public boolean isShowingMoreChatLabels() {
        // False when the panel view is absent, which makes this a safe check before
        // hideMoreChatLabels.
        return mLabelsContainer != null && mLabelsContainer.getVisibility() == View.VISIBLE;
    }

    public void hideMoreChatLabels() {
        // No null check here: only call this when the panel exists, for example after
        // isShowingMoreChatLabels returned true.
        mLabelsContainer.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(mLabelsContainer, View.GONE);
        // Passes the previous keyboard height to the activity's keyboard-change handler, so it can
        // recompute the comment bar layout that opening the panel changed.
        mActivity.onSoftKeyboardChanged(mActivity.getPreviousKeyboardHeight(), true);
    }

    @Override
    public void detachActivity() {
        super.detachActivity();
        // Cancels both pending runnables so no load or hide touches views after the activity is
        // detached.
        removeDelayed(mLoadChatHotWordsLabelRunnable);
        removeDelayed(mHideChatHotWordsLabelRunnable);
    }
}
