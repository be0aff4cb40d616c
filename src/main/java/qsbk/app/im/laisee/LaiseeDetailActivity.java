/*
 * Shows one red packet that arrives in the launching Intent, then asks the server for its current
 * state and redraws. init reads the extra and closes the screen if the extra is absent. Otherwise
 * it draws the passed copy with show and starts an EncryptHttpTask on the thread pool, sending the
 * packet's secret. A parsed reply replaces mLaisee, keeping the first packet's secret, and calls
 * show again. A failed reply leaves the first drawing in place. onDestroy cancels the task when
 * one was started.
 */
package qsbk.app.im.laisee;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

import qsbk.app.Constants;
import qsbk.app.R;
import qsbk.app.activity.base.BaseActionBarActivity;
import qsbk.app.common.http.EncryptHttpTask;
import qsbk.app.common.http.HttpCallBack;
import qsbk.app.core.AsyncTask;
import qsbk.app.image.FrescoImageloader;
import qsbk.app.model.me.Laisee;

/**
 * A red packet's details: sender, words, the amount, how many of its parts are left, and whether
 * the user got one; refreshed from the server.
 */
public class LaiseeDetailActivity extends BaseActionBarActivity {

    private Laisee mLaisee;
    private EncryptHttpTask mTask;

    public static void launch(Context context, Laisee laisee) {
        Intent intent = new Intent(context, LaiseeDetailActivity.class);
        intent.putExtra("laisee", laisee);
        // Starting an activity from a context that is not an Activity, such as the application,
        // needs the new-task flag, or Android refuses the start.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected CharSequence getCustomTitle() {
        return getString(R.string.im_laisee_detail);
    }

    @Override
    protected boolean needNewActionBar() {
        return true;
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_laisee_detail;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        // The packet is read back under the same "laisee" key that launch writes. Without it
        // nothing can be drawn, so the screen finishes before any request is made.
        mLaisee = (Laisee) getIntent().getSerializableExtra("laisee");
        if (mLaisee == null) {
            finish();
            return;
        }
        // The passed copy is drawn at once, so the screen is filled before the refresh returns,
        // and stays filled if the refresh fails.
        show();
        mTask = new EncryptHttpTask(null, String.format(Constants.LAISEE_DETAIL, mLaisee.id), new HttpCallBack() {
            @Override
            public void onSuccess(String flag, JSONObject obj) {
                // A null body, a missing "laisee" object or one that does not parse all give null,
                // which keeps the current packet on screen.
                Laisee laisee = obj == null ? null : Laisee.createLaiseeFromJson(obj.optJSONObject("laisee"));
                // isFinishing stops a late reply from redrawing a screen that is already closing.
                if (laisee != null && !isFinishing()) {
                    // The secret is carried over from the packet that was launched, so later uses
                    // of mLaisee still have it after the swap.
                    laisee.secret = mLaisee.secret;
                    mLaisee = laisee;
                    show();
                }
            }

            @Override
            public void onFailure(String flag, String errMsg) {
            }
        });
        Map<String, Object> params = new HashMap<>();
        // The id goes into the URL through String.format, and the secret goes as a separate
        // parameter.
        params.put("secret", mLaisee.secret);
        mTask.setMapParams(params);
        mTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void show() {
        FrescoImageloader.displayAvatar((ImageView) findViewById(R.id.laisee_avatar), mLaisee.senderIcon);
        ((TextView) findViewById(R.id.laisee_sender)).setText(mLaisee.senderName);
        ((TextView) findViewById(R.id.laisee_content)).setText(mLaisee.content);
        ((TextView) findViewById(R.id.laisee_money)).setText(TextUtils.isEmpty(mLaisee.money) ? "" : getString(R.string.im_laisee_money, mLaisee.money));
        // Fills mLaisee.remain and mLaisee.count into the im_laisee_remain resource in that order,
        // for example 3 and 10.
        String state = getString(R.string.im_laisee_remain, mLaisee.remain, mLaisee.count);
        // When the user already got a share, the got label is put in front of the remaining text,
        // separated by two spaces.
        if (mLaisee.isGot()) {
            state = getString(R.string.im_laisee_got) + "  " + state;
        }
        ((TextView) findViewById(R.id.laisee_state)).setText(state);
    }

    @Override
    protected void onDestroy() {
        // mTask is still null when init finished early because the extra was missing.
        if (mTask != null) {
            mTask.cancel(true);
        }
        super.onDestroy();
    }
}
