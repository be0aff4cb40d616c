/*
 * Provides a settings screen for switching the live, API and pay hosts kept in UrlConstants, plus
 * the extension hosts, between production, numbered test environments and hand-typed values. Every
 * path that changes hosts ends in refreshHost, which copies the current UrlConstants values into
 * both the display labels and the edit fields. The same screen toggles the "show_live_info"
 * preference and can overwrite a "channel" file in the app's private files directory. When the
 * screen is destroyed, deleteConfigAndUpdate runs on VideoConfigInfoUtil, and also on
 * ConfigInfoUtil unless isPackageBoBo is true.
 */
package qsbk.app.live.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Pair;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.r0adkll.slidr.Slidr;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

import qsbk.app.core.net.UrlConstants;
import qsbk.app.core.ui.base.BaseActivity;
import qsbk.app.core.utils.AppUtils;
import qsbk.app.core.utils.ConfigInfoUtil;
import qsbk.app.core.utils.PackageUtils;
import qsbk.app.core.utils.PreferenceUtils;
import qsbk.app.core.utils.ToastUtil;
import qsbk.app.core.utils.VideoConfigInfoUtil;
import qsbk.app.live.R;

public class NetworkConfigActivity extends BaseActivity implements OnClickListener {

    /**
     * The three TextViews show the hosts currently in effect, while the matching EditTexts hold
     * editable copies that doSave reads.
     */
    private TextView mImHostTv;

    private TextView mRemixHostTv;

    private TextView mPayHostTv;

    private EditText mImHostEt;

    private EditText mRemixHostEt;

    private EditText mPayHostEt;

    private Button mSave;

    private Button mChange;

