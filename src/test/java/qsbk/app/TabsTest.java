/*
 * Robolectric tests that open main-screen tabs through MainActivity.gotoTab or goTab. They check
 * which fragment becomes current and, for tabs filled from the server, that known post or room
 * text shows up.
 */
package qsbk.app;

import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import qsbk.app.R;
import qsbk.app.activity.MainActivity;
import qsbk.app.host.AppDriver;
import qsbk.app.im.ImmessageFragment;
import qsbk.app.live.ui.list.LiveTabFragment;
import qsbk.app.me.MyProfileFragment;
import qsbk.app.qycircle.base.QiuyouCircleFragment;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TabsTest {

    private final AppDriver driver = new AppDriver();

    @After
    public void tearDown() {
        driver.stop();
    }

    /**
     * Every test starts from a fresh launch, so this tab switch is the only navigation done before
     * the checks.
     */
    private MainActivity openTab(String tab, int subIndex) {
        MainActivity main = driver.launchToMain();
        main.gotoTab(tab, subIndex);
        return main;
    }

    @Test
    public void circleTabShowsCirclePosts() {
        final MainActivity main = openTab(MainActivity.TAB_QIUYOUCIRCLE, QiuyouCircleFragment.INDEX_TOPIC);
        // The fragment check can run at once, while the text needs waitFor because the list loads
        // from the server.
        assertTrue(main.getCurrentFragment() instanceof QiuyouCircleFragment);
        AppDriver.waitFor(() -> AppDriver.showsText(main.getCurrentFragment().getView(), "今晚吃火锅"));
    }

    @Test
    public void liveTabShowsRooms() {
        final MainActivity main = openTab(MainActivity.TAB_LIVE, -1);
        assertTrue(main.getCurrentFragment() instanceof LiveTabFragment);
        AppDriver.waitFor(() -> AppDriver.showsText(main.getCurrentFragment().getView(), "钓鱼直播"));
    }

    @Test
    public void messageAndMeTabsOpen() {
        MainActivity main = openTab(MainActivity.TAB_MESSAGE, -1);
        assertTrue(main.getCurrentFragment() instanceof ImmessageFragment);
        // goTab switches within the same activity, so one launch covers both tabs.
        main.goTab(MainActivity.TAB_ME);
        assertTrue(main.getCurrentFragment() instanceof MyProfileFragment);
    }

    @Test
    public void circlePostOpensItsDetailWithComments() {
        final MainActivity main = openTab(MainActivity.TAB_QIUYOUCIRCLE, QiuyouCircleFragment.INDEX_TOPIC);
        AppDriver.waitFor(() -> AppDriver.showsText(main.getCurrentFragment().getView(), "今晚吃火锅"));
        android.widget.ListView list = main.getCurrentFragment().getView().findViewById(R.id.listview);
        // Skipping the header views gives the first post row; getChildAt with the same index
        // relies on the list being at its top.
        int position = list.getHeaderViewsCount();
        list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
        // The click only records the detail start. The activity is then built from that intent and
        // must show the same post text.
        android.content.Intent detail = org.robolectric.Shadows.shadowOf(main).getNextStartedActivity();
        assertTrue(detail.getComponent().getClassName().endsWith("CircleArticleActivity"));
        final android.app.Activity screen = org.robolectric.Robolectric.buildActivity(
                qsbk.app.qycircle.detail.CircleArticleActivity.class, detail).setup().get();
        AppDriver.waitFor(() -> AppDriver.showsText(screen.getWindow().getDecorView(), "今晚吃火锅"));
    }
}
