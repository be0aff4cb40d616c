/*
 * Runs identity verification by name and ID-card number. Every change in either field reruns
 * validate. When the local checks pass, validate enables the auth button and attaches a handler
 * that posts the encrypted name and card number to AUTH_VERIFY, along with the mobile and smscode
 * taken from the launching intent. A pass opens a success dialog whose confirm button returns
 * RESULT_OK; a miss reveals the manual-review row. A local broadcast with VERIFY_ACTION, listened
 * for from onCreate until onDestroy, starts a query to AUTH_VERIFY_QUERY that ends in the same two
 * outcomes, and a RESULT_OK coming back from AuthManualActivity is passed up the same way.
 */
package qsbk.app.pay.ui.auth;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.r0adkll.slidr.Slidr;

import java.net.URLEncoder;
import java.text.ParseException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import qsbk.app.core.net.NetRequest;
import qsbk.app.core.net.UrlConstants;
import qsbk.app.core.net.response.BaseResponse;
import qsbk.app.core.ui.base.BaseActivity;
import qsbk.app.core.utils.AESCipherUtils;
import qsbk.app.core.utils.AppUtils;
import qsbk.app.core.utils.IDCardValidate;
import qsbk.app.core.utils.ToastUtil;
import qsbk.app.core.widget.DialogFragment;
import qsbk.app.core.widget.SimpleDialog;
import qsbk.app.pay.R;

public class AuthCardActivity extends BaseActivity {

    protected EditText etName;
    protected EditText etCard;
    protected TextView tvAuth;
    protected TextView tvManual;
    protected TextView tvFail;
    /**
     * Hidden in initView; only verifyFailed makes it visible.
     */
    protected RelativeLayout manualRel;

    /**
     * Filled from the "mobile" and "smscode" extras in onCreate and left null when those extras
     * are absent.
     */
    protected String mobile;
    protected String smscode;
    protected String idcard;
    /**
     * Key passed to AESCipherUtils.encrypt for every encrypted request field in this class.
     */
    protected String aesKey = "YOUR_16_CHAR_KEY";
    /**
     * Sent only as the biz_no parameter of the status query; nothing in this class assigns it, so
     * it is null unless set from outside.
     */
    public String biz_no;

    /**
     * Instance fields rather than constants, so a subclass can point both requests at other
     * endpoints.
     */
    protected String AUTH_VERIFY = UrlConstants.AUTH_VERIFY;
    protected String AUTH_VERIFY_QUERY=UrlConstants.AUTH_VERIFY_QUERY;

    /**
     * Request code for AuthManualActivity; onActivityResult acts only on this code paired with
     * RESULT_OK.
     */
    public static final int REQUEST_AUTH_MANUAL = 101;
    /**
     * Action the local receiver filters on; any local broadcast carrying it starts doQuery.
     */
    public static final String VERIFY_ACTION="_VERIFY_";

    @Override
    protected int getLayoutId() {
        return R.layout.activity_auth_card;
    }

    @Override
    protected void initView() {
        setUp();
        setTitle(getString(R.string.auth_title));

        etName = (EditText) $(R.id.et_name);
        etCard = (EditText) $(R.id.et_card);
        tvAuth = (TextView) $(R.id.tv_auth);
        tvManual = (TextView) $(R.id.tv_manual);
        tvFail = (TextView) $(R.id.tv_fail);
        manualRel = (RelativeLayout) $(R.id.manual_rel);
        manualRel.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(manualRel, View.GONE);

        // Both fields share one watcher, so an edit in either reruns validate on every change.
        etName.addTextChangedListener(mTextWatcher);
        etCard.addTextChangedListener(mTextWatcher);
    }

