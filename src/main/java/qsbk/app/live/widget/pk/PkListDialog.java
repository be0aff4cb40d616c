/*
 * Shows the anchors the broadcaster can challenge to a PK, plus a random-match section with a
 * countdown. initData fetches the list and the matchers' avatars from LIVE_PK_LIST. Tapping an
 * anchor cancels any running match and asks the activity's PK presenter to request a PK with that
 * anchor. The match button toggles between requesting and cancelling a match, and startMatch and
 * cancelMatch swap the UI and own the CountDownTimer. mSecondUntilFinished carries the remaining
 * seconds in and out: the constructor may resume a match, and dismiss hands an unfinished one back
 * to the presenter.
 */
package qsbk.app.live.widget.pk;

import android.os.CountDownTimer;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.reflect.TypeToken;
import com.growingio.android.sdk.autoburry.VdsAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import qsbk.app.core.net.NetRequest;
import qsbk.app.core.net.NetworkCallback;
import qsbk.app.core.net.UrlConstants;
import qsbk.app.core.utils.AppUtils;
import qsbk.app.core.utils.ToastUtil;
import qsbk.app.core.widget.BaseDialog;
import qsbk.app.core.widget.EmptyPlaceholderView;
import qsbk.app.live.R;
import qsbk.app.live.adapter.PkListAdapter;
import qsbk.app.live.model.PkAnchor;
import qsbk.app.live.ui.LivePushActivity;

public class PkListDialog extends BaseDialog {

    private LivePushActivity mLivePushActivity;

    private RecyclerView mRecyclerView;
    private PkListAdapter mAdapter;
    private LinearLayoutManager mLayoutManager;
    private EmptyPlaceholderView mEmpty;

    /**
     * Backing list shared with the adapter, so it is cleared and refilled in place rather than
     * replaced.
     */
    private ArrayList<PkAnchor> mDatas = new ArrayList<>();
    private TextView mPkMatchTitle;
    private FrameLayout mPkMatchLayout;
    private FrameLayout mPkMatchingLayout;
    private TextView mPkMatchTime;
    private TextView mPkMatchBtn;
    /**
     * Five avatar slots in layout order; matchers beyond five are not shown.
     */
    private ArrayList<SimpleDraweeView> mPkMatchAvatars = new ArrayList<>();
    private CountDownTimer mCountDownTimer;
    /**
     * Remaining match seconds, set from the constructor's optional argument and updated on each
     * tick.
     */
    private long mSecondUntilFinished;

    /**
     * Only the first extra argument is read; with none, no match is resumed.
     */
    public PkListDialog(LivePushActivity activity, long... secondUntilFinished) {
        super(activity);
        mLivePushActivity = activity;
        if (secondUntilFinished.length > 0) {
            mSecondUntilFinished = secondUntilFinished[0];
        }
    }

    @Override
    protected boolean cancelOutside() {
        return false;
    }

    @Override
    protected int getGravity() {
        return Gravity.CENTER;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_pk_list;
    }

