/*
 * Logs the current user out as soon as this screen is created, then either closes at once or, when
 * the intent carries a non-empty message, shows that message in a dialog over a transparent layout
 * and closes when OK is tapped. The static helpers build the launch intent with no animation, and
 * finish() also skips the closing animation.
 */
package qsbk.app.activity;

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

import qsbk.app.R;
import qsbk.app.utils.UIHelper;
import qsbk.app.utils.UserLogoutHelper;

/**
 * 注销登出的界面
 */

public class LogoutActivity extends FragmentActivity{

    private static final String KEY_MESSAGE = "message";

    public static Intent getIntent(Context context){
        return getIntent(context, null);
    }

    public static Intent getIntent(Context context, String message){
        Intent intent = new Intent(context, LogoutActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        if(!TextUtils.isEmpty(message))
            intent.putExtra(KEY_MESSAGE, message);
        // Starting an activity from a non-Activity context, such as the application or a service,
        // requires NEW_TASK.
        if(!(context instanceof Activity))
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }
    
    public static void launchWithMessage(Context context, String message){
        Intent intent = getIntent(context, message);
        if(!(context instanceof Activity))
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
    
    @Override
    protected void onCreate(Bundle bundle) {
        // The theme must be set before super.onCreate so the window is created with the
        // transparent style.
        setThemeOnCreate();
        super.onCreate(bundle);
        
        // The logout runs on every launch, before the message check, so the user is logged out
        // even when nothing is shown.
        new UserLogoutHelper(this).doLogout();
        
        String message = null;
        if(getIntent() != null)
            message = getIntent().getStringExtra(KEY_MESSAGE);
        
        // A missing or empty message closes the screen without showing anything.
        if(TextUtils.isEmpty(message)){
            finish();
            return;
        }
        
        FrameLayout view = new FrameLayout(this);
        view.setBackgroundColor(getResources().getColor(R.color.transparent));
        setContentView(view);
        
        AlertDialog dlg = new AlertDialog.Builder(this, R.style.MyDialogStyleNormal)
            .setTitle("提示")
            .setMessage(message)
            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    VdsAgent.onClick(this, dialog, which);
                    finish();
                }
            }).create();
        dlg.setCanceledOnTouchOutside(false);
        // With back and outside touches disabled, OK is the only way to dismiss the dialog, and OK
        // finishes the activity.
        dlg.setCancelable(false);
        dlg.show();
        VdsAgent.showDialog(dlg);
    }
    
    protected void setThemeOnCreate(){
        if(UIHelper.isNightTheme())
            setTheme(R.style.Night_Transparent);
        else
            setTheme(R.style.Day_Transparent);
    }
    
    @Override
    public void finish() {
        super.finish();
        // Passing zero for both animations removes the exit transition.
        overridePendingTransition(0, 0);
    }
}
