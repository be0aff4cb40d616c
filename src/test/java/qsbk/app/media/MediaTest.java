/*
 * Robolectric tests that drive the app as a user would, through an AppDriver, and check the
 * results on screen, in shadow records and in the test server's answers to driver.get. Most video
 * tests first rebuild the shared player, then reach the post through the video tab, either in the
 * list or in the immersive feed. From there they tap, seek, go fullscreen, share, report, save or
 * leave the app. App-wide state outlives each test, so the tests reset it themselves: the report
 * list, the read mission and the played-video records in tearDown, the video cache and the stat
 * manager's registration where a test needs them. Views are found by text or id by searching the
 * decor view, and most steps poll with AppDriver.waitFor until the app has caught up.
 */
package qsbk.app.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.google.android.exoplayer2.upstream.cache.SimpleCache;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import qsbk.app.R;
import qsbk.app.activity.MainActivity;
import qsbk.app.activity.NewImageViewer;
import qsbk.app.activity.VideoImmersionActivity2;
import qsbk.app.business.media.common.QBPlayerManager;
import qsbk.app.business.media.video.PlayWidgetManager;
import qsbk.app.business.media.video.QBPlayerView;
import qsbk.app.business.media.video.QiushiListPlayerView2;
import qsbk.app.business.media.video.stat.VideoRecommendStatManager;
import qsbk.app.business.media.video.exo.ExoHelper;
import qsbk.app.business.media.video.stat.VideoRecommendStatService;
import qsbk.app.business.mission.ArticleReadMission;
import qsbk.app.business.report.ReportActivity;
import qsbk.app.business.service.ConfigService;
import qsbk.app.common.download.DownloadVideoService;
import qsbk.app.common.widget.CommonGuideLayout;
import qsbk.app.common.widget.SeekView;
import qsbk.app.core.ui.BrowseLargeImageActivity;
import qsbk.app.core.utils.AppUtils;
import qsbk.app.host.AppDriver;
import qsbk.app.model.qarticle.Article;
import qsbk.app.pay.ui.auth.AuthCardActivity;
import qsbk.app.pay.ui.auth.AuthManualActivity;
import qsbk.app.utils.ReportArticle;

