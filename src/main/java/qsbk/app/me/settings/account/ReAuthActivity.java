/*
 * Signs the user out and shows a blocking notice when the account must sign in again. Static
 * helpers build an Intent that carries an optional message extra. onCreate logs the user out
 * through UserLogoutHelper, then shows a dialog that cannot be dismissed over an empty transparent
 * root view. Pressing OK opens ActionBarLoginActivity flagged as a double login and finishes this
 * screen. The theme must be set before super.onCreate, and both entry and exit run without
 * animation.
 */
package qsbk.app.me.settings.account;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.widget.FrameLayout;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.cytatro.statsdk.StatSDK;

import qsbk.app.QsbkApp;
import qsbk.app.R;
import qsbk.app.me.login.ActionBarLoginActivity;
import qsbk.app.utils.Statistic;
import qsbk.app.utils.UIHelper;
import qsbk.app.utils.UserLogoutHelper;

/**
 * 重复登录时调用
 */
public class ReAuthActivity extends FragmentActivity{

    /**
     * Private and reached only through launchWithTag, which records the event first. Android
     * requires FLAG_ACTIVITY_NEW_TASK when starting an activity from a non-Activity context such
     * as the application context.
     */
    private static void launch(final Context context) {
        final Intent intent = getIntent(context);
        if(!(context instanceof Activity)){
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void launchWithMessage(final Context context, String message) {
        final Intent intent = getIntent(context, message);
        if(!(context instanceof Activity)){
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Reports the tag as a "reAuth" event to both StatSDK and Statistic before opening the screen.
     */
    public static void launchWithTag(final Context context, String tag) {
        StatSDK.onEvent(QsbkApp.getInstance(), "reAuth", tag);
        Statistic.getInstance().onEvent(QsbkApp.getInstance(), "reAuth", tag);
        launch(context);
    }

    public static Intent getIntent(final Context context) {
        return getIntent(context, null);
    }

    /**
     * A null or empty message is not stored, so onCreate falls back to its default text.
     * NO_ANIMATION keeps the transparent screen from animating in.
     */
    public static Intent getIntent(final Context context, String message) {
        Intent intent = new Intent(context, ReAuthActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

        if (!TextUtils.isEmpty(message)) {
            intent.putExtra("message", message);
        }

        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must run before super.onCreate so the transparent day or night theme applies to the
        // window.
        setThemeOnCreate();

        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        String message = null;
        if (intent != null) {
            message = intent.getStringExtra("message");
        }

        // Covers both a missing extra and an empty one.
        if (TextUtils.isEmpty(message)) {
            message = "你的帐号在其他设备上登录, 请重新登录";
        }

        // The empty transparent root means only the dialog is visible, over whatever lies beneath.
        FrameLayout rootView = new FrameLayout(this);
        rootView.setBackgroundColor(getResources().getColor(R.color.transparent));
        setContentView(rootView);

        // Logout happens as soon as the screen is created, before the user acknowledges the
        // dialog.
        UserLogoutHelper helper = new UserLogoutHelper(this);
        helper.doLogout();

        AlertDialog alertDlg = new AlertDialog.Builder(this, R.style.MyDialogStyleNormal)
                .setTitle("提示")
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        VdsAgent.onClick(this, dialog, which);
                        // CLEAR_TOP removes activities above an existing login screen in the task.
                        // The is_double_login extra marks this login as coming from a re-auth.
                        Intent intent = new Intent(ReAuthActivity.this, ActionBarLoginActivity.class);
                        intent.putExtra("is_double_login", true);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        finish();
                    }
                })
                .create();
        // Both are off, so the OK button is the only way out, and it always leads to login.
        alertDlg.setCanceledOnTouchOutside(false);
        alertDlg.setCancelable(false);
        alertDlg.show();
        VdsAgent.showDialog(alertDlg);
    }

    protected void setThemeOnCreate() {
        if (UIHelper.isNightTheme()) {
            setTheme(R.style.Night_Transparent);
        } else {
            setTheme(R.style.Day_Transparent);
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Zero transitions match the NO_ANIMATION flag used on entry.
        overridePendingTransition(0, 0);
    }
}
