/*
 * Exercises the share sheet and the targets it leads to, along with screenshot sharing, WeChat
 * sign-in and pay callbacks. Most tests never run the sheet itself: they catch the
 * startActivityForResult to ShareActivity, feed a result code back with receiveResult, then watch
 * which activity, broadcast, toast or server change follows. WeChat's replies are built with the
 * SDK's own request and response classes and sent through MMessageActV2 from a context that
 * reports WeChat's package name. installWeChat must come first wherever the app has to find WeChat
 * installed. Screenshots reach the app through MediaStoreProvider, whose static sLatest
 * takeScreenshot sets before registering it.
 */
package qsbk.app.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.support.v4.view.ViewPager;

import java.time.Duration;

import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.opensdk.modelmsg.WXAppExtendObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelpay.PayResp;
import org.robolectric.android.controller.ActivityController;
import qsbk.app.Constants;
import qsbk.app.QsbkApp;
import qsbk.app.business.share.message.ChooseQiuyouActivity;
import qsbk.app.business.share.qiuyoucircle.QYQShareInfo;
import qsbk.app.business.share.weibo.WeiboShareActivity;
import qsbk.app.qycircle.publish.CirclePublishActivity;
import qsbk.app.wxapi.WXPayEntryActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import qsbk.app.activity.RedirectActivity;
import qsbk.app.business.share.ShareScreenShotActivity;
import qsbk.app.qarticle.detail.SingleArticle;

import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import qsbk.app.R;
import qsbk.app.activity.MainActivity;
import qsbk.app.business.share.ShareActivity;
import qsbk.app.host.AppDriver;
import qsbk.app.wxapi.WXEntryActivity;