    /**
     * Ignores the intent's extras; the broadcast's arrival alone triggers the status query.
     */
    private BroadcastReceiver verifyResult=new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            VdsAgent.onBroadcastReceiver(this, context, intent);
            doQuery();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered with the local broadcast manager, so only broadcasts sent inside this app
        // process reach it; onDestroy unregisters it.
        LocalBroadcastManager.getInstance(this).registerReceiver(verifyResult,new IntentFilter(VERIFY_ACTION));
        Intent intent = getIntent();
        if (intent != null){
            mobile = intent.getStringExtra("mobile");
            smscode = intent.getStringExtra("smscode");
        }
        // The transparent window and Slidr together let an edge swipe slide this screen away over
        // the one beneath; the other auth screens repeat this setup.
        getWindow().setBackgroundDrawableResource(R.color.transparent);
        Slidr.attach(this, AppUtils.getEdgeSlidrConfig());
    }

    @Override
    protected void initData() {

    }

    protected TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            validate();
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * Enables auth only when the name has at least two characters, the card number at least
     * fifteen, and IDCardValidate.validate returns an empty string. A 14-character card entry, for
     * example, fails on length and the && short-circuit means the validator never runs. A
     * ParseException from the validator also disables the button.
     */
    protected void validate() {
        try {
            if (etName.getText().length() >= 2
                    && etCard.getText().length() >= 15
                    && "".equals(IDCardValidate.validate(etCard.getText().toString()))) {
                tvAuth.setEnabled(true);
                // Each passing change installs a fresh listener that replaces the previous one; if
                // a later edit fails the check, the listener stays attached but the disabled view
                // delivers no clicks.
                tvAuth.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        VdsAgent.onClick(this, v);
                        // Shown here and hidden in onFinished once the request completes.
                        showSavingDialog(R.string.auth_processing);
                        NetRequest.getInstance().post(AUTH_VERIFY, new qsbk.app.core.net.Callback() {
                            @Override
                            public Map<String, String> getParams() {
                                Map<String, String> params = new HashMap<>();
                                // If any encryption call throws, the exception is swallowed and
                                // the map is returned holding only the entries put before the
                                // failure.
                                try {
                                    params.put("mobile", AESCipherUtils.encrypt(aesKey, mobile));
                                    params.put("smscode", AESCipherUtils.encrypt(aesKey, smscode));
                                    params.put("name", AESCipherUtils.encrypt(aesKey, etName.getText().toString()));
                                    params.put("idcard", AESCipherUtils.encrypt(aesKey, etCard.getText().toString()));
                                    // source and source_id go out unencrypted, turned into strings
                                    // by concatenating with "".
                                    params.put("source", AppUtils.getInstance().getUserInfoProvider().getUserOrigin() + "");
                                    params.put("source_id", AppUtils.getInstance().getUserInfoProvider().getUserId() + "");
                                } catch (Exception e) {
                                }
                                return params;
                            }

                            @Override
                            public void onSuccess(BaseResponse response) {
                                // err 0 means the server judged the request. reject_reason is
                                // toasted whatever is_pass is, and only is_pass 1 counts as
                                // success. A nonzero err just toasts the reason and leaves the
                                // manual row hidden.
                                if (response.getSimpleDataInt("err")==0){
                                    int is_pass=response.getSimpleDataInt("is_pass");
                                    String s=response.getSimpleDataStr("reject_reason");
                                    ToastUtil.Short(s);
                                    if (is_pass==1){
                                        verifySucc();
                                    }else{
                                        verifyFailed();
                                    }
                                }else {
                                    ToastUtil.Short(response.getSimpleDataStr("reject_reason"));
                                }
                            }

                            @Override
                            public void onFailed(int statusCode, String errorMsg) {
                                // Only the message is shown; the form and the button state stay as
                                // they are.
                                ToastUtil.Short(errorMsg);
                            }

                            @Override
                            public void onFinished() {
                                hideSavingDialog();
                            }
                        });

                    }
                });
            } else {
                tvAuth.setEnabled(false);
            }
        } catch (ParseException e) {
            e.printStackTrace();
            tvAuth.setEnabled(false);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A successful manual submission also reports RESULT_OK to this screen's caller and closes
        // it, so both screens leave together.
        if (requestCode == REQUEST_AUTH_MANUAL && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * Sends the same encrypted fields as the auth click, read from the current field contents,
     * plus biz_no. Here err 0 alone means success, and any other err goes to verifyFailed. No
     * onFailed override is given for this request.
     */
    private void doQuery(){
        NetRequest.getInstance().get(AUTH_VERIFY_QUERY, new qsbk.app.core.net.Callback() {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                try {
                    params.put("mobile", AESCipherUtils.encrypt(aesKey, mobile));
                    params.put("smscode", AESCipherUtils.encrypt(aesKey, smscode));
                    params.put("name", AESCipherUtils.encrypt(aesKey, etName.getText().toString()));
                    params.put("idcard", AESCipherUtils.encrypt(aesKey, etCard.getText().toString()));
                    params.put("source", AppUtils.getInstance().getUserInfoProvider().getUserOrigin() + "");
                    params.put("source_id", AppUtils.getInstance().getUserInfoProvider().getUserId() + "");
                    params.put("biz_no", biz_no);
                } catch (Exception e) {
                }
                return params;
            }

            @Override
            public void onSuccess(BaseResponse response) {
                if (response.getSimpleDataInt("err")==0){
                    verifySucc();
                }else{
                    verifyFailed();
                }
            }

            @Override
            public void onFinished() {
                hideSavingDialog();
            }
        });
    }

    /**
     * Only the positive action sets RESULT_OK and finishes. The negative action only lets super
     * close the dialog, leaving the form open.
     */
    public void verifySucc(){
        SimpleDialog.Builder builder = new SimpleDialog.Builder(R.style.SimpleDialog_Fullscreen) {
            @Override
            public void onPositiveActionClicked(DialogFragment fragment) {
                super.onPositiveActionClicked(fragment);
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onNegativeActionClicked(DialogFragment fragment) {
                super.onNegativeActionClicked(fragment);
            }
        };
        builder.message(getString(R.string.auth_auth_success)).
                positiveAction(getString(R.string.auth_ok));
        AppUtils.showDialogFragment(this,builder);
    }

    /**
     * Can run more than once; each call sets the two click listeners again, replacing the earlier
     * ones.
     */
    public void verifyFailed(){
        ToastUtil.Short(R.string.auth_auth_fail);
        // After a miss the manual review and the failure help are offered.
        manualRel.setVisibility(View.VISIBLE);
        tvManual.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Started for result with REQUEST_AUTH_MANUAL, so a successful manual submission
                // closes this screen too through onActivityResult.
                startActivityForResult(new Intent(AuthCardActivity.this, AuthManualActivity.class), REQUEST_AUTH_MANUAL);
            }
        });
        tvFail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // AuthFailManualActivity opens only if requestAuthInfo runs the Runnable it is
                // given.
                qsbk.app.live.ui.adventure.AdventureActivity.requestAuthInfo(new Runnable() {
                    @Override
                    public void run() {
                        startActivity(new Intent(AuthCardActivity.this, AuthFailManualActivity.class));
                    }
                });
            }
        });
    }

    // Opens the Alipay app with the given URL, or offers to download Alipay if it is missing
    private void doVerify(String bizNo){
        if (hasApplication()) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("alipays://platformapi/startapp?appId=20000067&url=" + URLEncoder.encode(bizNo)));
            startActivity(intent);
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this)
                            .setMessage(getString(R.string.auth_download_alipay))
                            .setPositiveButton(getString(R.string.auth_ok), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    VdsAgent.onClick(this, dialogInterface, i);
                                    Intent intent = new Intent(Intent.ACTION_VIEW);
                                    intent.setData(Uri.parse("https://m.alipay.com"));
                                    startActivity(intent);
                                }
                            })
                            .setNegativeButton(getString(R.string.auth_drop), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    VdsAgent.onClick(this, dialogInterface, i);
                                    dialogInterface.dismiss();
                                }
                            });
            VdsAgent.showAlertDialogBuilder(builder,builder.show());
        }
    }

    // Checks whether any installed app handles the alipays:// scheme
    private boolean hasApplication() {
        android.content.pm.PackageManager manager = getPackageManager();
        Intent action = new Intent(Intent.ACTION_VIEW);
        action.setData(Uri.parse("alipays://"));
        List<ResolveInfo> list = manager.queryIntentActivities(action,  PackageManager.GET_RESOLVED_FILTER);
        if (list != null && list.size() > 0) {
            return true;
        }
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate; without it the local broadcast manager would
        // keep a reference to the destroyed activity and keep delivering to it.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(verifyResult);
    }

}
