package qsbk.app.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.google.gson.JsonObject;
import com.netease.cg.center.sdk.gamemanager.NCGGameInfo;
import com.netease.cg.filedownload.FileDownloadHelper;
import com.netease.cg.filedownload.NCGGameDownloadService;
import com.netease.cg.filedownload.model.DownloadInfo;
import com.netease.cg.filedownload.utils.MD5;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.lang.reflect.Method;
import java.util.Scanner;

import qsbk.app.R;
import qsbk.app.activity.MainActivity;
import qsbk.app.activity.RedirectActivity;
import qsbk.app.business.game.ncg.NCGWebViewActivity;
import qsbk.app.core.web.ui.WebActivity;
import qsbk.app.host.AppDriver;
import qsbk.app.im.GameWebViewActivity;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameTest {

    /**
     * One driver per test instance; tearDown stops it, so no server or app state carries over from
     * one test to the next.
     */
    private final AppDriver driver = new AppDriver();

    @After
    public void tearDown() {
        driver.stop();
    }

    /**
     * A negative type clears the active network, so the app sees no connection at all; any other
     * value installs a connected NetworkInfo of that type. For example, network(-1) gives null,
     * and network(TYPE_WIFI) gives a connected Wi-Fi network.
     */
    private void network(int type) {
        ConnectivityManager cm = driver.app.getSystemService(ConnectivityManager.class);
        NetworkInfo info = type < 0 ? null : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(cm).setActiveNetworkInfo(info);
    }

    /** The game centre page as RedirectActivity opens it for mqsbk://gamecenter. */
    private NCGWebViewActivity openCentre() {
        // Routes through RedirectActivity with the deep link, so the intent handling it applies to
        // the link is covered too.
        Activity router = Robolectric.buildActivity(RedirectActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("mqsbk://gamecenter"))).setup().get();
        return AppDriver.next(router, NCGWebViewActivity.class);
    }

    /** What the centre page's script sees as window.NCGJSBridge. */
    private static Object bridge(Activity centre) {
        WebView web = centre.findViewById(R.id.wv_game_center);
        // The shadow keeps every object registered with addJavascriptInterface by its name, and
        // this reads back the one registered as NCGJSBridge.
        return ((ShadowWebView) org.robolectric.shadow.api.Shadow.extract(web)).getJavascriptInterface("NCGJSBridge");
    }

    private static Object call(Object bridge, String method, Object... args) throws Exception {
        // The first public method whose name and argument count both match is invoked, so
        // overloads with the same count cannot be told apart. When nothing matches, the test fails
        // with the missing name.
        for (Method m : bridge.getClass().getMethods()) {
            if (m.getName().equals(method) && m.getParameterCount() == args.length) {
                // Needed because the bridge's class may not be public, and reflection then refuses
                // the call even for a public method.
                m.setAccessible(true);
                return m.invoke(bridge, args);
            }
        }
        throw new AssertionError("no bridge method " + method);
    }

    /** The game the centre lists, as the page hands it to the bridge. */
    private String firstGame() throws Exception {
        // Reads the fixture list straight from the test server, so the JSON the bridge receives is
        // exactly what the server holds.
        return driver.get("/ncg/games").getAsJsonArray("games").get(0).toString();
    }

    private static File downloaded(String gameJson) {
        // The library derives the target path from the game info, so the test and the downloader
        // agree on where the package lands.
        return new File(FileDownloadHelper.getDestFilePath(NCGGameInfo.fromJson(gameJson)));
    }

    @Test
    public void gameCentreOpensWithACodeSignedForTheUser() {
        driver.login("小明", "pass1001");
        NCGWebViewActivity centre = openCentre();
        WebView web = centre.findViewById(R.id.wv_game_center);
        // The page load can happen after setup returns, so the test waits for a URL before it
        // parses one.
        AppDriver.waitFor(() -> shadowOf(web).getLastLoadedUrl() != null);
        Uri loaded = Uri.parse(shadowOf(web).getLastLoadedUrl());
        assertTrue(loaded.toString().startsWith(qsbk.app.business.game.ncg.ServerEnvs.getAppBaseUrl()));
        // Only the length of the code is checked (32 characters); its content depends on the user
        // and is not fixed here.
        assertEquals(32, loaded.getQueryParameter("code").length());
    }

    @Test
    public void gameCentreLoadsOwnPagesThroughTheAppWithTheToken() throws Exception {
        driver.login("小明", "pass1001");
        NCGWebViewActivity centre = openCentre();
        WebView web = centre.findViewById(R.id.wv_game_center);
        WebResourceResponse page = shadowOf(web).getWebViewClient().shouldInterceptRequest(web, "https://static." + qsbk.app.Constants.TOP_LEVEL_DOMAIN.replaceFirst("^\\.", "") + "/game/index.html");
        assertNotNull(page);
        // Scanner with the \A delimiter returns the whole stream as one token, so the entire page
        // body is searched for the marker text.
        assertTrue(new Scanner(page.getData(), "UTF-8").useDelimiter("\\A").next().contains("本地测试页面"));
        // A null response means the WebView loads the request itself, so only the app's own host
        // is served locally.
        assertEquals(null, shadowOf(web).getWebViewClient().shouldInterceptRequest(web, "https://elsewhere.example/x.js"));
    }

    @Test
    public void gameCentreWithoutNetworkShowsTheRetryPage() {
        network(-1);
        NCGWebViewActivity centre = openCentre();
        assertTrue(AppDriver.showsText(centre.getWindow().getDecorView(), "加载失败，请点击重试"));
        // With no connection the activity shows the retry text and never asks the WebView to load
        // anything.
        assertEquals(null, shadowOf((WebView) centre.findViewById(R.id.wv_game_center)).getLastLoadedUrl());
    }

    @Test
    public void pageScriptSetsTheTitleAndOpensLinksThroughTheBridge() throws Exception {
        NCGWebViewActivity centre = openCentre();
        Object bridge = bridge(centre);
        call(bridge, "setPageTitle", "热门游戏");
        // Idling the main looper runs any work the bridge posted to the UI thread before the title
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("热门游戏", String.valueOf(centre.getTitle()));
        call(bridge, "openURL", "https://static.host.example/games/detail.html", false);
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(centre).getNextStartedActivity();
        assertEquals(NCGWebViewActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("https://static.host.example/games/detail.html", next.getStringExtra("url"));
    }

    @Test
    public void downloadFromTheCentreFetchesThePackageInSegmentsAndNotifiesProgress() throws Exception {
        network(ConnectivityManager.TYPE_WIFI);
        String game = firstGame();
        // A file left over from an earlier run would satisfy the exists() wait at once, so it is
        // deleted first.
        downloaded(game).delete();
        NCGWebViewActivity centre = openCentre();
        call(bridge(centre), "startDownloadGame", game);
        File apk = downloaded(game);
        AppDriver.waitFor(apk::exists);
        JsonObject info = com.google.gson.JsonParser.parseString(game).getAsJsonObject();
        assertEquals(info.get("fileSize").getAsLong(), apk.length());
        // The library's MD5 may come in either case, so it is lowered before it is compared with
        // the listed value.
        assertEquals(info.get("md5").getAsString(), MD5.getFileMD5(apk.getPath()).toLowerCase());
        NotificationManager nm = driver.app.getSystemService(NotificationManager.class);
        assertTrue(shadowOf(nm).size() > 0);
        // The status query takes a JSON array of games, and the finished download reports 100 in
        // it.
        String status = (String) call(bridge(centre), "getGameListStatus", "[" + game + "]");
        assertTrue(status, status.contains("100"));
    }

    @Test
    public void downloadThatStopsShortKeepsTheProgressOfItsFinishedSegments() throws Exception {
        network(ConnectivityManager.TYPE_WIFI);
        JsonObject game = com.google.gson.JsonParser.parseString(firstGame()).getAsJsonObject();
        // The page lists the package one byte longer than it is served, so the last segment stops short.
        game.addProperty("fileSize", game.get("fileSize").getAsLong() + 1);
        NCGWebViewActivity centre = openCentre();
        WebView web = centre.findViewById(R.id.wv_game_center);
        call(bridge(centre), "startDownloadGame", game.toString());
        // The app pushes status updates into the page as JavaScript, and the wait ends when one of
        // them carries a localStatus of 3.
        AppDriver.waitFor(() -> String.valueOf(shadowOf(web).getLastEvaluatedJavascript()).contains("\"localStatus\":3"));
        String status = (String) call(bridge(centre), "getGameListStatus", "[" + game + "]");
        // Progress stays above 90 because the segments that did finish keep their counted bytes.
        assertTrue(status, new org.json.JSONArray(status).getJSONObject(0).getDouble("progress") > 90);
    }

    @Test
    public void notificationTapPausesAndResumesTheDownload() throws Exception {
        network(ConnectivityManager.TYPE_WIFI);
        String game = firstGame();
        downloaded(game).delete();
        NCGGameInfo info = NCGGameInfo.fromJson(game);
        call(bridge(openCentre()), "startDownloadGame", game);
        // A DOWNLOADING state in the extra stands for a tap on the notification of a running
        // download, which pauses it.
        DownloadInfo working = DownloadInfo.create(info, null);
        working.setDownLoadState(com.netease.cg.filedownload.model.GameDownLoadState.DOWNLOADING);
        // startId 1 here and 2 below give the two commands distinct ids, as two separate taps
        // would have.
        Robolectric.buildService(NCGGameDownloadService.class,
                new Intent(driver.app, NCGGameDownloadService.class).putExtra(NCGGameDownloadService.DOWNLOAD_INFO, working)).create().startCommand(0, 1);
        long later = System.currentTimeMillis() + 2000;
        // Two seconds of wall-clock time pass while background work may run; the paused download
        // must not have finished by then.
        AppDriver.waitFor(() -> System.currentTimeMillis() > later);
        assertTrue(!downloaded(game).exists());
        // The same info, now marked PAUSE, is a second tap, which resumes the download until the
        // file appears.
        working.setDownLoadState(com.netease.cg.filedownload.model.GameDownLoadState.PAUSE);
        Robolectric.buildService(NCGGameDownloadService.class,
                new Intent(driver.app, NCGGameDownloadService.class).putExtra(NCGGameDownloadService.DOWNLOAD_INFO, working)).create().startCommand(0, 2);
        AppDriver.waitFor(downloaded(game)::exists);
    }

    @Test
    public void downloadOnMobileDataAsksFirst() throws Exception {
        network(ConnectivityManager.TYPE_MOBILE);
        String game = firstGame();
        downloaded(game).delete();
        NCGWebViewActivity centre = openCentre();
        call(bridge(centre), "startDownloadGame", game);
        // The confirmation dialog appears asynchronously after the bridge call, so the test waits
        // until one is both created and showing.
        AppDriver.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(AppDriver.showsText(ask.getWindow().getDecorView(), "西游小镇"));
        // Confirming the mobile-data prompt lets the download go ahead.
        AppDriver.tap(ask.getButton(AlertDialog.BUTTON_POSITIVE));
        AppDriver.waitFor(downloaded(game)::exists);
    }

    @Test
    public void brokenPackagePromptAfterTheMobileDataPromptShowsItsOwnButtons() throws Exception {
        network(ConnectivityManager.TYPE_MOBILE);
        JsonObject game = com.google.gson.JsonParser.parseString(firstGame()).getAsJsonObject();
        // The page lists an older package's md5, so the downloaded package fails its check.
        game.addProperty("md5", "0123456789abcdef0123456789abcdef");
        call(bridge(openCentre()), "startDownloadGame", game.toString());
        AppDriver.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        AppDriver.tap(ask.getButton(AlertDialog.BUTTON_POSITIVE));
        // The same dialog instance is expected to return with the broken-package text, which is
        // why ask is checked again rather than the latest dialog.
        AppDriver.waitFor(() -> ask.isShowing() && AppDriver.showsText(ask.getWindow().getDecorView(), "安装包已损坏"));
        assertEquals("重新下载", String.valueOf(ask.getButton(AlertDialog.BUTTON_POSITIVE).getText()));
        assertEquals("取消", String.valueOf(ask.getButton(AlertDialog.BUTTON_NEGATIVE).getText()));
    }

    @Test
    public void miniGameLinkOpensTheGamePageWithTheLoginToken() {
        driver.login("小明", "pass1001");
        Activity router = Robolectric.buildActivity(RedirectActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("mqsbk://game/https://static.host.example/games/xiaoxiaole.html"))).setup().get();
        GameWebViewActivity page = AppDriver.next(router, GameWebViewActivity.class);
        WebView web = findWeb(page.getWindow().getDecorView());
        assertEquals("https://static.host.example/games/xiaoxiaole.html", shadowOf(web).getLastLoadedUrl());
        // The logged-in user's token is sent as a "token" request header on the first load.
        assertEquals(qsbk.app.QsbkApp.getLoginUserInfo().token, shadowOf(web).getLastAdditionalHttpHeaders().get("token"));
    }

    @Test
    public void miniGameWithoutNetworkShowsTheRetryPage() {
        network(-1);
        Activity router = Robolectric.buildActivity(RedirectActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("mqsbk://game/https://static.host.example/games/xiaoxiaole.html"))).setup().get();
        GameWebViewActivity page = AppDriver.next(router, GameWebViewActivity.class);
        assertTrue(AppDriver.showsText(page.getWindow().getDecorView(), "加载失败，请点击重试"));
    }

    @Test
    public void webPagesAskTheNetworkPluginForTheNetworkType() {
        network(ConnectivityManager.TYPE_WIFI);
        WebActivity page = Robolectric.buildActivity(WebActivity.class,
                new Intent(driver.app, WebActivity.class).putExtra("link", "https://static.host.example/games/index.html")).setup().get();
        WebView web = findWeb(page.getWindow().getDecorView());
        JsPromptResult result = new JsPromptResult(new JsResult.ResultReceiver() {
            @Override
            public void onJsResultComplete(JsResult r) {
            }
        });
        // The page calls native code through a prompt whose text is "__native_call=>" followed by
        // JSON that names the module, method, callback id and data.
        shadowOf(web).getWebChromeClient().onJsPrompt(web, "https://static.host.example/games/index.html",
                "__native_call=>{\"modul\":\"network\",\"method\":\"status\",\"callback\":\"cb1\",\"data\":{}}", "", result);
        shadowOf(Looper.getMainLooper()).idle();
        // The answer comes back as a loaded javascript: URL that carries the callback id, a status
        // of 0 and the network type.
        String js = shadowOf(web).getLastLoadedUrl();
        assertTrue(js, js.contains("\"cb1\"") && js.contains("\"status\":0") && js.contains("WIFI"));
    }

    @Test
    public void meTabListsTheGamesAndOpensOneThroughItsLink() {
        MainActivity main = driver.launchToMain();
        main.goTab(MainActivity.TAB_ME);
        AppDriver.waitFor(() -> {
            android.support.v7.widget.RecyclerView list = findList(main.findViewById(android.R.id.content), "游戏中心");
            // Rows are laid out only near the visible part of the list, so each check scrolls to
            // the last item to bring the game rows into the tree.
            if (list != null) list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            return AppDriver.showsText(main.getWindow().getDecorView(), "消消乐");
        });
        assertTrue(AppDriver.showsText(main.getWindow().getDecorView(), "游戏中心"));
        android.widget.Button play = findButton(main.getWindow().getDecorView(), "开始玩");
        AppDriver.tap(play);
        Intent redirect = shadowOf(driver.app).getNextStartedActivity();
        assertEquals("mqsbk://game/https://static.host.example/games/xiaoxiaole.html", redirect.getDataString());
        // The tap's intent is handed to a real RedirectActivity to show that the link it carries
        // routes to the game page.
        Activity router = Robolectric.buildActivity(RedirectActivity.class, redirect).setup().get();
        assertEquals(GameWebViewActivity.class.getName(), shadowOf(router).getNextStartedActivity().getComponent().getClassName());
    }

    /** The list (a RecyclerView) whose adapter holds a row showing text, searched among its laid-out rows. */
    private static android.support.v7.widget.RecyclerView findList(android.view.View root, String text) {
        // The search goes depth-first over children, and the first match in child order is
        // returned.
        if (root instanceof android.support.v7.widget.RecyclerView && AppDriver.showsText(root, "我的收藏")) return (android.support.v7.widget.RecyclerView) root;
        if (root instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
                android.support.v7.widget.RecyclerView r = findList(((android.view.ViewGroup) root).getChildAt(i), text);
                if (r != null) return r;
            }
        }
        return null;
    }

    /**
     * Depth-first: the first WebView in child order is returned, or null when none exists.
     */
    private static WebView findWeb(android.view.View root) {
        if (root instanceof WebView) return (WebView) root;
        if (root instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
                WebView w = findWeb(((android.view.ViewGroup) root).getChildAt(i));
                if (w != null) return w;
            }
        }
        return null;
    }

    private static android.widget.Button findButton(android.view.View root, String text) {
        // contentEquals compares the whole button label, so a label that merely contains text does
        // not match.
        if (root instanceof android.widget.Button && text.contentEquals(((android.widget.Button) root).getText())) return (android.widget.Button) root;
        if (root instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
                android.widget.Button b = findButton(((android.view.ViewGroup) root).getChildAt(i), text);
                if (b != null) return b;
            }
        }
        return null;
    }
}
