/*
 * Builds the "me" tab as a RecyclerView whose rows come from the server index config: a user
 * header, a statistics row, an optional grid, configured lines, game rows and a banner list
 * slotted in at index 3. Receivers and onLoginSuccess only set mNeedRefresh; the actual rebuild
 * happens in refreshPageInfo when the page is resumed and visible. QQ and WeChat login go from the
 * SDK listener, which fills static token fields, through thirdPartyLogin on a background thread to
 * the thirdPartyLoginDisplose handler, which acts on the server's err code. Visitor counts,
 * statistics, wallet balance, found game data and banners each load asynchronously, update fields
 * and call notifyDataSetChanged, with boolean flags preventing overlapping requests.
 */
package qsbk.app.me;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.common.executors.UiThreadImmediateExecutorService;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.ImageRequest;
import com.google.gson.JsonSyntaxException;
import com.cytatro.statsdk.StatSDK;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import qsbk.app.Constants;
import qsbk.app.QsbkApp;
import qsbk.app.R;
import qsbk.app.activity.FillUserDataActivity;
import qsbk.app.activity.SimpleWebActivity;
import qsbk.app.activity.WeiboLoginActivity;
import qsbk.app.ad.feedsad.FeedsAd;
import qsbk.app.business.nearby.api.NearbyEngine;
import qsbk.app.business.push.PushMessageManager;
import qsbk.app.business.skin.loader.SkinManager;
import qsbk.app.common.exception.CytatroException;
import qsbk.app.common.http.EncryptHttpTask;
import qsbk.app.common.http.HttpCallBack;
import qsbk.app.common.http.HttpTask;
import qsbk.app.common.http.SimpleCallBack;
import qsbk.app.common.http.SimpleHttpTask;
import qsbk.app.common.widget.BaseRecyclerCell;
import qsbk.app.common.widget.FloatEventLayout;
import qsbk.app.common.widget.PagerBannerCell;
import qsbk.app.common.widget.qiushitopic.QBBannerController;
import qsbk.app.core.AsyncTask;
import qsbk.app.core.utils.AppUtils;
import qsbk.app.core.utils.WindowUtils;
import qsbk.app.core.web.ui.WebActivity;
import qsbk.app.fragments.StatisticFragment;
import qsbk.app.im.GameWebViewActivity;
import qsbk.app.im.IMNotifyManager;
import qsbk.app.im.IMPreConnector;
import qsbk.app.im.IMTimer;
import qsbk.app.im.OfficialMsgDetailActivity;
import qsbk.app.im.TimeUtils;
import qsbk.app.image.FrescoImageloader;
import qsbk.app.immersion.ImmersionBar;
import qsbk.app.me.login.ActionBarLoginActivity;
import qsbk.app.me.profile.EmptyCell;
import qsbk.app.me.profile.GameCell;
import qsbk.app.me.profile.GridItemContainerCell;
import qsbk.app.me.profile.ItemCell;
import qsbk.app.me.profile.ItemThinCell;
import qsbk.app.me.profile.StatisticCell;
import qsbk.app.me.profile.UserCell;
import qsbk.app.me.profile.model.Item;
import qsbk.app.me.profile.model.UserVisit;
import qsbk.app.me.settings.ActionBarUserSettingNavi;
import qsbk.app.me.settings.account.AccessTokenKeeper;
import qsbk.app.model.common.foundfragmentitem.FoundChicken;
import qsbk.app.model.common.foundfragmentitem.FoundGame;
import qsbk.app.model.common.foundfragmentitem.Game;
import qsbk.app.model.me.PersonalProfileStatistics;
import qsbk.app.model.me.RedDot;
import qsbk.app.model.qarticle.QBBanner;
import qsbk.app.thirdparty.ThirdOauth2AccessToken;
import qsbk.app.thirdparty.ThirdParty;
import qsbk.app.utils.CommonCodeUtils;
import qsbk.app.utils.DebugUtil;
import qsbk.app.utils.DeviceUtils;
import qsbk.app.utils.HttpClient;
import qsbk.app.utils.LogUtil;
import qsbk.app.utils.RemarkManager;
import qsbk.app.utils.SharePreferenceUtils;
import qsbk.app.utils.SplashAdManager;
import qsbk.app.utils.SubscribeReportHelper;
import qsbk.app.utils.ToastAndDialog;
import qsbk.app.utils.UIHelper;
import qsbk.app.utils.json.JsonParserUtils;
import qsbk.app.wxapi.WXAuthHelper;

/**
 * UserCell calls back into onLogin through the OnLoginClickListener interface, so login buttons
 * shown in the list header are handled here.
 */
public class MyProfileFragment extends StatisticFragment implements UserCell.OnLoginClickListener {
    /**
     * Set in onLogin to "qq" or "wx" before an SDK login starts. It is static, so it outlives the
     * fragment instance, and saveToken and the login handler read it afterwards.
     */
    private static String mThirdPartyType;
    /**
     * Both are created on the first QQ login and are never reset in this class, so
     * handleQQloginRequest keeps returning true once any QQ login has started.
     */
    private static Tencent mTencent;
    private static IUiListener listener;

    private static WXAuthHelper helper;
    public static ThirdOauth2AccessToken mAccessToken;
    /**
     * Filled by the QQ or WeChat listener before thirdPartyLogin runs, then read again by the
     * handler to save the token or to pass it on to FillUserDataActivity.
     */
    private static String mTencentOpenId;
    private static String mToken;
    private static String mExpiresIn;
    /**
     * Permission scope passed to mTencent.login.
     */
    private static final String SCOPE = "all";

    private static final String TAG = MyProfileFragment.class.getSimpleName();
    private static final String scenarioName = MyProfileFragment.class.getSimpleName();

    private ItemAdapter mAdapter;
    private RecyclerView mRecyclerView;

    private Toolbar mToolbar;
    private ImageView myProfileSetting;
    private ImageView nightModeToggle;
    private ProgressBar progressBar;

    private ImmersionBar mImmersionBar;


    /**
     * Static, so the visitor counts survive fragment recreation. getVistorInfo compares the server
     * values against it, and initData zeroes it when nobody is logged in.
     */
    public static UserVisit userVisit = new UserVisit();
    private PersonalProfileStatistics mProfileStatistics = new PersonalProfileStatistics();
    /**
     * Wallet values are kept as the raw strings from the balance response, and these defaults show
     * until that response arrives.
     */
    public String mMoneyAmount = "0.00";
    public String mCoinAmount = "0";
    /**
     * The same list instance is handed to ItemAdapter and never reassigned, so clearing and adding
     * here changes what the adapter shows after the next notify. It holds Item rows, Game rows and
     * the mBannerList list as a single element.
     */
    private List<Object> mData = new ArrayList<>();