/** Media and video: the immersive feed, its panels and tools, image viewers and pickers, missions. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MediaTest {

    /**
     * JUnit makes a new test instance for each test method, so each test gets its own driver;
     * tearDown stops it.
     */
    private final AppDriver driver = new AppDriver();
    /**
     * Set by whichever helper launched the main screen, so that withText calls can search it
     * later.
     */
    private MainActivity main;

    @After
    public void tearDown() {
        // A static collection that outlives the test, emptied so entries added here do not reach
        // the next test.
        ReportArticle.mReportArtcicle.clear();
        // The read mission is app-wide; a countdown left by one test would hold up the next test's.
        ArticleReadMission.getInstance().currentArticle = null;
        // Runs before the driver stops.
        forgetPlayedVideos();
        driver.stop();
    }

    /** The video cache is app-wide: an earlier test may have cached the videos already. */
    private static void forgetCachedVideos() {
        // Each of the two ExoHelper statics is read and then set to null, so the app builds new
        // ones the next time it plays a video.
        try {
            for (String name : new String[]{"downloadCache", "mediaSourceFactory"}) {
                java.lang.reflect.Field f = ExoHelper.class.getDeclaredField(name);
                f.setAccessible(true);
                // ExoPlayer's SimpleCache allows one live instance per cache folder, so the old
                // one is released before it is dropped; otherwise building a new one on the same
                // folder would fail. The other field is only nulled.
                if (f.get(null) instanceof SimpleCache) ((SimpleCache) f.get(null)).release();
                f.set(null, null);
            }
        } catch (ReflectiveOperationException e) {
            // A renamed or missing field fails the test here instead of leaving the cache in
            // place.
            throw new AssertionError(e);
        }
    }

    /**
     * Lists don't autoplay a video the app saw finish, and resume one where it stopped; both are
     * app-wide, and so is the widget that played last, which the next list pauses (keeping where
     * it stopped) before it plays.
     */
    private static void forgetPlayedVideos() {
        // The pause comes first because pausing records where the widget stopped; clearing after
        // it removes that record too.
        PlayWidgetManager.onPlayWidgetPause(PlayWidgetManager.getLast());
        PlayWidgetManager.clearComplete();
        PlayWidgetManager.videoProgress.clear();
    }

    /**
     * Returns the first view under the decor view whose text contains the given text, and null if
     * there is none. String.valueOf turns a null text into the word null rather than throwing.
     */
    private static View withText(Activity a, String text) {
        return AppDriver.find(a.getWindow().getDecorView(), v -> v instanceof TextView && String.valueOf(((TextView) v).getText()).contains(text));
    }

    /** The video tab's cell opens the post immersive, as a user taps it. */
    private VideoImmersionActivity2 openImmersive() {
        // The driver logs nothing in itself here; tests that need a user call driver.login before
        // this.
        main = driver.launchToMain();
        AppDriver.waitFor(() -> withText(main, "视频") != null);
        withText(main, "视频").performClick();
        AppDriver.waitFor(() -> withText(main, "跳舞的时候摔了一跤") != null);
        View cell = (View) withText(main, "跳舞的时候摔了一跤").getParent();
        cell.findViewById(R.id.video_preview).performClick();
        // Robolectric only records the activity the cell's tap started, so the intent is taken
        // from the record and built by hand.
        Intent intent = shadowOf(main).getNextStartedActivity();
        // visible() attaches the window, so views get measured and laid out and can take clicks
        // and touches.
        return Robolectric.buildActivity(VideoImmersionActivity2.class, intent).setup().visible().get();
    }

    private static void settle(long ms) {
        // Waits real wall-clock time by polling rather than moving the looper's clock, so threads
        // outside the main looper, such as the player's, get that much time to run.
        long end = System.currentTimeMillis() + ms;
        AppDriver.waitFor(() -> System.currentTimeMillis() > end);
    }

    /** Taps the cell's share button and answers the sheet with a choice, as the sheet does. */
    private static void shareSheetPicks(VideoImmersionActivity2 imm, int choice) {
        View share = AppDriver.find(imm.getWindow().getDecorView(), v -> v.getId() == R.id.share);
        share.performClick();
        // The sheet is started for result with request code 1 and is not run; the test answers in
        // its place, with the choice as the result code. For example, 7 leads to the report picker
        // and 12 to saving the video.
        ShadowActivity.IntentForResult sheet = shadowOf(imm).getNextStartedActivityForResult();
        assertEquals(1, sheet.requestCode);
        shadowOf(imm).receiveResult(sheet.intent, choice, new Intent());
    }

    @Test
    public void immersiveFeedPlaysThePostAndOpensItsCommentPanel() {
        VideoImmersionActivity2 imm = openImmersive();
        AppDriver.waitFor(() -> withText(imm, "跳舞的时候摔了一跤") != null);
        QBPlayerView player = (QBPlayerView) AppDriver.find(imm.getWindow().getDecorView(), v -> v.getId() == R.id.playerview);
        // Either file name passes; the player may pick the normal file or the low one.
        assertTrue(player.getVideo().endsWith("/media/120005.mp4") || player.getVideo().endsWith("/media/120005_low.mp4"));
        AppDriver.find(imm.getWindow().getDecorView(), v -> v.getId() == R.id.comment).performClick();
        AppDriver.waitFor(() -> withText(imm, "新舞种诞生") != null);
        // The comment panel is the drag layout, shown over the feed.
        assertEquals(View.VISIBLE, imm.findViewById(R.id.drag_layout).getVisibility());
        // The header counts the comment the list shows.
        AppDriver.waitFor(() -> withText(imm, "最新评论 1") != null);
    }

    @Test
    public void tappingThePlayingVideoPausesItAndTappingAgainPlaysOn() {
        // A new shared player for each test, so that no playback state from an earlier test leaks
        // in.
        QBPlayerManager.getInstance().reCreatePlayer();
        VideoImmersionActivity2 imm = openImmersive();
        QBPlayerView player = (QBPlayerView) AppDriver.find(imm.getWindow().getDecorView(), v -> v.getId() == R.id.playerview);
        // The wait for at least one second of play makes sure the tap lands on a video that is
        // really running.
        AppDriver.waitFor(() -> player.isPlaying() && player.getCurrentTime() >= 1000);
        player.performClick();
        long at = player.getCurrentTime();
        settle(1000);
        // Paused, the video stays where it was tapped (give or take the player thread's last step).
        assertFalse(player.isPlaying());
        // A 200 ms margin allows for the player thread's last step after the pause.
        assertTrue(player.getCurrentTime() < at + 200);
        player.performClick();
        // Playing on means passing the paused position, not restarting from zero.
        AppDriver.waitFor(() -> player.isPlaying() && player.getCurrentTime() > at);
    }

    @Test
    public void draggingTheCommentPanelsSeekBarSeeksTheVideo() {
        QBPlayerManager.getInstance().reCreatePlayer();
        VideoImmersionActivity2 imm = openImmersive();
        AppDriver.find(imm.getWindow().getDecorView(), v -> v.getId() == R.id.comment).performClick();
        QBPlayerView panel = imm.findViewById(R.id.video_player_view);
        // Under 5 s of play here, so any position of 9 s or more after the touch can only come
        // from the seek.
        AppDriver.waitFor(() -> withText(imm, "新舞种诞生") != null && panel.isPlaying() && panel.getCurrentTime() < 5000);
        // The user drags the bar under the video to two thirds of its width and lets go.
        touchAt(imm, panel.findViewById(R.id.iplayer_seekbar), 2 / 3f);
        // The video is 15 s long, so two thirds of the bar is 10 s; asserting 9 s leaves room for
        // the bar's padding.
        assertTrue(panel.getCurrentTime() >= 9000);
    }

    /** A finger pressed and let go at a fraction of the view's width where it shows on screen, through the window. */
    private static void touchAt(Activity a, View v, float fraction) {
        // A new user's first-time guide lies over the screen and takes the first touch; the user waits for it to go.
        AppDriver.waitFor(() -> AppDriver.find(a.getWindow().getDecorView(), g -> g instanceof CommonGuideLayout) == null);
        // transformMatrixToGlobal includes every parent's offsets, scale and rotation, so the
        // point lands right even on the fullscreen player turned -90°.
        android.graphics.Matrix toScreen = new android.graphics.Matrix();
        v.transformMatrixToGlobal(toScreen);
        // X is the given fraction along the view's own width, and Y is its vertical middle, both
        // in view coordinates before mapping.
        float[] p = {v.getWidth() * fraction, v.getHeight() / 2f};
        toScreen.mapPoints(p);
        // Both events use the current uptime and end 100 ms apart at the same point, which makes a
        // tap rather than a drag.
        long t = android.os.SystemClock.uptimeMillis();
        // The events go in at the decor view, so every parent and any overlay sees them in turn,
        // as with a real finger.
        a.getWindow().getDecorView().dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, p[0], p[1], 0));
        a.getWindow().getDecorView().dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 100, android.view.MotionEvent.ACTION_UP, p[0], p[1], 0));
    }

    @Test
    public void followInTheImmersiveFeedFollowsThePoster() throws Exception {
        // Following needs a signed-in user.
        driver.login("阿强", "pass1005");
        VideoImmersionActivity2 imm = openImmersive();
        // The follow button appears only once the post's poster data has loaded.
        AppDriver.waitFor(() -> AppDriver.find(imm.getWindow().getDecorView(), v -> v.getId() == R.id.follow) != null);
        View follow = AppDriver.find(imm.getWindow().getDecorView(), v -> v.getId() == R.id.follow);
        follow.performClick();
        // The button hides once the follow has been made; the server's follow list for user 1005
        // must then name the poster.
        AppDriver.waitFor(() -> follow.getVisibility() == View.GONE);
        assertTrue(driver.get("/user/1005/follows").toString().contains("\"小红\""));
    }

    @Test
    public void reportChosenInTheShareSheetOpensTheReasonPickerAndIsStored() throws Exception {
        driver.login("小明", "pass1001");
        VideoImmersionActivity2 imm = openImmersive();
        AppDriver.waitFor(() -> withText(imm, "跳舞的时候摔了一跤") != null);
        // Choice 7 answers the sheet with report.
        shareSheetPicks(imm, 7);
        ShadowActivity.IntentForResult pick = shadowOf(imm).getNextStartedActivityForResult();
        assertEquals(ReportActivity.class.getName(), pick.intent.getComponent().getClassName());
        // The reason picker is started for result with request code 3.
        assertEquals(3, pick.requestCode);
        // The reasons show in an alert dialog that the picker opens, and its list has this id.
        ReportActivity reasons = Robolectric.buildActivity(ReportActivity.class, pick.intent).setup().get();
        ListView list = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.comment_share);
        // The third reason listed, whose value (3) the picker answers with.
        list.performItemClick(list.getAdapter().getView(2, null, list), 2, 0);
        assertTrue(reasons.isFinishing());
        assertEquals(3, shadowOf(reasons).getResultCode());
        // The picker's result is passed back by hand, as Robolectric does not return it, and the
        // immersive then sends the report to the server.
        shadowOf(imm).receiveResult(pick.intent, shadowOf(reasons).getResultCode(), shadowOf(reasons).getResultIntent());
        AppDriver.waitFor(() -> {
            try {
                // The lambda cannot throw the checked IOException, so it is wrapped below.
                return driver.get("/article/120005/reports").toString().contains("\"reason\":\"3\"");
            } catch (java.io.IOException e) {
                throw new AssertionError(e);
            }
        });
    }

    @Test
    public void savingTheVideoDownloadsItFromTheServer() throws Exception {
        // Saving writes to external storage, which needs these two permissions.
        shadowOf(driver.app).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE);
        DownloadVideoService service = Robolectric.buildService(DownloadVideoService.class).create().get();
        // Robolectric does not run real services on bind; this makes bindService hand the app this
        // service's binder.
        shadowOf(driver.app).setComponentNameAndServiceForBindService(new ComponentName(driver.app, DownloadVideoService.class), service.onBind(null));
        VideoImmersionActivity2 imm = openImmersive();
        AppDriver.waitFor(() -> withText(imm, "跳舞的时候摔了一跤") != null);
        // Choice 12 answers the sheet with save.
        shareSheetPicks(imm, 12);
        File dir = new File(Environment.getExternalStorageDirectory(), "qsbk/video");
        AppDriver.waitFor(() -> "保存成功，文件保存于/sdcard/qsbk/video下".equals(ShadowToast.getTextOfLatestToast()));
        // Reads the first file in the folder; the text served for the video holds this marker, so
        // finding it shows the bytes came from the server.
        String saved = new String(Files.readAllBytes(dir.listFiles()[0].toPath()), StandardCharsets.UTF_8);
        assertTrue(saved.contains("120005 second 14"));
    }

    @Test
    public void watchingAVideoPostForItsLengthReportsTheRead() throws Exception {
        driver.login("小明", "pass1001");
        VideoImmersionActivity2 imm = openImmersive();
        AppDriver.waitFor(() -> withText(imm, "跳舞的时候摔了一跤") != null);
        // Moving the main looper's clock 16 s passes the 15 s video length, so timers set for the
        // full watch fire now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
        // Real time for the read report's network call to reach the server.
        settle(2000);
        // The read was already reported, so reporting it again counts one read and earns nothing more.
        com.google.gson.JsonObject again = driver.get("/mission/article/view?article_id=120005");
        assertEquals(1, again.get("read_count").getAsInt());
        assertFalse(again.has("qiushi_mission"));
    }

    @Test
    public void watchTimeOfAListVideoIsUploadedWhenTheUserLeavesTheApp() throws Exception {
        // The shared player is app-wide; one made in an earlier test runs on a playback thread the sandbox has reset.
        QBPlayerManager.getInstance().reCreatePlayer();
        // A video recorded as finished would not autoplay, and a stored position would change
        // where it starts.
        forgetPlayedVideos();
        driver.login("小明", "pass1001");
        main = driver.launchToMain();
        AppDriver.waitFor(() -> withText(main, "视频") != null);
        withText(main, "视频").performClick();
        AppDriver.waitFor(() -> withText(main, "跳舞的时候摔了一跤") != null);
        // The video tab autoplays its first video; the user watches three seconds of it.
        QiushiListPlayerView2 player = (QiushiListPlayerView2) ((View) withText(main, "跳舞的时候摔了一跤").getParent()).findViewById(R.id.playerview);
        // Three seconds of play, so the uploaded watch time can be checked against that floor.
        AppDriver.waitFor(() -> player.isPlaying() && player.getCurrentTime() >= 3000);
        // The stat manager is app-wide (a Kotlin object) and watches the application it first met, which may be an earlier test's.
        java.lang.reflect.Method register = VideoRecommendStatManager.class.getDeclaredMethod("register");
        register.setAccessible(true);
        register.invoke(VideoRecommendStatManager.INSTANCE);
        // Instrumentation's pause and stop calls give the lifecycle a device sends when the user
        // goes home.
        android.app.Instrumentation home = androidx.test.platform.app.InstrumentationRegistry.getInstrumentation();
        home.callActivityOnPause(main);
        // The list stops its player in a task it posts on pause, which a device runs before the app is stopped.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(player.isPlaying());
        home.callActivityOnStop(main);
        Intent upload;
        // Started-service intents come out one at a time in order; the loop drops the others until
        // it reaches the stat service.
        do {
            upload = shadowOf(driver.app).getNextStartedService();
        } while (!VideoRecommendStatService.class.getName().equals(upload.getComponent().getClassName()));
        // handleIntent runs the intent service's work at once, on this thread.
        Robolectric.buildIntentService(VideoRecommendStatService.class, upload).create().handleIntent();
        // A one-slot array lets the lambda hand the found params out.
        String[] params = new String[1];
        AppDriver.waitFor(() -> {
            try {
                for (com.google.gson.JsonElement e : driver.get("/stat/report").getAsJsonArray("events")) {
                    com.google.gson.JsonObject event = e.getAsJsonObject();
                    // Only watch_video events count; the first param is one string of
                    // comma-separated fields.
                    if ("watch_video".equals(event.get("id").getAsString())) params[0] = event.getAsJsonArray("params").get(0).getAsString();
                }
                return params[0] != null;
            } catch (java.io.IOException e) {
                throw new AssertionError(e);
            }
        });
        // user, post, video length, time watched, where it stopped (seconds)
        String[] f = params[0].split(", ?");
        // Checks the user, the post and the 15 s length together.
        assertEquals("1001 120005 15.0", f[0] + " " + f[1] + " " + f[2]);
        // The watch time is at least the 3 s waited and under the full 15 s; the stop position is
        // at least 3 s.
        assertTrue(params[0], Float.parseFloat(f[3]) >= 3f && Float.parseFloat(f[3]) < 15f && Float.parseFloat(f[4]) >= 3f);
    }

    @Test
    public void fullscreenTakesOverThePlayingVideoAndBackHandsItToTheCell() {
        QBPlayerManager.getInstance().reCreatePlayer();
        VideoImmersionActivity2 imm = openImmersive();
        QBPlayerView cell = (QBPlayerView) AppDriver.find(imm.getWindow().getDecorView(), v -> v.getId() == R.id.playerview);
        AppDriver.waitFor(() -> cell.isPlaying() && cell.getCurrentTime() >= 2000);
        QBPlayerView full = fullscreen(imm);
        // The fullscreen player takes over the same video.
        AppDriver.waitFor(full::isPlaying);
        assertEquals(cell.getVideo(), full.getVideo());
        assertFalse(cell.isPlaying());
        // The fullscreen player keeps the position the cell had reached instead of starting again.
        assertTrue(full.getCurrentTime() >= 2000);
        // The list behind the fullscreen player is hidden.
        assertEquals(View.INVISIBLE, imm.findViewById(R.id.ptr).getVisibility());
        // Back leaves fullscreen first: the cell plays again, the list shows, and the activity
        // stays open.
        imm.onBackPressed();
        AppDriver.waitFor(() -> cell.isPlaying() && imm.findViewById(R.id.ptr).getVisibility() == View.VISIBLE);
        assertFalse(imm.isFinishing());
    }

    @Test
    public void draggingTheFullscreenSeekBarSeeksTheVideo() {
        QBPlayerManager.getInstance().reCreatePlayer();
        VideoImmersionActivity2 imm = openImmersive();
        AppDriver.waitFor(() -> withText(imm, "跳舞的时候摔了一跤") != null);
        QBPlayerView full = fullscreen(imm);
        View bar = full.findViewById(R.id.iplayer_seekbar);
        // The bar follows playback; turned a quarter, it runs along the screen's long side.
        AppDriver.waitFor(() -> full.isPlaying() && full.getCurrentTime() < 5000 && ((SeekView) bar).getProgress() > 0 && full.getRotation() == -90f);
        // Only a rotated bar can be longer than the screen's width.
        assertTrue(bar.getWidth() > imm.getWindow().getDecorView().getWidth());
        // The user drags it to two thirds of its length and lets go.
        touchAt(imm, bar, 2 / 3f);
        // Two thirds of 15 s is 10 s; the assertion allows 1 s for the bar's padding.
        assertTrue(full.getCurrentTime() >= 9000);
    }

    @Test
    public void theFullscreenControlsPauseTheVideoAndPlayItAgain() {
        QBPlayerManager.getInstance().reCreatePlayer();
        VideoImmersionActivity2 imm = openImmersive();
        AppDriver.waitFor(() -> withText(imm, "跳舞的时候摔了一跤") != null);
        QBPlayerView full = fullscreen(imm);
        View pause = full.findViewById(R.id.iplayer_pause_view);
        View play = full.findViewById(R.id.iplayer_play_view);
        // While it plays the controls go; a tap on the video beside the button brings them back.
        AppDriver.waitFor(() -> full.isPlaying() && full.getRotation() == -90f && !pause.isShown());
        // A quarter of the way along keeps the tap off the centred buttons, so it only brings the
        // controls back.
        touchAt(imm, full, 1 / 4f);
        // The button needs a size before touchAt can find its middle.
        AppDriver.waitFor(() -> pause.isShown() && pause.getWidth() > 0);
        long at = full.getCurrentTime();
        touchAt(imm, pause, 1 / 2f);
        AppDriver.waitFor(() -> !full.isPlaying() && play.isShown());
        settle(1000);
        // Paused, the video stays where it was tapped (give or take the player thread's last step).
        assertTrue(full.getCurrentTime() < at + 1000);
        touchAt(imm, play, 1 / 2f);
        // Passing the paused point by over a second shows play went on from there.
        AppDriver.waitFor(() -> full.isPlaying() && full.getCurrentTime() > at + 1000 && pause.isShown());
    }

    /** The user taps the post's fullscreen button; the fullscreen player. */
    private static QBPlayerView fullscreen(Activity imm) {
        // Returns the view with the fullscreen player's id, so callers get the player that took
        // over.
        AppDriver.find(imm.getWindow().getDecorView(), v -> v.getId() == R.id.fullscreen).performClick();
        return imm.findViewById(R.id.full_screen_play_view);
    }

    private static int positionOf(ListView list, String id) {
        // The adapter is checked on each pass, so a list without one gives -1 rather than
        // throwing.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            // Only Article items match; any other item type is skipped.
            if (item instanceof Article && id.equals(((Article) item).id)) return i;
        }
        // -1 when no item of the adapter has that id.
        return -1;
    }

    /** The media files the server sent, as "file range" lines. */
    private String mediaRequests() throws java.io.IOException {
        StringBuilder out = new StringBuilder();
        for (com.google.gson.JsonElement e : driver.get("/media_requests").getAsJsonArray("requests")) {
            com.google.gson.JsonObject r = e.getAsJsonObject();
            // The range is appended as its JSON text, so a string range keeps its quotes and a
            // missing one, for which Gson's get gives null, appears as null.
            out.append(r.get("file").getAsString()).append(' ').append(r.get("range")).append('\n');
        }
        return out.toString();
    }

    @Test
    public void nextVideoIsCachedAheadSoPlayingItDownloadsItNoMore() throws Exception {
        QBPlayerManager.getInstance().reCreatePlayer();
        // Without this the next video could already be cached from an earlier test, and no request
        // for it would show.
        forgetCachedVideos();
        VideoImmersionActivity2 imm = openImmersive();
        String[] cached = new String[1];
        AppDriver.waitFor(() -> {
            try {
                cached[0] = mediaRequests();
                // A request for 120002, the next post, shows the feed caching it ahead while
                // 120005 plays.
                return cached[0].contains("120002");
            } catch (java.io.IOException e) {
                throw new AssertionError(e);
            }
        });
        // A second more lets the caching finish before the record is taken.
        settle(1000);
        cached[0] = mediaRequests();
        AppDriver.find(imm.getWindow().getDecorView(), v -> v.getId() == R.id.next).performClick();
        AppDriver.waitFor(() -> {
            // Any player that plays will do; the next post may play in a different view.
            View p = AppDriver.find(imm.getWindow().getDecorView(), v -> v instanceof QBPlayerView && ((QBPlayerView) v).isPlaying());
            return p != null && ((QBPlayerView) p).getVideo().contains("/media/120002") && ((QBPlayerView) p).getCurrentTime() >= 2000;
        });
        // An unchanged request list means the next video played from the cache alone.
        assertEquals(cached[0], mediaRequests());
    }

    @Test
    public void tallPictureOfAPostOpensTiledInTheViewer() {
        main = driver.launchToMain();
        AppDriver.waitFor(() -> withText(main, "纯图") != null);
        withText(main, "纯图").performClick();
        // The user scrolls the list down to the post.
        AppDriver.waitFor(() -> {
            ListView list = (ListView) AppDriver.find(main.getWindow().getDecorView(), v -> v instanceof ListView && positionOf((ListView) v, "120009") >= 0);
            // Each poll selects the post's row again until it is on screen, as the list may still
            // be filling or shifting.
            if (list != null) list.setSelection(positionOf(list, "120009"));
            return withText(main, "一张长图") != null;
        });
        View cell = (View) withText(main, "一张长图").getParent();
        ((ViewGroup) cell.findViewById(R.id.qiushi_image_layout)).getChildAt(0).performClick();
        NewImageViewer viewer = AppDriver.next(main, NewImageViewer.class);
        SubsamplingScaleImageView tiles = viewer.findViewById(R.id.big_image);
        // The tiled view reports the picture's source size once it is decoded; 200 by 1600 is the
        // tall picture.
        AppDriver.waitFor(() -> tiles.getSHeight() == 1600);
        assertEquals(200, tiles.getSWidth());
        // The progress spinner is gone once the picture shows.
        assertEquals(View.GONE, viewer.findViewById(R.id.id_progress).getVisibility());
    }

    /** The video tab, opened from the start, once its first video autoplays; its player. */
    private QiushiListPlayerView2 playingFirstVideoOfTheVideoTab() {
        QBPlayerManager.getInstance().reCreatePlayer();
        main = driver.launchToMain();
        AppDriver.waitFor(() -> withText(main, "视频") != null);
        withText(main, "视频").performClick();
        AppDriver.waitFor(() -> withText(main, "跳舞的时候摔了一跤") != null);
        QiushiListPlayerView2 player = (QiushiListPlayerView2) ((View) withText(main, "跳舞的时候摔了一跤").getParent()).findViewById(R.id.playerview);
        // Returns only once the list has started autoplay.
        AppDriver.waitFor(player::isPlaying);
        return player;
    }

    @Test
    public void listVideoAtItsEndOffersReplay() {
        QiushiListPlayerView2 player = playingFirstVideoOfTheVideoTab();
        // 14.5 s is half a second before the 15 s end, so the video finishes almost at once.
        player.seekTo(14_500L);
        View overlay = player.findViewById(R.id.overlay);
        View replay = overlay.findViewById(R.id.replay);
        View pager = player;
        while (!(pager instanceof android.support.v4.view.ViewPager)) pager = (View) pager.getParent();
        View tabs = pager;
        int[] at = new int[2];
        // The tab pager slides the video list in as frames are drawn, which the sandbox does not do by itself.
        AppDriver.waitFor(() -> {
            // Each call moves the pager's scroll one step further.
            tabs.computeScroll();
            replay.getLocationInWindow(at);
            // The replay button must show and its left edge lie inside the window before it can
            // take a tap.
            return overlay.isShown() && at[0] >= 0 && at[0] < main.getWindow().getDecorView().getWidth();
        });
        AppDriver.tap(replay);
        AppDriver.waitFor(() -> player.isPlaying() && !overlay.isShown());
    }

    @Test
    public void scrollingTheVideoListPlaysTheVideoThatSettlesInView() {
        View first = playingFirstVideoOfTheVideoTab();
        View up = first;
        while (!(up instanceof ListView)) up = (View) up.getParent();
        ListView list = (ListView) up;
        // Scrolls the list until the row of post 120002 reaches the top.
        list.smoothScrollToPositionFromTop(positionOf(list, "120002"), 0);
        AppDriver.waitFor(() -> {
            View p = AppDriver.find(list, v -> v instanceof QBPlayerView && ((QBPlayerView) v).isPlaying());
            return p != null && ((QBPlayerView) p).getVideo().contains("/media/120002");
        });
        // The video that scrolled away no longer plays.
        assertEquals(null, AppDriver.find(list, v -> v instanceof QBPlayerView && ((QBPlayerView) v).isPlaying() && ((QBPlayerView) v).getVideo().contains("/media/120005")));
    }

    @Test
    public void scrollingTheCircleVideoOfTheVideoListIntoViewPlaysIt() throws Exception {
        QBPlayerManager.getInstance().reCreatePlayer();
        // The config the app fetches at start turns the circle videos of the video list on; the sandbox runs no job-service work by itself.
        java.lang.reflect.Method work = ConfigService.class.getDeclaredMethod("onHandleWork", Intent.class);
        work.setAccessible(true);
        work.invoke(Robolectric.buildService(ConfigService.class).create().get(), new Intent());
        // The list asks for its circle videos before its posts; one task at a time, the answers come in that order.
        ShadowPausedAsyncTask.overrideExecutor(java.util.concurrent.Executors.newSingleThreadExecutor());
        main = driver.launchToMain();
        AppDriver.waitFor(() -> withText(main, "视频") != null);
        withText(main, "视频").performClick();
        AppDriver.waitFor(() -> withText(main, "新学的舞") != null);
        View cell = withText(main, "新学的舞");
        while (!(cell.getParent() instanceof ListView)) cell = (View) cell.getParent();
        // The circle video's player uses a different id from the list's other players.
        QBPlayerView player = cell.findViewById(R.id.videoView);
        ListView list = (ListView) cell.getParent();
        list.smoothScrollToPositionFromTop(list.getPositionForView(cell), 0);
        AppDriver.waitFor(() -> player.isPlaying() && player.getCurrentTime() > 0);
    }

    /** The manual real-name review, reached as a user whose ID check failed reaches it. */
    private AuthManualActivity openManualReview() {
        driver.login("小红", "pass1002");
        // A bare activity serves as the starting point for the auth screen.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        AppUtils.getInstance().getUserInfoProvider().toAuth(host);
        AuthCardActivity auth = AppDriver.next(host, AuthCardActivity.class);
        ((EditText) auth.findViewById(R.id.et_name)).setText("张三");
        ((EditText) auth.findViewById(R.id.et_card)).setText("110101199208154569");
        // The check fails on the test server, and only then does the manual option show.
        auth.findViewById(R.id.tv_auth).performClick();
        AppDriver.waitFor(() -> auth.findViewById(R.id.manual_rel).getVisibility() == View.VISIBLE);
        auth.findViewById(R.id.tv_manual).performClick();
        // Manual review is started for result; its intent is built by hand, as Robolectric records
        // it without running it.
        ShadowActivity.IntentForResult asked = shadowOf(auth).getNextStartedActivityForResult();
        return Robolectric.buildActivity(AuthManualActivity.class, asked.intent).setup().get();
    }

    @Test
    public void cardPhotoOpensFullScreenAndATapClosesIt() throws Exception {
        AuthManualActivity manual = openManualReview();
        File photo = File.createTempFile("card", ".png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // An 8 by 8 PNG, small enough to decode, stands in for the cropped card photo.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Delivers a crop result, with the photo's file Uri as its output, as the crop screen
        // would return it.
        shadowOf(manual).callOnActivityResult(com.soundcloud.android.crop.Crop.REQUEST_CROP, Activity.RESULT_OK,
                new Intent().putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photo)));
        AppDriver.waitFor(() -> manual.findViewById(R.id.iv_card).getVisibility() == View.VISIBLE);
        manual.findViewById(R.id.iv_card).performClick();
        BrowseLargeImageActivity big = AppDriver.next(manual, BrowseLargeImageActivity.class);
        // The viewer gets the photo as a file URL built from its path.
        assertEquals("file://" + photo.getAbsolutePath(), big.getIntent().getStringExtra("url"));
        AppDriver.waitFor(() -> big.findViewById(R.id.loading).getVisibility() == View.GONE);
        big.findViewById(R.id.iv_download).performClick();
        // The save toast starts with the success text; anything after it is not checked.
        AppDriver.waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith(big.getString(R.string.browse_large_image_save_success)));
        big.findViewById(R.id.wrapper).performClick();
        // Tapping the wrapper around the picture finishes the viewer.
        assertTrue(big.isFinishing());
    }

    @Test
    public void uploadButtonOffersTheAlbumAndTheCameraOnceAllowed() {
        AuthManualActivity manual = openManualReview();
        manual.findViewById(R.id.iv_upload).performClick();
        // The upload sheet is a dialog offering the album and the camera.
        ShadowDialog.getLatestDialog().findViewById(R.id.album).performClick();
        Intent album = shadowOf(manual).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, album.getAction());
        // The album choice asks for any image through a content picker.
        assertEquals("image/*", album.getType());
        // Without the camera permission the sheet only asks for it.
        manual.findViewById(R.id.iv_upload).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.takephoto).performClick();
        assertEquals(android.Manifest.permission.CAMERA, shadowOf(manual).getLastRequestedPermission().requestedPermissions[0]);
        // The next started-for-result record has request code 1000, not a camera intent.
        assertEquals(1000, shadowOf(manual).getNextStartedActivityForResult().requestCode);
        shadowOf(driver.app).grantPermissions(android.Manifest.permission.CAMERA);
        manual.findViewById(R.id.iv_upload).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.takephoto).performClick();
        // With the permission granted, the same choice starts the image-capture intent.
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(manual).getNextStartedActivityForResult().intent.getAction());
    }
}
