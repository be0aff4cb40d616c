/*
 * Shows a list of BestBetResult items in a top-aligned dialog that closes itself four seconds
 * after each show. Game id 4 gets its own layout and is passed on to BestBetAdapter. setItems
 * swaps in a new list after the views exist.
 */
package qsbk.app.live.widget.game;

import android.content.Context;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;

import com.growingio.android.sdk.autoburry.VdsAgent;

import java.util.List;

import qsbk.app.core.widget.BaseDialog;
import qsbk.app.live.R;
import qsbk.app.live.adapter.BestBetAdapter;
import qsbk.app.live.model.BestBetResult;

public class GameResultDialog extends BaseDialog {
    private ImageView iv_close;
    private List<BestBetResult> mItems;
    private LinearLayoutManager linearLayoutManager;
    private BestBetAdapter mAdapter;
    private RecyclerView mRecylerView;
    private int gameId;

    public GameResultDialog(Context context, List<BestBetResult> items, int gameId) {
        super(context);
        mItems = items;
        this.gameId = gameId;
    }


    @Override
    protected int getLayoutId() {
        // Game 4 uses the fanfanle layout; every other id uses the default bet layout.
        return gameId == 4 ? R.layout.live_dialog_bestbet_fanfanle : R.layout.live_dialog_bestbet;
    }

    @Override
    protected void initView() {
        setUp();
        mRecylerView = findViewById(R.id.recyclerview);
        iv_close = findViewById(R.id.iv_close);
    }

    @Override
    protected void initData() {
        linearLayoutManager = new LinearLayoutManager(getContext());
        mAdapter = new BestBetAdapter(getContext(), mItems, gameId);
        mRecylerView.setLayoutManager(linearLayoutManager);
        mRecylerView.setAdapter(mAdapter);
        mRecylerView.setItemAnimator(new DefaultItemAnimator());
        mRecylerView.setHasFixedSize(true);
        // The listener is set with no null check, so each layout from getLayoutId needs an
        // iv_close view.
        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                dismiss();
            }
        });
    }


    @Override
    public void show() {
        super.show();
        // Reports the shown dialog to GrowingIO analytics.
        VdsAgent.showDialog(this);
        // Each show posts its own 4000 ms dismiss on the handler from BaseDialog, so a second show
        // within 4 s is still closed by the first timer.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                dismiss();
            }
        }, 4000);
    }

    @Override
    protected int getGravity() {
        return Gravity.TOP;
    }

    /**
     * Needs initData to have run, since mRecylerView is set there.
     */
    public void setItems(List<BestBetResult> items) {
        // The adapter got the list from the constructor, so a new adapter is built for the new list.
        mItems = items;
        mAdapter = new BestBetAdapter(getContext(), mItems, gameId);
        mRecylerView.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
    }
}
