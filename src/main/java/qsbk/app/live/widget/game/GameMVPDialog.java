/*
 * Shows a dimmed, top-aligned leaderboard dialog of MVP entries for one game. It uses the same
 * flow as the history dialog. initData binds a GameMVPAdapter to mDatas and starts
 * loadGameMVPData, which sends only the game id to one shared endpoint. A reply with err 0 and a
 * non-empty msg list replaces mDatas in place before the adapter is notified. The
 * EmptyPlaceholderView moves from a progress bar to empty text, an error with retry, or hidden.
 */
package qsbk.app.live.widget.game;

import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;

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
import qsbk.app.core.utils.AppUtils;
import qsbk.app.core.widget.BaseDialog;
import qsbk.app.core.widget.EmptyPlaceholderView;
import qsbk.app.live.R;
import qsbk.app.live.adapter.GameMVPAdapter;
import qsbk.app.live.model.LiveGameMVPData;
import qsbk.app.live.ui.LiveBaseActivity;

public class GameMVPDialog extends BaseDialog {// 英雄展示排行榜对话框
    private LiveBaseActivity mLiveBaseActivity;
    private RecyclerView.Adapter mAdapter;

    private RecyclerView mRecyclerView;
    private LinearLayoutManager mLayoutManager;

    private EmptyPlaceholderView mEmpty;

    /**
     * Shared by reference with the adapter, so updates clear and addAll instead of reassigning.
     */
    private List<LiveGameMVPData> mDatas = new ArrayList<>();
    private long gameId;
    private ImageView ivClose;

    public GameMVPDialog(LiveBaseActivity activity, long gameId) {
        super(activity);
        this.mLiveBaseActivity = activity;
        this.gameId = gameId;
    }

    @Override
    protected float getDimAmount() {
        return 0.5f;
    }

    @Override
    protected int getGravity() {
        return Gravity.TOP;
    }

    @Override
    protected int getLayoutId() {
        // Layouts exist for ids 2, 3, 4 and 7; any other id returns 0.
        int layoutId = 0;
        switch ((int) gameId) {
            case 2:
                layoutId = R.layout.activity_game_mvp_ypdx_dialog;
                break;
            case 4:
                layoutId = R.layout.activity_game_mvp_fanfanle_dialog;
                break;
            case 7:
                layoutId = R.layout.activity_game_mvp_rolltable_dialog;
                break;
            case 3:
                layoutId = R.layout.activity_game_mvp_catanddog_dialog;
                break;
        }
        return layoutId;
    }

    @Override
    protected void initView() {
        setUp();
        setCanceledOnTouchOutside(false);
        mRecyclerView = (RecyclerView) $(R.id.recyclerview);
        mEmpty = (EmptyPlaceholderView) $(R.id.game_history_empty);
        // Unlike the history dialog, the placeholder text is not forced onto one line.
        ivClose = (ImageView) $(R.id.iv_close);
    }

    @Override
    protected void initData() {
        mLayoutManager = new LinearLayoutManager(getContext());
        mRecyclerView.setLayoutManager(mLayoutManager);
        mAdapter = new GameMVPAdapter(getContext(), mDatas, gameId);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.setHasFixedSize(true);
        mEmpty.showProgressBar();
        loadGameMVPData();

        // The close listener is attached only if the layout provides iv_close.
        if (ivClose != null) {
            ivClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    dismiss();
                }
            });
        }
    }

    private boolean isHLNB() {
        return gameId == 1L;
    }

    private boolean isRollTable() {
        return gameId == 7L;
    }

    /*英雄榜单**/
    private void loadGameMVPData() {
        // Every game uses this one URL; the gameid parameter is what selects the board.
        NetRequest.getInstance().get(UrlConstants.LIVE_GAME_MVP,
                new Callback() {
                    @Override
                    public Map<String, String> getParams() {
                        Map<String, String> params = new HashMap<String, String>();
                        params.put("gameid", String.valueOf(gameId));
                        return params;
                    }

                    @Override
                    public void onSuccess(BaseResponse response) {
                        // When err is not 0, nothing in this branch runs, so the list and the
                        // progress bar stay as they are.
                        int err = response.getSimpleDataInt("err");
                        if (err == 0) {
                            // Gson parses the msg field into LiveGameMVPData entries through the
                            // TypeToken.
                            List<LiveGameMVPData> datas = response.getListResponse("msg", new TypeToken<List<LiveGameMVPData>>() {
                            });
                            // A null or empty list keeps whatever entries were already shown.
                            if (datas != null && datas.size() > 0) {
                                mDatas.clear();
                                mDatas.addAll(datas);
                                mAdapter.notifyDataSetChanged();
                            }
                            // With no entries the placeholder shows the no-MVP text; otherwise it
                            // hides.
                            if (mDatas.isEmpty() && mDatas.isEmpty()) {
                                mEmpty.setTextOnly(AppUtils.getString(R.string.live_game_no_mvp));
                            } else {
                                mEmpty.hide();
                            }
                        }
                    }

                    @Override
                    public void onFailed(int code, String error) {
                        // On failure, an empty list gets an error view whose click restarts
                        // loading with the progress bar; existing entries stay visible.
                        if (mDatas.isEmpty() && mDatas.isEmpty()) {
                            mEmpty.showError(mLiveBaseActivity, code, error, new EmptyPlaceholderView.OnEmptyClickListener() {
                                @Override
                                public void onEmptyClick(View v) {
                                    mEmpty.showProgressBar();
                                    loadGameMVPData();
                                }
                            });
                        } else {
                            mEmpty.hide();
                        }

                    }
                });
    }
}
