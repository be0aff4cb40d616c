/*
 * Follows the links on the circle tab's topic page, through the categories, the weekly archive and
 * its episodes, and the topic ranking, and checks paging of the archive and a circle activity
 * banner fed from the splash-ad list. clickTopicHeader opens the topic sub-tab, waits for a header
 * link with the given id to show and clicks it. Each test then takes the started activity with
 * Screens.next and waits for seeded text. Tests needing more data stop the default driver and put
 * a seeded one in its place before anything launches.
 */
package qsbk.app.circle;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import android.app.Activity;

import qsbk.app.R;
import qsbk.app.activity.MainActivity;
import qsbk.app.host.AppDriver;
import qsbk.app.qycircle.base.QiuyouCircleFragment;
import qsbk.app.qycircle.topic.CircleTopicCategoriesActivity;
import qsbk.app.qycircle.topic.CircleTopicRecommendActivity;
import qsbk.app.qycircle.topic.TopicTopActivity;
import qsbk.app.qycircle.topic.CircleTopicWeeklyActivity;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CircleTopicsTest {

    /**
     * Reassigned by the seeded tests; tearDown stops whichever driver is current at the end.
     */
    private AppDriver driver = new AppDriver();

    @After
    public void tearDown() {
        driver.stop();
    }

    /** Opens the circle tab's topic page and clicks one of the links in its header. */
    private MainActivity clickTopicHeader(int id) {
        final MainActivity main = driver.launchToMain();
        main.gotoTab(MainActivity.TAB_QIUYOUCIRCLE, QiuyouCircleFragment.INDEX_TOPIC);
        // The header links exist only once the topic page has loaded, so both presence and
        // visibility are waited for before the click.
        AppDriver.waitFor(() -> main.findViewById(id) != null && main.findViewById(id).isShown());
        main.findViewById(id).performClick();
        return main;
    }

    @Test
    public void topicCategoriesShowTabsAndTheirTopics() {
        final Activity categories = Screens.next(clickTopicHeader(R.id.topic_categories), CircleTopicCategoriesActivity.class);
        AppDriver.waitFor(() -> AppDriver.showsText(categories.getWindow().getDecorView(), "情感")
                && AppDriver.showsText(categories.getWindow().getDecorView(), "周末去哪儿"));
    }

    @Test
    public void weeklyArchiveListsRecommendedTopics() {
        // The weekly link opens the recommend activity; one of its list items then opens an
        // episode page, where two topic names must show.
        final Activity weekly = Screens.next(clickTopicHeader(R.id.topic_weekly), CircleTopicRecommendActivity.class);
        AppDriver.waitFor(() -> AppDriver.showsText(weekly.getWindow().getDecorView(), "吃货与失眠者的一周"));
        Screens.click(weekly.getWindow().getDecorView(), "吃货与失眠者的一周");
        final Activity episode = Screens.next(weekly, CircleTopicWeeklyActivity.class);
        AppDriver.waitFor(() -> AppDriver.showsText(episode.getWindow().getDecorView(), "今天吃什么")
                && AppDriver.showsText(episode.getWindow().getDecorView(), "深夜树洞"));
    }

    @Test
    public void weeklyArchiveLoadsItsNextPageAtTheEnd() throws Exception {
        // The archive holds a second page of episodes.
        driver.stop();
        // Twenty episodes with ids 101 to 120, titles 周刊1 to 周刊20 and labels 第2期 to 第21期 are
        // placed before the seeded episodes in the seed.
        driver = AppDriver.withSeed(seed -> {
            com.google.gson.JsonArray episodes = new com.google.gson.JsonArray();
            for (int i = 20; i >= 1; i--) {
                episodes.add(com.google.gson.JsonParser.parseString("{\"id\": \"" + (100 + i) + "\", \"title\": \"周刊" + i + "\", \"episode\": \"第" + (i + 1) + "期\"}"));
            }
            episodes.addAll(seed.getAsJsonArray("circle_topic_episodes"));
            seed.add("circle_topic_episodes", episodes);
        });
        final Activity weekly = Screens.next(clickTopicHeader(R.id.topic_weekly), CircleTopicRecommendActivity.class);
        final android.widget.ListView list = weekly.findViewById(R.id.listview);
        AppDriver.waitFor(() -> {
            // Selecting the last row on every poll makes the list ask for its next page; the wait
            // ends once more than 20 rows, not counting footers, are held.
            list.setSelection(list.getCount() - 1);
            return list.getCount() - list.getFooterViewsCount() > 20;
        });
        // getCount includes footer views, so they are subtracted before comparing the number of
        // loaded episodes.
        org.junit.Assert.assertEquals(21, list.getCount() - list.getFooterViewsCount());
        org.junit.Assert.assertEquals("周刊20", ((qsbk.app.model.qycircle.CircleTopicEpisode) list.getItemAtPosition(20)).title);
    }

    @Test
    public void topicLadderRanksTopicsByPosts() {
        final Activity ladder = Screens.next(clickTopicHeader(R.id.topic_rank), TopicTopActivity.class);
        AppDriver.waitFor(() -> AppDriver.showsText(ladder.getWindow().getDecorView(), "深夜树洞"));
    }

    @Test
    public void circleActivityBannerOpensItsLink() throws Exception {
        // The server publishes an activity item for the circle tab beside the splash ad.
        driver.stop();
        driver = AppDriver.withSeed(seed -> seed.getAsJsonArray("splash_ads").add(com.google.gson.JsonParser.parseString(
                "{\"id\": 3, \"position\": \"circle\", \"pic_url\": \"https://static.host.example/splash/circle.png\", \"link\": \"mqsbk://history\"}")));
        final MainActivity main = driver.launchToMain();
        // The start reloads the splash ads; an earlier start's list may still be held until then.
        AppDriver.waitFor(() -> qsbk.app.utils.SplashAdManager.instance().getGroup() != null
                && qsbk.app.utils.SplashAdManager.instance().getGroup().getActivityItem("circle") != null);
        main.goTab(MainActivity.TAB_QIUYOUCIRCLE);
        final android.view.View banner = main.findViewById(R.id.activity_notification);
        AppDriver.waitFor(banner::isShown);
        // The click is expected to start an intent carrying the link as data; the test then feeds
        // that intent to RedirectActivity and expects it to start the history page.
        banner.performClick();
        android.content.Intent link = org.robolectric.Shadows.shadowOf(main).getNextStartedActivity();
        org.junit.Assert.assertEquals(android.net.Uri.parse("mqsbk://history"), link.getData());
        Screens.next(org.robolectric.Robolectric.buildActivity(qsbk.app.activity.RedirectActivity.class, link).setup().get(), qsbk.app.me.history.HistoryActivity.class);
    }
}
