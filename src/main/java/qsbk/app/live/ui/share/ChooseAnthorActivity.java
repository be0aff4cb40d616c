/*
 * Dialog-style screen that lists recommended users passed in the intent and finishes at once if
 * there are none. Tapping an entry either opens that user's profile or queries the server for the
 * user's adventure and, if one comes back, launches AdventureActivity with the user attached as
 * its author. Both choices, as well as the close button, finish this screen.
 */
package qsbk.app.live.ui.share;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.google.gson.reflect.TypeToken;
import com.growingio.android.sdk.autoburry.VdsAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import qsbk.app.core.model.Adventure;
import qsbk.app.core.model.User;
import qsbk.app.core.net.Callback;
import qsbk.app.core.net.NetRequest;
import qsbk.app.core.net.UrlConstants;
import qsbk.app.core.net.response.BaseResponse;
import qsbk.app.core.ui.base.BaseActivity;
import qsbk.app.core.utils.AppUtils;
import qsbk.app.live.R;
import qsbk.app.live.adapter.ChooseAnthorRecyclerAdapter;
import qsbk.app.live.model.RecommendUser;
import qsbk.app.live.ui.adventure.AdventureActivity;

public class ChooseAnthorActivity extends BaseActivity {
    /**
     * Holds the list from the "user" extra; click positions from the adapter index into it.
     */
    public ArrayList<RecommendUser> users;
    private ImageView close;
    public RecyclerView recyclerView;
    public ChooseAnthorRecyclerAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The transparent window background lets the dialog layout float over the previous screen.
        getWindow().setBackgroundDrawableResource(R.color.transparent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_choose_anthor;
    }

    @Override
    protected void initView() {
        close = $(R.id.dialog_choose_close);
        recyclerView = $(R.id.recyclerview);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                finish();
            }
        });
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            // A missing intent or a missing extra leaves users null, which the check below turns
            // into an immediate finish.
            users = (ArrayList<RecommendUser>) intent.getSerializableExtra("user");
        }
        // Returning here means no adapter or layout manager is ever set on the RecyclerView for an
        // empty or absent list.
        if (users == null || users.size() == 0) {
            finish();
            return;
        }
        adapter = new ChooseAnthorRecyclerAdapter(users, ChooseAnthorActivity.this);
        // The adapter reports a type and a row position: 0 opens the profile, 1 runs the adventure
        // query, and any other type does nothing and leaves the screen open.
        adapter.setClickListenner(new ChooseAnthorRecyclerAdapter.ClickListenner() {
            @Override
            public void onClick(int type, int pos) {
                final User user = users.get(pos).author;
                if (type == 0) {
                    AppUtils.getInstance().getUserInfoProvider().toUserPage(ChooseAnthorActivity.this, user);
                    finish();
                } else if (type == 1) {
                    // The query identifies the user by origin and originId rather than by the User
                    // object itself, and the request is tagged "recommendUser".
                    NetRequest.getInstance().get(UrlConstants.ADVENTURE_QUERY, new Callback() {
                        @Override
                        public Map<String, String> getParams() {
                            Map<String, String> params = new HashMap<>();
                            params.put("query_source", Long.toString(user.getOrigin()));
                            params.put("user_id", Long.toString(user.getOriginId()));
                            return params;
                        }

                        @Override
                        public void onSuccess(BaseResponse response) {
                            Adventure test = response.getResponse(new TypeToken<Adventure>() {
                            });
                            // A response that cannot be parsed into an Adventure launches nothing;
                            // otherwise the tapped user is set as author before launching with
                            // source "recommend_popup".
                            if (test != null) {
                                test.author = user;
                                AdventureActivity.launch(ChooseAnthorActivity.this, test, 1, "recommend_popup");
                            }
                        }
                    }, "recommendUser");

                    // finish runs right after the request is queued, without waiting for it, so
                    // the launch happens later from the callback using this finishing activity as
                    // the context.
                    finish();
                }
            }
        });
        recyclerView.setAdapter(adapter);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        // Fixed size and disabled focus keep the list from resizing itself or taking focus inside
        // the dialog.
        recyclerView.setHasFixedSize(true);
        recyclerView.setFocusable(false);
        recyclerView.setFocusableInTouchMode(false);
        adapter.notifyDataSetChanged();
    }

    @Override
    protected boolean isStatusBarTransparent() {
        return true;
    }
}
