/*
 * Drives the app through the circle-post read and comment missions against the test server. Each
 * test logs in and opens the first post of the circle topic list, then either runs the main
 * looper's clock or posts a comment. It then checks the reward popup, the screens its button
 * opens, the wallet's coin page, or the server's own view of the mission. CircleReadMission is one
 * instance for the whole process, so the @Before hook clears it, and each test builds its own post
 * screen from the intent the feed click started.
 */
package qsbk.app.mission;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import qsbk.app.R;
import qsbk.app.activity.MainActivity;
import qsbk.app.activity.RedirectActivity;
import qsbk.app.business.mission.CircleReadMission;
import qsbk.app.host.AppDriver;
import qsbk.app.live.ui.task.UserTaskActivity;
import qsbk.app.me.wallet.WalletActivity;
import qsbk.app.qycircle.base.QiuyouCircleFragment;
import qsbk.app.qycircle.detail.CircleArticleActivity;

/** Read missions: a post read for its full time is reported and the reward pops up. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MissionTest {

    private final AppDriver driver = new AppDriver();

    @Before
    public void leaveAnyPostOfAnEarlierTest() {
        // The mission is a process-wide singleton; a post left open by another test would still hold it.
        CircleReadMission.getInstance().readStop();
    }

    @After
    public void tearDown() {
        driver.stop();
    }

    /**
     * Waits for a known post's text so the list has rows before clicking. The first data row sits
     * at index getHeaderViewsCount(): with one header view, the click goes to child 1. Under
     * Robolectric the click only records the start, so the post screen is built here from that
     * intent, and its controller is returned for tests that drive its lifecycle.
     */
    private ActivityController<CircleArticleActivity> openFirstCirclePost() {
        MainActivity main = driver.launchToMain();
        main.gotoTab(MainActivity.TAB_QIUYOUCIRCLE, QiuyouCircleFragment.INDEX_TOPIC);
        AppDriver.waitFor(() -> AppDriver.showsText(main.getCurrentFragment().getView(), "今晚吃火锅"));
        ListView list = main.getCurrentFragment().getView().findViewById(R.id.listview);
        int position = list.getHeaderViewsCount();
        list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
        Intent detail = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(CircleArticleActivity.class, detail).setup();
    }

    @Test
    public void circlePostReadForFifteenSecondsEarnsTheReadReward() {
        driver.login("小明", "pass1001");
        Activity post = openFirstCirclePost().get();
        // Moves the paused main looper's clock 16 seconds ahead, one past the read time, so the
        // posted countdown runs without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
        AppDriver.waitFor(() -> AppDriver.showsText(post.getWindow().getDecorView(), "阅读完成，获得糗币 +5"));
        assertTrue(AppDriver.showsText(post.getWindow().getDecorView(), "+5"));
    }

    /** Comments on the first circle post and waits for the reward popup. */
    private Activity commentOnFirstCirclePost() {
        Activity post = openFirstCirclePost().get();
        // The comment field is only filled once the send button exists, since before that the
        // comment bar is not there to type into.
        AppDriver.waitFor(() -> post.findViewById(R.id.send) != null);
        ((EditText) post.findViewById(R.id.addCmtEditText)).setText("我也去");
        post.findViewById(R.id.send).performClick();
        AppDriver.waitFor(() -> AppDriver.showsText(post.getWindow().getDecorView(), "评论成功，获得糗币 +2"));
        return post;
    }

    @Test
    public void firstCommentOnACirclePostEarnsTheRewardWhoseButtonOpensTheTasks() {
        driver.login("小明", "pass1001");
        Activity post = commentOnFirstCirclePost();
        // The popup's button is found by id in the post's window; its tap goes through
        // RedirectActivity, which then opens the task list, so both hops are checked in order.
        AppDriver.find(post.getWindow().getDecorView(), v -> v.getId() == R.id.btn).performClick();
        RedirectActivity router = AppDriver.next(post, RedirectActivity.class);
        AppDriver.next(router, UserTaskActivity.class);
    }

    @Test
    public void commentRewardIsCreditedToTheCoinWallet() {
        driver.login("小明", "pass1001");
        commentOnFirstCirclePost();
        Activity router = Robolectric.buildActivity(RedirectActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("mqsbk://wallet"))).setup().get();
        WalletActivity wallet = AppDriver.next(router, WalletActivity.class);
        wallet.findViewById(R.id.tab_coin).performClick();
        View decor = wallet.getWindow().getDecorView();
        // Today's figure of 2 matches the +2 the comment just earned, so the reward was credited
        // and not only shown.
        AppDriver.waitFor(() -> AppDriver.showsText(decor, "今日获得 2，累计获得 22") && AppDriver.showsText(decor, "评论奖励"));
        assertTrue(AppDriver.showsText(decor, "502"));
    }

    @Test
    public void leavingThePostStopsItsReadCountdown() throws Exception {
        driver.login("小明", "pass1001");
        ActivityController<CircleArticleActivity> post = openFirstCirclePost();
        // The singleton holds the open post from the moment its screen opens, so the id is taken
        // before the screen is destroyed.
        String id = CircleReadMission.getInstance().currentCircle.id;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // Five seconds in, well short of the read time, the screen is torn down. The next 15
        // seconds take the clock to 20, past the point where a still-running countdown would have
        // reported.
        post.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        // Gives any report already handed to a background thread real time to reach the server
        // before the server is asked.
        Thread.sleep(300);
        // The read was never reported, so reporting it now still earns the reward.
        assertTrue(driver.get("/mission/article/view?article_id=" + id).has("qiushi_mission"));
    }
}
