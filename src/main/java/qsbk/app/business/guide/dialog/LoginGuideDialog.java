/*
 * Shows a login prompt with QQ, WeChat, Weibo and app-account buttons, and carries the QQ and
 * WeChat sign-ins through to the app's own server. The QQ and WeChat SDK callbacks store the
 * token, expiry and open id in static fields, then call thirdPartyLogin. That method posts them
 * from a worker thread, and the thirdPartyLoginDispose handler acts on the server's "err" code on
 * the main thread. Static state, including the context from the most recently built dialog, is
 * shared across instances. For QQ, the host activity must pass its activity results to
 * handleQQloginRequest.
 */
package qsbk.app.business.guide.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.cytatro.statsdk.StatSDK;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import qsbk.app.Constants;
import qsbk.app.QsbkApp;
import qsbk.app.R;
import qsbk.app.activity.FillUserDataActivity;
import qsbk.app.activity.WeiboLoginActivity;
import qsbk.app.business.nearby.api.NearbyEngine;
import qsbk.app.business.push.PushMessageManager;
import qsbk.app.common.exception.CytatroException;
import qsbk.app.im.IMNotifyManager;
import qsbk.app.im.IMPreConnector;
import qsbk.app.me.login.ActionBarLoginActivity;
import qsbk.app.me.settings.account.AccessTokenKeeper;
import qsbk.app.thirdparty.ThirdOauth2AccessToken;
import qsbk.app.thirdparty.ThirdParty;
import qsbk.app.utils.AppContext;
import qsbk.app.utils.CommonCodeUtils;
import qsbk.app.utils.DebugUtil;
import qsbk.app.utils.DeviceUtils;
import qsbk.app.utils.HttpClient;
import qsbk.app.utils.LogUtil;
import qsbk.app.utils.SharePreferenceUtils;
import qsbk.app.utils.ToastAndDialog;
import qsbk.app.wxapi.WXAuthHelper;

/**
 * 登录引导弹框
 */
public class LoginGuideDialog extends AlertDialog {
    private static final String TAG = LoginGuideDialog.class.getSimpleName();
    private TextView mLoginGuideContentTv;
    private LinearLayout qqLogin;
    private LinearLayout weixinLogin;
    private LinearLayout weiboLogin;
    private LinearLayout qiubaiLogin;
    private int mContentStrId;

    /**
     * Event id and labels passed to reportEventIfNeed, one label per button, so each click is
     * counted under the same event.
     */
    private static final String LOGIN_GUIDE_DIALOG = "login_guide_dialog";
    private static final String LOGIN_GUIDE_DIALOG_QQ = "login_guide_dialog_qq";
    private static final String LOGIN_GUIDE_DIALOG_WX = "login_guide_dialog_wx";
    private static final String LOGIN_GUIDE_DIALOG_WEIBO = "login_guide_dialog_weibo";
    private static final String LOGIN_GUIDE_DIALOG_QB = "login_guide_dialog_qb";

    private static WXAuthHelper helper;
    private static IUiListener listener; //qq登录listener
    private static Tencent mTencent;
    private static ThirdParty mThirdParty;
    private static final String SCOPE = "all"; //获取用户资料的权限
    /**
     * Token, expiry and open id are static because the SDK callbacks write them and
     * thirdPartyLogin and the handler read them later. Each login overwrites the previous values.
     */
    private static String mToken;
    private static long mUid;
    private static ThirdOauth2AccessToken mAccessToken;
    private static ProgressDialog mLoadingProgressDialog; //微信登录效果
    private static String mThirdPartyType;
    private static String mTencentOpenId;//qq uid和微信openId
    private static String mExpiresIn;//access token有效时间
    /**
     * Overwritten by every constructor, so the static helpers always use the context of the most
     * recently constructed dialog.
     */
    private static Context mContext;
    /**
     * Written by the login worker thread before it sends its message, and read by the handler once
     * that message arrives.
     */
    protected static JSONObject response = null;
    /**
     * When non-null, the handler opens this activity after a successful login.
     */
    protected static Class<?> targetClass = null;