    /**
     * Starts true so the first refreshPageInfo builds the list. Receivers and onLoginSuccess set
     * it, and only refreshPageInfo clears it, after calling initData.
     */
    private boolean mNeedRefresh = true;

    /**
     * Registered for "show_security_bind" in onAttach. Like every receiver here, it only marks the
     * list for a rebuild on the next refreshPageInfo.
     */
    private final BroadcastReceiver mShowSettingTipsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            mNeedRefresh = true;
        }
    };

    /**
     * Registered for "action_change_userinfo".
     */
    private final BroadcastReceiver mUserInfoChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            mNeedRefresh = true;
        }
    };


    /**
     * True while a visitor-count request is in flight; both callbacks reset it.
     */
    private boolean isGetTotal = false;
    /**
     * Filled from the "award" object of the visitor response. type chooses how a tap on awardImage
     * opens awardLink: 0 in SimpleWebActivity, 1 in GameWebViewActivity with the login token, 2 in
     * WebActivity.
     */
    private boolean showAward = false;
    private String awardLink = null;
    private String awardIcon = null;
    private int type;

    private boolean showMedalTips = false;  // 是否显示勋章小红点

    /**
     * In-flight guards for getProfileStatistics and getUserMoneyDetail; each is reset in both the
     * success and failure callbacks.
     */
    private boolean loadingProfileStatistics = false;

    private boolean loadingUserMoneyDetail = false;

    private LoginReceiver mLoginReceiver;
    private LogoutReceiver mLogoutReceiver;
    private LocalBroadcastManager mLocalBroadcastManager;
    private ProgressDialog mLoadingProgressDialog;

    private FloatEventLayout mActivityNotification;
    private SplashAdManager.SplashAdItem mActivityItem;

    private SimpleDraweeView awardImage;

    /**
     * Static so the host activity can forward onActivityResult without holding this fragment. It
     * hands the result to the stored QQ listener and returns true only when a QQ login object and
     * listener exist; otherwise it returns false so the caller handles the result.
     */
    public static boolean handleQQloginRequest(int requestCode, int resultCode, Intent data) {
        if (mTencent != null && listener != null){
            Tencent.onActivityResultData(requestCode, resultCode, data, listener);
            return true;
        }
        return false;
    }

    /**
     * Registered for "action_q_login". onLoginSuccess sends that action itself, so this fragment
     * is marked for a rebuild by its own login too.
     */
    private class LoginReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            mNeedRefresh = true;
        }
    }


    /**
     * Registered for "action_qb_logtou" in onAttach.
     */
    private class LogoutReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            mNeedRefresh = true;
        }
    }

    /**
     * Written by the login thread and read by thirdPartyLoginDisplose only after that thread has
     * sent its message.
     */
    private JSONObject response;
    /**
     * Created on the thread that builds the fragment, so messages are handled there. msg.what is
     * the server err code: 0 logs in, 114 opens the fill-data screen, and any other code (or 1 or
     * 2 for local failures) shows msg.obj in an error dialog.
     */
    private Handler thirdPartyLoginDisplose = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The indicator turned on by showLoading in thirdPartyLogin is hidden whatever the
            // outcome.
            hideLoading();
            if(msg.what == 0) {
                // Must run first: it stores the logged-in user from the response, and the userId
                // and userName read below come from that stored user.
                handleToken(response);
                DebugUtil.debug(TAG,"第三方登录成功，缓存用户名和密码");
                String sharePrefences = "";
                // The preference key is the userId plus a suffix: "wb" selects the sina suffix and
                // every other type the qq one. For example, userId 123 via QQ gives
                // "123_qq_access_token". For "wx", saveToken returns without writing.
                if(mThirdPartyType.equals("wb")) {
                    sharePrefences= QsbkApp.getLoginUserInfo().userId + "_sina_access_token";
                }else {
                    sharePrefences= QsbkApp.getLoginUserInfo().userId + "_qq_access_token";
                }
                saveToken(mToken, mExpiresIn, sharePrefences);
                ToastAndDialog.makePositiveToast(getActivity(), String.format("欢迎回来，%s", QsbkApp.getLoginUserInfo().userName)).show();
                onLoginSuccess();
            }else if(msg.what == 114) {
                // Code 114 hands the SNS type, token and expiry to FillUserDataActivity. The
                // openid extra is added only for qq and wx.
                Intent fillUserData = new Intent(getActivity(), FillUserDataActivity.class);
                fillUserData.putExtra("type", mThirdPartyType);
                fillUserData.putExtra("token", mToken);
                fillUserData.putExtra("expires_in", mExpiresIn);
                if("qq".equalsIgnoreCase(mThirdPartyType)
                        ||"wx".equalsIgnoreCase(mThirdPartyType) ) {
                    fillUserData.putExtra("openid", mTencentOpenId);
                }
                getActivity().startActivity(fillUserData);
            }else {
                ActionBarLoginActivity.showErrorDialog(getActivity(), (String)msg.obj);
            }
        }
    };

    /**
     * Receives the QQ SDK login result: on success it stores the token fields and forwards them to
     * the server login.
     */
    private class BaseUiListener implements IUiListener {
        protected void doComplete(JSONObject values) {
            try {
                // The SDK can call back after the fragment is detached, when getActivity would be
                // null.
                if(!isAdded()) return ;
                DebugUtil.debug(TAG, "QQ:" + values.toString());
                // getString throws if openid, access_token or expires_in is missing. Any field not
                // yet assigned keeps its old value, and the server login is skipped because the
                // catch below only logs.
                mTencentOpenId = values.getString("openid");
                mToken = values.getString("access_token");
                mExpiresIn = values.getString("expires_in");
                mAccessToken = new ThirdOauth2AccessToken(mToken, mExpiresIn);
                AccessTokenKeeper.keepAccessToken(getActivity(), mAccessToken);
                // Passes null as the openid, so no openid goes into the QQ request map, but
                // mTencentOpenId is still set for the 114 path.
                thirdPartyLogin(mToken, mExpiresIn, null);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onCancel() {
        }

        @Override
        public void onComplete(Object response) {
            // Assumes the SDK delivers a JSONObject; any other type fails this cast.
            doComplete((JSONObject)response);
        }

        @Override
        public void onError(UiError error) {
            // Errors show a toast with the application context, which works even if the fragment
            // has gone.
            ToastAndDialog.makeNegativeToast(QsbkApp.mContext, error.errorMessage, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * WeChat auth callbacks: they drive the waiting dialog and, on a valid token, start the server
     * login with the openid.
     */
    private class WXAuthListener implements WXAuthHelper.OnWXAuthListener{
        @Override
        public void onStart() {
            showWaitingDialog();
        }

        @Override
        public void onComplete(WXAuthHelper.WXAuthToken token) {
            hideWaitingDialog();
            // A null or invalid token only hides the dialog; no login request is made.
            if(token!=null && token.isValid()){
                mToken = token.token;
                // The numeric expiry is turned into a string, so 7200 becomes "7200", which
                // matches what the QQ path stores.
                mExpiresIn = token.expiresIn + "";
                mTencentOpenId = token.openId;
                thirdPartyLogin(token.token, token.expiresIn + "", token.openId);
                // helper stays in the static field after onDestroy, and the next WeChat login
                // reuses it because onLogin creates one only when it is null.
                if(helper!=null){
                    helper.onDestroy();
                }
            }

        }

        @Override
        public void onError(WXAuthHelper.WXAuthException e) {
            hideWaitingDialog();
            if(e!=null)
            {
                String msg = e.getMessage();
                if(msg != null){
                    ToastAndDialog.makeNegativeToast(QsbkApp.mContext, msg, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Does nothing for a null response. Otherwise the response is stored as the current user's
     * info, with the login URL passed as the source.
     */
    public void handleToken(JSONObject token) {
        if(token == null)
            return ;
        QsbkApp.getInstance().updateCurrentUserInfo(token, Constants.THIRDPARTY_LOGIN);
    }

    /**
     * Stores "accessToken=<token>&expires_in=<absolute millis>", where the expiry is the seconds
     * value times 1000 plus the current time. For example, "7200" at time T gives T + 7200000. A
     * non-numeric expiresIn throws NumberFormatException, and mThirdPartyType must be non-null
     * here.
     */
    private void saveToken(String mToken,String expiresIn,String prefName) {
        if(mThirdPartyType.equalsIgnoreCase("wx")) return ;
        StringBuffer tokenString = new StringBuffer();
        tokenString.append("accessToken=").append(mToken);
        tokenString.append("&").append("expires_in=").append(Long.valueOf(expiresIn)*1000+System.currentTimeMillis());
        SharePreferenceUtils.setSharePreferencesValue(prefName,tokenString.toString());
    }


    /**
     * Runs on the UI thread: it broadcasts the login, forces a list rebuild, starts the IM
     * pre-connect, then runs three blocking HTTP steps on a worker thread.
     */
    public void onLoginSuccess() {
        IMNotifyManager.getSettingFromCloud();
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(getActivity());
        localBroadcastManager.sendBroadcast(new Intent("action_q_login"));
        mNeedRefresh = true;
        refreshPageInfo();
        IMPreConnector preConnector = new IMPreConnector();
        preConnector.preConnect("onLoginSuccess");
        // The worker runs in order: push-token registration, then a wait for the login flag, then
        // a device-info post and a user-info fetch.
        new Thread("qbk-LoginAct-2") {
            @Override
            public void run() {
                HashMap<String, Object> entityMap;
                try {
                    entityMap = new HashMap<>();
                    entityMap.put("token", PushMessageManager.getDevicePushToken());
                    LogUtil.d("push_token:" + PushMessageManager.getDevicePushToken());
                    entityMap.put("action", "login");
                    HttpClient.getIntentce().post(Constants.PUSH_DOMAINS, entityMap);
                } catch (CytatroException e1) {
                    e1.printStackTrace();
                }
                // Polls the login flag every 200 ms. times reaches 4 after four sleeps (about 800
                // ms), and the thread then returns, skipping both remaining requests. An
                // interrupted sleep does not count toward the limit.
                int times = 0;
                while (!QsbkApp.isUserLogin()) {
                    try {
                        Thread.sleep(200);
                        times++;
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    if (times > 3) {
                        return;
                    }
                }

                try {
                    Map<String, Object> map = new HashMap<>();
                    DeviceUtils.addDeviceInfoToParam(map);
                    // The userId is read only after the wait loop has seen a logged-in user.
                    String urlSetUid = String.format(Constants.URL_USER_INFO, QsbkApp.getLoginUserInfo().userId);
                    String response = HttpClient.getIntentce().post(urlSetUid, map);
                    LogUtil.d("on loin success response:" + response);
                } catch (CytatroException e) {
                    LogUtil.d("statusCode:" + e.getStatusCode());
                    e.printStackTrace();
                }

                try {
                    String urlCurrentUserInfo = NearbyEngine.instance().getCurrentUserInfoUrl();
                    String response = HttpClient.getIntentce().get(urlCurrentUserInfo);
                    JSONObject object = new JSONObject(response);
                    object = object.optJSONObject("userdata");

                    if (object != null) {
                        // Checked again because the user may have logged out while the request
                        // ran. Any failure, including a non-JSON body, is caught as Throwable and
                        // only logged.
                        if (QsbkApp.isUserLogin()) {
                            CommonCodeUtils.updateMyUserInfo(object);
                            RemarkManager remarkManager = RemarkManager.getRemarkManager();
                            if (remarkManager != null) {
                                remarkManager.init();
                            }
                        }
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Returns early without an activity, or if it is finishing or the fragment is detached. The
     * dialog is created once (indeterminate, not cancelable) and reused, so the explicit show() is
     * what re-displays it on later calls.
     */
    private void showWaitingDialog() {
        if(getActivity() == null) {
            return;
        }
        if(getActivity().isFinishing() || isDetached())
            return ;
        if(mLoadingProgressDialog == null) {
            mLoadingProgressDialog = ProgressDialog.show(getActivity(), null, "请稍候...", true,
                    false);
        }
        mLoadingProgressDialog.show();
    }

    /**
     * Dismisses the shared dialog unless there is no activity or it is finishing; the dialog
     * object is kept for reuse.
     */
    private void hideWaitingDialog() {
        if(getActivity() == null) {
            return;
        }
        if(getActivity().isFinishing())
            return ;
        if(mLoadingProgressDialog != null) {
            mLoadingProgressDialog.dismiss();
        }
    }

    /**
     * Sends the fields as a form map: "sns" is mThirdPartyType, and "openid" is included only when
     * non-null, which is the WeChat path.
     */
    private void thirdPartyLogin(final String accessToken, final String expiredAt, final String tencentUserOpenId) {
        final Map<String, Object> map = new HashMap<>();
        map.put("sns", mThirdPartyType);
        map.put("token", accessToken);
        map.put("expires_in", expiredAt);
        if(tencentUserOpenId != null){
            map.put("openid", tencentUserOpenId);
        }
        showLoading();
        new Thread("qbk-LoginAct-1") {
            @Override
            public void run() {
                // The message is obtained from the handler so that sendToTarget in finally
                // delivers exactly one result per attempt. Parse and runtime errors become code 1
                // with a generic text, and request exceptions become code 2 with the exception's
                // message.
                Message msg = thirdPartyLoginDisplose.obtainMessage();
                try {
                    String targetUrl = Constants.THIRDPARTY_LOGIN;
                    response = new JSONObject(HttpClient.getIntentce().post(targetUrl, map));
                    // The server's "err" code becomes the message code. A non-integer value throws
                    // JSONException and is reported as an error.
                    msg.what = response.getInt("err");
                    if(msg.what != 0){
                        msg.obj = response.getString("err_msg");
                    }
                } catch (JSONException e) {
                    msg.what = 1;
                    msg.obj = "出现异常，请稍后重试";
                    e.printStackTrace();
                } catch (CytatroException e) {
                    msg.what = 2;
                    msg.obj = e.getMessage();
                    e.printStackTrace();
                } catch (RuntimeException e) {
                    msg.what = 1;
                    msg.obj = "出现异常，请稍后重试";
                    e.printStackTrace();
                }finally{
                    if(msg != null) msg.sendToTarget();
                }
            }

        }.start();
    }

    /**
     * Toggles the host activity's window progress indicator; with no activity attached it does
     * nothing.
     */
    protected void showLoading() {
        if (getActivity() != null) {
            getActivity().setProgressBarIndeterminateVisibility(true);
        }
    }

    protected void hideLoading() {
        if (getActivity()!=null) {
            getActivity().setProgressBarIndeterminateVisibility(false);
        }

    }

    /**
     * Appends the device id as "uuid" with "&" if the URL already has a query and "?" otherwise,
     * so "a?b=1" becomes "a?b=1&uuid=<id>".
     */
    private static void gotoChicken(Activity activity, String chickenUrl, String title) {
        if (chickenUrl.contains("?")) {
            chickenUrl = chickenUrl + "&uuid=" + DeviceUtils.getAndroidId();
        } else {
            chickenUrl = chickenUrl + "?uuid=" + DeviceUtils.getAndroidId();
        }
        Intent msgDetail = new Intent(activity, OfficialMsgDetailActivity.class);
        msgDetail.putExtra("url", chickenUrl);
        msgDetail.putExtra("title", title);
        activity.startActivity(msgDetail);
    }

    /**
     * Adds the user's token to the query the same way, but only when logged in; a logged-out user
     * opens the bare URL.
     */
    private static void gotoGame(Activity activity, String gameUrl, String gameName) {
        if (QsbkApp.isUserLogin()) {
            if (gameUrl.contains("?")) {
                gameUrl = gameUrl + "&token=" + QsbkApp.getLoginUserInfo().token;
            } else {
                gameUrl = gameUrl + "?token=" + QsbkApp.getLoginUserInfo().token;
            }
        }
        Intent gameIntent = new Intent(activity, GameWebViewActivity.class);
        gameIntent.putExtra("url", gameUrl);
        gameIntent.putExtra("title", gameName);
        activity.startActivity(gameIntent);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Builds the views, registers click listeners and creates the adapter over mData; the data
        // itself is filled later in onActivityCreated.
        View mRoot = inflater.inflate(R.layout.my_profile, container, false);
        mActivityNotification = mRoot.findViewById(R.id.activity_notification);
        mActivityNotification.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mActivityItem != null) {
                    StatSDK.onEvent(v.getContext(), "my_splash_ad_click", String.valueOf(mActivityItem.id));
                    mActivityItem.onActionClick(getActivity());
                }
            }
        });
        // getActivityInfo returns false only when no splash group is loaded yet. In that case it
        // queues a retry for after loading and starts the load, and the retry goes to the UI
        // thread because it touches mActivityNotification.
        if (!getActivityInfo()) {
            SplashAdManager spm = SplashAdManager.instance();
            spm.doTaskOnLoaded(new Runnable() {
                @Override
                public void run() {
                    if (!isDetached() && getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                getActivityInfo();
                            }
                        });
                    }
                }
            });
            spm.loadSplashAd();
        }

        mRecyclerView = mRoot.findViewById(R.id.list);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        awardImage = mRoot.findViewById(R.id.award_image);

        mToolbar = mRoot.findViewById(R.id.toolbar_my);
        myProfileSetting = mRoot.findViewById(R.id.my_profile_setting);
        nightModeToggle = mRoot.findViewById(R.id.night_mode_toggle);

        progressBar = mRoot.findViewById(R.id.progress);
        // After a theme switch, this restores the toggle that the click handler below disabled and
        // hid.
        SkinManager.getInstance().setOnThemeExchangedListener(new SkinManager.OnThemeExchangedListener() {
            @Override
            public void onThemeExchangedComplete() {
                nightModeToggle.setClickable(true);
                progressBar.setVisibility(View.GONE);
                nightModeToggle.setVisibility(View.VISIBLE);
            }
        });
        nightModeToggle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The toggle is disabled and swapped for the progress bar so a second tap cannot
                // start another switch while one is pending.
                nightModeToggle.setClickable(false);
                nightModeToggle.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);

                // The switch runs 300 ms later on the UI thread, after the toggle has been hidden
                // and the progress bar shown.
                nightModeToggle.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The direction follows the current theme: day switches to night
                        // status-bar colours and nightMode, and night restores the default colours
                        // and theme.
                        if (!UIHelper.isNightTheme()) {
                            mImmersionBar
                                    .statusBarColor(R.color.colorPrimaryDark_night)
                                    .statusBarDarkFont(false)
                                    .init();
                            SkinManager.getInstance().nightMode();
                        } else {
                            mImmersionBar
                                    .statusBarColor(R.color.colorPrimaryDark)
                                    .statusBarDarkFont(true, 0.2f)
                                    .init();
                            SkinManager.getInstance().restoreDefaultTheme();
                        }

                        // Rebinds every row so the cells pick up the new skin; feed ads are
                        // refreshed too.
                        if (mAdapter != null)
                            mAdapter.notifyDataSetChanged();
                        FeedsAd.getInstance().refreshThem();
                    }
                }, 300);
            }
        });


        TextView title = mRoot.findViewById(R.id.title);
        title.setText("我");

        myProfileSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoSettings();
            }
        });
        // The adapter keeps a reference to mData, not a copy, so later changes show up after a
        // notify.
        mAdapter = new ItemAdapter(mData, scenarioName);
        mRecyclerView.setAdapter(mAdapter);

        return mRoot;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mImmersionBar must exist before the night toggle is tapped, because the delayed switch
        // calls it without a null check.
        if (getActivity() != null)
            mImmersionBar = ImmersionBar.with(getActivity());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The game and video data live in statics on Found that outlive this fragment, so the
        // fetch runs only when either one is missing.
        if(Found.foundStaticChicken == null || Found.foundStaticGame==null){
            startGetFoundGameAndChicken();
        }

        // initAward runs with showAward still false on a fresh fragment, so the award image stays
        // hidden until a visitor response sets the award fields.
        initData();
        initAward();
    }


    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Returning to the page picks up any rebuild requested by broadcasts while it was away.
        refreshPageInfo();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // With pager-style visibility, data is refreshed only when the page becomes visible while
        // already resumed; banners reload here too, subject to loadBanner's once-a-minute limit.
        if (isVisibleToUser && isResumed()) {
            refreshPageInfo();
            loadBanner();
        }
    }

    /**
     * Does nothing unless the page is both visible and resumed. Stats and wallet requests fire for
     * logged-in users, and their in-flight flags absorb the second call that initData makes.
     */
    private void refreshPageInfo() {
        if (getUserVisibleHint() && isResumed()) {
            if (QsbkApp.isUserLogin()) {
                getProfileStatistics();
                getUserMoneyDetail();
            }
            if (mNeedRefresh) {
                // A flagged rebuild empties the list and runs initData. Otherwise the existing
                // rows are rebound and only the visitor counts are fetched.
                clear();
                initData();

                mNeedRefresh = false;
            } else {
                if(mAdapter != null){
                    mAdapter.notifyDataSetChanged();
                }
                if(QsbkApp.isUserLogin()){
                    getVistorInfo();
                }
            }
        }
    }

    //获取浏览量数据
    public void getVistorInfo() {
        //如果获取浏览量的任务正在执行，则当前不触发获取浏览量的任务。
        if (!isGetTotal) {
            // Set before the request and reset in both callbacks, so a second call while one is in
            // flight returns at once.
            isGetTotal = true;
            new SimpleHttpTask(Constants.TOTAL_VISTOR_URL, new SimpleCallBack() {

                @Override
                public void onSuccess(JSONObject response) {
                    // Reset first so a later call can run even if parsing below throws.
                    isGetTotal = false;
                    if (getActivity() == null) {
                        return;
                    }
                    try {
                        JSONObject awardObj = response.optJSONObject("award");
                        if (awardObj != null) {
                            showAward = awardObj.optBoolean("is_show");
                            awardLink = awardObj.optString("link");
                            awardIcon = awardObj.optString("icon");
                            type = awardObj.optInt("type");
                            // Runs on every response that has an award object, each time
                            // reinstalling the click listener and fetching the icon again.
                            initAward();
                        }
                        //如果三个数据都没有变化则不需要更新数据
                        if (userVisit.getTotalVis() == response.getInt("tuv") && userVisit.getTodayVis() == response.getInt("duv")
                                && userVisit.getNewVis() == response.getInt("iuv")) {
                            return;
                        }
                        // getInt throws if tuv, duv or iuv is missing. The exception is caught
                        // below, so a response without them leaves the old counts in place.
                        userVisit.setTotalVis(response.getInt("tuv"));
                        userVisit.setTodayVis(response.getInt("duv"));
                        userVisit.setNewVis(response.getInt("iuv"));

                        //获取到新数据时刷新列表
                        if (mData.size() >= 1) {
                            mAdapter.notifyDataSetChanged();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int errCode, String err) {
                    isGetTotal = false;
                }
            }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Needs a logged-in user, because the userId goes into the URL; refreshPageInfo and initData
     * call it only when logged in.
     */
    public void getProfileStatistics() {
        if (loadingProfileStatistics) {
            return;
        }
        loadingProfileStatistics = true;
        String url = String.format(Constants.PERSONAL_STATISTICS_URL, QsbkApp.getLoginUserInfo().userId);
        SimpleHttpTask httpTask = new SimpleHttpTask(url, new SimpleCallBack() {
            @Override
            public void onSuccess(JSONObject response) {
                loadingProfileStatistics = false;
                try {
                    // The parsed result is passed to clone on the existing object rather than
                    // replacing the field, because StatisticCell was built in onCreateViewHolder
                    // with that same instance.
                    PersonalProfileStatistics statistics = JsonParserUtils.getObjectFromJson(response.toString(), PersonalProfileStatistics.class);
                    if (mProfileStatistics != null && statistics != null) {
                        mProfileStatistics.clone(statistics);
                    }

                    if (mProfileStatistics != null) {
                        // The statistics divider shows only when there are no banners;
                        // addBannerToData applies the same rule.
                        boolean showDivider = mBannerList == null || mBannerList.size() <= 0;
                        mProfileStatistics.showDivider = showDivider;
                    }
                    if (mAdapter != null) {
                        mAdapter.notifyDataSetChanged();
                    }
                } catch ( JsonSyntaxException e ){
                    // A malformed body gets its own toast; any other exception shows the generic
                    // local error text.
                    ToastAndDialog.makeNegativeToast(getActivity(), "数据解析出错", Toast.LENGTH_LONG).show();
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastAndDialog.makeNegativeToast(getActivity(), HttpClient.getLocalErrorStr(), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(int errCode, String err) {
                loadingProfileStatistics = false;
                ToastAndDialog.makeNegativeToast(QsbkApp.getInstance(), err, Toast.LENGTH_SHORT).show();
            }
        });
        httpTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void getUserMoneyDetail() {
        if (loadingUserMoneyDetail) {
            return;
        }
        loadingUserMoneyDetail = true;
        // The balance comes back as strings and is stored unparsed; a missing "money" or "coin"
        // key leaves both as they were, since the catch only logs.
        EncryptHttpTask httpTask = new EncryptHttpTask(Constants.WALLET_BALANCE, new HttpCallBack() {
            @Override
            public void onSuccess(String result, JSONObject response) {
                loadingUserMoneyDetail = false;
                try {
                    mMoneyAmount = response.getString("money");
                    mCoinAmount = response.getString("coin");
                    if (mAdapter != null) {
                        mAdapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String result, String err) {
                loadingUserMoneyDetail = false;
            }
        });
        httpTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void startGetFoundGameAndChicken() {
        // Saves the request time under "found_timestamp" before the request is sent.
        SharePreferenceUtils.setSharePreferencesValue("found_timestamp", new Date().getTime());

        SimpleHttpTask httpTask = new SimpleHttpTask(Constants.FOUND_GET_GAME_AND_CHICKEN, new SimpleCallBack() {
            @Override
            public void onSuccess(JSONObject response) {
                try {
                    FoundGame foundGame = new FoundGame(response.optJSONObject("game"));
                    FoundChicken foundChicken = new FoundChicken(response.optJSONObject("video"));
                    // interval is read before the statics are assigned. A response without it
                    // therefore assigns nothing and falls back to the local cache.
                    int interval = response.getInt("interval");
                    Found.foundStaticGame = foundGame;
                    Found.foundStaticChicken = foundChicken;
                    // The raw response is cached for getFoundInfoFromLocal, and the interval is
                    // stored in preferences. initData then rebuilds so game rows can appear.
                    Found.setChickenAndGame(response.toString());
                    SharePreferenceUtils.setSharePreferencesValue("found_interval", interval);
                    initData();
                } catch (JSONException e) {
                    getFoundInfoFromLocal();
                    e.printStackTrace();
                } catch (Exception e) {
                    getFoundInfoFromLocal();
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int errCode, String err) {
                // Network failure and parse failure both fall back to the last cached response.
                getFoundInfoFromLocal();
            }
        });
        httpTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Does nothing when no cached response exists. It restores the game and video objects but not
     * the interval.
     */
    public void getFoundInfoFromLocal() {
        String localData = Found.getChickenAndGame();
        if (!TextUtils.isEmpty(localData)) {
            try {
                JSONObject response = new JSONObject(localData);
                FoundGame foundGame = new FoundGame(response.optJSONObject("game"));
                FoundChicken foundChicken = new FoundChicken(response.optJSONObject("video"));

                Found.foundStaticGame = foundGame;
                Found.foundStaticChicken = foundChicken;
                initData();
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Requests the game red dot only when none is stored or the stored one has expired; the
     * timestamp is sent in seconds.
     */
    @Deprecated
    private void getGameRedDot(){
        if (Found.dot == null || Found.dot.isOverDue()) {
            String url = Uri.parse(Constants.API_NCG_RED_DOT).buildUpon()
                    .appendQueryParameter("appid", "YOUR_APP_ID")
                    .appendQueryParameter("timestamp", (System.currentTimeMillis() / 1000) + "").build()
                    .toString();
            HttpTask httpTask = new HttpTask(url, new HttpCallBack() {
                @Override
                public void onSuccess(String result, JSONObject response) {
                    if (response == null) return;
                    boolean redDotSwitch = response.optBoolean("redDotSwitch");
                    if (redDotSwitch) {
                        String redDotId = response.optString("id");
                        String redDotContext = response.optString("context");
                        String redDotIcon = response.optString("icon");
                        long redDotEffectiveTime = response.optLong("effectiveTime");
                        long redDotExpirationTime = response.optLong("expirationTime");
                        // A dot missing its id, icon or context text is dropped, and Found.dot
                        // keeps its earlier value.
                        if (TextUtils.isEmpty(redDotId) || TextUtils.isEmpty(redDotIcon) || TextUtils.isEmpty(redDotContext)) {
                            return;
                        }

                        Found.dot = new RedDot(redDotId, redDotIcon, redDotContext, redDotEffectiveTime, redDotExpirationTime, "game");
                        initData();
                    }
                }

                @Override
                public void onFailure(String result, String err) {
                }
            });
            httpTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }



    /**
     * Rebuilds mData from the index config and the Found statics, then adds banners, notifies the
     * adapter, schedules the guide and reloads banners. It needs mAdapter and mRecyclerView from
     * onCreateView, since both are used without null checks.
     */
    private void initData() {

        // Copies the tip flags from preferences into Found statics on every rebuild.
        Found.foundGameHasTips = SharePreferenceUtils.getSharePreferencesBoolValue("found_game_has_tips");
        Found.foundChickenHasTips = SharePreferenceUtils.getSharePreferencesBoolValue("found_chicken_has_tips");

        boolean logined = QsbkApp.isUserLogin();
        // Cleared first, so when no index config or no lines exist the list ends up empty:
        // addBannerToData only inserts into a list longer than three rows.
        mData.clear();
        if(logined){
            getVistorInfo();
            getProfileStatistics();
            getUserMoneyDetail();
        }else {
            // Logged-out users see zero visitor counts instead of the last user's numbers kept in
            // the static userVisit.
            userVisit.setNewVis(0);
            userVisit.setTodayVis(0);
            userVisit.setTotalVis(0);
        }

      if (QsbkApp.indexConfig() != null) {
        JSONObject config = QsbkApp.indexConfig().optJSONObject("my_list_v2");

        JSONArray grid = null;
        JSONArray lines = null;
        if (config != null) {
          // "my_list_v2" supplies a top grid and bottom lines. Without it, the older "my_list"
          // supplies lines only, and grid stays null so no grid row is added.
          grid = config.optJSONArray("top");
          lines = config.optJSONArray("bottom");
        } else {
          lines = QsbkApp.indexConfig().optJSONArray("my_list");
        }
        // Rows are built only when there is at least one line: the user header at 0, statistics at
        // 1, the grid at 2 if present, then the configured lines.
        if (lines != null && lines.length() > 0) {
          mData.clear();
          mData.add(Item.user());
          mData.add(Item.statistic());
          if (grid != null) {
            mData.add(Item.gridItem(grid));
          }
          for (int i = 0; i < lines.length(); i++) {
            JSONObject json = lines.optJSONObject(i);
            Item one = new Item();
            one.fromJsonn(json);
            // A line flagged showAtLogin is kept only for a logged-in user. For example, such a
            // line is skipped when logged out, while unflagged lines always show.
            if (QsbkApp.isUserLogin() || !one.showAtLogin) {
              // The game line becomes a thin row when game entries exist, and it carries the
              // stored red dot if there is one.
              if (TextUtils.equals(one.id, "game")) {
                if (Found.foundStaticGame != null && Found.foundStaticGame.games != null) {
                  one.type = ItemThinCell.ITEM_TYPE;
                }
                if (Found.dot != null) {
                  one.redDot = Found.dot;
                }
              }
              // "banner" and "theme" lines are never added as rows; the banner list is placed
              // separately by addBannerToData.
              if (!TextUtils.equals(one.id, "banner") && !TextUtils.equals(one.id, "theme")) {
                mData.add(one);
                if (TextUtils.equals(one.id, "game")
                    && Found.foundStaticGame != null
                    && Found.foundStaticGame.games != null) {
                  // The individual Game objects follow directly after the game line, and
                  // getItemViewType renders them as game cells.
                  if (mData.size() > 1) mData.addAll(Found.foundStaticGame.games);
                }
              }
            }
          }
        }
      }


        addBannerToData();
        mAdapter.notifyDataSetChanged();

        // One second later, unless the fragment has been detached, the guide is shown on the list;
        // the guider is created once and reused.
        mRecyclerView.postDelayed(() -> {
          if (isDetached() || getActivity() == null) return;
          if (mMyProfileFragmentGuider == null) {
            mMyProfileFragmentGuider = new MyProfileFragmentGuider(mRecyclerView);
          }
          mMyProfileFragmentGuider.showGuide(getActivity());
        }, 1000);

        loadBanner();
    }

    /**
     * Time of the last banner request, used to allow at most one load per minute.
     */
    private long mBannerLoadTime;
    /**
     * The same list instance is inserted into mData as one row and refilled in place, so the row
     * always reflects the latest banners.
     */
    private List<QBBanner> mBannerList = new ArrayList<>();
    private void loadBanner() {
        if(TimeUtils.isSameMinute(mBannerLoadTime)){
            return ;
        }
        mBannerLoadTime = System.currentTimeMillis();

        // The old banners are cleared first. A null or empty result leaves the list empty, and
        // addBannerToData then drops the banner row.
        QBBannerController.load(qbBanners -> {
            mBannerList.clear();
            if(qbBanners!=null && qbBanners.size()>0) {
                mBannerList.addAll(qbBanners);
            }
            addBannerToData();
            if(mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
        }, Constants.BANNER_MY_PROFILE);
    }

    /**
     * Removes the banner row and re-inserts it at index 3, but only when the list has more than
     * three rows and there are banners. With a grid that puts it after the grid; without one,
     * after the first configured line.
     */
    private void addBannerToData(){
        if(mData.contains(mBannerList)) {
            mData.remove(mBannerList);
        }

        if(mData.size() > 3){
            if(mBannerList!=null && mBannerList.size()>0) {
                mData.add(3, mBannerList);
            }
        }

        if(mProfileStatistics!=null) {
            boolean showDivider = mBannerList == null || mBannerList.size() <= 0;
            mProfileStatistics.showDivider=showDivider;
        }
    }

    private MyProfileFragmentGuider mMyProfileFragmentGuider;

    private void initAward(){
        if(showAward){
            // Hidden even when an award exists, until the icon bitmap has decoded.
            awardImage.setVisibility(View.GONE);
            awardImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (type == 0) {

                        // Type 0 opens the link in SimpleWebActivity as is. Types 1 and 2 are
                        // handled below, and any other value makes the tap do nothing.
                        SimpleWebActivity.launch(v.getContext(), awardLink);

                    } else if (type == 1) {

                        // When the user is logged in and the link is non-empty, the login token is
                        // appended to the link with "&" or "?", as in gotoGame.
                        if (QsbkApp.isUserLogin() && !TextUtils.isEmpty(awardLink)) {
                            if (awardLink.contains("?")) {
                                awardLink = awardLink + "&token=" + QsbkApp.getLoginUserInfo().token;
                            } else {
                                awardLink = awardLink + "?token=" + QsbkApp.getLoginUserInfo().token;
                            }
                        }
                        GameWebViewActivity.launch(v.getContext(), awardLink, "", "web_game");

                    } else if (type == 2) {

                        // Started from the application context, which is not an activity, so
                        // FLAG_ACTIVITY_NEW_TASK is required.
                        Intent intent = new Intent();
                        intent.setClass(AppUtils.getInstance().getAppContext(), WebActivity.class);
                        intent.putExtra("link", awardLink);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        AppUtils.getInstance().getAppContext().startActivity(intent);

                    }
                }
            });
            // Reset to wrap_content before the fetch; the decoded bitmap sets the final size.
            ViewGroup.LayoutParams params = awardImage.getLayoutParams();
            if(params!=null) {
                params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                awardImage.requestLayout();
            }
            ImageRequest req = ImageRequest.fromUri(awardIcon);
            ImagePipeline pip = Fresco.getImagePipeline();
            // The decoded image is fetched only to learn its size. Delivery on the UI-thread
            // executor lets the callback change the view directly.
            DataSource<CloseableReference<CloseableImage>> dataSource = pip.fetchDecodedImage(req, getContext().getApplicationContext());
            dataSource.subscribe(new BaseBitmapDataSubscriber() {
                @Override
                protected void onNewResultImpl(Bitmap bitmap) {
                    awardImage.setVisibility(View.VISIBLE);
                    ViewGroup.LayoutParams params = awardImage.getLayoutParams();
                    if(params!=null) {
                        // Size is the bitmap's pixels times density, divided by 3. For example, a
                        // 150x90 bitmap at density 2 becomes 100x60 px.
                        params.width = (int) (bitmap.getWidth()*awardImage.getResources().getDisplayMetrics().density/3);
                        params.height = (int) (bitmap.getHeight()*awardImage.getResources().getDisplayMetrics().density/3);
                        awardImage.requestLayout();
                    }
                    FrescoImageloader.displayImage(awardImage,awardIcon);
                }

                @Override
                protected void onFailureImpl(DataSource<CloseableReference<CloseableImage>> arg0) {

                }

            }, UiThreadImmediateExecutorService.getInstance());
        }else {
            awardImage.setVisibility(View.GONE);
        }
    }


    @Override
    public void onAttach(Activity activity) {
        // Registers four local receivers for login, logout, security-bind tips and user-info
        // changes; onDetach unregisters the same four.
        super.onAttach(activity);
        mLoginReceiver = new LoginReceiver();
        mLogoutReceiver = new LogoutReceiver();
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(activity);
        mLocalBroadcastManager.registerReceiver(mLoginReceiver, new IntentFilter("action_q_login"));
        mLocalBroadcastManager.registerReceiver(mLogoutReceiver, new IntentFilter("action_qb_logtou"));
        mLocalBroadcastManager.registerReceiver(mShowSettingTipsReceiver, new IntentFilter("show_security_bind"));
        mLocalBroadcastManager.registerReceiver(mUserInfoChangeReceiver, new IntentFilter("action_change_userinfo"));
    }

    @Override
    public void onDetach() {
        mLocalBroadcastManager.unregisterReceiver(mLoginReceiver);
        mLocalBroadcastManager.unregisterReceiver(mLogoutReceiver);
        mLocalBroadcastManager.unregisterReceiver(mShowSettingTipsReceiver);
        mLocalBroadcastManager.unregisterReceiver(mUserInfoChangeReceiver);
        super.onDetach();
    }

    @Override
    public void onDestroy() {
        // The dialog reference is dropped and the row list emptied when the fragment is destroyed.
        super.onDestroy();
        if (mImmersionBar != null)
            mImmersionBar.destroy();
        mLoadingProgressDialog = null;
        clear();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    private void gotoSettings() {
        startActivity(new Intent(getActivity(), ActionBarUserSettingNavi.class));
    }

    /**
     * Maps each mData element to a cell: Item rows by their own type, Game objects to the
     * single-game layout, and the banner list to a pager cell.
     */
    class ItemAdapter extends RecyclerView.Adapter<BaseRecyclerCell.CellViewHoler> {

        List<Object> mItems;

        private String mScenarioName;

        public ItemAdapter(List<Object> items, String scenarioName) {
            mItems = items;
            mScenarioName = scenarioName;
        }

        @Override
        public BaseRecyclerCell.CellViewHoler onCreateViewHolder(ViewGroup parent, int viewType) {
            BaseRecyclerCell cell = null;
            // The order of checks matters: the fixed layout ids are tested before the
            // Item.SPECIAL_ID index range, so an overlapping id is claimed by the earlier branch.
            // Within the range, "user" and "statistic" get their own cells, viewType 0 is a plain
            // item, and unknown types get EmptyCell.
            if (viewType == ItemThinCell.ITEM_TYPE) {
                cell = new ItemThinCell();
            } else if (viewType == R.layout.cell_my_one_game) {
                cell = new GameCell();
            } else if (viewType == PagerBannerCell.LAYOUT_TYPE) {
                cell = new PagerBannerCell(mScenarioName);
            } else if (viewType > 0 && viewType < Item.SPECIAL_ID.length) {
                String id = Item.SPECIAL_ID[viewType];
                if ("user".equals(id)) {
                    cell = new UserCell(MyProfileFragment.this);
                } else if ("statistic".equals(id)) {
                    cell = new StatisticCell(mProfileStatistics);
                } else {
                    cell = new ItemCell();
                }
            } else if (viewType == 0) {
                cell = new ItemCell();
            } else if (viewType == R.layout.cell_grid_container) {
                cell = new GridItemContainerCell();
            } else {
                cell = new EmptyCell();
            }
            // Every cell is created with position 0 and no convert view; real data arrives in
            // onBindViewHolder.
            cell.performCreate(0, parent, null);
            return cell.getViewHoler();
        }

        @Override
        public void onBindViewHolder(BaseRecyclerCell.CellViewHoler holer, int position) {
            Object item = mItems.get(position);
            holer.cell.performUpdate(position, null, item);

            // When game entries follow the game line, that line's divider is hidden so the line
            // and its games appear as one block.
            if (Found.foundStaticGame != null && Found.foundStaticGame.games != null) {
                if (item instanceof Item && TextUtils.equals("game", ((Item) item).id)) {
                    View div = holer.cell.getCellView().findViewById(R.id.divider);
                    if (div != null) {
                        div.setVisibility(View.GONE);
                    }
                }
            }
        }

        /**
         * Returns -1 for anything unrecognised, including an empty list or a list not starting
         * with a QBBanner; onCreateViewHolder turns that into an EmptyCell.
         */
        @Override
        public int getItemViewType(int position) {
            Object obj = mItems.get(position);
            if (obj instanceof Item) {
                return ((Item) obj).type;
            } else if (obj instanceof Game) {
                return R.layout.cell_my_one_game;
            } else if (obj instanceof List) {
                List list = (List) obj;
                if (list.size() > 0 && list.get(0) instanceof QBBanner) {
                    return PagerBannerCell.LAYOUT_TYPE;
                }
            }
            return -1;
        }

        @Override
        public int getItemCount() {
            return mItems.size();
        }

    }

    private void clear() {
        if (mData != null) {
            mData.clear();
        }
    }


    /**
     * Hides the notification, then configures it for the "me" activity item if the corrected time
     * in seconds satisfies start <= now < end. For example, with start 100 and end 200, now = 200
     * is excluded. It returns false only when no ad group is loaded; an absent or out-of-window
     * item still returns true.
     */
    private boolean getActivityInfo() {
        SplashAdManager.SplashAdGroup group = SplashAdManager.instance().getGroup();
        mActivityNotification.setVisibility(View.GONE);
        if (group == null) {
            return false;
        }
        SplashAdManager.SplashAdItem item = group.getActivityItem("me");
        int now = (int) (IMTimer.getInstance().getCorrectTime() / 1000);
        if (item != null && item.startTime <= now && now < item.endTime) {
            mActivityItem = item;
            mActivityItem.setAdCloseListener(new SplashAdManager.AdCloseListener() {
                @Override
                public void onAdClose(SplashAdManager.SplashAdItem item) {
                    mActivityNotification.setVisibility(View.GONE);
                }
            });
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mActivityNotification.getLayoutParams();
            // Places the view 218 dp above the bottom of the screen, measured from below the
            // status bar.
            int bottomHeight = UIHelper.getScreenHeight(getActivity()) - WindowUtils.getStatusBarHeight() - UIHelper.dip2px(218);
            params.topMargin = bottomHeight;
            mActivityNotification.setLayoutParams(params);
            mActivityNotification.setData(mActivityItem);
        }
        return true;
    }

    /**
     * QQ, WeChat and Weibo start only after the "check_privacy" preference is set; otherwise, as
     * with PHONE, the login activity opens. PASSWORD opens it with the extra true argument.
     */
    @Override
    public void onLogin(LoginSource source) {
        switch (source) {
            case QQ:
                if (SharePreferenceUtils.getSharePreferencesBoolValue("check_privacy")) {
                    mThirdPartyType = "qq";
                    // A fresh listener is created for each QQ login, and the Tencent instance is
                    // created only once and reused.
                    listener = new BaseUiListener();
                    if (mTencent == null) {
                        mTencent = ThirdParty.getTencentInstance("YOUR_QQ_APP_ID", getContext());
                    }
                    mTencent.login(getActivity(), SCOPE, listener);
                } else {
                    ActionBarLoginActivity.launch(getActivity());
                }
                break;
            case WECHAT:
                if (SharePreferenceUtils.getSharePreferencesBoolValue("check_privacy")) {
                    mThirdPartyType = "wx";
                    if (helper == null) {
                        helper = WXAuthHelper.getInstance(getContext());
                    }
                    // A new WXAuthListener is passed for each attempt, and the subscribe report is
                    // sent as the attempt starts.
                    helper.startAuth(new WXAuthListener());
                    // 统计
                    SubscribeReportHelper.report(QsbkApp.mContext, -1);
                } else {
                    ActionBarLoginActivity.launch(getActivity());
                }
                break;
            case PASSWORD:
                ActionBarLoginActivity.launch(getActivity(), true);
                break;
            case PHONE:
                ActionBarLoginActivity.launch(getActivity());
                break;
            case WEIBO:
                if (SharePreferenceUtils.getSharePreferencesBoolValue("check_privacy")) {
                    startActivity(new Intent(getActivity(), WeiboLoginActivity.class));
                } else {
                    ActionBarLoginActivity.launch(getActivity());
                }
                break;
        }
    }
}
