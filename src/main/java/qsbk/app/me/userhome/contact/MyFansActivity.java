/*
 * Hosts the fans list by adding a ManageContactFragment of the fans type and shows a one-line
 * reminder that the list is visible only to its owner. The reminder is shown automatically the
 * first time, when a shared-preference flag is unset, and a one-second interval closes it after
 * about three seconds. The menu item can show it again at any time. The timer is disposed when the
 * dialog is dismissed, when it fires, or in onDestroy.
 */
package qsbk.app.me.userhome.contact;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

import qsbk.app.R;
import qsbk.app.activity.base.BaseActionBarActivity;
import qsbk.app.common.widget.ShowcaseDialog;
import qsbk.app.utils.SharePreferenceUtils;
import qsbk.app.utils.UIHelper;

public class MyFansActivity extends BaseActionBarActivity {
    private static final String SP_NEW_MY_FAN_TIP_KEY = "new_my_fan_tip_key";

    public static void launch(Context context) {
        Intent it = new Intent(context, MyFansActivity.class);
        // Starting an activity from a non-activity context needs FLAG_ACTIVITY_NEW_TASK.
        if(!(context instanceof Activity)){
            it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(it);
    }

    @Override
    protected void setThemeOnCreate() {
        setTheme(UIHelper.isNightTheme() ? R.style.AppTheme_Base_Night : R.style.AppTheme_Base);
    }

    @Override
    protected CharSequence getCustomTitle() {
        return null;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_hot_comment_pager, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The reminder item reopens the same dialog; false is returned whatever item was chosen.
        if (item.getItemId() == R.id.user_remind) {
            showUserRemindDialog();
        }
        return false;
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_my_fans;
    }

    @Override
    protected void init(Bundle instance) {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView tip = findViewById(R.id.title);
        tip.setText("我的粉丝");
        // The fragment is added only when the container is empty, so the restored fragment is not
        // duplicated when the activity is recreated.
        if (getSupportFragmentManager().findFragmentById(R.id.container) == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.container, ManageContactFragment.newInstance(ManageContactFragment.TYPE_CONTACT_FAN)).commit();
        }
        needFirstShowRemind();
    }

    private void needFirstShowRemind() {
        if (!SharePreferenceUtils.getSharePreferencesBoolValue(SP_NEW_MY_FAN_TIP_KEY)) {
            showUserRemindDialog();
            // The interval emits 0, 1, 2 at one-second steps, so the dialog closes at the third
            // tick, about three seconds in; the field is assigned on the main thread before the
            // first tick, so dispose inside accept finds it set.
            subscribe = Observable.interval(1, TimeUnit.SECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.computation())
                    .subscribe(new Consumer<Long>() {
                        @Override
                        public void accept(Long aLong) throws Exception {
                            if (aLong == 2) {
                                if (dialog != null) {
                                    dialog.dismiss();
                                }
                                subscribe.dispose();
                            }
                        }
                    });
            // The flag is saved at once, so the automatic reminder appears only on the first visit
            // even if the user leaves before it closes.
            SharePreferenceUtils.setSharePreferencesValue(SP_NEW_MY_FAN_TIP_KEY, true);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(subscribe != null && !subscribe.isDisposed()) subscribe.dispose();
    }

    private Disposable subscribe;

    private ShowcaseDialog dialog;

    private void showUserRemindDialog() {
        // The dialog is built once and reused; 6dp and 48dp are converted to pixels and passed as
        // its XY position from the top-right.
        if (dialog == null) {
            int right = UIHelper.dip2px(this, 48);
            int left = UIHelper.dip2px(this, 6);
            dialog = new ShowcaseDialog.Builder(this)
                    .setShowAtXY(left, right)
                    .setGravity(Gravity.TOP | Gravity.RIGHT)
                    .setTextBackGroundResource(R.drawable.manage_qiushi_user_info_remind)
                    .setTextColorResource(R.color.primaryText)
                    .setShowcaseMessage("粉丝列表仅自己可见哦~")
                    .build();
            // Dismissing the dialog early, by hand, also stops the pending auto-close timer.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (subscribe != null && !subscribe.isDisposed()) {
                        subscribe.dispose();
                    }
                }
            });
        }
        dialog.show();
    }
}
