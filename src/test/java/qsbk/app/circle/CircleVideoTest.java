package qsbk.app.circle;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import java.time.Duration;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import qsbk.app.R;
import qsbk.app.activity.MainActivity;
import qsbk.app.business.media.common.QBPlayerManager;
import qsbk.app.business.media.video.QBPlayerView;
import qsbk.app.business.service.ConfigService;
import qsbk.app.host.AppDriver;
import qsbk.app.model.qycircle.CircleArticle;
import qsbk.app.qycircle.detail.VideoImmersionCircleActivity;
import qsbk.app.utils.SharePreferenceUtils;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CircleVideoTest {

    private final AppDriver driver = new AppDriver();

    private final ExecutorService mBackground = Executors.newSingleThreadExecutor();

    @After
    public void tearDown() {
        mBackground.shutdownNow();
        driver.stop();
    }

    private static View withText(Activity a, String text) {
        return AppDriver.find(a.getWindow().getDecorView(), v -> v instanceof TextView && String.valueOf(((TextView) v).getText()).contains(text));
    }

    /** The config fetch the app enqueues at start; the sandbox runs no job-service work by itself. */
    private static void fetchConfig() throws Exception {
        Method work = ConfigService.class.getDeclaredMethod("onHandleWork", Intent.class);
        work.setAccessible(true);
        work.invoke(Robolectric.buildService(ConfigService.class).create().get(), new Intent());
        AppDriver.waitFor(() -> !SharePreferenceUtils.getSharePreferencesValue("lastVerifyConfigTime").isEmpty());
    }

    @Test
    public void circleVideoInTheVideoFeedOpensTheImmersivePage() throws Exception {
        // The shared player is app-wide; one made in an earlier test runs on a playback thread the sandbox has reset.
        QBPlayerManager.getInstance().reCreatePlayer();
        fetchConfig();
        // The feed mixes in the circle videos that came before its posts, as it asks for them first;
        // background work here runs one task at a time, so the answers come in the order asked.
        ShadowPausedAsyncTask.overrideExecutor(mBackground);
        MainActivity main = driver.launchToMain();
        AppDriver.waitFor(() -> withText(main, "视频") != null);
        withText(main, "视频").performClick();
        // The config mixes a circle video in after every two posts of the video feed.
        AppDriver.waitFor(() -> withText(main, "新学的舞") != null);
        View cell = withText(main, "新学的舞");
        while (cell.findViewById(R.id.videoView) == null) cell = (View) cell.getParent();
        // The pager slides to the tab as frames are drawn, which Robolectric does not do by itself; the list brings the cell up.
        View pager = cell;
        while (!(pager instanceof ViewPager)) pager = (View) pager.getParent();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        pager.computeScroll();
        pager.computeScroll();
        ListView list = (ListView) cell.getParent();
        list.setSelection(list.getPositionForView(cell));
        shadowOf(Looper.getMainLooper()).idle();
        cell = withText(main, "新学的舞");
        while (cell.findViewById(R.id.videoView) == null) cell = (View) cell.getParent();
        AppDriver.tap(cell.findViewById(R.id.videoView));
        final Activity page = Screens.next(main, VideoImmersionCircleActivity.class);
        AppDriver.waitFor(() -> AppDriver.showsText(page.getWindow().getDecorView(), "新学的舞"));
        // The page plays the post's video, fetched from the server.
        QBPlayerView player = (QBPlayerView) AppDriver.find(page.getWindow().getDecorView(), v -> v.getId() == R.id.playerview);
        assertTrue(player.getVideo().contains("/media/88003"));
        AppDriver.waitFor(() -> player.isPlaying() && player.getCurrentTime() >= 1000);
    }

    @Test
    public void leavingTheImmersivePageBeforeItsPageFailsClosesCleanly() throws Exception {
        MainActivity main = driver.launchToMain();
        CircleArticle article = (CircleArticle) CircleArticle.parseJson(new JSONObject(
                driver.get("/circle/article/88003/comments").getAsJsonObject("article").toString()));
        // The page's requests wait until the user has left it; by then the network is gone.
        List<Runnable> held = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        VideoImmersionCircleActivity.launch(main, article, 0, true);
        Robolectric.buildActivity(VideoImmersionCircleActivity.class, shadowOf(main).getNextStartedActivity())
                .setup().pause().stop().destroy();
        ShadowPausedAsyncTask.overrideExecutor(null);
        driver.server.stop();
        held.forEach(mBackground::execute);
        mBackground.shutdown();
        mBackground.awaitTermination(30, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