    @Override
    protected void initView() {
        mRecyclerView = (RecyclerView) $(R.id.recyclerview);
        mEmpty = (EmptyPlaceholderView) $(R.id.empty);
        mPkMatchTitle = (TextView) $(R.id.tv_pk_match);
        mPkMatchLayout = (FrameLayout) $(R.id.fl_pk_match);
        mPkMatchAvatars.add((SimpleDraweeView) findViewById(R.id.avatar_match_1));
        mPkMatchAvatars.add((SimpleDraweeView) findViewById(R.id.avatar_match_2));
        mPkMatchAvatars.add((SimpleDraweeView) findViewById(R.id.avatar_match_3));
        mPkMatchAvatars.add((SimpleDraweeView) findViewById(R.id.avatar_match_4));
        mPkMatchAvatars.add((SimpleDraweeView) findViewById(R.id.avatar_match_5));
        mPkMatchingLayout = (FrameLayout) $(R.id.fl_pk_matching);
        mPkMatchTime = (TextView) $(R.id.tv_pk_match_time);
        mPkMatchBtn = (TextView) $(R.id.btn_pk_match);
        mPkMatchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                VdsAgent.onClick(this, view);
                // The button's current text acts as the state: the start-match label means no
                // match is running, and any other text means one is.
                if (TextUtils.equals(mPkMatchBtn.getText(), AppUtils.getString(R.string.live_pk_start_match))) {
                    ToastUtil.Short(R.string.live_pk_match_tips);
                    mLivePushActivity.mPkPresenter.requestPkMatch(PkListDialog.this);
                } else {
                    ToastUtil.Short(R.string.live_pk_match_cancel_tips);
                    mLivePushActivity.mPkPresenter.cancelPkMatch(PkListDialog.this);
                }
            }
        });
        findViewById(R.id.iv_up).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                dismiss();
            }
        });

        // Resumes a running match when the caller passed a positive number of seconds.
        if (mSecondUntilFinished > 0) {
            startMatch(mSecondUntilFinished);
        }
    }

    public void startMatch(long secondTime) {
        mPkMatchingLayout.setVisibility(View.VISIBLE);
        VdsAgent.onSetViewVisibility(mPkMatchingLayout, View.VISIBLE);
        // The avatars are hidden while matching, and the matching layout shows in their place.
        for (View view : mPkMatchAvatars) {
            view.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(view, View.GONE);
        }
        mPkMatchBtn.setBackgroundResource(R.drawable.bg_dialog_pk_list_btn_cancel);
        mPkMatchBtn.setText(R.string.live_pk_cancel_match);
        // Ticks every 500ms; 59,500ms left stores 59 and shows 59S.
        mCountDownTimer = new CountDownTimer(secondTime * 1000, 500) {
            @Override
            public void onTick(long millisUntilFinished) {
                mSecondUntilFinished = millisUntilFinished / 1000;
                mPkMatchTime.setText(mSecondUntilFinished+"S");
            }

            @Override
            public void onFinish() {
                // When time runs out the UI is reset and the timer dropped, so a later dismiss
                // does not hand the match back to the presenter.
                cancelMatch();
                ToastUtil.Short(R.string.live_pk_match_miss);
            }
        };
        mCountDownTimer.start();
    }

    public void cancelMatch() {
        mPkMatchingLayout.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(mPkMatchingLayout, View.GONE);
        for (View view : mPkMatchAvatars) {
            view.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(view, View.VISIBLE);
        }
        mPkMatchBtn.setBackgroundResource(R.drawable.bg_dialog_pk_list_btn);
        mPkMatchBtn.setText(R.string.live_pk_start_match);
        cancelTimer();
    }

    private void cancelTimer() {
        // Nulling the timer is what marks that no match is running, both for the anchor click
        // handler and for dismiss.
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
            mCountDownTimer = null;
        }
    }

    @Override
    protected void initData() {
        mLayoutManager = new LinearLayoutManager(mLivePushActivity);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mAdapter = new PkListAdapter(mLivePushActivity, mDatas);
        mAdapter.setOnClickListener(new PkListAdapter.OnClickListener() {
            @Override
            public void onClick(PkAnchor anchor) {
                if (mLivePushActivity != null) {
                    // A running match is cancelled first, with the presenter and in the UI, and
                    // null is passed because the dialog closes right after.
                    if (mCountDownTimer != null) {
                        ToastUtil.Short(R.string.live_pk_match_cancel_tips);
                        mLivePushActivity.mPkPresenter.cancelPkMatch(null);
                        cancelMatch();
                    }
                    mLivePushActivity.mPkPresenter.requestPk(anchor);
                }
                dismiss();
            }
        });
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.setHasFixedSize(true);
        loadPkList();
    }

    private void loadPkList() {
        mEmpty.showProgressBar();
        NetRequest.getInstance().get(UrlConstants.LIVE_PK_LIST, new NetworkCallback() {
            @Override
            public void onSuccess(JSONObject object) {
                mDatas.clear();
                // The anchor list comes from the msg field of the response.
                mDatas.addAll(AppUtils.<List<PkAnchor>>fromJson(object.optString("msg"),
                        new TypeToken<List<PkAnchor>>() {
                        }));
                mAdapter.notifyDataSetChanged();
                // An empty list hides the match section and the list, and shows a placeholder text
                // instead.
                if (mDatas.isEmpty()) {
                    mPkMatchTitle.setVisibility(View.GONE);
                    VdsAgent.onSetViewVisibility(mPkMatchTitle, View.GONE);
                    mPkMatchLayout.setVisibility(View.GONE);
                    VdsAgent.onSetViewVisibility(mPkMatchLayout, View.GONE);
                    mRecyclerView.setVisibility(View.GONE);
                    VdsAgent.onSetViewVisibility(mRecyclerView, View.GONE);
                    mEmpty.setTextOnly(mLivePushActivity.getString(R.string.live_pk_choose_empty),
                            mLivePushActivity.getResources().getColor(R.color.color_793D00));
                } else {
                    mRecyclerView.setVisibility(View.VISIBLE);
                    VdsAgent.onSetViewVisibility(mRecyclerView, View.VISIBLE);
                    mEmpty.hide();
                    // Matchers come from the matchers field and are read only when there is at
                    // least one anchor.
                    List<PkAnchor> pkMatchList = AppUtils.fromJson(object.optString("matchers"), new TypeToken<List<PkAnchor>>() {
                    });
                    if (pkMatchList != null && !pkMatchList.isEmpty()) {
                        for (int i = 0; i < pkMatchList.size(); i++) {
                            // Only as many matchers as there are avatar slots are used; unused
                            // slots keep whatever image they had.
                            if (i < mPkMatchAvatars.size()) {
                                mPkMatchAvatars.get(i).setImageURI(pkMatchList.get(i).Avatar);
                            }
                        }
                    }
                }
            }

            @Override
            public void onFailed(int code, String msg) {
                // If anchors are already listed they stay shown; otherwise the error message
                // replaces the match section and the list.
                if (mDatas.isEmpty()) {
                    mPkMatchTitle.setVisibility(View.GONE);
                    VdsAgent.onSetViewVisibility(mPkMatchTitle, View.GONE);
                    mPkMatchLayout.setVisibility(View.GONE);
                    VdsAgent.onSetViewVisibility(mPkMatchLayout, View.GONE);
                    mRecyclerView.setVisibility(View.GONE);
                    VdsAgent.onSetViewVisibility(mRecyclerView, View.GONE);
                    mEmpty.setTextOnly(msg, mLivePushActivity.getResources().getColor(R.color.color_793D00));
                } else {
                    mEmpty.hide();
                }
            }
        }, "pk_list", true);
    }

    @Override
    public void dismiss() {
        // A match still counting down passes its remaining seconds to showPkMatching before the
        // local timer is cancelled.
        if (mCountDownTimer != null && mSecondUntilFinished > 0) {
            mLivePushActivity.mPkPresenter.showPkMatching(mSecondUntilFinished);
        }
        cancelTimer();
        super.dismiss();
    }
}