    private Button mShowLiveInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawableResource(R.color.transparent);
        Slidr.attach(this, AppUtils.getSlidrConfig());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-read on every resume so the button label matches the stored flag even if it changed
        // while this screen was in the background.
        updateShowLiveInfo();
    }

    /**
     * The context is used as-is for startActivity without FLAG_ACTIVITY_NEW_TASK, so callers pass
     * an Activity.
     */
    public static void launch(Context context) {
        Intent i = new Intent(context, NetworkConfigActivity.class);
        context.startActivity(i);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_network_config;
    }

    @Override
    protected void initView() {
        setUp();
        setTitle(getString(R.string.network_config_title));
        mImHostTv = findViewById(R.id.im_host);
        mRemixHostTv = findViewById(R.id.remix_host);
        mPayHostTv = findViewById(R.id.pay_host);

        mImHostEt = findViewById(R.id.et_im_host);
        mRemixHostEt = findViewById(R.id.et_remix_host);
        mPayHostEt = findViewById(R.id.et_pay_host);

        mSave = findViewById(R.id.btn_save);
        mSave.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                doSave();
            }
        });
        mChange = findViewById(R.id.btn_change);
        mChange.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                doChange();
            }
        });
        mShowLiveInfo = findViewById(R.id.btn_show_live_info);
        mShowLiveInfo.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                doShowLiveInfo();
            }
        });
        // Test environments 2 to 6 share this activity's onClick, which maps each button to its
        // environment name; test1 is reached through the change button instead.
        findViewById(R.id.btn_change_livetest2).setOnClickListener(this);
        findViewById(R.id.btn_change_livetest3).setOnClickListener(this);
        findViewById(R.id.btn_change_livetest4).setOnClickListener(this);
        findViewById(R.id.btn_change_livetest5).setOnClickListener(this);
        findViewById(R.id.btn_change_livetest6).setOnClickListener(this);

        findViewById(R.id.btn_modify_channel).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                toModifyChannel();
            }
        });
    }

    private void toModifyChannel() {
        final EditText editText = new EditText(this);
        editText.setGravity(Gravity.CENTER);
        editText.setHint(getString(R.string.live_channel));
        editText.setInputType((InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS));
        editText.requestFocus();
        // The dialog cannot be cancelled by back or an outside touch, and AlertDialog dismisses
        // itself after the positive handler returns, so an empty entry shows the tip toast and
        // closes without writing anything.
        new AlertDialog.Builder(this, R.style.AppcompatDialog)
                .setTitle(getString(R.string.live_channel_change))
                .setView(editText)
                .setPositiveButton(getString(R.string.setting_confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        VdsAgent.onClick(this, dialog, which);
                        String text = editText.getText().toString();
                        if (TextUtils.isEmpty(text)) {
                            ToastUtil.Short(R.string.live_channel_change_tips);
                            return;
                        }
                        try {
                            // Writes the text's bytes in the platform default charset, replacing
                            // any earlier contents of the channel file.
                            File file = new File(getFilesDir() + "/channel");
                            FileOutputStream stream = new FileOutputStream(file);
                            stream.write(text.getBytes());
                            stream.close();
                            ToastUtil.Short(R.string.live_channel_change_success);
                            dialog.dismiss();
                            // Finishing the activity also runs onDestroy, which deletes and
                            // updates the config caches.
                            finish();
                        } catch (Throwable throwable) {
                            throwable.printStackTrace();
                            ToastUtil.Short(getString(R.string.live_channel_change_fail) + throwable.getLocalizedMessage());
                        }
                    }
                })
                .setCancelable(false)
                .show();
    }

    private void doShowLiveInfo() {
        // The flag defaults to false. The toast is chosen from the old value, then the inverted
        // value is stored and the label refreshed; from false, for example, it shows
        // show_live_info, stores true, and the label becomes show_live_info_no_tips.
        boolean showLiveInfo = PreferenceUtils.instance().getBoolean("show_live_info", false);
        ToastUtil.Short(showLiveInfo ? R.string.show_live_info_no : R.string.show_live_info);
        PreferenceUtils.instance().putBoolean("show_live_info", !showLiveInfo);
        updateShowLiveInfo();
    }

    private void updateShowLiveInfo() {
        boolean showLiveInfo = PreferenceUtils.instance().getBoolean("show_live_info", false);
        mShowLiveInfo.setText(showLiveInfo ? R.string.show_live_info_no_tips : R.string.show_live_info_tips);
    }

    private void doChange() {
        // Works as a toggle: while the API host equals the production one it switches to test1; in
        // any other state, including test2 to test6 or a hand-typed host, it restores every
        // production host.
        if (UrlConstants.getApiDomain().equals(UrlConstants.API_DOMAIN)) {
            changeToTest("test1");
        } else {
            UrlConstants.setLiveDomain(UrlConstants.LIVE_DOMAIN);
            UrlConstants.setApiDomain(UrlConstants.API_DOMAIN);
            UrlConstants.setPayDomain("https://pay.host.example");
            Map<String, Pair<String, String>> domains = UrlConstants.getExtensionDomain();
            for (String domain : domains.keySet()) {
                // Each extension entry holds the production host in first and the test host in
                // second, so restoring uses first.
                String host = domains.get(domain).first;
                UrlConstants.setExtensionDomainCache(domain, host);
            }
            ToastUtil.Short(R.string.network_config_switch_normal);
            refreshHost();
        }
    }

    private void doSave() {
        // Fields are trimmed, and a blank field leaves its host unchanged; refreshHost afterwards
        // refills that field with the host still in effect. Extension hosts are not touched here.
        String im = mImHostEt.getText().toString().trim();
        String remix = mRemixHostEt.getText().toString().trim();
        String wechatPay = mPayHostEt.getText().toString().trim();
        if (!TextUtils.isEmpty(im)) {
            UrlConstants.setLiveDomain(im);
        }
        if (!TextUtils.isEmpty(remix)) {
            UrlConstants.setApiDomain(remix);
        }
        if (!TextUtils.isEmpty(wechatPay)) {
            UrlConstants.setPayDomain(wechatPay);
        }
        refreshHost();
        ToastUtil.Short(R.string.live_save_success);
    }

    @Override
    protected void initData() {
        refreshHost();
    }

    /**
     * Also refills the edit fields, so pressing Save without edits re-applies the same values.
     */
    private void refreshHost() {
        mImHostTv.setText(UrlConstants.getLiveDomain());
        mRemixHostTv.setText(UrlConstants.getApiDomain());
        mPayHostTv.setText(UrlConstants.getPayDomain());
        mImHostEt.setText(UrlConstants.getLiveDomain());
        mRemixHostEt.setText(UrlConstants.getApiDomain());
        mPayHostEt.setText(UrlConstants.getPayDomain());
    }

    @Override
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        if (v.getId() == R.id.btn_change_livetest2) {
            changeToTest("test2");
        } else if (v.getId() == R.id.btn_change_livetest3) {
            changeToTest("test3");
        } else if (v.getId() == R.id.btn_change_livetest4) {
            changeToTest("test4");
        } else if (v.getId() == R.id.btn_change_livetest5) {
            changeToTest("test5");
        } else if (v.getId() == R.id.btn_change_livetest6) {
            changeToTest("test6");
        }
    }

    private void changeToTest(String test) {
        // TEST_DOMAIN and LIVE_TEST_DOMAIN are written for test1, and String.replace swaps every
        // occurrence; for "test4", each "test1" in the host becomes "test4", while a host without
        // that text is kept unchanged.
        UrlConstants.setApiDomain(UrlConstants.TEST_DOMAIN.replace("test1", test));
        UrlConstants.setLiveDomain(UrlConstants.LIVE_TEST_DOMAIN.replace("test1", test));
        UrlConstants.setPayDomain("https://pay.host.example/paytest");
        Map<String, Pair<String, String>> domains = UrlConstants.getExtensionDomain();
        for (String domain : domains.keySet()) {
            // Test hosts come from the second element of each pair and are adjusted the same way
            // as the main hosts.
            String host = domains.get(domain).second;
            host = host.replace("test1", test);
            UrlConstants.setExtensionDomainCache(domain, host);
        }
        ToastUtil.Short(getString(R.string.network_config_switch_test) + test);
        refreshHost();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // ConfigInfoUtil is only refreshed when isPackageBoBo is false, while VideoConfigInfoUtil
        // is refreshed in every case.
        if (!PackageUtils.isPackageBoBo(this)) {
            ConfigInfoUtil.instance().deleteConfigAndUpdate();
        }
        VideoConfigInfoUtil.instance().deleteConfigAndUpdate();
    }
}
