/*
 * Shows a dimmed, top-aligned dialog listing recent draw results for one game in a live room. The
 * game id picks the layout, the endpoint and how the reply is parsed. initData binds a
 * GameHistoryAdapter to the same mDatas and mRollTableData lists this class fills, so the response
 * handler clears and refills them in place and then notifies the adapter. It relies on the views
 * found in initView. An EmptyPlaceholderView shows a progress bar while loading, then empty text,
 * an error with retry, or nothing.
 */
package qsbk.app.live.widget.game;

import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.growingio.android.sdk.autoburry.VdsAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import qsbk.app.core.net.NetRequest;
import qsbk.app.core.net.NetworkCallback;
import qsbk.app.core.net.UrlConstants;
import qsbk.app.core.utils.AppUtils;
import qsbk.app.core.widget.BaseDialog;
import qsbk.app.core.widget.EmptyPlaceholderView;
import qsbk.app.live.R;
import qsbk.app.live.adapter.GameHistoryAdapter;
import qsbk.app.live.model.LiveGameHistoryData;
import qsbk.app.live.ui.LiveBaseActivity;

public class GameHistoryDialog extends BaseDialog {// 开奖历史对话框
    private LiveBaseActivity mLiveBaseActivity;
    private RecyclerView.Adapter mAdapter;

    private RecyclerView mRecyclerView;
    private LinearLayoutManager mLayoutManager;

    private EmptyPlaceholderView mEmpty;

    private ArrayList<Integer> mItems = new ArrayList<>();
    /**
     * Handed to the adapter by reference, so it is cleared and refilled rather than reassigned; a
     * new list would leave the adapter on the old one.
     */
    private ArrayList<LiveGameHistoryData> mDatas = new ArrayList<>();
    /**
     * Filled only for game id 7, as a flat list of integers parsed from the reply.
     */
    private ArrayList<Integer> mRollTableData = new ArrayList<>();
    /**
     * gameId drives layout, URL, parsing branch and adapter mode, and is also sent as the gameid
     * parameter; mRoomId is sent as roomid.
     */
    private long gameId, mRoomId;
    private ImageView ivClose;

