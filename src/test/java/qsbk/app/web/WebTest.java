/*
 * Tests the in-app web page: each test walks the app from its launcher to MainActivity through
 * AppDriver and opens a WebActivity on a stub-server URL. Page scripts are imitated by handing a
 * prompt message to the web view's chrome client, as the bridge receives it. Each test then checks
 * which activity the page started, or finds the callback's answer in the URL the web view last
 * loaded. Every test builds its own driver, and tearDown stops it.
 */
package qsbk.app.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.WebView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import qsbk.app.R;
import qsbk.app.activity.MainActivity;
import qsbk.app.core.web.ui.WebActivity;
import qsbk.app.host.AppDriver;

/** The in-app web page and what its pages reach through the "__native_call" bridge. */
@RunWith(RobolectricTestRunner.class)
public class WebTest {

    /**
     * Created fresh for each test, so each test gets its own stub server and host settings.
     */
    private final AppDriver driver = new AppDriver();

    @After
    public void tearDown() {
        // Stops the server, then runs the main looper for a short while so that callbacks from
        // requests left open fire here rather than in the next test.
        driver.stop();
    }

    /**
     * AppDriver.next fails unless the last activity that main started is a WebActivity; it then
     * builds and sets up that page.
     */
    private WebActivity open(String url, String title) {
        MainActivity main = driver.launchToMain();
        WebActivity.launch(main, url, title);
        return AppDriver.next(main, WebActivity.class);
    }

    private static WebView webView(Activity page) {
        return page.findViewById(R.id.webview);
    }

    /** What a page's script does: prompt("__native_call=>" + callInfo). */
    private static void callNative(Activity page, String callInfo) {
        WebView view = webView(page);
        // The message is the bridge prefix followed by the JSON call info; the JsPromptResult's
        // handler ignores the reply.
        shadowOf(view).getWebChromeClient().onJsPrompt(view, view.getUrl(), "__native_call=>" + callInfo, "",
                new JsPromptResult(result -> { }));
        AppDriver.waitFor(() -> true);
    }

    @Test
    public void webPageLoadsTheUrlUnderItsTitle() {
        String url = driver.server.url() + "/help";
        WebActivity page = open(url, "帮助");
        // startsWith is used because the page may add more to the URL it loads.
        assertTrue(shadowOf(webView(page)).getLastLoadedUrl().startsWith(url));
        assertEquals("帮助", String.valueOf(page.getTitle()));
    }

    @Test
    public void titledWebPageSharesThePageFromItsShareButton() {
        String url = driver.server.url() + "/help";
        WebActivity page = open(url, "帮助");
        // An instance of the inner callback bound to this page, fed the share info that a page
        // script would send; the share button is expected to appear once this arrives.
        page.new GetWebShareInfo().onWebShareInfo("帮助中心", "常见问题", driver.server.url() + "/help.png", url);
        View share = page.findViewById(R.id.iv_action);
        // tap checks that the button is shown, enabled, sized, inside the window and topmost at
        // its centre before it clicks.
        AppDriver.waitFor(() -> share.getVisibility() == View.VISIBLE);
        AppDriver.tap(share);
        AppDriver.next(page, qsbk.app.business.share.WebShareActivity.class);
    }

    /** The award row shows once its picture is decoded, which needs the native graphics. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void awardRowOfTheMeTabOpensItsLinkInTheWebPage() {
        driver.login("小新", "pass1006");
        MainActivity main = driver.launchToMain();
        main.goTab(MainActivity.TAB_ME);
        AppDriver.waitFor(() -> main.findViewById(R.id.award_image).getVisibility() == View.VISIBLE);
        main.findViewById(R.id.award_image).performClick();
        // The start is read from the application's shadow, not an activity's, so AppDriver.next is
        // not used here.
        Intent opened = shadowOf(driver.app).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), opened.getComponent().getClassName());
        WebActivity page = Robolectric.buildActivity(WebActivity.class, opened).setup().get();
        assertFalse(page.isFinishing());
        assertTrue(shadowOf(webView(page)).getLastLoadedUrl().startsWith(driver.server.url() + "/award/index.html"));
    }

    @Test
    public void noblePluginOpensTheNobleScreen() {
        // The page is opened with a null title.
        WebActivity page = open(driver.server.url() + "/noble", null);
        callNative(page, "{\"modul\":\"noble\",\"method\":\"open_noble\"}");
        assertEquals("qsbk.app.live.ui.noble.NobleActivity", shadowOf(page).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void livePluginOpensTheAnchorsRoomOrAudioRoom() {
        WebActivity page = open(driver.server.url() + "/event", null);
        // Module "live" with method "open_live" must start the live room and carry the uid as the
        // "liveUserId" extra; "open_audio" with the same data must start the audio room.
        callNative(page, "{\"modul\":\"live\",\"method\":\"open_live\",\"data\":{\"uid\":\"1003\",\"source\":1,\"platform_id\":\"3\"}}");
        Intent live = shadowOf(page).getNextStartedActivity();
        assertEquals("qsbk.app.live.ui.LivePullActivity", live.getComponent().getClassName());
        assertEquals("1003", live.getStringExtra("liveUserId"));
        callNative(page, "{\"modul\":\"live\",\"method\":\"open_audio\",\"data\":{\"uid\":\"1003\",\"source\":1,\"platform_id\":\"3\"}}");
        assertEquals("qsbk.app.live.ui.audio.AudioRoomActivity", shadowOf(page).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void chargePluginOpensTopUpAndAnswersThePageWithItsResult() {
        WebActivity page = open(driver.server.url() + "/event", null);
        callNative(page, "{\"modul\":\"charge\",\"method\":\"charge\",\"callback\":\"cb1\"}");
        ShadowActivity.IntentForResult topUp = shadowOf(page).getNextStartedActivityForResult();
        assertEquals("qsbk.app.pay.ui.ChargeActivity", topUp.intent.getComponent().getClassName());
        // Request code 199 is asserted for the top-up screen.
        assertEquals(199, topUp.requestCode);
        // A cancelled top-up is returned to the page, whose answer must still name callback cb1
        // and carry "status":1.
        shadowOf(page).receiveResult(topUp.intent, Activity.RESULT_CANCELED, null);
        // The answer is kept as it comes: the page's own load may still come after it.
        final String[] answer = new String[1];
        AppDriver.waitFor(() -> (answer[0] = String.valueOf(shadowOf(webView(page)).getLastLoadedUrl())).contains("cb1"));
        assertTrue(answer[0], answer[0].contains("\"status\":1"));
    }

    @Test
    public void dynamicPluginOpensThePostComposer() {
        WebActivity page = open(driver.server.url() + "/anchor", null);
        callNative(page, "{\"modul\":\"sendDynamic\",\"method\":\"open\"}");
        assertEquals("qsbk.app.qycircle.publish.CirclePublishActivity", shadowOf(page).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void unknownModuleIsAnsweredWithAnErrorAndCloseFinishesThePage() {
        WebActivity page = open(driver.server.url() + "/event", null);
        callNative(page, "{\"modul\":\"nope\",\"method\":\"x\",\"callback\":\"cb2\"}");
        // The error answer for an unknown module comes back asynchronously, so the looper runs
        // until the loaded URL names cb2.
        AppDriver.waitFor(() -> String.valueOf(shadowOf(webView(page)).getLastLoadedUrl()).contains("cb2"));
        assertTrue(shadowOf(webView(page)).getLastLoadedUrl().contains("\"status\":1"));
        // A "close" call without a method or callback must leave the page finishing.
        callNative(page, "{\"modul\":\"close\"}");
        assertTrue(page.isFinishing());
    }
}
