/*
 * The screen lists one user's medals, loaded once in init from the user-medals address formatted
 * with the uid given to launch. The parsed Medal objects go into mMedals, the same list the
 * MedalAdapter was built on, so clearing and refilling it and then calling notifyDataSetChanged is
 * what redraws the list. The is_me extra chooses the title and is passed on to the adapter. A
 * single text view serves both as the empty-state line and as the place for a load error.
 */
package qsbk.app.me;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

import qsbk.app.Constants;
import qsbk.app.R;
import qsbk.app.activity.base.BaseActionBarActivity;
import qsbk.app.adapter.MedalAdapter;
import qsbk.app.common.http.SimpleCallBack;
import qsbk.app.common.http.SimpleHttpTask;
import qsbk.app.model.me.Medal;

/**
 * A user's medals; on one's own list every medal shows how far one has come towards it.
 */
public class MedalListActivity extends BaseActionBarActivity {
    private static final String KEY_UID = "uid";
    private static final String KEY_IS_ME = "is_me";

    private final ArrayList<Object> mMedals = new ArrayList<>();
    private MedalAdapter mAdapter;
    private TextView mEmpty;

    public static void launch(Context context, String uid, boolean isMe) {
        Intent intent = new Intent(context, MedalListActivity.class);
        intent.putExtra(KEY_UID, uid);
        intent.putExtra(KEY_IS_ME, isMe);
        // A context that is not an activity cannot start one without FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_medal_list;
    }

    @Override
    protected CharSequence getCustomTitle() {
        return getIntent().getBooleanExtra(KEY_IS_ME, false) ? "我的勋章" : "ta的勋章";
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        ListView listView = findViewById(R.id.listview);
        mEmpty = findViewById(R.id.empty);
        mAdapter = new MedalAdapter(this, mMedals, listView, getIntent().getBooleanExtra(KEY_IS_ME, false));
        listView.setAdapter(mAdapter);
        load(getIntent().getStringExtra(KEY_UID));
    }

    private void load(String uid) {
        new SimpleHttpTask(String.format(Constants.USER_MEDALS, uid), new SimpleCallBack() {
            @Override
            public void onSuccess(JSONObject response) {
                // The answer can arrive after the user has left; the views are then not touched.
                if (isFinishing()) {
                    return;
                }
                // Clearing first keeps a repeated load from listing each medal twice.
                mMedals.clear();
                JSONArray array = response.optJSONArray("medals");
                // A missing "medals" array leaves the list empty, which then shows the no-medals
                // text.
                for (int i = 0; array != null && i < array.length(); i++) {
                    mMedals.add(new Medal(array.optJSONObject(i)));
                }
                mAdapter.notifyDataSetChanged();
                mEmpty.setText("还没有勋章");
                mEmpty.setVisibility(mMedals.isEmpty() ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onFailure(int code, String msg) {
                if (isFinishing()) {
                    return;
                }
                // On failure the server's message takes the empty-state place and the list keeps
                // whatever it held before, which is nothing on the first load.
                mEmpty.setText(msg);
                mEmpty.setVisibility(View.VISIBLE);
            }
        }).execute();
    }
}