    public LoginGuideDialog(Context context) {
        super(context);
        mContext = context;
    }

    public LoginGuideDialog(Context context, int theme) {
        super(context, theme);
        mContext = context;
    }

    /**
     * The only constructor that sets mContentStrId, which initView turns into the dialog's text.
     * The other two leave it at 0.
     */
    public LoginGuideDialog(Context context, int theme, int loginGuideContentStrId) {
        super(context, theme);
        mContext = context;
        mContentStrId = loginGuideContentStrId;
    }

    /**
     * The host activity calls this from onActivityResult so the QQ SDK can deliver its result to
     * BaseUiListener. It returns false until a QQ button click has created both mTencent and
     * listener, telling the caller the result is not a QQ login.
     */
    public static boolean handleQQloginRequest(int requestCode, int resultCode, Intent data) {
        if (mTencent != null && listener != null) {
            Tencent.onActivityResultData(requestCode, resultCode, data, listener);
            return true;
        }
        return false;
    }

    private static void handleToken(JSONObject json) {
        if (json == null) {
            return;
        }
        QsbkApp.getInstance().updateCurrentUserInfo(json, Constants.THIRDPARTY_LOGIN);
    }

    /**
     * Stores "accessToken=<token>&expires_in=<absolute expiry in ms>". For example, expiresIn
     * "7776000" is saved as now + 7,776,000,000 ms. A non-numeric expiresIn makes Long.valueOf
     * throw.
     */
    private static void saveToken(String token, String expiresIn, String keySharePreference) {
        // Only "qq" and "wx" are set in this class, so in practice only QQ tokens reach the
        // preferences.
        if (mThirdPartyType.equalsIgnoreCase("wx")) { // 微信的Token不保存到本地
            return;
        }
        StringBuffer sb = new StringBuffer();
        sb.append("accessToken=").append(token).append("&").append("expires_in=")
                .append(System.currentTimeMillis() + Long.valueOf(expiresIn) * 1000);
        SharePreferenceUtils.setSharePreferencesValue(keySharePreference, sb.toString());
    }

    private static void showWaitingDialog() {
        // The progress dialog is bound to the context current at creation time, and is reused on
        // later WeChat logins only while that context is still the current one.
        if (mLoadingProgressDialog == null || mLoadingProgressDialog.getOwnerActivity() != mContext) {
            mLoadingProgressDialog = ProgressDialog.show(mContext, null, "请稍候...", true, false);
            if (mContext instanceof Activity) {
                mLoadingProgressDialog.setOwnerActivity((Activity) mContext);
            }
        }
        // A reused dialog was dismissed by hideWaitingDialog and has to be shown again. For a
        // dialog just created by ProgressDialog.show, this repeats the show.
        mLoadingProgressDialog.show();
        VdsAgent.showDialog(mLoadingProgressDialog);
    }

    private static void hideWaitingDialog() {
        if (mLoadingProgressDialog == null) {
            return;
        }
        mLoadingProgressDialog.dismiss();
    }

    /**
     * Uses the activity's indeterminate title-bar progress. It has no effect when the context is
     * not an Activity.
     */
    protected static void showLoading() {
        if (mContext instanceof Activity) {
            ((Activity) mContext).setProgressBarIndeterminateVisibility(true);
        }
    }

    protected static void hideLoading() {
        if (mContext instanceof Activity) {
            ((Activity) mContext).setProgressBarIndeterminateVisibility(false);
        }
    }

