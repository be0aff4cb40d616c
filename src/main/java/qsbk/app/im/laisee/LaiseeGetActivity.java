/*
 * Shows the screen for opening a Laisee passed in the intent, optionally tied to a conversation
 * id. init reads the extras, builds a progress dialog and starts a server request for the Laisee's
 * current state. The request sends the stored secret. Its callback either forwards to
 * LaiseeDetailActivity or swaps in one of four fragments. mLaisee is shared state that the
 * callback replaces with the server copy, and onDestroy cancels the request.
 */
package qsbk.app.im.laisee;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.Window;

import com.growingio.android.sdk.autoburry.VdsAgent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import qsbk.app.Constants;
import qsbk.app.R;
import qsbk.app.activity.base.BaseActivity;
import qsbk.app.common.http.EncryptHttpTask;
import qsbk.app.common.http.HttpCallBack;
import qsbk.app.common.widget.BlackProgressDialog;
import qsbk.app.core.AsyncTask;
import qsbk.app.model.me.Laisee;
import qsbk.app.model.me.LaiseeVoice;
import qsbk.app.utils.ToastAndDialog;

public class LaiseeGetActivity extends BaseActivity {
    private Laisee mLaisee;
    private BlackProgressDialog mProgressDialog;

    private String mConversationId;

    /**
     * NEW_TASK is added only for non-Activity contexts, which Android requires when starting an
     * activity outside an activity task; NO_ANIMATION is always added.
     */
    public static void launch(Context context, String conversationId, Laisee laisee) {
        Intent intent = new Intent(context, LaiseeGetActivity.class);
        intent.putExtra("laisee", laisee);
        intent.putExtra("conversationId", conversationId);
        if(!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        context.startActivity(intent);
    }

    public static void launch(Context context, Laisee laisee) {
        // Passes an empty conversation id; only the voice fragment receives the id.
        launch(context, "", laisee);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Called before super.onCreate because window features must be requested before any
        // content is added.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
    }

    private EncryptHttpTask mDetailTask;

    @Override
    protected void onDestroy() {
        // Cancelling the request keeps its callback from acting after destruction.
        if(mDetailTask != null) {
            mDetailTask.cancel(true);
        }
        super.onDestroy();
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        if(getIntent() != null) {
            mLaisee = (Laisee) getIntent().getSerializableExtra("laisee");
            mConversationId = getIntent().getStringExtra("conversationId");
        }

        // Without a Laisee there is nothing to load, so the screen closes at once.
        if(mLaisee == null) {
            finish();
            return;
        }

        mProgressDialog = new BlackProgressDialog(this);
        mProgressDialog.setCanceledOnTouchOutside(false);
        // Cancelling the dialog, for example with back, closes the whole screen.
        mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                finish();
            }
        });

        // The dialog must already exist here, because loadLaiseeDetail shows it first.
        loadLaiseeDetail(mLaisee);

        // allow dismissing the loading dialog by touching outside only after a short delay
        getWindow().getDecorView().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The activity may have finished within the one-second delay, so the dialog is
                // left alone.
                if(isFinishing()) {
                    return;
                }
                mProgressDialog.setCanceledOnTouchOutside(true);
            }
        }, 1000);
    }

    private void showFragment() {
        Fragment fragment;
        // Order matters: an empty or expired Laisee always gets the error fragment, even if it is
        // an activity or voice Laisee. An activity Laisee is checked before the voice type.
        if (mLaisee.isEmpty()||mLaisee.isExpired()) {
            fragment = LaiseeGetErrorFragment.newInstance(mLaisee);
        } else if(mLaisee.isActivityLaisee()){
            fragment = LaiseeEventGetFragment.newInstance(mLaisee);
        } else if(mLaisee instanceof LaiseeVoice) {
            fragment = LaiseeVoiceGetFragment.newInstance((LaiseeVoice) mLaisee, mConversationId);
        }else {
            fragment = LaiseeNormalGetFragment.newInstance(mLaisee);
        }

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        FragmentTransaction replaced = transaction.replace(R.id.content, fragment);
        VdsAgent.onFragmentTransactionReplace(transaction, R.id.content, fragment, replaced);
        // Commits synchronously and tolerates saved state, since this runs from a network
        // callback.
        replaced.commitNowAllowingStateLoss();
    }

    private void loadLaiseeDetail(Laisee laisee) {
        mProgressDialog.show();
        VdsAgent.showDialog(mProgressDialog);
        if(laisee == null) {
            return;
        }

        // The id goes into the URL, and the secret is sent separately as a parameter.
        String url = String.format(Constants.LAISEE_DETAIL, laisee.id);
        mDetailTask = new EncryptHttpTask(null, url, new HttpCallBack() {
            @Override
            public void onSuccess(String responseInfo, JSONObject obj) {
                // Late responses after finishing are ignored.
                if(isFinishing() || obj == null) {
                    return;
                }

                if(obj.has("laisee")) {
                    Laisee laisee = Laisee.createLaiseeFromJson(obj.optJSONObject("laisee"));
                    if(laisee == null) {
                        return;
                    }

                    // Carries the local secret onto the parsed object before it replaces mLaisee,
                    // so later screens still have it.
                    laisee.secret = mLaisee.secret;
                    mLaisee = laisee;
                    // A Laisee already received, or a P2P one the current user owns, skips opening
                    // and goes straight to the detail screen.
                    if(mLaisee.isGot() || (mLaisee.isP2P() && mLaisee.isMine())) {
                        LaiseeDetailActivity.launch(LaiseeGetActivity.this, mLaisee);
                        finish();
                    } else {
                        mProgressDialog.dismiss();
                        showFragment();
                    }
                }
            }

            @Override
            public void onFailure(String error, String msg) {
                if(isFinishing()) {
                    return;
                }

                // On failure the server message is shown as a toast and the screen closes.
                ToastAndDialog.makeNegativeToast(LaiseeGetActivity.this, msg).show();
                mProgressDialog.dismiss();
                finish();
            }
        });

        Map<String, Object> map = new HashMap<>();
        map.put("secret", laisee.secret);
        mDetailTask.setMapParams(map);
        // Runs on the thread pool executor, so it is not queued behind other tasks.
        mDetailTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_laisee_get;
    }
}
