/*
 * Checks where links posted in a live room's chat lead. Each test logs in and has a second client
 * join the room over the test server's WebSocket relay. It then opens the room from the live tab,
 * has that client post a chat line carrying a link, taps the line and asserts the outcome.
 * Outcomes are read as the next activity the application or the room started, or, for a follow,
 * from the server. The second client's socket is kept in a field so tearDown can close it before
 * stopping the driver.
 */
package qsbk.app.router;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import qsbk.app.activity.MainActivity;
import qsbk.app.business.share.WebShareActivity;
import qsbk.app.host.AppDriver;
import qsbk.app.live.ui.LivePullActivity;
import qsbk.app.model.common.ShareMsgItem;

/** Links in the live room's chat go through ARouter: its services and interceptors decide where they lead. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RouterTest {

    private final AppDriver driver = new AppDriver();
    private WebSocket mOther;

    @After
    public void tearDown() {
        // 1000 is the WebSocket normal-closure code.
        if (mOther != null) mOther.close(1000, null);
        driver.stop();
    }

    @Test
    public void aBrowserLinkInTheChatOpensTheSystemBrowser() {
        enterRoomAndTapLink("小明", "pass1001", "看活动公告", "mremix://app/web/browser?url=http%3A%2F%2Fwww.host.example%2Fnotice");
        Intent browser = shadowOf(driver.app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // The link's url query parameter arrives percent-decoded as the browser intent's data.
        assertEquals("http://www.host.example/notice", browser.getDataString());
    }

    @Test
    public void aLinkToAnUnknownPageOpensTheMainScreen() {
        enterRoomAndTapLink("小明", "pass1001", "去新版本看看", "mremix://app/vip/center");
        // The fallback to the main screen can come after the tap returns, so the test waits for a
        // start before popping it.
        AppDriver.waitFor(() -> shadowOf(driver.app).peekNextStartedActivity() != null);
        Intent main = shadowOf(driver.app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
    }

    @Test
    public void aShareAliasInTheChatOpensTheRoomsShareSheet() {
        LivePullActivity room = enterRoomAndTapLink("小明", "pass1001", "分享给好友", "mremix://app/live/share");
        AppDriver.waitFor(() -> shadowOf(room).peekNextStartedActivity() != null);
        Intent sheet = shadowOf(room).getNextStartedActivity();
        assertEquals(WebShareActivity.class.getName(), sheet.getComponent().getClassName());
        // The share item is titled with the room's name, the same text the live list showed.
        assertEquals("钓鱼直播", ((ShareMsgItem) sheet.getSerializableExtra("share_msg_item")).title);
    }

    /** The other live aliases lead to actions in the open room as well: here following its anchor. */
    @Test
    public void aFollowAliasInTheChatFollowsTheRoomsAnchor() {
        enterRoomAndTapLink("小红", "pass1002", "关注主播不迷路", "mremix://app/live/follow");
        // The server's user info for source 1003 reports is_follow once the follow went through.
        // An IOException becomes an AssertionError, so a broken request fails at once instead of
        // being polled again.
        AppDriver.waitFor(() -> {
            try {
                return driver.get("/live/user/info?query_source_id=1003").getAsJsonObject("user").get("is_follow").getAsBoolean();
            } catch (java.io.IOException e) {
                throw new AssertionError(e);
            }
        });
    }

    /** Watches the fishing room; another viewer's client posts a chat line whose link the user taps. */
    private LivePullActivity enterRoomAndTapLink(String name, String pwd, String text, String uri) {
        driver.login(name, pwd);
        driver.pointLiveWebSocketAtRelay();
        // The other viewer is in the room first and speaks once the user has come in.
        java.util.Queue<String> heard = new java.util.concurrent.ConcurrentLinkedQueue<>();
        // heard is a concurrent queue because OkHttp calls the listener on its own threads while
        // the test thread polls it.
        mOther = new OkHttpClient().newWebSocket(new Request.Builder().url(driver.server.wsUrl() + "/access?room_id=5002&source_id=1003").build(),
                new WebSocketListener() {
                    @Override
                    public void onOpen(WebSocket webSocket, okhttp3.Response response) {
                        heard.add("open");
                    }

                    @Override
                    public void onMessage(WebSocket webSocket, String message) {
                        heard.add(message);
                    }
                });
        AppDriver.waitFor(() -> heard.contains("open"));
        MainActivity main = driver.launchToMain();
        main.gotoTab(MainActivity.TAB_LIVE, -1);
        AppDriver.waitFor(() -> find(main.getCurrentFragment().getView(), "钓鱼直播") != null);
        // The match is the room name's TextView; climbing to the RecyclerView's direct child
        // reaches the row, which takes the click.
        View item = find(main.getCurrentFragment().getView(), "钓鱼直播");
        while (!(item.getParent() instanceof android.support.v7.widget.RecyclerView)) item = (View) item.getParent();
        item.performClick();
        LivePullActivity room = AppDriver.next(main, LivePullActivity.class);
        // The chat line is held back until the other client has heard a frame with p 4 naming the
        // user, so the line reaches a room the user is already in.
        AppDriver.waitFor(() -> heard.stream().anyMatch(m -> m.contains("\"p\":4") && m.contains(name)));
        // text and uri are pasted into the JSON unescaped, so callers must pass strings without
        // quotes or backslashes.
        mOther.send("{\"p\":1,\"i\":1003,\"m\":{\"c\":\"" + text + "\"},\"r\":{\"t\":0,\"u\":\"" + uri + "\"}}");
        AppDriver.waitFor(() -> find(room.getWindow().getDecorView(), text) != null);
        find(room.getWindow().getDecorView(), text).performClick();
        return room;
    }

    /**
     * Searches depth-first, parents before children, and returns the first TextView whose text
     * contains the string, or null when no view matches.
     */
    private static TextView find(View root, String text) {
        if (root instanceof TextView && String.valueOf(((TextView) root).getText()).contains(text)) return (TextView) root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView v = find(((ViewGroup) root).getChildAt(i), text);
                if (v != null) return v;
            }
        }
        return null;
    }
}
