/*
 * Robolectric tests of the app's ad placements: the splash ad, the feed, comment and video-pager
 * ad slots, the reward-video web bridge and the ad file provider. Each test builds its own
 * AppDriver, often with a changed seed so the server's config hands out a given ad setup. The app
 * then fetches that config when ConfigService.onHandleWork is invoked through reflection. Shared
 * singletons built from config are nulled by reflection, and tests that change the stored config
 * write the default back in finally blocks.
 */
package qsbk.app.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;

import com.baidu.mobad.feeds.NativeResponse;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import qsbk.app.QsbkApp;
import qsbk.app.R;
import qsbk.app.activity.MainActivity;
import qsbk.app.activity.RedirectActivity;
import qsbk.app.activity.SimpleWebActivity;
import qsbk.app.activity.group.SplashAdActivity;
import qsbk.app.activity.group.SplashGroup;
import qsbk.app.activity.VideoImmersionActivity2;
import qsbk.app.ad.feedsad.ImmersionFeedsAd;
import qsbk.app.ad.feedsad.baiduad.BaiduAdItemData;
import qsbk.app.ad.feedsad.immersionapi.ImmersionApiAdItem;
import qsbk.app.adapter.VideoImmersionAdapter2;
import qsbk.app.ad.feedsad.qbad.QbAdItem;
import qsbk.app.business.service.ConfigService;
import qsbk.app.core.web.ui.QsbkWebView;
import qsbk.app.host.AppDriver;
import qsbk.app.me.settings.about.PrivacyAgreementActivity;
import qsbk.app.qarticle.detail.slide.SlideActivity;
import qsbk.app.qycircle.detail.CircleArticleActivity;
import qsbk.app.utils.SharePreferenceUtils;
import qsbk.app.utils.SplashAdManager;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AdTest {

    /**
     * Null until a test creates it, so tearDown only stops a driver that exists.
     */
    private AppDriver driver;

    @After
    public void tearDown() throws Exception {
        if (driver != null) {
            driver.stop();
        }
        // the splash ads loaded here must not carry over to other tests' starts
        java.lang.reflect.Field f = SplashAdManager.class.getDeclaredField("sInstance");
        f.setAccessible(true);
        // Drops the shared manager together with the ads it loaded.
        f.set(null, null);
    }

    /** A server seeded with the shared seed as changed by edit (test setup). */
    /** From the launcher through the privacy gate, as AppDriver.launchToMain does. */
    private SplashGroup startApp() {
        SplashGroup splash = driver.startSplash().get();
        // The privacy screen may not be asked for. When it is, the test taps agree and hands its
        // result code and intent back to the splash, as the system would.
        ShadowActivity.IntentForResult asked = shadowOf(splash).getNextStartedActivityForResult();
        if (asked != null) {
            Activity agreement = Robolectric.buildActivity(PrivacyAgreementActivity.class, asked.intent).setup().get();
            agreement.findViewById(R.id.agree).performClick();
            shadowOf(splash).receiveResult(asked.intent, shadowOf(agreement).getResultCode(), shadowOf(agreement).getResultIntent());
        }
        // One second on the paused main-looper clock lets the splash's delayed steps run before
        // the caller looks for the next screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return splash;
    }

    /** A start after an earlier one loaded the seed's splash ad (its list and picture). */
    private SplashAdActivity startWithTheSplashAdLoaded() {
        // Loads the ad list and its picture as an earlier start would, then waits until an item is
        // picked and its picture is loaded, so the next start shows the ad.
        SplashAdManager.instance().loadSplashAd();
        AppDriver.waitFor(() -> {
            SplashAdManager.SplashAdGroup g = SplashAdManager.instance().getGroup();
            SplashAdManager.SplashAdItem item = g == null ? null : g.getValidOneBy(i -> false);
            return item != null && g.isLoaded(item);
        });
        return AppDriver.next(startApp(), SplashAdActivity.class);
    }

    @Test
    public void seededSplashAdShowsItsTimeThenGoesOnToTheMainScreen() throws Exception {
        driver = new AppDriver();
        SplashAdActivity ad = startWithTheSplashAdLoaded();
        // no tap: once its time is up it goes on by itself
        List<Intent> next = new ArrayList<>();
        // Each getNextStartedActivity call consumes the start it returns, so starts are collected
        // across polls instead of being re-read.
        AppDriver.waitFor(() -> {
            next.addAll(started(ad));
            return next.stream().anyMatch(i -> i.getComponent() != null && i.getComponent().getClassName().equals(MainActivity.class.getName()));
        });
        assertTrue(ad.isFinishing());
    }

    private static List<Intent> started(Activity a) {
        List<Intent> out = new ArrayList<>();
        // Drains every start recorded so far.
        for (Intent i = shadowOf(a).getNextStartedActivity(); i != null; i = shadowOf(a).getNextStartedActivity()) out.add(i);
        return out;
    }

    private String post(String path, String form) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(driver.server.url() + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        // The token header comes from the signed-in user, so a login must come before any post.
        c.setRequestProperty("Qbtoken", QsbkApp.getLoginUserInfo().token);
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    @Test
    public void splashAdShowsAndItsTapOpensTheLink() throws Exception {
        driver = new AppDriver();
        SplashAdActivity ad = startWithTheSplashAdLoaded();
        // A drawable on the image shows that the loaded picture was bound.
        assertNotNull(((android.widget.ImageView) ad.findViewById(R.id.splash_ad_image)).getDrawable());
        ad.findViewById(R.id.splash_ad_image).performClick();
        // One tap starts both the main screen and the ad's deep link.
        List<Intent> next = started(ad);
        assertTrue(next.stream().anyMatch(i -> i.getComponent() != null && i.getComponent().getClassName().equals(MainActivity.class.getName())));
        assertTrue(next.stream().anyMatch(i -> Uri.parse("mqsbk://wallet").equals(i.getData())));
        assertTrue(ad.isFinishing());
    }

    @Test
    public void newUsersOfGroupBGetNoSplashAndNoFeedAds() throws Exception {
        // The seed sets ad_view to 1 on the server; the config service run below stores it, and
        // the wait confirms the value reached the preferences.
        driver = AppDriver.withSeed(seed -> seed.getAsJsonObject("config").addProperty("ad_view", 1));
        // Called through reflection on a created service so that the config fetch runs right away
        // in the test.
        java.lang.reflect.Method work = ConfigService.class.getDeclaredMethod("onHandleWork", Intent.class);
        work.setAccessible(true);
        work.invoke(Robolectric.buildService(ConfigService.class).create().get(), new Intent());
        AppDriver.waitFor(() -> SharePreferenceUtils.getSharePreferencesIntValue("ad_view") == 1);
        // straight to the main screen, no splash step
        AppDriver.next(startApp(), MainActivity.class);
        ArrayList<Object> feed = new ArrayList<>();
        for (int i = 0; i < 10; i++) feed.add("video " + i);
        ImmersionFeedsAd ads = ImmersionFeedsAd.newInstance();
        // Ten plain items go in; a size still at 10 afterwards means no ad was inserted anywhere.
        ads.insertQiushiImmersionAd(0, feed);
        assertEquals(10, feed.size());
    }

    @Test
    public void adDownloadsAreSharedThroughTheAdFileProvider() throws Exception {
        driver = new AppDriver();
        File apk = new File(driver.app.getCacheDir(), "gdt/app.apk");
        apk.getParentFile().mkdirs();
        Files.write(apk.toPath(), new byte[]{'P', 'K'});
        // The expected URI is the authority followed by cache/gdt/app.apk, the file's path under
        // the cache directory; the authority must also resolve to GDTFileProvider.
        Uri uri = FileProvider.getUriForFile(driver.app, "qsbk.app.gdt.fileprovider", apk);
        assertEquals("content://qsbk.app.gdt.fileprovider/cache/gdt/app.apk", uri.toString());
        assertEquals(GDTFileProvider.class.getName(),
                driver.app.getPackageManager().resolveContentProvider("qsbk.app.gdt.fileprovider", 0).name);
    }

    @Test
    public void circleCommentListShowsAnAd() throws Exception {
        driver = new AppDriver();
        driver.login("小明", "pass1001");
        // Two new comments give the post's comment list enough rows for an ad slot.
        post("/circle/article/88006/comment/create", "content=我也去");
        post("/circle/article/88006/comment/create", "content=带上我");
        MainActivity main = driver.launchToMain();
        CircleArticleActivity.launch(main, "88006", false);
        Activity detail = AppDriver.next(main, CircleArticleActivity.class);
        // the list is walked row by row, as a user scrolls, until the ad row shows
        AppDriver.waitFor(() -> {
            android.widget.ListView list = detail.findViewById(R.id.xListView);
            for (int i = 0; list != null && i < list.getCount(); i++) {
                list.setSelection(i);
                // Idling after each selection lets the list lay out the newly selected row before
                // its text is checked.
                shadowOf(Looper.getMainLooper()).idle();
                // The wait ends once the 推广 label appears anywhere in the list.
                if (AppDriver.showsText(list, "推广")) return true;
            }
            return false;
        });
    }

    @Test
    public void rewardVideoFromTheWebPagePaysCoins() throws Exception {
        driver = new AppDriver();
        driver.login("小明", "pass1001");
        Activity router = Robolectric.buildActivity(RedirectActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("mqsbk://web/https://static.host.example/mission/video.html"))).setup().get();
        SimpleWebActivity web = AppDriver.next(router, SimpleWebActivity.class);
        QsbkWebView view = web.findViewById(R.id.webview);
        // The call JSON names the bridge module, the method, and the page callback that gets the
        // result.
        String call = "{\"modul\":\"rewardVideo\",\"method\":\"openRewardVideo\",\"callback\":\"cb1\"}";
        // the first ask loads the video; the page asks again to show it
        view.getExposeApi().callByCallInfo(call);
        // Idling between the two calls lets the first one's load finish before the second asks to
        // show the video.
        shadowOf(Looper.getMainLooper()).idle();
        view.getExposeApi().callByCallInfo(call);
        AppDriver.waitFor(() -> {
            try {
                // The server's coin balance reaching 650 is taken as the reward having been paid.
                return driver.get("/wallet/balance").get("coin").getAsInt() == 650;
            } catch (IOException e) {
                return false;
            }
        });
        // Finally, the page must have been called back with a closed status.
        AppDriver.waitFor(() -> String.valueOf(shadowOf(view).getLastEvaluatedJavascript()).contains("\"closed\""));
    }

    @Test
    public void detailPagerShowsAdPages() throws Exception {
        // the video list's ad config: one of the app's own ads after every post
        driver = AppDriver.withSeed(seed -> seed.getAsJsonObject("config").add("QBVideoAdConfig", JsonParser.parseString("{\"step\":1,\"qb_ad_ratio\":1}")));
        java.lang.reflect.Method work = ConfigService.class.getDeclaredMethod("onHandleWork", Intent.class);
        work.setAccessible(true);
        work.invoke(Robolectric.buildService(ConfigService.class).create().get(), new Intent());
        // The test reads the ad config from the app's stored index config, so the wait ends once
        // the fetch has written it there.
        AppDriver.waitFor(() -> QsbkApp.indexConfig().optJSONObject("QBVideoAdConfig") != null);
        // The video feed ad singleton is dropped so that it is rebuilt from the new config.
        resetStatic(qsbk.app.ad.feedsad.FeedsAd.class, "sVideoInstance");
        try {
            MainActivity main = driver.launchToMain();
            AppDriver.waitFor(() -> AppDriver.showsText(main.getWindow().getDecorView(), "视频"));
            AppDriver.find(main.getWindow().getDecorView(), v -> v instanceof android.widget.TextView && "视频".equals(String.valueOf(((android.widget.TextView) v).getText()))).performClick();
            // The video list is a child fragment of the tab_qiushi fragment, so it is looked up
            // there after the 视频 tab text is clicked.
            qsbk.app.qarticle.video.VideoFragment video = (qsbk.app.qarticle.video.VideoFragment) main.getSupportFragmentManager().findFragmentByTag("tab_qiushi")
                    .getChildFragmentManager().getFragments().stream().filter(f -> f instanceof qsbk.app.qarticle.video.VideoFragment).findFirst().get();
            // pulled down (the pull's callback; the pull's own animation never ends on this clock), the list
            // takes the ad fetched meanwhile after its first post, and the one fetched next, when it arrives,
            // after the second
            video.onRefresh();
            android.widget.ListView list = video.getView().findViewById(R.id.list);
            int top = list.getHeaderViewsCount();
            // With step 1, the layout after the headers is expected to be post, ad, post, ad, so
            // items top+1 and top+3 must be QbAdItem.
            AppDriver.waitFor(() -> list.getCount() > top + 3 && list.getAdapter().getItem(top + 1) instanceof QbAdItem
                    && list.getAdapter().getItem(top + 3) instanceof QbAdItem);
            // the first post, whose next page is the ad after it (the seed's circle video sits after the first ad)
            list.performItemClick(null, top, 0);
            SlideActivity slide = AppDriver.next(main, SlideActivity.class);
            ViewPager pager = slide.findViewById(R.id.slide_pager);
            // Paging forward from the first post lands on the ad page that follows it.
            pager.setCurrentItem(pager.getCurrentItem() + 1);
            AppDriver.waitFor(() -> slide.getSupportFragmentManager().getFragments().stream()
                    .anyMatch(f -> f instanceof qsbk.app.qarticle.detail.slide.QbAdFragment && f.getView() != null
                            && AppDriver.showsText(f.getView(), "本地测试广告")));
        } finally {
            // the video list goes back to no ads for the tests that follow
            QsbkApp.indexConfig().writeJson2kv(new org.json.JSONObject().put("QBVideoAdConfig", ""));
            // Dropped after the reset so that the next use is built from the emptied config.
            resetStatic(qsbk.app.ad.feedsad.FeedsAd.class, "sVideoInstance");
        }
    }

    /** Sets a static of the app (a process-wide instance) back to null, so it is built anew from the config. */
    private static void resetStatic(Class<?> type, String field) throws Exception {
        java.lang.reflect.Field f = type.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, null);
    }

    /** The server's config gives these comment ad slots; the app fetches it and makes the comment ads afresh. */
    private void commentAdsGiven(String slots, java.util.function.Predicate<org.json.JSONObject> written) throws Exception {
        // The given JSON becomes the seed's QBCommentAdConfig. The predicate lets each caller wait
        // for the field it relies on to be stored.
        driver = AppDriver.withSeed(seed -> seed.getAsJsonObject("config").add("QBCommentAdConfig", JsonParser.parseString(slots)));
        java.lang.reflect.Method work = ConfigService.class.getDeclaredMethod("onHandleWork", Intent.class);
        work.setAccessible(true);
        work.invoke(Robolectric.buildService(ConfigService.class).create().get(), new Intent());
        AppDriver.waitFor(() -> QsbkApp.indexConfig().optJSONObject("QBCommentAdConfig") != null
                && written.test(QsbkApp.indexConfig().optJSONObject("QBCommentAdConfig")));
        // Dropping the circle comment ad singleton makes the next detail screen build its ads from
        // the new slots.
        resetStatic(qsbk.app.ad.feedsad.CommentsFeedsAd.class, "mCircleCommentInstance");
    }

    /** The default slots come back for the tests that follow. */
    private void commentAdsGivenByDefault() throws Exception {
        // The default slots are read from the app's default_cfg asset and written into the stored
        // config in place of the test's slots.
        String cfg = new String(driver.app.getAssets().open("default_cfg").readAllBytes(), StandardCharsets.UTF_8);
        org.json.JSONObject def = new org.json.JSONObject(cfg);
        QsbkApp.indexConfig().writeJson2kv(new org.json.JSONObject().put("QBCommentAdConfig", def.getJSONObject("QBCommentAdConfig")));
        resetStatic(qsbk.app.ad.feedsad.CommentsFeedsAd.class, "mCircleCommentInstance");
    }

    /** A logged-in user opens a circle post that has two comments, so the comment list has room for an ad. */
    private Activity circleArticleWithTwoComments() throws Exception {
        driver.login("小明", "pass1001");
        post("/circle/article/88006/comment/create", "content=我也去");
        post("/circle/article/88006/comment/create", "content=带上我");
        MainActivity main = driver.launchToMain();
        CircleArticleActivity.launch(main, "88006", false);
        return AppDriver.next(main, CircleArticleActivity.class);
    }

    @Test
    public void voiceAdsFillTheCommentSlotWhenTheConfigGivesThem() throws Exception {
        // The slots JSON is stored as given; the wait only checks that IflyAd reached the stored
        // config.
        String slots = "{\"gdt_ad_ratio\":0,\"IflyAd\":{\"ratio\":1,\"ids\":[\"slot-a\",\"slot-b\"]}}";
        commentAdsGiven(slots, given -> given.has("IflyAd"));
        try {
            Activity detail = circleArticleWithTwoComments();
            AppDriver.waitFor(() -> {
                android.widget.ListView list = detail.findViewById(R.id.xListView);
                for (int i = 0; list != null && i < list.getCount(); i++) {
                    // The first voice ad item found is scrolled to and must show the 推广 label. A
                    // miss returns false, and the whole scan repeats on the next poll.
                    if (list.getAdapter().getItem(i) instanceof qsbk.app.ad.feedsad.iflytekad.IFlyAdItemData) {
                        list.setSelection(i);
                        shadowOf(Looper.getMainLooper()).idle();
                        return AppDriver.showsText(list, "推广");
                    }
                }
                return false;
            });
        } finally {
            commentAdsGivenByDefault();
        }
    }

    @Test
    public void baiduCommentAdTakesASecondTap() throws Exception {
        commentAdsGiven("{\"gdt_ad_ratio\":0,\"baidu_ad_ratio\":1}", given -> given.optInt("baidu_ad_ratio") == 1);
        try {
            Activity detail = circleArticleWithTwoComments();
            // One-element arrays let the waitFor lambda hand the found row and item back out.
            android.view.View[] row = {null};
            BaiduAdItemData[] shown = {null};
            AppDriver.waitFor(() -> {
                android.widget.ListView list = detail.findViewById(R.id.xListView);
                for (int i = 0; list != null && i < list.getCount(); i++) {
                    if (list.getAdapter().getItem(i) instanceof BaiduAdItemData) {
                        shown[0] = (BaiduAdItemData) list.getAdapter().getItem(i);
                        list.setSelection(i);
                        shadowOf(Looper.getMainLooper()).idle();
                        // Child views are indexed from the first visible row, so the adapter index
                        // is shifted by getFirstVisiblePosition.
                        row[0] = list.getChildAt(i - list.getFirstVisiblePosition());
                        return row[0] != null && AppDriver.showsText(row[0], "推广");
                    }
                }
                return false;
            });
            // the SDK's response, watched for the clicks handed to it
            BaiduAdItemData ad = shown[0];
            // The original response is kept so the proxy can forward calls to it.
            NativeResponse sdk = ad.getRef();
            int[] clicks = {0};
            java.lang.reflect.Field ref = BaiduAdItemData.class.getDeclaredField("ref");
            ref.setAccessible(true);
            // A dynamic proxy replaces the private SDK response. Every call is forwarded to the
            // original, and handleClick calls are counted.
            ref.set(ad, java.lang.reflect.Proxy.newProxyInstance(NativeResponse.class.getClassLoader(), new Class<?>[]{NativeResponse.class}, (p, m, args) -> {
                if (m.getName().equals("handleClick")) clicks[0]++;
                return m.invoke(sdk, args);
            }));
            AppDriver.tap(row[0].findViewById(R.id.content));
            AppDriver.tap(row[0].findViewById(R.id.content));
            // Both taps must reach the SDK's click handler, so the count must be exactly 2.
            assertEquals(2, clicks[0]);
        } finally {
            commentAdsGivenByDefault();
        }
    }

    @Test
    public void splashAdSkipAndQuickReturnRules() throws Exception {
        driver = new AppDriver();
        SplashAdActivity ad = startWithTheSplashAdLoaded();
        // skip goes on to the main screen without the ad's link
        ad.findViewById(R.id.splash_ad_skip).performClick();
        List<Intent> next = started(ad);
        assertTrue(next.stream().anyMatch(i -> i.getComponent() != null && i.getComponent().getClassName().equals(MainActivity.class.getName())));
        assertTrue(next.stream().noneMatch(i -> Uri.parse("mqsbk://wallet").equals(i.getData())));
        // coming back within five minutes shows no ad
        AppDriver.next(startApp(), MainActivity.class);
    }

    @Test
    public void immersiveVideoFeedShowsTheAdApisAdInItsSlot() throws Exception {
        // a video feed long enough to reach the config's first slot (index 3)
        driver = AppDriver.withSeed(seed -> {
            com.google.gson.JsonArray posts = seed.getAsJsonArray("articles");
            JsonObject cat = null;
            // Article 120002 serves as the template: four deep copies get ids 130001 to 130004
            // ("13000" + i) and their own content.
            for (com.google.gson.JsonElement e : posts) if ("120002".equals(e.getAsJsonObject().get("id").getAsString())) cat = e.getAsJsonObject();
            for (int i = 1; i <= 4; i++) {
                JsonObject video = cat.deepCopy();
                video.addProperty("id", "13000" + i);
                video.addProperty("content", "第" + i + "段小视频");
                posts.add(video);
            }
        });
        MainActivity main = driver.launchToMain();
        AppDriver.waitFor(() -> AppDriver.showsText(main.getWindow().getDecorView(), "视频"));
        android.view.View tab = AppDriver.find(main.getWindow().getDecorView(), v -> v instanceof android.widget.TextView && "视频".equals(String.valueOf(((android.widget.TextView) v).getText())));
        tab.performClick();
        java.util.function.Predicate<android.view.View> post = v -> v instanceof android.widget.TextView && String.valueOf(((android.widget.TextView) v).getText()).startsWith("跳舞的时候摔了一跤");
        AppDriver.waitFor(() -> AppDriver.find(main.getWindow().getDecorView(), post) != null);
        ((android.view.View) AppDriver.find(main.getWindow().getDecorView(), post).getParent()).findViewById(R.id.video_preview).performClick();
        // The immersion screen is built from the start that the preview tap recorded, and made
        // visible so the recycler lays out its rows.
        VideoImmersionActivity2 imm = Robolectric.buildActivity(VideoImmersionActivity2.class, shadowOf(main).getNextStartedActivity()).setup().visible().get();
        android.support.v7.widget.RecyclerView feed = imm.findViewById(R.id.recycler_view);
        int[] slot = {-1};
        AppDriver.waitFor(() -> {
            for (int i = 0; i < feed.getAdapter().getItemCount(); i++) {
                // The loop keeps the last ad index it finds, so the assertion below checks where
                // the final ad sits.
                if (((VideoImmersionAdapter2) feed.getAdapter()).getItem(i) instanceof ImmersionApiAdItem) slot[0] = i;
            }
            return slot[0] >= 0;
        });
        assertEquals(3, slot[0]);
        feed.scrollToPosition(slot[0]);
        // Once the ad row is scrolled into view, its text must render.
        AppDriver.waitFor(() -> AppDriver.showsText(feed, "本地测试广告"));
    }
}
