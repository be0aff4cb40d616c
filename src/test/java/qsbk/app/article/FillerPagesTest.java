/*
 * Robolectric tests that run the app through AppDriver against a seeded local server and check the
 * extra pages the slide viewer places next to feed or history posts: a recommended circle topic, a
 * group recommendation, a topic banner and a pushed collection. Most tests find a shown ListView
 * whose adapter holds an item of the wanted type, tap the post beside that item, and then move the
 * slide ViewPager one page to reach the extra page. The driver field is shared by all tests and
 * can be replaced mid-test with one built from an edited seed. Two pieces of process-wide state
 * are set up by hand: the config fetch is run by reflection, and old receivers are removed from
 * the JVM-wide LocalBroadcastManager.
 */
package qsbk.app.article;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.google.gson.JsonObject;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import qsbk.app.R;
import qsbk.app.activity.MainActivity;
import qsbk.app.business.push.PushMessageReceiver;
import qsbk.app.business.service.ConfigService;
import qsbk.app.host.AppDriver;
import qsbk.app.me.history.HistoryActivity;
import qsbk.app.model.common.Qsjx;
import qsbk.app.model.im.GroupRecommend;
import qsbk.app.model.qycircle.CircleTopic;
import qsbk.app.model.qycircle.CircleTopicBanner;
import qsbk.app.qarticle.detail.slide.CircleTopicBannerFragment;
import qsbk.app.qarticle.detail.slide.GroupRecommendFragment;
import qsbk.app.qarticle.detail.slide.QsjxFragment;
import qsbk.app.qarticle.detail.slide.SlideActivity;
import qsbk.app.qarticle.detail.slide.TopicFragment;
import qsbk.app.qycircle.detail.CircleTopicActivity;
import qsbk.app.utils.SharePreferenceUtils;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FillerPagesTest {

    /**
     * Not final because restartWith swaps in a driver built from an edited seed, and tearDown then
     * stops whichever driver is current.
     */
    private AppDriver driver = new AppDriver();

    @After
    public void tearDown() {
        driver.stop();
    }

    /** The feed list on screen whose rows hold a recommended circle topic, or null. */
    private static ListView feedWithTopic(View v) {
        // A shown ListView is searched only through its adapter items and returns null if none is
        // a CircleTopic. A ListView that is not shown falls through to the ViewGroup branch, so
        // only its row views are searched.
        if (v instanceof ListView && v.isShown()) {
            ListView list = (ListView) v;
            // The adapter null check sits in the loop condition, so a list with no adapter yet is
            // skipped rather than throwing.
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                if (list.getAdapter().getItem(i) instanceof CircleTopic) return list;
            }
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                ListView found = feedWithTopic(((ViewGroup) v).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The config fetch the app enqueues at start; the sandbox runs no job-service work by itself. */
    private static void fetchConfig() throws Exception {
        // Reached by reflection because this class is outside ConfigService's package.
        // ConfigServiceTest, which is in that package, calls the method directly.
        Method work = ConfigService.class.getDeclaredMethod("onHandleWork", Intent.class);
        work.setAccessible(true);
        work.invoke(Robolectric.buildService(ConfigService.class).create().get(), new Intent());
        // lastVerifyConfigTime is written when the fetch finishes, so after this wait the server's
        // config, such as whether topics join the feed, is stored before any screen reads it.
        AppDriver.waitFor(() -> !SharePreferenceUtils.getSharePreferencesValue("lastVerifyConfigTime").isEmpty());
    }

    @Test
    public void swipingPastAFeedPostShowsTheRecommendedCircleTopicPage() throws Exception {
        // Must come before launchToMain so the feed that is built at launch already knows to
        // insert topics.
        fetchConfig();
        MainActivity main = driver.launchToMain();
        AppDriver.waitFor(() -> feedWithTopic(main.getWindow().getDecorView()) != null);
        ListView list = feedWithTopic(main.getWindow().getDecorView());
        int topic = 0;
        while (!(list.getAdapter().getItem(topic) instanceof CircleTopic)) topic++;
        // The tapped post is the row just above the topic. For example, a topic at adapter index 5
        // gives post 4.
        int post = topic - 1;
        list.setSelection(post);
        // setSelection takes effect on a later layout pass, and getChildAt only covers visible
        // rows, so the click waits until the row is on screen.
        AppDriver.waitFor(() -> list.getFirstVisiblePosition() <= post && list.getLastVisiblePosition() >= post);
        // The child index is relative to the first visible row. With post 4 and first visible
        // position 2, the clicked child is getChildAt(2).
        list.performItemClick(list.getChildAt(post - list.getFirstVisiblePosition()), post, list.getItemIdAtPosition(post));
        SlideActivity slide = AppDriver.next(main, SlideActivity.class);

        ViewPager pager = slide.findViewById(R.id.slide_pager);
        // One page forward from the tapped post is the page for the row after it, which should be
        // the topic inserted into the feed.
        pager.setCurrentItem(pager.getCurrentItem() + 1);
        AppDriver.waitFor(() -> slide.getCurrentFragment() instanceof TopicFragment && slide.getCurrentFragment().getView() != null);
        View page = slide.getCurrentFragment().getView();
        assertTrue(AppDriver.showsText(page, "今天吃什么"));
        // Both strings come from the seed's topic data. A page that rendered a different item
        // would fail here.
        assertTrue(AppDriver.showsText(page, "动态已有 1条内容"));

        page.performClick();
        CircleTopicActivity opened = AppDriver.next(slide, CircleTopicActivity.class);
        // The extra "topic" carries the serialized CircleTopic, so the opened screen receives the
        // same topic, seed id 601, rather than only its title.
        assertEquals("601", ((CircleTopic) opened.getIntent().getSerializableExtra("topic")).id);
    }

    /** Restarts the server from the seed as changed by edit. */
    private void restartWith(java.util.function.Consumer<JsonObject> edit) throws Exception {
        // The old server is stopped first. The new driver then becomes the one tearDown stops.
        driver.stop();
        driver = AppDriver.withSeed(edit);
    }

    @Test
    public void noTopicJoinsTheFeedWhenTheConfigTurnsThemOff() throws Exception {
        // Setting rcmd_ct to 0 in the seed config turns topic insertion off on the server side.
        // fetchConfig must still run so the app stores that value.
        restartWith(seed -> seed.getAsJsonObject("config").addProperty("rcmd_ct", 0));
        fetchConfig();
        MainActivity main = driver.launchToMain();
        // Waiting for a known seed post proves the feed has loaded. Without it, the null below
        // could only mean the list was still empty, not that no topic joined.
        AppDriver.waitFor(() -> AppDriver.showsText(main.getWindow().getDecorView(), "老板说今天加班"));
        assertNull(feedWithTopic(main.getWindow().getDecorView()));
    }

    @Test
    public void swipingPastTheSixteenthFeedPostShowsTheRecommendedGroupsPage() throws Exception {
        // A feed page long enough to carry the group card (after its 15th post).
        restartWith(seed -> {
            com.google.gson.JsonArray articles = seed.getAsJsonArray("articles");
            // Appends copies of the first 8 seed articles, with ids 121000 to 121007, so the first
            // feed page holds enough posts for the group card to be inserted after its 15th post.
            for (int i = 0; i < 8; i++) {
                JsonObject copy = articles.get(i).getAsJsonObject().deepCopy();
                // Each copy gets its own id so it is a separate post and not the same id twice.
                copy.addProperty("id", String.valueOf(121000 + i));
                articles.add(copy);
            }
        });
        MainActivity main = driver.launchToMain();
        AppDriver.waitFor(() -> listWith(main.getWindow().getDecorView(), GroupRecommend.class) != null);
        ListView list = listWith(main.getWindow().getDecorView(), GroupRecommend.class);
        int post = 0;
        while (!(list.getAdapter().getItem(post + 1) instanceof GroupRecommend)) post++;
        // A final copy is needed because post changes in the loop above, and the lambdas below can
        // only capture an effectively final value.
        final int tapped = post;
        list.setSelection(tapped);
        AppDriver.waitFor(() -> list.getFirstVisiblePosition() <= tapped && list.getLastVisiblePosition() >= tapped);
        list.performItemClick(list.getChildAt(tapped - list.getFirstVisiblePosition()), tapped, list.getItemIdAtPosition(tapped));
        SlideActivity slide = AppDriver.next(main, SlideActivity.class);

        ViewPager pager = slide.findViewById(R.id.slide_pager);
        pager.setCurrentItem(pager.getCurrentItem() + 1);
        AppDriver.waitFor(() -> slide.getCurrentFragment() instanceof GroupRecommendFragment && slide.getCurrentFragment().getView() != null);
        assertTrue(AppDriver.showsText(slide.getCurrentFragment().getView(), "糗友闲聊群"));
    }

    @Test
    public void aCircleTopicBannerPageShowsTheBannerAndOpensItsLink() throws Exception {
        MainActivity main = driver.launchToMain();
        CircleTopicBanner banner = CircleTopicBanner.parse(new org.json.JSONObject()
                .put("title", "本周话题").put("sub_title", "大家都在聊").put("link", "mqsbk://topic/32"));
        // Opens the slide viewer directly on a one-item list at index 0, so no feed has to carry a
        // banner.
        SlideActivity.launch(main, new Intent(), java.util.Collections.singletonList(banner), 0, false, "feed");
        SlideActivity slide = AppDriver.next(main, SlideActivity.class);
        AppDriver.waitFor(() -> slide.getCurrentFragment() instanceof CircleTopicBannerFragment && slide.getCurrentFragment().getView() != null);
        View page = slide.getCurrentFragment().getView();
        assertTrue(AppDriver.showsText(page, "本周话题"));
        AppDriver.tap(page);
        // The banner's mqsbk link is handled by RedirectActivity. AppDriver.next fails unless that
        // activity is the one started.
        AppDriver.next(slide, qsbk.app.activity.RedirectActivity.class);
    }

    /** A shown list whose rows hold an item of the type, or null. */
    private static ListView listWith(View v, Class<?> type) {
        // Same walk as feedWithTopic but with any item type, matched by Class.isInstance, so
        // subclasses also count.
        if (v instanceof ListView && v.isShown()) {
            ListView list = (ListView) v;
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                if (type.isInstance(list.getAdapter().getItem(i))) return list;
            }
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                ListView found = listWith(((ViewGroup) v).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** LocalBroadcastManager is one instance for the JVM; it still holds the history lists of earlier tests' screens. */
    @SuppressWarnings("unchecked")
    private static void dropEarlierHistoryReceivers() throws Exception {
        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication());
        // Reads the manager's private map from action name to receiver records, because the public
        // API cannot list registered receivers.
        Field actions = LocalBroadcastManager.class.getDeclaredField("mActions");
        actions.setAccessible(true);
        List<Object> records = ((Map<String, List<Object>>) actions.get(manager)).get("action_new_intent");
        // Iterates over a copy because unregisterReceiver removes records from this same list. A
        // null list means no receiver is registered for the action.
        for (Object record : records == null ? new ArrayList<>() : new ArrayList<>(records)) {
            Field receiver = record.getClass().getDeclaredField("receiver");
            receiver.setAccessible(true);
            manager.unregisterReceiver((BroadcastReceiver) receiver.get(record));
        }
    }

    @Test
    public void aCollectionPushPutsItsPageBeforeTheRefreshHistoryPosts() throws Exception {
        // Runs before this test opens HistoryActivity, so only this test's history screen reacts
        // to the new-intent broadcast.
        dropEarlierHistoryReceivers();
        driver.login("小明", "pass1001");
        MainActivity main = driver.launchToMain();
        AppDriver.waitFor(() -> AppDriver.showsText(main.getWindow().getDecorView(), "老板说今天加班"));
        HistoryActivity.launchActivity(main);
        HistoryActivity history = AppDriver.next(main, HistoryActivity.class);
        // Switches to the tab at index 1. The wait below, for a seed post's text, confirms the
        // tab's list has loaded before the push arrives.
        history.setlectTab(1);
        AppDriver.waitFor(() -> AppDriver.showsText(history.getWindow().getDecorView(), "早上起床发现闹钟比我还困"));

        // The push channel delivers a "qsjx" message; its notification is tapped.
        driver.app.sendBroadcast(new Intent(PushMessageReceiver.ACTION_PUSH_MESSAGE).setPackage(driver.app.getPackageName())
                .putExtra(PushMessageReceiver.KEY_MSG, "{\"_id\":\"j1\",\"title\":\"精选\",\"t\":\"qsjx\",\"v\":"
                        + "{\"id\":\"jx7\",\"title\":\"本周最好笑\",\"date\":1700049600,\"article_ids\":[\"120008\"]}}"));
        // The broadcast is only queued until the main looper is idled, so the receiver and its
        // notification only exist after this call.
        shadowOf(Looper.getMainLooper()).idle();
        Notification n = shadowOf((NotificationManager) driver.app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
        // Sending the content intent does not start an activity under Robolectric. The shadow only
        // records it, which is read back below.
        n.contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        Intent opened = shadowOf(driver.app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
        // Builds the MainActivity from the recorded intent, since nothing else would run it. Its
        // handling of the intent is what should reach the history list.
        Robolectric.buildActivity(MainActivity.class, opened).setup();

        AppDriver.waitFor(() -> listWith(history.getWindow().getDecorView(), Qsjx.class) != null);
        ListView list = listWith(history.getWindow().getDecorView(), Qsjx.class);
        int card = 0;
        while (!(list.getAdapter().getItem(card) instanceof Qsjx)) card++;
        // The tapped row is the post just after the collection card.
        int tapped = card + 1;
        // No setSelection here: the card and the row after it are expected near the top, so the
        // test only waits until the row is laid out.
        AppDriver.waitFor(() -> list.getLastVisiblePosition() >= tapped);
        list.performItemClick(list.getChildAt(tapped - list.getFirstVisiblePosition()), tapped, list.getItemIdAtPosition(tapped));
        SlideActivity slide = AppDriver.next(history, SlideActivity.class);

        ViewPager pager = slide.findViewById(R.id.slide_pager);
        // Opening at index 1 shows the collection page was placed at index 0, before the tapped
        // post.
        assertEquals(1, pager.getCurrentItem());
        pager.setCurrentItem(0);
        AppDriver.waitFor(() -> slide.getCurrentFragment() instanceof QsjxFragment && slide.getCurrentFragment().getView() != null);
        assertTrue(AppDriver.showsText(slide.getCurrentFragment().getView(), "本周最好笑"));
        assertTrue(AppDriver.showsText(slide.getCurrentFragment().getView(), "2023.11.15"));
    }
}
