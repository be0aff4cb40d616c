package qsbk.app.article2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import qsbk.app.R;
import qsbk.app.activity.MainActivity;
import qsbk.app.host.AppDriver;
import qsbk.app.model.qycircle.CircleTopic;
import qsbk.app.qarticle.detail.slide.SlideActivity;
import qsbk.app.qarticle.detail.slide.TopicFragment;
import qsbk.app.qycircle.detail.CircleTopicActivity;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FillerPagesTest {

    private final AppDriver driver = new AppDriver();

    @After
    public void tearDown() {
        driver.stop();
    }

    /** The feed list on screen whose rows hold a recommended circle topic, or null. */
    private static ListView feedWithTopic(View v) {
        if (v instanceof ListView && v.isShown()) {
            ListView list = (ListView) v;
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

    private static void dump(View v) {
        if (v instanceof ListView) { ListView l = (ListView) v; System.out.println("DBG list shown=" + l.isShown() + " n=" + (l.getAdapter()==null?-1:l.getAdapter().getCount()));
            for (int i = 0; l.getAdapter()!=null && i < l.getAdapter().getCount(); i++) System.out.println("DBG  " + l.getAdapter().getItem(i)); }
        else if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i));
    }

    @Test
    public void swipingPastAFeedPostShowsTheRecommendedCircleTopicPage() {
        MainActivity main = driver.launchToMain();
        try { AppDriver.waitFor(() -> feedWithTopic(main.getWindow().getDecorView()) != null); } catch (Throwable t) {
            System.out.println("DBG flag=" + qsbk.app.business.share.shared.RecommendUtil.hasCircleTopicInQiushi());
            try { System.out.println("DBG feed=" + driver.get("/article/list/suggest").get("topics")); } catch (Exception e) { e.printStackTrace(); }
            dump(main.getWindow().getDecorView());
            throw t;
        }
        ListView list = feedWithTopic(main.getWindow().getDecorView());
        int topic = 0;
        while (!(list.getAdapter().getItem(topic) instanceof CircleTopic)) topic++;
        int post = topic - 1;
        list.setSelection(post);
        AppDriver.waitFor(() -> list.getFirstVisiblePosition() <= post && list.getLastVisiblePosition() >= post);
        list.performItemClick(list.getChildAt(post - list.getFirstVisiblePosition()), post, list.getItemIdAtPosition(post));
        SlideActivity slide = AppDriver.next(main, SlideActivity.class);

        ViewPager pager = (ViewPager) slide.findViewById(R.id.slide_pager);
        pager.setCurrentItem(pager.getCurrentItem() + 1);
        AppDriver.waitFor(() -> slide.getCurrentFragment() instanceof TopicFragment && slide.getCurrentFragment().getView() != null);
        View page = slide.getCurrentFragment().getView();
        assertTrue(AppDriver.showsText(page, "今天吃什么"));
        assertTrue(AppDriver.showsText(page, "动态已有 1条内容"));

        page.performClick();
        CircleTopicActivity opened = AppDriver.next(slide, CircleTopicActivity.class);
        assertEquals("601", ((CircleTopic) opened.getIntent().getSerializableExtra("topic")).id);
    }
}
