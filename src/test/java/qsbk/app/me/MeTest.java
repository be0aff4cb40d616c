/*
 * Robolectric tests drive the app's me tab, login, account and settings screens, user homes and a
 * few app-wide services end to end against the server that an AppDriver holds. Each test logs in
 * or launches screens through the driver, taps views found by text or id, and follows the next
 * started activity, sometimes through RedirectActivity, which routes links. Waits go through until
 * or waitShows, which poll via AppDriver.waitFor and turn a time-out into an error naming the
 * latest toast or the visible texts. Server state is read back through driver.get or a raw HTTP
 * post, and the driver is stopped after every test.
 */
package qsbk.app.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import com.facebook.common.memory.PooledByteBuffer;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.request.ImageRequest;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import qsbk.app.CertificationAlertDialog;
import qsbk.app.QsbkApp;
import qsbk.app.R;
import qsbk.app.activity.MainActivity;
import qsbk.app.activity.RedirectActivity;
import qsbk.app.activitylifecycle.AppFrontActivityLifecycleCallbacks;
import qsbk.app.business.guide.dialog.LoginGuideDialog;
import qsbk.app.business.share.ShareScreenShotActivity;
import qsbk.app.host.AppDriver;
import qsbk.app.im.UserChatManager;
import qsbk.app.live.ui.GiftRankActivity;
import qsbk.app.live.ui.task.UserTaskActivity;
import qsbk.app.me.history.HistoryActivity;
import qsbk.app.me.login.ActionBarLoginActivity;
import qsbk.app.me.settings.ActionBarUserSettingNavi;
import qsbk.app.me.settings.account.BindPhoneActivity;
import qsbk.app.me.settings.account.FindPasswordActivity;
import qsbk.app.me.settings.account.ReAuthActivity;
import qsbk.app.me.settings.account.ReBindPhoneActivity;
import qsbk.app.me.settings.account.ResetPwdActivity;
import qsbk.app.me.settings.hobby.HobbySettingActivity;
import qsbk.app.me.settings.notification.NotificationSettingActivity;
import qsbk.app.me.settings.privacy.BlacklistActivity;
import qsbk.app.me.settings.privacy.PrivacyActivity;
import qsbk.app.me.userhome.HotCommentPagerActivity;
import qsbk.app.me.userhome.MagicCommentActivity;
import qsbk.app.me.userhome.ManageQiuShiActivity;
import qsbk.app.me.userhome.MyAudioHoleFragment;
import qsbk.app.me.userhome.MyQiuYouDynamicActivity;
import qsbk.app.me.userhome.UserHomeActivity;
import qsbk.app.me.userhome.contact.MyFansActivity;
import qsbk.app.qycircle.detail.CircleArticleActivity;
import qsbk.app.share.ShareTest.MediaStoreProvider;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MeTest {

    /**
     * Not final: the banner test stops this driver and replaces it with one built from altered
     * seed data, so tearDown stops whichever driver is current when the test ends.
     */
    private AppDriver driver = new AppDriver();

    @After
    public void tearDown() {
        // Runs after every test, passed or failed, so no test inherits the previous test's driver.
        driver.stop();
    }

    /** The me tab of a logged-in user, once its rows show the user's name. */
    private MainActivity meTab() {
        // These credentials belong to user 1001, whose server records the phone and blacklist
        // tests later read back under /user/1001.
        driver.login("小明", "pass1001");
        final MainActivity main = driver.launchToMain();
        main.goTab(MainActivity.TAB_ME);
        // Waiting for the name, not just switching tabs, means the profile has loaded before
        // callers search the fragment's views for rows.
        waitShows(main.getCurrentFragment().getView(), "小明");
        return main;
    }

    /** Waits for the condition; on a time-out tells the last toast shown. */
    private static void until(java.util.function.BooleanSupplier condition) {
        try {
            // AppDriver.waitFor reports a time-out as an AssertionError; it is replaced by one
            // naming the latest toast, which often carries the app's refusal message, and the
            // original message is not kept.
            AppDriver.waitFor(condition);
        } catch (AssertionError e) {
            throw new AssertionError("timed out; last toast: " + ShadowToast.getTextOfLatestToast());
        }
    }

    /** Waits until the view shows the text; on a time-out tells what it shows. */
    private static void waitShows(View root, String part) {
        try {
            AppDriver.waitFor(() -> AppDriver.showsText(root, part));
        } catch (AssertionError e) {
            // On a time-out every shown text in the subtree is dumped; two shown TextViews reading
            // a and b give the message no "x" in: a|b|.
            StringBuilder b = new StringBuilder();
            texts(root, b);
            throw new AssertionError("no \"" + part + "\" in: " + b);
        }
    }

    /**
     * Appends each shown TextView's text plus '|', depth first in child order. A hidden group's
     * children are still visited but each checks its own isShown, so in practice only visible text
     * is collected.
     */
    private static void texts(View v, StringBuilder b) {
        if (v instanceof android.widget.TextView && v.isShown()) b.append(((android.widget.TextView) v).getText()).append('|');
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) texts(((android.view.ViewGroup) v).getChildAt(i), b);
        }
    }

    /** The deepest view under root whose text contains part. */
    private static View viewWithText(View root, String part) {
        // Children are searched before the root itself, so the innermost match wins, and the first
        // matching child in child order ends the search.
        if (root instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                View v = viewWithText(group.getChildAt(i), part);
                if (v != null) return v;
            }
        }
        // String.valueOf turns a null text into "null" rather than throwing, so a TextView without
        // text simply fails to match.
        if (root instanceof android.widget.TextView && String.valueOf(((android.widget.TextView) root).getText()).contains(part)) {
            return root;
        }
        return null;
    }

    /** Clicks the nearest clickable view around the text. */
    private static void clickText(View root, String part) {
        View v = viewWithText(root, part);
        if (v == null) throw new AssertionError("no view shows " + part);
        while (!v.isClickable() && v.getParent() instanceof View) v = (View) v.getParent();
        // If no ancestor is clickable, the climb stops at the top view, whose parent is not a
        // View, and that view is clicked anyway.
        v.performClick();
    }

    private static <T extends Activity> T redirected(Activity from, Class<T> type) {
        // Links open in two hops: the source starts RedirectActivity, which then starts the
        // target, so both starts are followed in that order.
        RedirectActivity router = AppDriver.next(from, RedirectActivity.class);
        return AppDriver.next(router, type);
    }

    @Test
    public void meTabHistoryCellOpensTheHistory() {
        MainActivity main = meTab();
        clickText(main.getCurrentFragment().getView(), "浏览记录");
        // This row goes through the router, while the user card tested below opens
        // UserHomeActivity directly.
        HistoryActivity history = redirected(main, HistoryActivity.class);
        assertTrue(AppDriver.showsText(history.getWindow().getDecorView(), "刷新历史"));
    }

    @Test
    public void meTabTaskAndCollectionRowsOpenTheirScreens() {
        MainActivity main = meTab();
        clickText(main.getCurrentFragment().getView(), "任务");
        // The task screen is only checked to open; the me tab's fragment stays current, so the
        // next row is looked up on the same view tree.
        redirected(main, UserTaskActivity.class);
        clickText(main.getCurrentFragment().getView(), "我的收藏");
        ManageQiuShiActivity collections = redirected(main, ManageQiuShiActivity.class);
        assertTrue(AppDriver.showsText(collections.getWindow().getDecorView(), "我的收藏"));
    }

    @Test
    public void userCardOpensOwnHome() {
        MainActivity main = meTab();
        // The name text itself is not clickable; clickText climbs to the enclosing user card.
        clickText(main.getCurrentFragment().getView(), "小明");
        final UserHomeActivity home = AppDriver.next(main, UserHomeActivity.class);
        // Profile content arrives after the screen opens, so one of its texts is awaited before
        // the second is checked at once.
        waitShows(home.getWindow().getDecorView(), "糗龄");
        assertTrue(AppDriver.showsText(home.getWindow().getDecorView(), "单身"));
    }

    @Test
    public void fansCountOpensTheFansList() {
        MainActivity main = meTab();
        clickText(main.getCurrentFragment().getView(), "粉丝");
        final MyFansActivity fans = AppDriver.next(main, MyFansActivity.class);
        // A fan from the seed data must load before the footer that ends the list is checked.
        waitShows(fans.getWindow().getDecorView(), "小红");
        assertTrue(AppDriver.showsText(fans.getWindow().getDecorView(), "已显示全部粉丝"));
    }

    @Test
    public void refreshHistoryListsThePostsSeenInTheFeed() {
        final MainActivity main = meTab();
        // Visiting the feed and waiting for one of its posts comes first; the history screen is
        // built only afterwards.
        main.goTab(MainActivity.TAB_QIUSHI);
        waitShows(main.getWindow().getDecorView(), "老板说今天加班");
        final HistoryActivity history = Robolectric.buildActivity(HistoryActivity.class).setup().get();
        // Tab index 1 is the one expected to list a post from the feed.
        history.setlectTab(1);
        waitShows(history.getWindow().getDecorView(), "早上起床发现闹钟比我还困");
    }

    @Test
    public void blackHouseCellShowsPunishments() {
        final MainActivity main = meTab();
        android.support.v7.widget.RecyclerView list = main.getCurrentFragment().getView().findViewById(R.id.list);
        // Rows near the end are not bound until scrolled to; moving to the last adapter position
        // lets that row exist for waitShows and clickText.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        waitShows(main.getCurrentFragment().getView(), "小黑屋");
        clickText(main.getCurrentFragment().getView(), "小黑屋");
        final BlackHouseActivity house = redirected(main, BlackHouseActivity.class);
        waitShows(house.getWindow().getDecorView(), "发布广告内容");
    }

    @Test
    public void myPunishmentsListTheUsersOwn() {
        driver.login("老王", "pass1003");
        // Built directly, with no link or intent, after logging in as user 1003.
        BlackHouseActivity house = Robolectric.buildActivity(BlackHouseActivity.class).setup().get();
        // The first punishment row is clicked to reach the user's own list.
        house.findViewById(R.id.item_container_id).performClick();
        MyPunilshActivity mine = AppDriver.next(house, MyPunilshActivity.class);
        waitShows(mine.getWindow().getDecorView(), "发布广告内容");
    }

    /** The settings screen as the me tab's gear opens it. */
    private ActionBarUserSettingNavi settings() {
        MainActivity main = meTab();
        AppDriver.tap(main.getCurrentFragment().getView().findViewById(R.id.my_profile_setting));
        return AppDriver.next(main, ActionBarUserSettingNavi.class);
    }

    /** POSTs form parameters to the stub server, as a second device or a helper would. */
    private JsonObject post(String path, String token, String form) throws java.io.IOException {
        // setDoOutput makes HttpURLConnection send a POST. No content type is set, and the form is
        // sent as raw UTF-8 bytes.
        HttpURLConnection c = (HttpURLConnection) new URL(driver.server.url() + path).openConnection();
        c.setDoOutput(true);
        // A null token sends no Qbtoken header, as in the anonymous login checks.
        if (token != null) c.setRequestProperty("Qbtoken", token);
        c.getOutputStream().write(form.getBytes("UTF-8"));
        // getInputStream throws an IOException for an error status, so only a parsed JSON body is
        // ever returned.
        try (java.io.Reader in = new java.io.InputStreamReader(c.getInputStream(), "UTF-8")) {
            return JsonParser.parseReader(in).getAsJsonObject();
        }
    }

    /**
     * Sets the field directly, without key events; text watchers still fire, since setText
     * notifies them.
     */
    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    @Test
    public void loginWithPhoneAndSmsCodeShowsTheUserOnTheMeTab() {
        // An empty intent, so the screen opens without the extras a double-login start adds.
        ActionBarLoginActivity login = Robolectric.buildActivity(ActionBarLoginActivity.class, new Intent()).setup().get();
        type(login, R.id.userName, "13800000002");
        login.findViewById(R.id.get_code).performClick();
        // The code the server sent to that number is read from the driver and typed into the
        // password field, which takes the code in this mode.
        type(login, R.id.passwd, driver.waitForSms());
        login.findViewById(R.id.login).performClick();
        until(login::isFinishing);
        // The phone number belongs to user 1002, so that id must now be the logged-in user.
        assertEquals("1002", QsbkApp.getLoginUserInfo().userId);
        final MainActivity main = driver.launchToMain();
        main.goTab(MainActivity.TAB_ME);
        waitShows(main.getCurrentFragment().getView(), "小红");
    }

    @Test
    public void anEarlierSmsCodeIsRefusedOnceANewOneIsSent() throws Exception {
        ActionBarLoginActivity login = Robolectric.buildActivity(ActionBarLoginActivity.class, new Intent()).setup().get();
        type(login, R.id.userName, "13800000002");
        login.findViewById(R.id.get_code).performClick();
        // The first code is kept to be typed after a newer one has replaced it.
        String first = driver.waitForSms();
        // The button counts down a minute before it sends again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        login.findViewById(R.id.get_code).performClick();
        driver.waitForSms();
        type(login, R.id.passwd, first);
        login.findViewById(R.id.login).performClick();
        // The login button is taken as re-enabled once the refused request has returned, so the
        // checks below see its outcome.
        until(() -> login.findViewById(R.id.login).isEnabled());
        assertFalse(QsbkApp.isUserLogin());
        assertTrue(AppDriver.showsText(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), "验证码错误"));
    }

    @Test
    public void forgotPasswordOpensTheFetchPasswordPage() {
        ActionBarLoginActivity login = Robolectric.buildActivity(ActionBarLoginActivity.class, new Intent()).setup().get();
        login.findViewById(R.id.forget_password).performClick();
        FindPasswordActivity find = AppDriver.next(login, FindPasswordActivity.class);
        // The page is a WebView; Robolectric records the last URL it loaded without fetching it.
        String url = shadowOf((WebView) find.findViewById(R.id.about)).getLastLoadedUrl();
        assertTrue(url, url.contains("/new4/fetchpass?uuid="));
    }

    @Test
    public void resetPasswordFromSettingsChangesTheLoginPassword() throws Exception {
        ActionBarUserSettingNavi navi = settings();
        navi.findViewById(R.id.setting_reset_password).performClick();
        ResetPwdActivity reset = AppDriver.next(navi, ResetPwdActivity.class);
        reset.findViewById(R.id.get_code).performClick();
        type(reset, R.id.captcha, driver.waitForSms());
        type(reset, R.id.pwd, "newpass1");
        until(() -> reset.findViewById(R.id.bind).isEnabled());
        reset.findViewById(R.id.bind).performClick();
        until(reset::isFinishing);
        // Logging in anew through a raw POST proves the new password reached the server: err 0
        // means the login was accepted.
        assertEquals(0, post("/user/login", null, "login=小明&pass=newpass1").get("err").getAsInt());
    }

    @Test
    public void changingPhoneVerifiesTheOldOneFirst() throws Exception {
        ActionBarUserSettingNavi navi = settings();
        navi.findViewById(R.id.setting_bind_phone).performClick();
        // The settings row starts the verify screen for a result; its intent is kept so the result
        // can be fed back for the same request.
        ShadowActivity.IntentForResult asked = shadowOf(navi).getNextStartedActivityForResult();
        ReBindPhoneActivity verify = Robolectric.buildActivity(ReBindPhoneActivity.class, asked.intent).setup().get();
        // 13800000001 is user 1001's current phone, shown so the old number is verified first.
        assertTrue(AppDriver.showsText(verify.getWindow().getDecorView(), "13800000001"));
        verify.findViewById(R.id.get_code).performClick();
        type(verify, R.id.verify_code, driver.waitForSms());
        verify.findViewById(R.id.submit).performClick();
        until(verify::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(verify).getResultCode());
        // The verify screen returns a 36-character secret that the binding step receives next.
        assertEquals(36, shadowOf(verify).getResultIntent().getStringExtra("secret").length());
        // Handing the result back to settings is what makes it start BindPhoneActivity.
        shadowOf(navi).receiveResult(asked.intent, Activity.RESULT_OK, shadowOf(verify).getResultIntent());
        BindPhoneActivity bind = AppDriver.next(navi, BindPhoneActivity.class);
        type(bind, R.id.phone, "13800000009");
        bind.findViewById(R.id.get_code).performClick();
        type(bind, R.id.verify_code, driver.waitForSms());
        bind.findViewById(R.id.submit).performClick();
        until(bind::isFinishing);
        // The server's record for user 1001 must now hold the new number.
        assertEquals("13800000009", driver.get("/user/1001/info/update").getAsJsonObject("user").get("phone").getAsString());
    }

    @Test
    public void doubleLoginSendsTheUserBackToLogin() throws Exception {
        driver.login("小明", "pass1001");
        // A second login with the same credentials, as from another device, leaves the app's
        // session out of date on the server.
        assertEquals(0, post("/user/login", null, "login=小明&pass=pass1001").get("err").getAsInt());
        Robolectric.buildActivity(MyFansActivity.class).setup();
        // Any screen that calls the server should then make the app start an activity from the
        // application context; the poll waits for that start.
        until(() -> shadowOf(driver.app).peekNextStartedActivity() != null);
        Intent next = shadowOf(driver.app).getNextStartedActivity();
        ReAuthActivity reauth = Robolectric.buildActivity(ReAuthActivity.class, next).setup().get();
        // By the time the re-auth screen is up, the local login has been cleared.
        assertFalse(QsbkApp.isUserLogin());
        ((android.support.v7.app.AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent login = shadowOf(reauth).getNextStartedActivity();
        assertEquals(ActionBarLoginActivity.class.getName(), login.getComponent().getClassName());
        // The login screen is told it opens after a double login.
        assertTrue(login.getBooleanExtra("is_double_login", false));
    }

    @Test
    public void notificationSwitchIsSavedOnTheServer() throws Exception {
        ActionBarUserSettingNavi navi = settings();
        navi.findViewById(R.id.setting_notification).performClick();
        ActivityController<NotificationSettingActivity> screen = Robolectric.buildActivity(NotificationSettingActivity.class,
                shadowOf(navi).getNextStartedActivity()).setup();
        screen.get().findViewById(R.id.new_fans_notification).findViewById(R.id.toggle).performClick();
        // Pause and stop take the screen out of the foreground before the server value is polled.
        screen.pause().stop();
        // settingOnServer gives -1 for a missing key or a failed request, so the poll keeps going
        // instead of failing.
        until(() -> settingOnServer("notify_new_fans") == 0);
    }

    /** The system saves a screenshot and the media store announces it. */
    private void takeScreenshot() {
        // nanoTime makes each call's path differ from the one before, so two screenshots in one
        // test do not share a path.
        MediaStoreProvider.sLatest = "/sdcard/Pictures/Screenshots/Screenshot_" + System.nanoTime() + ".png";
        // Registers the test provider under the media store's authority so the app's queries about
        // the new image reach it.
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        driver.app.getContentResolver().notifyChange(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null);
        // Idling the main looper delivers the change to content observers before the caller checks
        // for a started activity.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void screenshotSharingCanBeTurnedOff() {
        ActionBarUserSettingNavi navi = settings();
        navi.findViewById(R.id.setting_hobby).performClick();
        // The screen with its window focused, as when the user looks at it.
        HobbySettingActivity screen = Robolectric.buildActivity(HobbySettingActivity.class,
                shadowOf(navi).getNextStartedActivity()).setup().windowFocusChanged(true).get();
        takeScreenshot();
        // getNextStartedActivity also removes the intent from the queue, so the null check below
        // sees only starts made by the second screenshot.
        assertEquals(ShareScreenShotActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        screen.findViewById(R.id.share_screen_shot).findViewById(R.id.toggle).performClick();
        takeScreenshot();
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void hidingFromUserCentreIsSavedOnTheServer() {
        ActionBarUserSettingNavi navi = settings();
        navi.findViewById(R.id.setting_privacy).performClick();
        ActivityController<PrivacyActivity> privacy = Robolectric.buildActivity(PrivacyActivity.class,
                shadowOf(navi).getNextStartedActivity()).setup();
        privacy.get().findViewById(R.id.network_publish_dynamic).findViewById(R.id.toggle).performClick();
        privacy.pause().stop();
        // 1 means hiding is on; -1 would mean the key is missing or the request failed, and
        // polling continues.
        until(() -> settingOnServer("privacy_invis_user_center") == 1);
    }

    private int settingOnServer(String key) {
        try {
            JsonObject s = driver.get("/user/settings").getAsJsonObject("settings");
            // A missing key is told apart from a real 0 or 1 by returning -1.
            return s.has(key) ? s.get(key).getAsInt() : -1;
        } catch (java.io.IOException e) {
            return -1;
        }
    }

    @Test
    public void blacklistListsAndRemovesBlockedUsers() throws Exception {
        driver.login("小明", "pass1001");
        // User 1004 is the one blocked; the login belongs to user 1001.
        UserHomeActivity home = home("1004");
        waitShows(home.getWindow().getDecorView(), "管理员");
        AppDriver.tap(home.findViewById(R.id.choice));
        // The menu opened from the choice button is a separate window; the view last added to the
        // window manager is taken to be that menu.
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(home.getWindowManager())).getViews();
        AppDriver.tap(windows.get(windows.size() - 1).findViewById(R.id.personal_black));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The toast is the first sign that the block was accepted before the blacklist screen is
        // opened.
        until(() -> "已加入黑名单".equals(ShadowToast.getTextOfLatestToast()));
        PrivacyActivity privacy = Robolectric.buildActivity(PrivacyActivity.class).setup().get();
        privacy.findViewById(R.id.black_list_manage).performClick();
        BlacklistActivity list = AppDriver.next(privacy, BlacklistActivity.class);
        waitShows(list.getWindow().getDecorView(), "管理员");
        list.findViewById(R.id.remove).performClick();
        until(() -> {
            try {
                // The server's blacklist for user 1001 must become empty; a failed request counts
                // as not yet empty, so the poll retries.
                return driver.get("/user/1001/blacklist").getAsJsonArray("data").size() == 0;
            } catch (java.io.IOException e) {
                return false;
            }
        });
    }

    /** A user's home as a deep link opens it. */
    private UserHomeActivity home(String uid) {
        // The mqsbk link carries the user id as its path, and the router turns it into the user's
        // home screen.
        RedirectActivity router = Robolectric.buildActivity(RedirectActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("mqsbk://user/" + uid))).setup().get();
        return AppDriver.next(router, UserHomeActivity.class);
    }

    /** A row of the home's profile tab, as a user reaches it: the 主页 tab tapped, the header swiped up. */
    private static View profileRow(UserHomeActivity home, int id) {
        // The tab strip can be searched only once the loading view is hidden.
        AppDriver.waitFor(() -> !home.findViewById(R.id.loading_content).isShown());
        View tab = viewWithText(home.findViewById(R.id.user_home_indicator), "主页");
        while (!tab.isClickable()) tab = (View) tab.getParent();
        AppDriver.tap(tab);
        // One second of main-looper time lets the tap's posted work run.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        // The pager slides to the tab as frames are drawn, which Robolectric does not do by itself.
        View pager = home.findViewById(R.id.user_home_viewpager);
        pager.computeScroll();
        pager.computeScroll();
        // The largest int scroll asks the nav layout to push the header as far up as it goes, so
        // the requested row is reachable.
        home.findViewById(R.id.user_home_nav_layout).scrollTo(0, Integer.MAX_VALUE);
        return home.findViewById(id);
    }

    private static String textOf(Activity a, int id) {
        // Reads a TextView's text as a string, with "null" for null text, so until checks compare
        // plain strings.
        return String.valueOf(((android.widget.TextView) a.findViewById(id)).getText());
    }

    @Test
    public void profileTabCountsTheUsersPosts() {
        UserHomeActivity home = home("1002");
        // In the seed data user 1002 has three posts and no magic comments; the count is polled
        // since it arrives with the profile.
        until(() -> "3".equals(textOf(home, R.id.achievement_originality_count)));
        assertEquals("0", textOf(home, R.id.achievement_miracle_comment_count));
    }

    @Test
    public void postsTabListsTheUsersPosts() {
        UserHomeActivity home = home("1003");
        ((android.support.v4.view.ViewPager) home.findViewById(R.id.user_home_viewpager)).setCurrentItem(1);
        waitShows(home.getWindow().getDecorView(), "邻居家孩子问我为什么叫老王");
        assertFalse(AppDriver.showsText(home.getWindow().getDecorView(), "猫咪第一次见到雪"));
    }

    @Test
    public void magicCommentsOfTheUserOpenFromTheProfile() {
        UserHomeActivity home = home("1001");
        // The count must read 1 before the row is tapped, so the row is tapped only after the
        // profile data has loaded.
        until(() -> "1".equals(textOf(home, R.id.achievement_miracle_comment_count)));
        AppDriver.tap(profileRow(home, R.id.achievement_miracle_comment_container));
        MagicCommentActivity magic = AppDriver.next(home, MagicCommentActivity.class);
        waitShows(magic.getWindow().getDecorView(), "猫：这蛇不太行");
    }

    @Test
    public void hotCommentsOfTheUserOpenFromTheProfile() {
        UserHomeActivity home = home("1002");
        // The hot-comment count must reach 1 first, for the same reason as in the magic-comment
        // test.
        until(() -> "1".equals(textOf(home, R.id.achievement_hot_comment_count)));
        AppDriver.tap(profileRow(home, R.id.achievement_hot_comment_container));
        HotCommentPagerActivity hot = AppDriver.next(home, HotCommentPagerActivity.class);
        waitShows(hot.getWindow().getDecorView(), "学到了");
    }

    @Test
    public void liveRowOfOwnPageShowsGiftsSentAndOpensTheGiftRank() {
        // 小红 sent 5 coins of gifts and received 30 from 小明 and 100 from 老王 (seed data).
        driver.login("小红", "pass1002");
        MainActivity main = driver.launchToMain();
        main.goTab(MainActivity.TAB_ME);
        waitShows(main.getCurrentFragment().getView(), "小红");
        clickText(main.getCurrentFragment().getView(), "小红");
        UserHomeActivity home = AppDriver.next(main, UserHomeActivity.class);
        // The label and the count are separated by two spaces in the compared text.
        until(() -> "送出  5".equals(textOf(home, R.id.account_live_count)));
        AppDriver.tap(profileRow(home, R.id.account_live_container));
        GiftRankActivity rank = AppDriver.next(home, GiftRankActivity.class);
        // 30 plus 100 from the two senders in the seed data gives 130.
        assertEquals("共收到 130", textOf(rank, R.id.tv_total));
        waitShows(rank.getWindow().getDecorView(), "老王");
        StringBuilder rows = new StringBuilder();
        texts(rank.findViewById(R.id.fragment), rows);
        // Rows read rank, name, level and amount, the highest amount first: rank 1 is the 100-coin
        // sender and rank 2 the 30-coin one.
        assertEquals("1|老王|Lv.8|100|2|小明|Lv.3|30|", rows.toString());
    }

    @Test
    public void commentingWithoutPhoneAsksToBindOne() throws Exception {
        driver.login("老王", "pass1003");
        // launch starts the post from the application context; that intent is taken and built as
        // the activity.
        CircleArticleActivity.launch(driver.app, "88006", false);
        CircleArticleActivity post = Robolectric.buildActivity(CircleArticleActivity.class,
                shadowOf(driver.app).getNextStartedActivity()).setup().get();
        // The comment bar is polled for until its send button exists.
        until(() -> post.findViewById(R.id.send) != null);
        type(post, R.id.addCmtEditText, "我也去");
        post.findViewById(R.id.send).performClick();
        // User 1003 has no phone, so sending is stopped by a certification dialog instead of
        // posting.
        android.app.Dialog gate = ShadowDialog.getLatestDialog();
        assertTrue(gate instanceof CertificationAlertDialog);
        ((CertificationAlertDialog) gate).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The positive button's start is posted, so the looper is idled before the bind screen is
        // looked up.
        shadowOf(Looper.getMainLooper()).idle();
        BindPhoneActivity bind = AppDriver.next(post, BindPhoneActivity.class);
        type(bind, R.id.phone, "13800000003");
        bind.findViewById(R.id.get_code).performClick();
        type(bind, R.id.verify_code, driver.waitForSms());
        bind.findViewById(R.id.submit).performClick();
        until(bind::isFinishing);
        // Both the server record and the local login info must show the bound phone.
        assertEquals("13800000003", driver.get("/user/1003/info/update").getAsJsonObject("user").get("phone").getAsString());
        assertTrue(QsbkApp.getLoginUserInfo().hasPhone());
    }

    @Test
    public void loginGuideOffersThirdPartyAndAccountLogin() {
        MainActivity main = driver.launchToMain();
        // Shown by the test itself on the main screen, with no login.
        LoginGuideDialog guide = new LoginGuideDialog(main, R.style.MyDialogStyleNormal, R.string.require_login);
        guide.show();
        assertTrue(AppDriver.showsText(guide.getWindow().getDecorView(), "请先登录"));
        guide.findViewById(R.id.ll_qq_login).performClick();
        // The third-party login does not finish here, so the user stays logged out.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(QsbkApp.isUserLogin());
        guide.findViewById(R.id.ll_qiubai_login).performClick();
        AppDriver.next(main, ActionBarLoginActivity.class);
    }

    @Test
    public void losingConnectivityDropsTheChatConnection() {
        driver.login("小明", "pass1001");
        UserChatManager chat = UserChatManager.getUserChatManager("1001", QsbkApp.getLoginUserInfo().token);
        // The null argument is passed through as it stands; the connection is then polled for.
        chat.getConnectHost(null);
        until(chat::isConnected);
        // Main-looper time is moved 11 seconds on after connecting, then 31 more once the network
        // is gone.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        ConnectivityManager cm = (ConnectivityManager) driver.app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Clearing the active network and broadcasting the no-connectivity flag together make the
        // app see the loss.
        shadowOf(cm).setActiveNetworkInfo(null);
        driver.app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, true));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertFalse(chat.isConnected());
    }

    @Test
    public void goingToTheBackgroundIsReported() {
        List<Boolean> fronts = new ArrayList<>();
        // Each front or background change adds one flag; setup gives true and pause plus stop give
        // false, exactly in that order.
        AppFrontActivityLifecycleCallbacks.register(driver.app).subscribe(info -> fronts.add(info.isFront()));
        ActivityController<HistoryActivity> screen = Robolectric.buildActivity(HistoryActivity.class).setup();
        screen.pause().stop();
        assertEquals(Arrays.asList(true, false), fronts);
    }

    @Test
    public void imagePipelineFetchesImagesFromTheServer() {
        driver.launchToMain();
        // Encoded fetch, so the result holds the file's bytes unchanged instead of a decoded
        // bitmap.
        DataSource<CloseableReference<PooledByteBuffer>> image = Fresco.getImagePipeline()
                .fetchEncodedImage(ImageRequest.fromUri(driver.server.url() + "/media/cover.png"), null);
        until(image::isFinished);
        assertTrue(image.hasResult());
        // The byte count of the undecoded file is compared, so any recoding in the pipeline would
        // change it.
        assertEquals(PNG_SIZE, image.getResult().get().size());
    }

    /**
     * Byte size the test expects for the server's cover.png.
     */
    private static final int PNG_SIZE = 70;

    @Test
    public void myVoicePostsListOwnAudioAndOpenOne() {
        driver.login("老王", "pass1003");
        // fromManage opens the user's own management view of the posts for user 1003.
        Intent intent = new Intent(driver.app, MyQiuYouDynamicActivity.class).putExtra("uid", "1003").putExtra("fromManage", true);
        MyQiuYouDynamicActivity mine = Robolectric.buildActivity(MyQiuYouDynamicActivity.class, intent).setup().get();
        ((android.support.v4.view.ViewPager) mine.findViewById(R.id.pager)).setCurrentItem(1);
        View voices = null;
        // The fragments are searched by type because the pager does not expose them; if several
        // matched, the last one would be used.
        for (android.support.v4.app.Fragment f : mine.getSupportFragmentManager().getFragments()) {
            if (f instanceof MyAudioHoleFragment) voices = f.getView();
        }
        waitShows(voices, "有点想家了");
        assertFalse(AppDriver.showsText(voices, "新学的舞"));
        android.widget.ListView list = voices.findViewById(R.id.listview);
        // The first post sits right after the list's headers; getChildAt at that index assumes the
        // list has not scrolled.
        int position = list.getHeaderViewsCount();
        list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
        AppDriver.next(mine, CircleArticleActivity.class);
    }

    @Test
    public void accountRulesRefuseATakenPhoneAndAShortPassword() {
        ActionBarUserSettingNavi navi = settings();
        navi.findViewById(R.id.setting_reset_password).performClick();
        ResetPwdActivity reset = AppDriver.next(navi, ResetPwdActivity.class);
        reset.findViewById(R.id.get_code).performClick();
        type(reset, R.id.captcha, driver.waitForSms());
        // Three characters are below the six-character minimum, so the server is never asked and
        // the screen stays open.
        type(reset, R.id.pwd, "abc");
        reset.findViewById(R.id.bind).performClick();
        until(() -> "密码至少6位".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(reset.isFinishing());

        driver.login("老王", "pass1003");
        BindPhoneActivity bind = Robolectric.buildActivity(BindPhoneActivity.class).setup().get();
        // 13800000001 already belongs to user 1001, so binding it for user 1003 must be refused.
        type(bind, R.id.phone, "13800000001");
        bind.findViewById(R.id.get_code).performClick();
        type(bind, R.id.verify_code, driver.waitForSms());
        bind.findViewById(R.id.submit).performClick();
        until(() -> "该手机号已被绑定".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(QsbkApp.getLoginUserInfo().hasPhone());
    }

    @Test
    public void meTabActivityBannerOpensItsLinkAndCloses() throws Exception {
        // The server publishes an activity item for the me tab beside the splash ad.
        driver.stop();
        // The seed gains a splash ad item placed on the me tab, with a link to the task screen.
        driver = AppDriver.withSeed(seed -> seed.getAsJsonArray("splash_ads").add(JsonParser.parseString(
                "{\"id\": 2, \"position\": \"me\", \"pic_url\": \"https://static.host.example/splash/me.png\", \"link\": \"mqsbk://task\"}")));
        MainActivity main = driver.launchToMain();
        // The start reloads the splash ads; an earlier start's list may still be held until then.
        until(() -> qsbk.app.utils.SplashAdManager.instance().getGroup() != null
                && qsbk.app.utils.SplashAdManager.instance().getGroup().getActivityItem("me") != null);
        // The tab is opened only after the new list is loaded, so the banner can show it.
        main.goTab(MainActivity.TAB_ME);
        View banner = main.getCurrentFragment().getView().findViewById(R.id.activity_notification);
        until(banner::isShown);
        banner.performClick();
        // The banner starts the link itself, without building a screen; the intent is checked and
        // then routed by hand.
        Intent link = shadowOf(main).getNextStartedActivity();
        assertEquals(Uri.parse("mqsbk://task"), link.getData());
        AppDriver.next(Robolectric.buildActivity(RedirectActivity.class, link).setup().get(), UserTaskActivity.class);
        View close = banner.findViewById(R.id.close);
        // A width above zero shows the close button was laid out, not just marked visible.
        assertTrue(close.isShown() && close.getWidth() > 0);
        close.performClick();
        // Closing hides the whole banner at once, with no server round trip awaited.
        assertFalse(banner.isShown());
    }
}
