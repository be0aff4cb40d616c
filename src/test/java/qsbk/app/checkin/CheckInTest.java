/*
 * Robolectric tests for the circle tab's check-in badge, run through AppDriver against a seeded
 * server. Sign-in state is made on the server with a raw HTTP call using the logged-in user's
 * token, and the tests then check what the app shows: a streak count, an animated coin, the
 * ranking screen's tabs, or a login prompt when logged out. Login must come before signOnServer,
 * because the request reads the current user's token.
 */
package qsbk.app.checkin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import qsbk.app.LoginRequestConstants;
import qsbk.app.QsbkApp;
import qsbk.app.R;
import qsbk.app.activity.CheckInTopActivity;
import qsbk.app.activity.MainActivity;
import qsbk.app.business.checkin.CheckInManager;
import qsbk.app.business.push.PushMessageWorker;
import qsbk.app.host.AppDriver;
import qsbk.app.me.login.DialogLoginActivity;

/** The circle tab's check-in badge, its state from the server and the check-in ranking it opens. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CheckInTest {

    private final AppDriver driver = new AppDriver();

    @After
    public void tearDown() {
        driver.stop();
    }

    private View circleTab(MainActivity main) {
        // The tab is switched first so that getCurrentFragment returns the circle fragment and not
        // the previous tab's.
        main.goTab(MainActivity.TAB_QIUYOUCIRCLE);
        return main.getCurrentFragment().getView();
    }

    /** Signs the logged-in user in for today on the server, as another device of the user would. */
    private void signOnServer() throws Exception {
        // Posts to the server's sign endpoint with the user's token header, the way the app's own
        // sign-in request authenticates.
        HttpURLConnection c = (HttpURLConnection) new URL(driver.server.url() + "/circle/sign/days").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Qbtoken", QsbkApp.getLoginUserInfo().token);
        // Closing the output stream sends an empty body. getResponseCode then completes the
        // request, and the 200 check stops the test early if the sign-in was rejected.
        c.getOutputStream().close();
        assertEquals(200, c.getResponseCode());
    }

    @Test
    public void signReminderPushOpensTheCircleTabWithTheSignedStreak() throws Exception {
        MainActivity start = driver.launchToMain();
        driver.login("小明", "pass1001");
        signOnServer();
        // Handles a sign-reminder push from the running activity. The push opens a new
        // MainActivity, which AppDriver.next picks up.
        PushMessageWorker.processSignPushMessage(start);
        MainActivity main = AppDriver.next(start, MainActivity.class);
        TextView count = main.findViewById(R.id.qiuyoucircle_sign_in_count);
        AppDriver.waitFor(() -> count.getVisibility() == View.VISIBLE);
        // The seed streak of 3 days plus today; the day is stored for the next screens.
        assertEquals("4", count.getText().toString());
        // The CheckInManager singleton keeps the signed state and day count the badge showed, so
        // other screens can read them without another request.
        assertTrue(CheckInManager.getInstance().isSigned());
        assertEquals(4, CheckInManager.getInstance().getSignDays());
    }

    @Test
    public void unsignedUserSeesTheAnimatedCoinInsteadOfACount() {
        MainActivity main = driver.launchToMain();
        driver.login("小明", "pass1001");
        View tab = circleTab(main);
        ImageView coin = tab.findViewById(R.id.ic_no_check_in);
        // The coin must be visible and already have a drawable, so that the later comparison has a
        // first frame to compare against.
        AppDriver.waitFor(() -> coin.getVisibility() == View.VISIBLE && coin.getDrawable() != null);
        Drawable first = coin.getDrawable();
        // The drawable changes to another object only if the coin animates. A still coin would
        // make this wait time out.
        AppDriver.waitFor(() -> coin.getDrawable() != first);
        assertEquals(View.GONE, tab.findViewById(R.id.qiuyoucircle_sign_in_count).getVisibility());
        assertNotSame(first, coin.getDrawable());
    }

    @Test
    public void tappingTheBadgeOpensTheCheckInRankingByStreakAndByWeek() throws Exception {
        MainActivity main = driver.launchToMain();
        driver.login("小明", "pass1001");
        signOnServer();
        circleTab(main).findViewById(R.id.circle_check_in).performClick();
        CheckInTopActivity top = AppDriver.next(main, CheckInTopActivity.class);
        View root = top.getWindow().getDecorView();
        AppDriver.waitFor(() -> AppDriver.showsText(root, "连续签到12天"));
        assertTrue(AppDriver.showsText(root, "小红"));
        assertTrue(AppDriver.showsText(root, "关注榜"));
        // The weekly tab counts only this week's sign-ins: 小明's one today, none of 小红's streak.
        AppDriver.find(root, v -> v instanceof TextView && "周榜".equals(((TextView) v).getText().toString())).performClick();
        // FragmentPagerAdapter tags its pages as "android:switcher:" plus the pager's view id and
        // the page position. Position 2 is the weekly page reached by the tap above.
        View week = top.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":2").getView();
        AppDriver.waitFor(() -> AppDriver.showsText(week, "连续签到1天"));
        assertTrue(AppDriver.showsText(week, "小明"));
        assertFalse(AppDriver.showsText(week, "小红"));
    }

    @Test
    public void loggedOutTapOnTheBadgeAsksForLoginFirst() {
        MainActivity main = driver.launchToMain();
        circleTab(main).findViewById(R.id.circle_check_in).performClick();
        // Logged out, the tap starts the login dialog for a result instead of opening the ranking,
        // and no server call is needed first.
        ShadowActivity.IntentForResult login = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(DialogLoginActivity.class.getName(), login.intent.getComponent().getClassName());
        // A fragment's request code carries its index in the high bits.
        assertEquals(LoginRequestConstants.CHECK_IN, login.requestCode & 0xffff);
    }
}
