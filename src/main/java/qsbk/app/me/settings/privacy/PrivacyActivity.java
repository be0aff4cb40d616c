/*
 * Privacy settings screen with two rows: a switch whose state is read and written through
 * IMNotifyManager, and a blacklist entry. The blacklist entry opens BlacklistActivity for a
 * logged-in user and the login screen otherwise. Whenever the screen stops while a user is logged
 * in, the settings are sent to the cloud.
 */
package qsbk.app.me.settings.privacy;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.growingio.android.sdk.autoburry.VdsAgent;

import qsbk.app.QsbkApp;
import qsbk.app.R;
import qsbk.app.activity.base.BaseActionBarActivity;
import qsbk.app.common.widget.NotificationSettingItem;
import qsbk.app.common.widget.SettingItem;
import qsbk.app.im.IMNotifyManager;
import qsbk.app.me.login.ActionBarLoginActivity;

public class PrivacyActivity extends BaseActionBarActivity{
    private NotificationSettingItem networkPublishDynamic;
    private SettingItem blackListManage; //黑名单管理

    @Override
    protected void init(Bundle savedInstanceState) {
        setBottomLineVisiable(true);
        {
            networkPublishDynamic=findViewById(R.id.network_publish_dynamic);
            // Seeds the switch from the stored setting before the change listener is attached.
            networkPublishDynamic.setChecked(IMNotifyManager.isInvisUserCenter(this));
            networkPublishDynamic.setOnCheckedChangeListener(new NotificationSettingItem.OnCheckedChange() {
                @Override
                public void onCheckedChanged(NotificationSettingItem item,boolean isOpen) {
                    // Each toggle passes the new state to IMNotifyManager at once; the cloud
                    // upload waits until onStop.
                    IMNotifyManager.canInvisUserCenter(PrivacyActivity.this,isOpen,true);
                }
            });
        }
        {
            blackListManage=findViewById(R.id.black_list_manage);
            blackListManage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    gotoPersonalBlackListActivity();
                }
            });
        }
    }

    public void gotoPersonalBlackListActivity() {
        if (isLogin()) {
            Intent intent = new Intent(this, BlacklistActivity.class);
            startActivity(intent);
        } else {
            // Passing null means the login intent carries no targetClass extra.
            login(null);
        }
    }

    private void login(Class<?> targetClass) {
        Intent intent = new Intent(this, ActionBarLoginActivity.class);
        if (targetClass != null)
            intent.putExtra("targetClass", targetClass);
        startActivity(intent);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Guests are skipped. The upload also runs when this screen is covered by the blacklist or
        // login screen, since that stops this activity too.
        if(isLogin()){
            IMNotifyManager.saveSettingToCloud();
        }
    }

    private boolean isLogin(){
        return QsbkApp.isUserLogin();
    }

    @Override
    protected int getContentViewId() {
        return R.layout.layout_privacy;
    }

    @Override
    protected String getCustomTitle() {
        return "隐私";
    }

    @Override
    protected boolean needNewActionBar() {
        return true;
    }
}