@RunWith(RobolectricTestRunner.class)
// The WeChat SDK's classes carry no stack map frames; instrumenting them recomputes the frames.
@Config(instrumentedPackages = "com.tencent.mm.opensdk")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareTest {

    // WeChat's signing certificate, which the WeChat SDK checks before it talks to the app.
    private static final String WECHAT_CERT = "308202eb30820254a00302010202044d36f7a4300d06092a864886f70d01010505003081b9310b300906035504061302383631123010060355040813094775616e67646f6e673111300f060355040713085368656e7a68656e31353033060355040a132c54656e63656e7420546563686e6f6c6f6779285368656e7a68656e2920436f6d70616e79204c696d69746564313a3038060355040b133154656e63656e74204775616e677a686f7520526573656172636820616e6420446576656c6f706d656e742043656e7465723110300e0603550403130754656e63656e74301e170d3131303131393134333933325a170d3431303131313134333933325a3081b9310b300906035504061302383631123010060355040813094775616e67646f6e673111300f060355040713085368656e7a68656e31353033060355040a132c54656e63656e7420546563686e6f6c6f6779285368656e7a68656e2920436f6d70616e79204c696d69746564313a3038060355040b133154656e63656e74204775616e677a686f7520526573656172636820616e6420446576656c6f706d656e742043656e7465723110300e0603550403130754656e63656e7430819f300d06092a864886f70d010101050003818d0030818902818100c05f34b231b083fb1323670bfbe7bdab40c0c0a6efc87ef2072a1ff0d60cc67c8edb0d0847f210bea6cbfaa241be70c86daf56be08b723c859e52428a064555d80db448cdcacc1aea2501eba06f8bad12a4fa49d85cacd7abeb68945a5cb5e061629b52e3254c373550ee4e40cb7c8ae6f7a8151ccd8df582d446f39ae0c5e930203010001300d06092a864886f70d0101050500038181009c8d9d7f2f908c42081b4c764c377109a8b2c70582422125ce545842d5f520aea69550b6bd8bfd94e987b75a3077eb04ad341f481aac266e89d3864456e69fba13df018acdc168b9a19dfd7ad9d9cc6f6ace57c746515f71234df3a053e33ba93ece5cd0fc15f3e389a3f365588a9fcb439e069d3629cd7732a13fff7b891499";

    private final AppDriver driver = new AppDriver();

    @After
    public void tearDown() {
        driver.stop();
    }

    /**
     * Registers a package under WeChat's name, signed with WECHAT_CERT, in the shadow package
     * manager. The sign-in test that skips this relies on the app then finding no WeChat.
     */
    private void installWeChat() {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.tencent.mm";
        info.signatures = new Signature[]{new Signature(WECHAT_CERT)};
        shadowOf(driver.app.getPackageManager()).installPackage(info);
    }

    /** The feed's first post's share sheet, answered with the sheet item of the given result code. */
    private MainActivity shareFirstPost(int resultCode) {
        // Waits until the feed shows a share button on screen, taps it and answers the sheet with
        // resultCode. It returns the main screen so callers can pop what it starts next.
        final MainActivity main = driver.launchToMain();
        AppDriver.waitFor(() -> shownShare(main) != null);
        share(main, resultCode);
        return main;
    }

    /** The first post's share button on the feed's page shown; the pages beside it (follow, video) load their lists alongside it. */
    public static View shownShare(MainActivity main) {
        // getLocationOnScreen fills at for each candidate, and only a share button whose x lies in
        // [0, window width) counts. This leaves out the neighbouring pages laid out beside the
        // shown one: with a 480-pixel window, buttons at x = 480 or x = -480 are skipped.
        int[] at = new int[2];
        return AppDriver.find(main.getWindow().getDecorView(), v -> {
            v.getLocationOnScreen(at);
            return v.getId() == R.id.share && at[0] >= 0 && at[0] < main.getWindow().getDecorView().getWidth();
        });
    }

    private static void share(MainActivity main, int resultCode) {
        shownShare(main).performClick();
        // The tap must have started ShareActivity for a result. receiveResult then hands main the
        // code with no data intent, as if the sheet had finished, without the sheet ever being
        // built.
        ShadowActivity.IntentForResult sheet = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(ShareActivity.class.getName(), sheet.intent.getComponent().getClassName());
        shadowOf(main).receiveResult(sheet.intent, resultCode, null);
    }

    /** The next activity the app starts in another app's package, waiting for it. */
    private Intent startedIn(String pkg) {
        Intent[] found = new Intent[1];
        AppDriver.waitFor(() -> {
            // Drains every activity start queued so far, keeping the last one whose explicit
            // component is in pkg. Starts without a component or in other packages are dropped
            // from the queue. The drain repeats inside waitFor until a match turns up.
            for (Intent i = shadowOf(driver.app).getNextStartedActivity(); i != null; i = shadowOf(driver.app).getNextStartedActivity()) {
                if (i.getComponent() != null && pkg.equals(i.getComponent().getPackageName())) found[0] = i;
            }
            return found[0] != null;
        });
        return found[0];
    }

    private int shareCount(String articleId) throws Exception {
        // Reads the count from the server's article JSON under article.share_count, so shares are
        // checked at the source rather than on screen.
        return driver.get("/article/" + articleId).getAsJsonObject("article").get("share_count").getAsInt();
    }

    /** What WeChat sends back to the app's entry screen, made with the SDK's own channel. */
    private Intent fromWeChat(BaseResp resp, String entry) {
        Bundle bundle = new Bundle();
        // toBundle writes the response in the SDK's own bundle form, which the overload below
        // delivers.
        resp.toBundle(bundle);
        return fromWeChat(bundle, entry);
    }

    private Intent fromWeChat(Bundle bundle, String entry) {
        // The wrapper reports WeChat's package name, so MMessageActV2 sends the message as if
        // WeChat were the sender.
        Context weChat = new ContextWrapper(driver.app) {
            @Override
            public String getPackageName() {
                return "com.tencent.mm";
            }
        };
        // The args address the app's own package and the given entry class, so send starts that
        // activity within the app.
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = driver.app.getPackageName();
        args.targetClassName = entry;
        args.content = "weixin://sendresp";
        args.bundle = bundle;
        MMessageActV2.send(weChat, args);
        // The start made by send is popped from the application's shadow and given the token extra
        // before the caller builds the entry activity with it.
        return shadowOf(driver.app).getNextStartedActivity().putExtra("wx_token_key", "com.tencent.mm.openapi.token");
    }

    /** A post's page, with the window focused as when the user looks at it. */
    private Activity openPost(String id) {
        // Opens the post as a link would, through RedirectActivity, which starts SingleArticle;
        // that intent is built into a resumed activity, and its window then gets focus.
        Activity router = Robolectric.buildActivity(RedirectActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("mqsbk://article/" + id))).setup().get();
        Intent intent = shadowOf(router).getNextStartedActivity();
        Activity post = Robolectric.buildActivity(SingleArticle.class, intent).setup().windowFocusChanged(true).get();
        // Lets the page's own image loads finish first: the device's picture decoder is not safe for
        // two threads at once under Robolectric.
        long settled = System.currentTimeMillis() + 2000;
        // Polls a wall-clock deadline 2000 ms ahead, holding the test here until two seconds have
        // passed.
        AppDriver.waitFor(() -> System.currentTimeMillis() > settled);
        return post;
    }

    /** The system saves a screenshot of the screen (a 200x300 picture) and the media store announces it. */
    private File takeScreenshot() throws Exception {
        // The timestamp in the file name gives each call a new path.
        File file = new File(Environment.getExternalStorageDirectory(), "Pictures/Screenshots/Screenshot_" + System.currentTimeMillis() + ".png");
        file.getParentFile().mkdirs();
        Bitmap shot = Bitmap.createBitmap(200, 300, Bitmap.Config.ARGB_8888);
        shot.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(file)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // sLatest must be set before the provider is registered and the change announced, because
        // the app's query after the change is answered from it.
        MediaStoreProvider.sLatest = file.getPath();
        // Registering under MediaStore.AUTHORITY sends the app's media store queries to
        // MediaStoreProvider.
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        driver.app.getContentResolver().notifyChange(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null);
        // Idling runs the observers of the change on the main looper before the file is returned.
        shadowOf(Looper.getMainLooper()).idle();
        return file;
    }

    /** Screenshot on a post's page, then the sheet item titled target; returns the ended sheet. */
    private Activity screenshotSheet(Activity post, String target) throws Exception {
        takeScreenshot();
        // The post reacts to the screenshot by starting ShareScreenShotActivity for a result with
        // request code 4; that intent is then built into a live sheet.
        ShadowActivity.IntentForResult sheet = shadowOf(post).getNextStartedActivityForResult();
        assertEquals(ShareScreenShotActivity.class.getName(), sheet.intent.getComponent().getClassName());
        assertEquals(4, sheet.requestCode);
        Activity shot = Robolectric.buildActivity(ShareScreenShotActivity.class, sheet.intent).setup().get();
        // composed is the path the sheet must return as imagePath once an item is tapped.
        final File composed = new File(Environment.getExternalStorageDirectory(), "qsbk/share/share_image.jpg");
        // The sheet shows the composed image once its path is kept for the answer.
        AppDriver.waitFor(() -> ((com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView) shot.findViewById(R.id.screen_shot_thumbnail)).hasImage());
        // Rows appear only after the sheet fills its list, so the test waits for the row titled
        // target before clicking it.
        AppDriver.waitFor(() -> itemTitled(shot.getWindow().getDecorView(), target) != null);
        itemTitled(shot.getWindow().getDecorView(), target).performClick();
        assertEquals(composed.getPath(), shadowOf(shot).getResultIntent().getStringExtra("imagePath"));
        return shot;
    }

    /** The list row (a RecyclerView child) that shows the text. */
    private static View itemTitled(View root, String text) {
        // Checks a RecyclerView's direct children first, so the match is the whole row that takes
        // the click, not a TextView inside it. If no row matches, the search goes on into its
        // children like any ViewGroup. Returns null when nothing matches.
        if (root instanceof android.support.v7.widget.RecyclerView) {
            ViewGroup list = (ViewGroup) root;
            for (int i = 0; i < list.getChildCount(); i++) {
                if (AppDriver.showsText(list.getChildAt(i), text)) return list.getChildAt(i);
            }
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = itemTitled(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void screenshotOnAPostOpensTheSheetWithTheComposedImage() throws Exception {
        Activity post = openPost("120008");
        Activity sheet = screenshotSheet(post, "QQ空间");
        // The item chosen here ends the sheet with result code 10.
        assertEquals(10, shadowOf(sheet).getResultCode());
        Bitmap composed = BitmapFactory.decodeFile(shadowOf(sheet).getResultIntent().getStringExtra("imagePath"));
        Bitmap qr = BitmapFactory.decodeResource(driver.app.getResources(), R.drawable.share_screen_qrcode);
        assertEquals(200, composed.getWidth());
        // The composed image keeps the screenshot's 200-pixel width and adds 1.5 times the QR
        // picture's height to its 300 rows, rounded down by integer division. A 100-pixel QR gives
        // 450; a 101-pixel one gives 300 + 303 / 2 = 451.
        assertEquals(300 + qr.getHeight() * 3 / 2, composed.getHeight());
    }

    @Test
    public void weixinShareSendsTheScreenshotToWeChatAndAnswersWithItsResult() throws Exception {
        installWeChat();
        Activity post = openPost("120008");
        Activity sheet = screenshotSheet(post, "微信");
        Intent data = shadowOf(sheet).getResultIntent();
        // The sheet's own intent, result code and data are fed back to the post, as if the sheet
        // had finished over it.
        shadowOf(post).receiveResult(sheet.getIntent(), shadowOf(sheet).getResultCode(), data);
        // The post then starts WeChat's activity, and the SDK's Req class rebuilds the request
        // from its extras to expose scene and image.
        Intent toWeChat = startedIn("com.tencent.mm");
        SendMessageToWX.Req req = new SendMessageToWX.Req(toWeChat.getExtras());
        assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
        assertEquals(data.getStringExtra("imagePath"), ((WXImageObject) req.message.mediaObject).imagePath);

        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        // The reply carries the request's transaction back, as WeChat's would.
        resp.transaction = req.transaction;
        Robolectric.buildActivity(WXEntryActivity.class, fromWeChat(resp, WXEntryActivity.class.getName())).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // The success toast comes from the entry screen handling the OK reply.
        assertEquals(driver.app.getString(R.string.toast_share_success), ShadowToast.getTextOfLatestToast());
    }

    private Intent broadcast(String action) {
        // Looks through every broadcast sent so far in the test, without consuming any, and
        // returns the first with the action. A later broadcast of the same action is therefore
        // never returned.
        for (Intent i : shadowOf(driver.app).getBroadcastIntents()) if (action.equals(i.getAction())) return i;
        throw new AssertionError("no broadcast " + action);
    }

    @Test
    public void weixinCallbackHandsOverTheLoginCodeAndOpensAppMessageLinks() {
        SendAuth.Resp auth = new SendAuth.Resp();
        auth.errCode = BaseResp.ErrCode.ERR_OK;
        auth.code = "code-7";
        auth.state = "qsbk_login";
        Robolectric.buildActivity(WXEntryActivity.class, fromWeChat(auth, WXEntryActivity.class.getName())).setup();
        // The entry screen passes the sign-in code and state on in a broadcast rather than
        // handling the login itself.
        Intent login = broadcast("qsbk_wechat_login");
        assertEquals("code-7", login.getStringExtra("code"));
        assertEquals("qsbk_login", login.getStringExtra("state"));

        WXAppExtendObject ext = new WXAppExtendObject();
        // The app-extend object's extInfo holds an app deep link. The entry screen hands it to
        // RedirectActivity and finishes.
        ext.extInfo = "mqsbk://article/120008";
        ShowMessageFromWX.Req show = new ShowMessageFromWX.Req();
        show.message = new WXMediaMessage(ext);
        Bundle bundle = new Bundle();
        show.toBundle(bundle);
        Activity entry = Robolectric.buildActivity(WXEntryActivity.class, fromWeChat(bundle, WXEntryActivity.class.getName())).setup().get();
        Intent next = shadowOf(entry).getNextStartedActivity();
        assertEquals(RedirectActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("mqsbk://article/120008", next.getDataString());
        assertTrue(entry.isFinishing());
    }

    /** The login screen the me tab's WeChat button leads a guest to. */
    private qsbk.app.me.login.ActionBarLoginActivity loginScreenFromTheMeTab() {
        // The WeChat row on the me tab is tapped only once it is laid out and shown, and its tap
        // must open ActionBarLoginActivity.
        MainActivity main = driver.launchToMain();
        main.goTab(MainActivity.TAB_ME);
        AppDriver.waitFor(() -> main.findViewById(R.id.wxLayout) != null && main.findViewById(R.id.wxLayout).isShown());
        main.findViewById(R.id.wxLayout).performClick();
        return AppDriver.next(main, qsbk.app.me.login.ActionBarLoginActivity.class);
    }

    @Test
    public void weChatSignInWithACodeMakesTheUserOnTheServerAndLogsIn() throws Exception {
        installWeChat();
        Activity login = loginScreenFromTheMeTab();
        login.findViewById(R.id.login_wx).performClick();
        // The app's sign-in request to WeChat asks for the snsapi_userinfo scope, and its state is
        // echoed in the reply, as WeChat would.
        SendAuth.Req ask = new SendAuth.Req(startedIn("com.tencent.mm").getExtras());
        assertEquals("snsapi_userinfo", ask.scope);
        SendAuth.Resp auth = new SendAuth.Resp();
        auth.errCode = BaseResp.ErrCode.ERR_OK;
        auth.code = "wx-code-42";
        auth.state = ask.state;
        Robolectric.buildActivity(WXEntryActivity.class, fromWeChat(auth, WXEntryActivity.class.getName())).setup();
        // The server does not know this WeChat user yet: the new user names himself.
        AppDriver.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        Activity fill = AppDriver.next(login, qsbk.app.activity.FillUserDataActivity.class);
        ((android.widget.EditText) fill.findViewById(R.id.userName)).setText("小明");
        fill.findViewById(R.id.submit).performClick();
        // The first name is the one account 1001 already holds, so the server refuses it with a
        // toast; the user stays logged out and the form stays open for another try.
        AppDriver.waitFor(() -> "昵称已被使用".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(!QsbkApp.isUserLogin() && !fill.isFinishing());
        ((android.widget.EditText) fill.findViewById(R.id.userName)).setText("微信小白");
        fill.findViewById(R.id.submit).performClick();
        AppDriver.waitFor(QsbkApp::isUserLogin);
        assertEquals("微信小白", QsbkApp.getLoginUserInfo().userName);
        // The server's user record now holds the chosen name as its login.
        assertEquals("微信小白", driver.get("/user/" + QsbkApp.getLoginUserInfo().userId + "/info/update").getAsJsonObject("user").get("login").getAsString());

        // The same WeChat user signing in again is logged in at once.
        String uid = QsbkApp.getLoginUserInfo().userId;
        QsbkApp.clearLoginUser();
        Activity again = Robolectric.buildActivity(qsbk.app.me.login.ActionBarLoginActivity.class).setup().get();
        again.findViewById(R.id.login_wx).performClick();
        // After the logout, a fresh login screen sends a new request, so its state is read again
        // and the reply matches the latest request.
        auth.state = new SendAuth.Req(startedIn("com.tencent.mm").getExtras()).state;
        Robolectric.buildActivity(WXEntryActivity.class, fromWeChat(auth, WXEntryActivity.class.getName())).setup();
        // A WeChat user the server already knows gets no form: the login screen finishes, and the
        // user id equals the one made above.
        AppDriver.waitFor(again::isFinishing);
        assertEquals(uid, QsbkApp.getLoginUserInfo().userId);
    }

    @Test
    public void weChatSignInWithoutWeChatIsCancelledAndKeepsTheUserOut() {
        Activity login = loginScreenFromTheMeTab();
        login.findViewById(R.id.login_wx).performClick();
        // Idling lets the app react to WeChat being absent before the toast is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("微信登录已取消", ShadowToast.getTextOfLatestToast());
        assertTrue(!QsbkApp.isUserLogin() && !login.isFinishing());
    }

    @Test
    public void weixinTimelineShareSendsThePostLinkWithItsThumbnail() {
        installWeChat();
        // Answer 8 makes the app send a timeline request to WeChat, as the scene asserted below
        // shows.
        shareFirstPost(8);
        SendMessageToWX.Req req = new SendMessageToWX.Req(startedIn("com.tencent.mm").getExtras());
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
        assertTrue(((com.tencent.mm.opensdk.modelmsg.WXWebpageObject) req.message.mediaObject).webpageUrl.contains("120008"));
        assertEquals("趣事分享", req.message.title);
        assertEquals("老板说今天加班，我说好的，然后默默把明天的假请了。", req.message.description);
        // The thumbnail is the post's picture as Fresco decoded it (the server's 1x1 PNG).
        Bitmap thumb = BitmapFactory.decodeByteArray(req.message.thumbData, 0, req.message.thumbData.length);
        assertEquals(1, thumb.getWidth());
    }

    @Test
    public void weixinPayCallbackBroadcastsTheRedPacketPaymentResult() {
        PayResp pay = new PayResp();
        pay.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        // extData names the source in quoted key=value pairs. The wallet source leads to the
        // red-packet broadcast, which carries errCode and extData through unchanged.
        pay.extData = "source=\"qiubai_wallet\"&order=\"88\"";
        Robolectric.buildActivity(WXPayEntryActivity.class, fromWeChat(pay, WXPayEntryActivity.class.getName())).setup();
        Intent done = broadcast(Constants.ACTION_LAISEE_PAY_DONE);
        // getIntExtra's default of 0 differs from ERR_USER_CANCEL, so a missing extra fails the
        // check.
        assertEquals(BaseResp.ErrCode.ERR_USER_CANCEL, done.getIntExtra("errCode", 0));
        assertEquals(pay.extData, done.getStringExtra("extData"));

        // The same response with the charge source is announced under PayActivity.WX_STATE
        // instead.
        pay.extData = "source=\"charge\"";
        Robolectric.buildActivity(WXPayEntryActivity.class, fromWeChat(pay, WXPayEntryActivity.class.getName())).setup();
        assertEquals(BaseResp.ErrCode.ERR_USER_CANCEL, broadcast(qsbk.app.pay.ui.PayActivity.WX_STATE).getIntExtra("errCode", 0));
    }

    @Test
    public void weChatRefreshRegistersTheAppWithWeChat() {
        installWeChat();
        // The app handles the refresh broadcast by registering itself with WeChat, which shows up
        // as the SDK's register broadcast.
        driver.app.sendBroadcast(new Intent(ConstantsAPI.ACTION_REFRESH_WXAPP));
        shadowOf(Looper.getMainLooper()).idle();
        Intent register = broadcast(ConstantsAPI.ACTION_HANDLE_APP_REGISTER);
        assertEquals("weixin://registerapp?appid=YOUR_WECHAT_APP_ID", register.getStringExtra("_mmessage_content"));
    }

    @Test
    public void qqShareAnswersWithQqsResultAndCountsTheShare() throws Exception {
        int before = shareCount("120008");
        // Answer 3 shows the cancel toast, and the server's count must still rise by exactly one.
        shareFirstPost(3);
        // among the toasts shown (a later one may come up over it)
        AppDriver.waitFor(() -> ShadowToast.showedToast(driver.app.getString(R.string.toast_share_cancel)));
        // Server errors while polling count as not yet, so the wait tries again.
        AppDriver.waitFor(() -> { try { return shareCount("120008") == before + 1; } catch (Exception e) { return false; } });
    }

    @Test
    public void weiboShareHandsThePostToWeiboAndCountsTheShareOnce() throws Exception {
        PackageInfo weibo = new PackageInfo();
        weibo.packageName = "com.sina.weibo";
        // Weibo is installed by package name alone, with no signature.
        shadowOf(driver.app.getPackageManager()).installPackage(weibo);
        int before = shareCount("120008");
        shareFirstPost(1);
        // Answer 1 starts WeiboShareActivity. Once built, it starts a send intent aimed at Weibo's
        // package whose EXTRA_TEXT holds the post's id.
        Intent started = shadowOf(driver.app).getNextStartedActivity();
        assertEquals(WeiboShareActivity.class.getName(), started.getComponent().getClassName());
        Activity share = Robolectric.buildActivity(WeiboShareActivity.class, started).setup().get();
        Intent send = shadowOf(share).getNextStartedActivity();
        assertEquals("com.sina.weibo", send.getPackage());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("120008"));
        AppDriver.waitFor(() -> { try { return shareCount("120008") == before + 1; } catch (Exception e) { return false; } });
        // After the count has risen, another second of main-looper time passes and the count must
        // still be before + 1, so a delayed second report fails the test.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertEquals(before + 1, shareCount("120008"));
    }

    @Test
    public void weiboShareFromAPostsPageShowsTheNewCountThere() throws Exception {
        PackageInfo weibo = new PackageInfo();
        weibo.packageName = "com.sina.weibo";
        shadowOf(driver.app.getPackageManager()).installPackage(weibo);
        int before = shareCount("120008");
        Activity post = openPost("120008");
        post.findViewById(R.id.share).performClick();
        ShadowActivity.IntentForResult sheet = shadowOf(post).getNextStartedActivityForResult();
        // On the post's page, answer 1 updates the shown count at once, since no wait comes before
        // the check.
        shadowOf(post).receiveResult(sheet.intent, 1, null);
        assertEquals(String.valueOf(before + 1), ((TextView) post.findViewById(R.id.share_count)).getText().toString());
    }

    @Test
    public void circleShareNeedsLoginThenOpensThePublisherWithThePost() {
        MainActivity guest = shareFirstPost(15);
        // As a guest, answer 15 first leads to the login dialog. After login the same main screen
        // is shared again, and now the publisher opens.
        assertEquals(qsbk.app.me.login.DialogLoginActivity.class.getName(), shadowOf(guest).getNextStartedActivity().getComponent().getClassName());
        driver.login("小明", "pass1001");
        share(guest, 15);
        Activity publish = AppDriver.next(guest, CirclePublishActivity.class);
        // The publisher gets the post as a QYQShareInfo under share_info and shows its share
        // block.
        QYQShareInfo info = (QYQShareInfo) publish.getIntent().getSerializableExtra("share_info");
        assertEquals("120008", info.id);
        assertEquals(View.VISIBLE, publish.findViewById(R.id.publish_share_layout).getVisibility());
    }

    @Test
    public void shareOnANearbyCircleCardOpensTheSheetForThatPost() {
        MainActivity main = driver.launchToMain();
        driver.login("阿强", "pass1005");
        // The card is found by its text; climbing parents until one contains share_count reaches
        // the card's cell.
        View cell = qsbk.app.circle.CircleCardsTest.nearbyCard(main, "今晚吃火锅");
        while (cell.findViewById(R.id.share_count) == null) cell = (View) cell.getParent();
        AppDriver.tap(cell.findViewById(R.id.share_count));
        ShadowActivity.IntentForResult sheet = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(ShareActivity.class.getName(), sheet.intent.getComponent().getClassName());
        // 复制链接 on the sheet copies this post's link.
        shadowOf(main).receiveResult(sheet.intent, 5, null);
        android.content.ClipboardManager clipboard = (android.content.ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        assertTrue(String.valueOf(clipboard.getPrimaryClip().getItemAt(0).getText()).endsWith("/article/88006"));
    }

    /** The 动态 tab of a user's home, once the circle card that starts with text shows; returns that card. */
    static View userHomeCircleCard(final qsbk.app.me.userhome.UserHomeActivity home, String text) {
        // Waits for the user home to finish loading before picking the tab by its text, then
        // climbs from that TextView to its first clickable ancestor.
        AppDriver.waitFor(() -> !home.findViewById(R.id.loading_content).isShown());
        View tab = AppDriver.find(home.findViewById(R.id.user_home_indicator), v -> v instanceof TextView && "动态".contentEquals(((TextView) v).getText()));
        while (!tab.isClickable()) tab = (View) tab.getParent();
        AppDriver.tap(tab);
        // The pager slides to the page as frames are drawn; the user then swipes the header up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ViewPager pager = home.findViewById(R.id.user_home_viewpager);
        pager.computeScroll();
        pager.computeScroll();
        home.findViewById(R.id.user_home_nav_layout).scrollTo(0, Integer.MAX_VALUE);
        int[] at = new int[2];
        // Looks for a shown TextView starting with text whose x lies inside the pager's width,
        // which is the page on screen. at is reused as the location buffer on every call.
        java.util.function.Supplier<View> post = () -> AppDriver.find(pager, v -> {
            v.getLocationOnScreen(at);
            return v instanceof TextView && v.isShown() && ((TextView) v).getText().toString().startsWith(text) && at[0] >= 0 && at[0] < pager.getWidth();
        });
        AppDriver.waitFor(() -> post.get() != null);
        View cell = post.get();
        while (cell.findViewById(R.id.share_count) == null) cell = (View) cell.getParent();
        return cell;
    }

    @Test
    public void shareOnACardOfAUsersPostsCarriesOutTheSheetsChoice() {
        driver.login("阿强", "pass1005");
        // User 1002's home is opened through RedirectActivity, as a link tap would, while another
        // account is logged in.
        Activity router = Robolectric.buildActivity(RedirectActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("mqsbk://user/1002"))).setup().get();
        qsbk.app.me.userhome.UserHomeActivity home = AppDriver.next(router, qsbk.app.me.userhome.UserHomeActivity.class);
        View cell = userHomeCircleCard(home, "今晚吃火锅");
        AppDriver.tap(cell.findViewById(R.id.share_count));
        ShadowActivity.IntentForResult sheet = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(ShareActivity.class.getName(), sheet.intent.getComponent().getClassName());
        // 复制链接 on the sheet copies this post's link.
        shadowOf(home).receiveResult(sheet.intent, 5, null);
        android.content.ClipboardManager clipboard = (android.content.ClipboardManager) home.getSystemService(Context.CLIPBOARD_SERVICE);
        assertTrue(String.valueOf(clipboard.getPrimaryClip().getItemAt(0).getText()).endsWith("/article/88006"));
    }

    @Test
    public void circleSheetDeletesOnesOwnPostAndReportsAnothersOnce() throws Exception {
        // Account 1002 looks at its own home, so the sheet's answer 11 deletes the post there.
        driver.login("小红", "pass1002");
        Activity router = Robolectric.buildActivity(RedirectActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("mqsbk://user/1002"))).setup().get();
        qsbk.app.me.userhome.UserHomeActivity home = AppDriver.next(router, qsbk.app.me.userhome.UserHomeActivity.class);
        View cell = userHomeCircleCard(home, "今晚吃火锅");
        AppDriver.tap(cell.findViewById(R.id.share_count));
        shadowOf(home).receiveResult(shadowOf(home).getNextStartedActivityForResult().intent, 11, null);
        // 删除 asks first; 立即删除 has the server delete the post, and the list drops it.
        shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        AppDriver.waitFor(() -> AppDriver.find(home.findViewById(R.id.user_home_viewpager), v -> v instanceof TextView && v.isShown()
                && ((TextView) v).getText().toString().startsWith("今晚吃火锅")) == null);
        // The server's list of user 1002's circle posts no longer names post 88006.
        assertTrue(!driver.get("/circle/user/1002/articles").toString().contains("88006"));

        MainActivity main = driver.launchToMain();
        View other = qsbk.app.circle.CircleCardsTest.nearbyCard(main, "周末爬山");
        while (other.findViewById(R.id.share_count) == null) other = (View) other.getParent();
        // The same card is reported twice in a row: the first report is accepted and the second is
        // refused as a repeat, each seen by its toast.
        for (String toast : new String[]{"已举报", "已经举报过了"}) {
            AppDriver.tap(other.findViewById(R.id.share_count));
            shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, 7, null);
            AppDriver.waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
        }
    }

    @Test
    public void favouriteFromTheSheetIsStoredByTheServer() throws Exception {
        driver.login("小明", "pass1001");
        // Answer 6 stores the post as a favourite in two places. The server's collections are
        // polled until they list the id as a JSON string, and the id must also appear in
        // QsbkApp.allCollection.
        shareFirstPost(6);
        AppDriver.waitFor(() -> {
            try {
                return driver.get("/user/collections").toString().contains("\"120008\"");
            } catch (Exception e) {
                return false;
            }
        });
        AppDriver.waitFor(() -> QsbkApp.allCollection.contains("120008"));
    }

    @Test
    public void sheetForAPostListsThePlatformsAndTheTools() {
        final MainActivity main = driver.launchToMain();
        AppDriver.waitFor(() -> shownShare(main) != null);
        shownShare(main).performClick();
        // Here the sheet is let through and built, unlike in the tests that answer it directly.
        Activity sheet = AppDriver.next(main, ShareActivity.class);
        ViewGroup platforms = sheet.findViewById(R.id.share_platforms);
        for (String name : new String[]{"微信", "朋友圈", "QQ", "QQ空间", "微博"}) assertTrue(name, AppDriver.showsText(platforms, name));
        ViewGroup tools = sheet.findViewById(R.id.share_tools);
        assertTrue(AppDriver.showsText(tools, "收藏"));
        assertTrue(AppDriver.showsText(tools, "举报"));
        // Its first tool ends the sheet with 5, the same code the card tests feed back for copying
        // the link.
        tools.getChildAt(0).performClick();
        assertEquals(5, shadowOf(sheet).getResultCode());
    }

    @Test
    public void reportFromAFeedPostsSheetSendsThePickedReasonAndDropsThePost() throws Exception {
        driver.login("小明", "pass1001");
        final MainActivity main = driver.launchToMain();
        AppDriver.waitFor(() -> shownShare(main) != null);
        // The page whose card is shared; the pages beside it load their own lists.
        View page = shownShare(main);
        while (!(page instanceof android.widget.AbsListView)) page = (View) page.getParent();
        // feed is the list holding the shared post, found by climbing from its share button, so
        // the final check looks at that page only.
        final View feed = page;
        shownShare(main).performClick();
        ShadowActivity.IntentForResult opened = shadowOf(main).getNextStartedActivityForResult();
        // The sheet is built for real and its report tool tapped, and the result code it sets is
        // passed back to main.
        Activity sheet = Robolectric.buildActivity(ShareActivity.class, opened.intent).setup().get();
        AppDriver.tap(AppDriver.find(sheet.findViewById(R.id.share_tools), v -> v instanceof android.widget.TextView && "举报".contentEquals(((android.widget.TextView) v).getText())));
        shadowOf(main).receiveResult(opened.intent, shadowOf(sheet).getResultCode(), null);
        ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(qsbk.app.business.report.ReportActivity.class.getName(), pick.intent.getComponent().getClassName());
        Activity reasons = Robolectric.buildActivity(qsbk.app.business.report.ReportActivity.class, pick.intent).setup().get();
        android.widget.ListView list = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.comment_share);
        // Clicking row 1 of the reasons dialog makes the server's reports for the post hold reason
        // "2", and the feed then drops the post's text.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 0);
        shadowOf(main).receiveResult(pick.intent, shadowOf(reasons).getResultCode(), null);
        AppDriver.waitFor(() -> { try { return driver.get("/article/120008/reports").toString().contains("\"reason\":\"2\""); } catch (Exception e) { return false; } });
        AppDriver.waitFor(() -> !AppDriver.showsText(feed, "老板说今天加班"));
    }

    @Test
    public void pickAFriendReturnsTheChosenFriend() {
        driver.login("小明", "pass1001");
        ActivityController<ChooseQiuyouActivity> c = Robolectric.buildActivity(ChooseQiuyouActivity.class,
                new Intent(driver.app, ChooseQiuyouActivity.class).putExtra("fromAt", true)).setup();
        Activity pick = c.get();
        AppDriver.waitFor(() -> AppDriver.showsText(pick.getWindow().getDecorView(), "小红"));
        assertTrue(AppDriver.showsText(pick.getWindow().getDecorView(), "我的好友"));
        android.support.v7.widget.RecyclerView list = findList(pick.getWindow().getDecorView());
        View row = null;
        // The last row showing the friend's name is kept. Clicking it finishes the picker with
        // that friend's BaseUserInfo, id 1002, under userInfo.
        for (int i = 0; i < list.getChildCount(); i++) if (AppDriver.showsText(list.getChildAt(i), "小红")) row = list.getChildAt(i);
        row.performClick();
        assertTrue(pick.isFinishing());
        assertEquals("1002", ((qsbk.app.model.me.BaseUserInfo) shadowOf(pick).getResultIntent().getSerializableExtra("userInfo")).userId);
    }

    @Test
    public void shareToAFriendSendsThePostToTheFriendsChat() throws Exception {
        driver.login("小明", "pass1001");
        // 小红's phone on the IM relay.
        String token = driver.get("/user/login?login=%E5%B0%8F%E7%BA%A2&pass=pass1002").get("token").getAsString();
        // Account 1002 logs in over the HTTP API for a token and authenticates its own socket on
        // the IM relay with one newline-ended JSON line, so it receives what account 1001 sends.
        JsonObject host = driver.get("/im/host");
        try (Socket friend = new Socket(host.get("host").getAsString(), host.get("port").getAsInt())) {
            friend.getOutputStream().write(("{\"type\":\"auth\",\"uid\":\"1002\",\"token\":\"" + token + "\"}\n").getBytes(StandardCharsets.UTF_8));
            BufferedReader in = new BufferedReader(new InputStreamReader(friend.getInputStream(), StandardCharsets.UTF_8));
            // Answer 9 opens ChooseQiuyouActivity, and picking the friend there sends the post.
            MainActivity main = shareFirstPost(9);
            Activity pick = AppDriver.next(main, ChooseQiuyouActivity.class);
            AppDriver.waitFor(() -> itemTitled(pick.getWindow().getDecorView(), "小红") != null);
            itemTitled(pick.getWindow().getDecorView(), "小红").performClick();
            String[] line = new String[1];
            // readLine blocks, so it runs on its own thread while the test thread waits for that
            // thread to end. The first line the relay passes on must be the share.
            Thread reader = new Thread(() -> {
                try {
                    line[0] = in.readLine();
                } catch (java.io.IOException ignored) {
                }
            });
            reader.start();
            AppDriver.waitFor(() -> !reader.isAlive());
            JsonObject got = JsonParser.parseString(line[0]).getAsJsonObject();
            assertEquals(qsbk.app.im.ChatMsg.TYPE_QIUSHI_SHARE, got.get("type").getAsInt());
            assertEquals("1001", got.get("from").getAsString());
            // The message's data is itself a JSON string, parsed a second time to reach
            // article_id.
            assertEquals("120008", JsonParser.parseString(got.get("data").getAsString()).getAsJsonObject().get("article_id").getAsString());
            assertTrue(pick.isFinishing());
        }
    }

    private static android.support.v7.widget.RecyclerView findList(View root) {
        // Returns the first RecyclerView in a depth-first, parent-first search, or null.
        if (root instanceof android.support.v7.widget.RecyclerView) return (android.support.v7.widget.RecyclerView) root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                android.support.v7.widget.RecyclerView found = findList(((ViewGroup) root).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The device's media store, answering with the latest picture saved. */
    public static class MediaStoreProvider extends android.content.ContentProvider {
        /**
         * Static because Robolectric creates the provider instance itself; takeScreenshot sets it
         * before registering the provider.
         */
        public static String sLatest;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public android.database.Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.ImageColumns.DATA, MediaStore.Images.ImageColumns.DATE_ADDED});
            // Only the external images URI gets a row: the latest path, with DATE_ADDED as the
            // current time in seconds (a clock of 1234567 ms gives 1234). Other URIs get an empty
            // cursor with the same two columns.
            if (uri.equals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI)) cursor.addRow(new Object[]{sLatest, System.currentTimeMillis() / 1000});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // Type lookups and writes are not served: there is no type, nothing is inserted, and
            // nothing is deleted or updated.
            return null;
        }

        @Override
        public Uri insert(Uri uri, android.content.ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, android.content.ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void guestTappingFriendOrGroupIsAskedToLogIn() {
        MainActivity guest = shareFirstPost(9);
        // As a guest, answer 9 opens the login dialog in place of the friend picker.
        assertEquals(qsbk.app.me.login.DialogLoginActivity.class.getName(), shadowOf(guest).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void gifForSharingIsCopiedWholeFromTheImagePipeline() throws Exception {
        // A noisy 1500x1500 GIF, some MB, so copying it takes a while.
        File gif = new File(Environment.getExternalStorageDirectory(), "Pictures/noise.gif");
        gif.getParentFile().mkdirs();
        java.awt.image.BufferedImage noise = new java.awt.image.BufferedImage(1500, 1500, java.awt.image.BufferedImage.TYPE_BYTE_INDEXED);
        // Seed 7 makes the noise the same on every run, with one random palette index for each of
        // the 1500 * 1500 = 2,250,000 pixels.
        noise.getRaster().setSamples(0, 0, 1500, 1500, 0, new java.util.Random(7).ints(1500 * 1500, 0, 256).toArray());
        javax.imageio.ImageIO.write(noise, "gif", gif);
        String[] saved = new String[1];
        // The listener puts either the saved copy's path or the error text into saved, which the
        // wait polls.
        qsbk.app.business.share.utils.ShareImageHelper.getShareGifFromDataSource(driver.app, Uri.fromFile(gif).toString(),
                new qsbk.app.business.share.utils.ShareImageHelper.ShareFrescoListener() {
                    @Override
                    public void onSuccess(String path) {
                        saved[0] = path;
                    }

                    @Override
                    public void onFail(String error) {
                        saved[0] = error;
                    }
                });
        AppDriver.waitFor(() -> saved[0] != null);
        // File.length is 0 for a path that does not exist, so an error text in saved fails the
        // size comparison instead of throwing.
        assertEquals(gif.length(), new File(saved[0]).length());
    }
}
