/*
 * Checks the cards on the circle tab's 附近 page: a tap on a card's text opens the detail page for
 * post 88006, and a tap on its first picture opens the image viewer. nearbyCard is public and
 * static so other tests can reuse it. It picks the page by its tab label, pushes the ViewPager's
 * scroll along by hand and then waits for a shown text view inside the pager's visible width whose
 * text starts with the wanted prefix.
 */
package qsbk.app.circle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import qsbk.app.R;
import qsbk.app.activity.ImageViewer;
import qsbk.app.activity.MainActivity;
import qsbk.app.host.AppDriver;
import qsbk.app.model.qycircle.CircleArticle;
import qsbk.app.qycircle.detail.CircleArticleActivity;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CircleCardsTest {

    private final AppDriver driver = new AppDriver();

    @After
    public void tearDown() {
        driver.stop();
    }

    /** The card on the circle's 附近 page whose text starts so, once shown. */
    public static View nearbyCard(MainActivity main, String text) {
        main.goTab(MainActivity.TAB_QIUYOUCIRCLE);
        View tabs = main.getCurrentFragment().getView();
        // The tab is found by its exact label text and tapped like a finger would, not clicked by
        // id.
        AppDriver.tap(AppDriver.find(tabs, v -> v instanceof TextView && "附近".contentEquals(((TextView) v).getText())));
        ViewPager pager = (ViewPager) AppDriver.find(tabs, v -> v instanceof ViewPager);
        // The pager slides to the page as frames are drawn, which Robolectric does not do by itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        pager.computeScroll();
        pager.computeScroll();
        // at is shared by every call of the predicate; the x test keeps only views whose left edge
        // lies within the visible page, because the pager also lays out neighbouring pages with
        // matching cards off screen.
        int[] at = new int[2];
        java.util.function.Supplier<View> post = () -> AppDriver.find(pager, v -> {
            v.getLocationOnScreen(at);
            return v instanceof TextView && v.isShown() && ((TextView) v).getText().toString().startsWith(text)
                    && at[0] >= 0 && at[0] < pager.getWidth();
        });
        AppDriver.waitFor(() -> post.get() != null);
        // Looked up again after the wait, so the view returned is the one that met the condition.
        return post.get();
    }

    @Test
    public void tapOnACardsTextOpensThePost() {
        MainActivity main = driver.launchToMain();
        View text = nearbyCard(main, "今晚吃火锅");
        // A finger's tap at the text's middle: the text waits to tell it from a double tap, which unfolds it.
        int[] at = new int[2];
        text.getLocationInWindow(at);
        // Window coordinates are used because the events go to the decor view, which routes them
        // by position down to the text.
        float x = at[0] + text.getWidth() / 2f;
        float y = at[1] + text.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        main.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Lifting 50 ms after the press keeps the gesture a tap, well short of a long press.
        main.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Only after the double-tap timeout has passed does the text act on the single tap;
        // checking earlier would find no activity started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getDoubleTapTimeout() + 100));
        Activity post = AppDriver.next(main, CircleArticleActivity.class);
        // The detail page carries the tapped card's article in the circleArticle extra, and 88006
        // is the id of the card whose text starts with 今晚吃火锅.
        assertEquals("88006", ((CircleArticle) post.getIntent().getSerializableExtra("circleArticle")).id);
    }

    @Test
    public void tapOnACardsPictureOpensTheViewer() {
        MainActivity main = driver.launchToMain();
        View cell = nearbyCard(main, "今晚吃火锅");
        while (cell.findViewById(R.id.images) == null) cell = (View) cell.getParent();
        AppDriver.tap(((ViewGroup) cell.findViewById(R.id.images)).getChildAt(0));
        Activity viewer = AppDriver.next(main, ImageViewer.class);
        assertFalse(viewer.isFinishing());
    }
}
