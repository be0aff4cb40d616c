/*
 * End-to-end Robolectric tests of single features. Each test builds real activities of the app,
 * reads the server's state over HTTP through AppDriver, and waits on conditions with
 * AppDriver.waitFor rather than fixed delays. Every test gets a fresh driver, which is stopped in
 * tearDown.
 */
package qsbk.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import qsbk.app.activity.MainActivity;
import qsbk.app.activity.RedirectActivity;
import qsbk.app.host.AppDriver;
import qsbk.app.me.login.ActionBarLoginActivity;
import qsbk.app.me.wallet.WalletActivity;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PartsTest {

    private final AppDriver driver = new AppDriver();

    @After
    public void tearDown() {
        driver.stop();
    }

    @Test
    public void feedTabShowsPostsFromTheServer() {
        // Passes once the main window shows the text of a post from the server.
        final MainActivity main = driver.launchToMain();
        AppDriver.waitFor(() -> AppDriver.showsText(main.getWindow().getDecorView(), "老板说今天加班"));
    }

    @Test
    public void loginWithNameAndPasswordLogsTheUserIn() {
        Activity login = Robolectric.buildActivity(ActionBarLoginActivity.class,
                new Intent().putExtra("password_mode", true)).setup().get();
        ((EditText) login.findViewById(R.id.userName)).setText("小明");
        ((EditText) login.findViewById(R.id.passwd)).setText("pass1001");
        login.findViewById(R.id.login).performClick();
        // A finishing screen is taken as the sign of a successful sign-in; the stored user must
        // then be user 1001.
        AppDriver.waitFor(login::isFinishing);
        assertTrue(QsbkApp.isUserLogin());
        assertEquals("1001", QsbkApp.getLoginUserInfo().userId);
    }

    @Test
    public void wrongPasswordKeepsTheUserOut() {
        Activity login = Robolectric.buildActivity(ActionBarLoginActivity.class,
                new Intent().putExtra("password_mode", true)).setup().get();
        ((EditText) login.findViewById(R.id.userName)).setText("小明");
        ((EditText) login.findViewById(R.id.passwd)).setText("wrong1");
        login.findViewById(R.id.login).performClick();
        // The login button coming back enabled is used as the sign that the failed request is
        // over, after which the user must still be logged out.
        AppDriver.waitFor(() -> login.findViewById(R.id.login).isEnabled());
        assertFalse(QsbkApp.isUserLogin());
    }

    @Test
    public void walletDeepLinkOpensTheWallet() {
        Activity router = Robolectric.buildActivity(RedirectActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("mqsbk://wallet"))).setup().get();
        // The router's start of the wallet is read from its shadow's record rather than run.
        Intent next = shadowOf(router).getNextStartedActivity();
        assertEquals(WalletActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void upVoteInTheFeedIsCountedByTheServer() throws Exception {
        driver.login("小红", "pass1002");
        // The server's up count is read first, so the later check is relative: the count must grow
        // by exactly one after the tap.
        int before = driver.get("/article/120008").getAsJsonObject("article").getAsJsonObject("votes").get("up").getAsInt();
        final MainActivity main = driver.launchToMain();
        AppDriver.waitFor(() -> main.findViewById(R.id.support) != null);
        main.findViewById(R.id.support).performClick();
        AppDriver.waitFor(() -> {
            try {
                return driver.get("/article/120008").getAsJsonObject("article").getAsJsonObject("votes").get("up").getAsInt() == before + 1;
            } catch (java.io.IOException e) {
                return false;
            }
        });
    }

    @Test
    public void shareSheetCopiesThePostLink() {
        final MainActivity main = driver.launchToMain();
        // The share control appears only after the feed loads, hence the wait.
        AppDriver.waitFor(() -> qsbk.app.share.ShareTest.shownShare(main) != null);
        qsbk.app.share.ShareTest.shownShare(main).performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult sheet = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(qsbk.app.business.share.ShareActivity.class.getName(), sheet.intent.getComponent().getClassName());
        Activity share = Robolectric.buildActivity(qsbk.app.business.share.ShareActivity.class, sheet.intent).setup().get();
        assertTrue(AppDriver.showsText(share.getWindow().getDecorView(), "复制链接"));
        // Result code 5 is handed back to main as the sheet's answer; the clipboard must then hold
        // a link ending in the post's path.
        shadowOf(main).receiveResult(sheet.intent, 5, null);
        android.content.ClipboardManager clipboard = (android.content.ClipboardManager) main.getSystemService(android.content.Context.CLIPBOARD_SERVICE);
        assertTrue(String.valueOf(clipboard.getPrimaryClip().getItemAt(0).getText()).endsWith("/article/120008"));
    }
}