    /**
     * Reports the same event to both statistics services, under the application context rather
     * than the dialog's.
     */
    private static void reportEventIfNeed(String eventId, String label) {
        StatService.onEvent(AppContext.getContext(), eventId, label); //百度统计
        StatSDK.onEvent(AppContext.getContext(), eventId, label); //糗百统计
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_guide_dialog);
        initView();
        initListener();
    }

    /**
     * Runs from onCreate, so the views exist only after the dialog is first shown.
     */
    private void initView() {
        mLoginGuideContentTv = findViewById(R.id.tv_login_guide_content);
        // getString needs a valid string resource id, so the dialog expects the three-argument
        // constructor.
        mLoginGuideContentTv.setText(mContext.getResources().getString(mContentStrId));
        qqLogin = findViewById(R.id.ll_qq_login);
        weixinLogin = findViewById(R.id.ll_weixin_login);
        weiboLogin = findViewById(R.id.ll_weibo_login);
        qiubaiLogin = findViewById(R.id.ll_qiubai_login);
    }

    private void initListener() {
        qqLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                DebugUtil.debug(TAG, "qqLogin ");
                //qq登录
                reportEventIfNeed(LOGIN_GUIDE_DIALOG, LOGIN_GUIDE_DIALOG_QQ);
                // The type is set before login starts because the handler and saveToken read it
                // after the server replies.
                mThirdPartyType = "qq";
                // A new listener for each click replaces the one handleQQloginRequest forwards
                // results to.
                listener = new BaseUiListener();
                mTencent = ThirdParty.getTencentInstance("YOUR_QQ_APP_ID", mContext.getApplicationContext());
                // The cast requires the dialog to have been built with an Activity context.
                mTencent.login((Activity) mContext, SCOPE, listener);
            }
        });
        weixinLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                DebugUtil.debug(TAG, "weixinLogin ");
                //微信登录
                reportEventIfNeed(LOGIN_GUIDE_DIALOG, LOGIN_GUIDE_DIALOG_WX);
                mThirdPartyType = "wx";
                // The helper is created from the clicked view's context. WXAuthListener.onComplete
                // releases it after each completed authorization.
                helper = WXAuthHelper.getInstance(v.getContext());
                helper.startAuth(new WXAuthListener());
            }
        });
        weiboLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                DebugUtil.debug(TAG, "weiboLogin ");
                //微博登录
                reportEventIfNeed(LOGIN_GUIDE_DIALOG, LOGIN_GUIDE_DIALOG_WEIBO);
                // Weibo login runs in its own activity, so its result does not pass through this
                // dialog's handler. The dialog closes at once.
                Intent intent = new Intent(mContext, WeiboLoginActivity.class);
                mContext.startActivity(intent);
                LoginGuideDialog.this.dismiss();
            }
        });
        qiubaiLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                DebugUtil.debug(TAG, "qiubaiLogin ");
                //糗百登录
                LoginGuideDialog.this.dismiss();
                reportEventIfNeed(LOGIN_GUIDE_DIALOG, LOGIN_GUIDE_DIALOG_QB);
                if(!QsbkApp.isUserLogin()){
                    Intent intent = new Intent(mContext, ActionBarLoginActivity.class);
                    mContext.startActivity(intent);
                }
            }
        });
    }

    /**
     * Runs on the thread that created the dialog and receives the single message sent by
     * thirdPartyLogin's worker. A what of 0 is success, 114 sends the user to complete their
     * profile, and any other code shows msg.obj as an error.
     */
    private Handler thirdPartyLoginDispose = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            hideLoading();
            if (msg.what == 0) {
                // Updates the current user from the server reply first, because the preference key
                // and greeting below read the logged-in user's id and name.
                handleToken(response);
                DebugUtil.debug(TAG, "第三方登录成功，缓存用户名和密码");
                if (targetClass != null) {
                    Intent intent = new Intent(mContext, targetClass);
                    mContext.startActivity(intent);
                }
                // The key is "<userId>_sina_access_token" for "wb" and "<userId>_qq_access_token"
                // otherwise.
                String keySharePreference = mThirdPartyType.equals("wb") ? QsbkApp.getLoginUserInfo().userId + "_sina_access_token"
                        : QsbkApp.getLoginUserInfo().userId + "_qq_access_token";
                saveToken(mToken, mExpiresIn, keySharePreference);
                String loginMsg = String.format("欢迎回来，%s",QsbkApp.getLoginUserInfo().userName);
                ToastAndDialog.makePositiveToast(mContext, loginMsg).show();
                onLoginSuccess();
            } else if (msg.what == 114) {
                // Code 114 hands the third-party credentials to the profile screen, sending openid
                // for QQ and WeChat and the numeric mUid for any other type.
                Intent intent = new Intent(mContext, FillUserDataActivity.class);
                intent.putExtra("type", mThirdPartyType);
                intent.putExtra("token", mToken);
                intent.putExtra("expires_in", mExpiresIn);
                if ("qq".equalsIgnoreCase(mThirdPartyType) || "wx".equalsIgnoreCase(mThirdPartyType)) {
                    intent.putExtra("openid", mTencentOpenId);
                } else {
                    intent.putExtra("uid", mUid);
                }
                mContext.startActivity(intent);
            } else {
                ActionBarLoginActivity.showErrorDialog(getContext(), (String) msg.obj);
            }
        }
    };//第三方登录结果处理

    /**
     * Runs the post-login setup: it loads push settings, broadcasts "action_q_login" locally and
     * pre-connects IM, then does three network calls on a background thread.
     */
    public void onLoginSuccess(){
        //读取登陆用户的推送配置
        IMNotifyManager.getSettingFromCloud();
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent("action_q_login"));

        //im预连接
        new IMPreConnector().preConnect("onLoginSuccess");

        // The push registration always runs. Each later request first checks that the user is
        // still logged in, because it needs the user id or session. A failed request is logged and
        // the next step still runs.
        new Thread("qbk-LoginAct-2") {
            @Override
            public void run() {
                try {
                    Map<String, Object> postParams = new HashMap<String, Object>();
                    postParams.put("token", PushMessageManager.getDevicePushToken());
                    LogUtil
                            .d("push_token:" + PushMessageManager.getDevicePushToken());
                    postParams.put("action", "login"); //推送注册登录用户
                    HttpClient.getIntentce().post(Constants.PUSH_DOMAINS, postParams);
                } catch (CytatroException e1) {
                    e1.printStackTrace();
                }
                if(!QsbkApp.isUserLogin()){
                    return;
                }
                try {
                    Map<String, Object> params = new HashMap<String, Object>();
                    //关联设备id
                    DeviceUtils.addDeviceInfoToParam(params);
                    // Constants.URL_USER_INFO is a format string filled with the logged-in user's
                    // id.
                    String url = String.format(Constants.URL_USER_INFO, QsbkApp
                            .getLoginUserInfo().userId);
                    String response = HttpClient.getIntentce().post(url, params);
                    LogUtil.d("on loin success response:" + response);
                } catch (CytatroException e) {
                    LogUtil.d("statusCode:" + e.getStatusCode());
                    e.printStackTrace();
                }

                if(!QsbkApp.isUserLogin()){
                    return;
                }
                //更新自己的用户信息
                try{
                    String url = NearbyEngine.instance().getCurrentUserInfoUrl();
                    String response = HttpClient.getIntentce().get(url);
                    // A non-JSON reply throws JSONException and skips the update. A missing
                    // "userdata" object leaves the local user info unchanged.
                    JSONObject responseObject = new JSONObject(response);
                    JSONObject userObject = responseObject.optJSONObject("userdata");
                    if(userObject != null){
                        CommonCodeUtils.updateMyUserInfo(userObject);
                    }

                }catch (CytatroException e){
                    e.printStackTrace();
                }catch (JSONException e){
                    e.printStackTrace();
                }



            }
        }.start();
    }

    /**
     * The request is built from the static mToken, mExpiresIn and mTencentOpenId rather than the
     * token and expiresIn arguments, so callers must set those fields first. A non-null uid only
     * decides whether openid is sent: QQ passes null, WeChat passes its open id.
     */
    private void thirdPartyLogin(final String token, final String expiresIn, final String uid) {
        final Map<String, Object> postParams = new HashMap<String, Object>();
        postParams.put("sns", mThirdPartyType);
        postParams.put("token", mToken);
        postParams.put("expires_in", mExpiresIn);
        if (uid != null) {
            postParams.put("openid", mTencentOpenId);
        }
        // Started here and stopped by the handler, whatever the outcome.
        showLoading();
        new Thread("qbk-LoginAct-1") {
            @Override
            public void run() {
                Message msg = thirdPartyLoginDispose.obtainMessage();
                try {
                    response = new JSONObject(HttpClient.getIntentce().post(Constants.THIRDPARTY_LOGIN, postParams));
                    // The server's "err" code becomes msg.what, so 0 and 114 from the server
                    // select the handler's success and profile branches.
                    msg.what = response.getInt("err");
                    if (msg.what != 0) {
                        msg.obj = response.getString("err_msg");
                    }
                } catch (JSONException e) {
                    // Local codes 1 (bad JSON) and 2 (request failure) are not 0 or 114, so both
                    // land in the handler's error-dialog branch.
                    msg.what = 1;
                    msg.obj = "出现异常，请稍后重试";
                    e.printStackTrace();
                } catch (CytatroException e) {
                    msg.what = 2;
                    msg.obj = e.getMessage();
                    e.printStackTrace();
                } finally {
                    if (msg != null) {
                        if (msg.what == 0) {
                            DebugUtil.debug("qbk_dev", TAG + " login success");
                            // On success the dialog closes before the handler processes the
                            // message, and the message is still sent.
                            LoginGuideDialog.this.dismiss();
                        }
                        msg.sendToTarget();
                    }
                }
            }
        }.start();
    }

    /**
     * Receives the QQ SDK's login result through handleQQloginRequest.
     */
    class BaseUiListener implements IUiListener {
        @Override
        public void onComplete(Object response) {
            doComplete((JSONObject) response);
        }

        /**
         * Missing "openid", "access_token" or "expires_in" throws JSONException, which is logged,
         * and no server login starts.
         */
        protected void doComplete(JSONObject values) {
            try {
                DebugUtil.debug(TAG, "QQ: login response received");
                mTencentOpenId = values.getString("openid");
                mToken = values.getString("access_token");
                mExpiresIn = values.getString("expires_in");
                mAccessToken = new ThirdOauth2AccessToken(mToken, mExpiresIn);
                // Persists the QQ token through AccessTokenKeeper, separately from saveToken,
                // which runs only after the server accepts the login.
                AccessTokenKeeper.keepAccessToken(mContext, mAccessToken);
                thirdPartyLogin(mToken, mExpiresIn, null);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        @Override
        public void onError(UiError e) {
           ToastAndDialog.makeNegativeToast(QsbkApp.mContext, e.errorMessage, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancel() {
        }
    }

    /**
     * Receives the WeChat authorization. onStart shows the waiting dialog and both onComplete and
     * onError hide it.
     */
    class WXAuthListener implements WXAuthHelper.OnWXAuthListener {
        @Override
        public void onStart() {
            showWaitingDialog();
        }

        @Override
        public void onComplete(WXAuthHelper.WXAuthToken token) {
            hideWaitingDialog();
            // A null or invalid token ends the flow silently, and the helper is still released.
            if (token != null && token.isValid()) {
                mToken = token.token;
                // The expiry is converted to a String because thirdPartyLogin and saveToken take
                // it as text.
                mExpiresIn = "" + token.expiresIn;
                mTencentOpenId = token.openId;
                thirdPartyLogin(token.token, "" + token.expiresIn, token.openId);
            }
            if (helper != null) {
                helper.onDestroy();
            }
        }

        @Override
        public void onError(WXAuthHelper.WXAuthException e) {
            hideWaitingDialog();
            // A toast appears only when the exception carries a message. Otherwise the failure is
            // silent.
            if (e != null) {
                String msg = e.getMessage();
                if (msg != null) {
                    ToastAndDialog.makeNegativeToast(QsbkApp.mContext, msg, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

}
