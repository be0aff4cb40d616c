/*
 * The settings menu gives each row id in init's list this activity as its click listener, and
 * onClick routes each row to its page. onResume refreshes the account rows every time the screen
 * comes back, because login state and the bound phone can change on other screens. When logged
 * out, the logout and phone rows are hidden; when logged in, the phone row reads "change phone" or
 * "bind phone". Replacing a phone takes two steps: ReBindPhoneActivity runs for a result under
 * REQUEST_REBIND, and its returned "secret" is handed to BindPhoneActivity.
 */
package qsbk.app.me.settings;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import qsbk.app.QsbkApp;
import qsbk.app.R;
import qsbk.app.activity.LogoutActivity;
import qsbk.app.activity.base.BaseActionBarActivity;
import qsbk.app.me.BlackHouseActivity;
import qsbk.app.me.history.HistoryActivity;
import qsbk.app.me.login.ActionBarLoginActivity;
import qsbk.app.me.settings.about.PrivacyAgreementActivity;
import qsbk.app.me.settings.account.BindPhoneActivity;
import qsbk.app.me.settings.account.ReBindPhoneActivity;
import qsbk.app.me.settings.account.ResetPwdActivity;
import qsbk.app.me.settings.hobby.HobbySettingActivity;
import qsbk.app.me.settings.notification.NotificationSettingActivity;
import qsbk.app.me.settings.privacy.PrivacyActivity;

/**
 * The settings screen: one row for each settings page, the account rows and logout.
 */
public class ActionBarUserSettingNavi extends BaseActionBarActivity implements View.OnClickListener {

    /**
     * Request code that marks the result coming back from ReBindPhoneActivity.
     */
    private static final int REQUEST_REBIND = 1;

    private View mLogout;
    private View mBindPhone;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_user_setting;
    }

    @Override
    protected CharSequence getCustomTitle() {
        return "设置";
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        int[] rows = {R.id.setting_notification, R.id.setting_hobby, R.id.setting_privacy, R.id.setting_history,
                R.id.setting_black_house, R.id.setting_reset_password, R.id.setting_bind_phone,
                R.id.setting_privacy_agreement, R.id.setting_logout};
        // Each id must exist in activity_user_setting, or findViewById returns null and the
        // listener call throws.
        for (int id : rows) {
            findViewById(id).setOnClickListener(this);
        }
        mLogout = findViewById(R.id.setting_logout);
        mBindPhone = findViewById(R.id.setting_bind_phone);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rechecked on every resume, so returning from login, logout or phone binding shows the
        // current state.
        boolean login = QsbkApp.isUserLogin();
        mLogout.setVisibility(login ? View.VISIBLE : View.GONE);
        mBindPhone.setVisibility(login ? View.VISIBLE : View.GONE);
        if (login) {
            ((android.widget.TextView) mBindPhone).setText(QsbkApp.getLoginUserInfo().hasPhone() ? "更换手机" : "绑定手机");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK answer starts the binding step, and it needs an Intent carrying
        // "secret" with it.
        if (requestCode == REQUEST_REBIND && resultCode == RESULT_OK) {
            startActivity(new Intent(this, BindPhoneActivity.class).putExtra("secret", data.getStringExtra("secret")));
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.setting_notification) {
            startActivity(new Intent(this, NotificationSettingActivity.class));
        } else if (id == R.id.setting_hobby) {
            startActivity(new Intent(this, HobbySettingActivity.class));
        } else if (id == R.id.setting_privacy) {
            startActivity(new Intent(this, PrivacyActivity.class));
        } else if (id == R.id.setting_history) {
            HistoryActivity.launchActivity(this);
        } else if (id == R.id.setting_black_house) {
            BlackHouseActivity.launchActivity(this);
        } else if (id == R.id.setting_reset_password) {
            ResetPwdActivity.launch(this);
        } else if (id == R.id.setting_bind_phone) {
            // A logged-in user with a phone verifies the old one first, a logged-in user without
            // one binds directly, and anyone else is sent to login.
            if (QsbkApp.isUserLogin() && QsbkApp.getLoginUserInfo().hasPhone()) {
                // The current phone is verified first; the new one is bound after that.
                ReBindPhoneActivity.launchForResult(this, REQUEST_REBIND);
            } else if (QsbkApp.isUserLogin()) {
                BindPhoneActivity.launch(this);
            } else {
                ActionBarLoginActivity.launch(this);
            }
        } else if (id == R.id.setting_privacy_agreement) {
            PrivacyAgreementActivity.Companion.launch(this);
        } else if (id == R.id.setting_logout) {
            // Logout asks for confirmation first; OK hands over to LogoutActivity and closes this
            // screen.
            new AlertDialog.Builder(this)
                    .setMessage("确定退出登录吗？")
                    .setNegativeButton(android.R.string.cancel, null)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            startActivity(LogoutActivity.getIntent(ActionBarUserSettingNavi.this));
                            finish();
                        }
                    })
                    .show();
        }
    }
}