    public GameHistoryDialog(LiveBaseActivity activity, long gameId, long roomid) {
        super(activity);
        this.mLiveBaseActivity = activity;
        this.gameId = gameId;
        this.mRoomId = roomid;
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
        // Ids 1, 2, 3, 4 and 7 each have a layout; any other id returns 0.
        int layoutId = 0;
        switch ((int) (gameId)) {
            case 1:
                layoutId = R.layout.activity_game_history_dialog;
                break;
            case 2:
                layoutId = R.layout.activity_game_history_dialog_ypdx;
                break;
            case 4:
                layoutId = R.layout.activity_game_fanfanle_history_dialog;
                break;
            case 7:
                layoutId = R.layout.activity_game_rolltable_history_dialog;
                break;
            case 3:
                layoutId = R.layout.activity_game_catanddog_history_dialog;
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
        // The placeholder text is kept to one line.
        TextView tv = mEmpty.findViewById(R.id.tv_placeholder);
        tv.setSingleLine(true);
        ivClose = (ImageView) $(R.id.iv_close);

    }

    @Override
    protected void initData() {
        mLayoutManager = new LinearLayoutManager(getContext());
        mRecyclerView.setLayoutManager(mLayoutManager);
        mAdapter = new GameHistoryAdapter(getContext(), mDatas,mRollTableData, gameId);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.setHasFixedSize(true);
        // The progress bar stays up until a network callback replaces it with text, an error or
        // hides it.
        mEmpty.showProgressBar();
        loadGameHistoryData();
        // The close listener is only attached when the layout yields an iv_close view.
        if (ivClose != null) {
            ivClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reports the click to GrowingIO analytics before closing.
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

    /*获取历史数据**/
    private void loadGameHistoryData() {
        String url = null;
        // Ids 2 and 3 hit the same endpoint and are told apart only by the gameid parameter, so 3
        // sends gameid=3 to the same URL as 2.
        switch ((int) gameId) {
            case 1:
                url = UrlConstants.LIVE_GAME_HISTORY_HLNB;
                break;
            case 2:
                url = UrlConstants.LIVE_GAME_HISTORY_YPDX;
                break;
            case 4:
                url = UrlConstants.GAME_FANFANLE_HISTORY;
                break;
            case 7:
                url = UrlConstants.GAME_ROLLTABLE_HISTORY;
                break;
            case 3:
                url = UrlConstants.LIVE_GAME_HISTORY_YPDX;
                break;
        }
        // For an unlisted id no request is made, so the placeholder keeps its progress bar.
        if (url == null)
            return;

        NetRequest.getInstance().get(url, new NetworkCallback() {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // Asks for 20 records, with desc=true.
                params.put("limit", "20");
                params.put("desc", String.valueOf(true));
                params.put("roomid", String.valueOf(mRoomId));
                params.put("gameid", String.valueOf(gameId));
                return params;
            }

            @Override
            public void onSuccess(JSONObject object) {
                // A reply without msg, or with an empty msg array, leaves the lists as they were
                // before the empty check runs.
                if (object.has("msg")) {
                    JSONArray msgArray = object.optJSONArray("msg");
                    JSONArray hArray = object.optJSONArray("extra");

                    if (msgArray != null && msgArray.length() > 0) {
                        // For game 1, msg holds one int per round and extra holds a parallel array
                        // of int arrays; for msg [3,5] and extra [[1,2],[4]], the first item gets
                        // w=3, h=[1,2] and the second w=5, h=[4].
                        if (isHLNB()) {
                            mDatas.clear();
                            List<LiveGameHistoryData> datas = new ArrayList<>();
                            for (int i = 0; i < msgArray.length(); i++) {
                                LiveGameHistoryData history = new LiveGameHistoryData();
                                history.w = msgArray.optInt(i);
                                // Items past the end of extra keep the model's default h; a null
                                // inner array yields an empty h.
                                if (i < hArray.length()) {
                                    JSONArray array = hArray.optJSONArray(i);
                                    history.h = new ArrayList<>();
                                    if (array != null) {
                                        for (int j = 0; j < array.length(); j++) {
                                            history.h.add(array.optInt(j));
                                        }
                                    }
                                }
                                datas.add(history);
                            }
                            // Rows are built in a local list first and added to the shared list in
                            // one step.
                            mDatas.addAll(datas);

                        } else if (isRollTable()) {
                            mRollTableData.clear();
                            // Gson turns the msg array text into integers for the roll-table
                            // adapter.
                            mRollTableData.addAll(AppUtils.fromJson(msgArray.toString(),
                                    new TypeToken<List<Integer>>() {
                                    }));
                        } else {
                            mDatas.clear();
                            // Other games map each msg element straight onto LiveGameHistoryData
                            // through Gson.
                            mDatas.addAll(AppUtils.fromJson(msgArray.toString(),
                                    new TypeToken<List<LiveGameHistoryData>>() {
                                    }));
                        }
                        // One notify covers whichever list was replaced.
                        mAdapter.notifyDataSetChanged();
                    }
                }

                // With nothing to show, the placeholder switches to the no-history text; otherwise
                // it is hidden so the list is visible.
                if (mItems.isEmpty() && mDatas.isEmpty() && mRollTableData.isEmpty()) {
                    mEmpty.setTextOnly(AppUtils.getString(R.string.live_game_no_history));
                } else {
                    mEmpty.hide();
                }
            }

            @Override
            public void onFailed(int code, String error) {
                // The error with retry only replaces an empty screen; a retry restores the
                // progress bar and repeats the request.
                if (mItems.isEmpty() && mDatas.isEmpty()) {
                    mEmpty.showError(mLiveBaseActivity, code, error, new EmptyPlaceholderView.OnEmptyClickListener() {
                        @Override
                        public void onEmptyClick(View v) {
                            mEmpty.showProgressBar();
                            loadGameHistoryData();
                        }
                    });
                } else {
                    mEmpty.hide();
                }

            }
        });
    }
}
