package qsbk.app.circle;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowSystemClock;

/** Starting the screens of the circle tests. */
final class Screens {
    private Screens() {
    }

    /**
     * Like AppDriver.next, for screens that pull to refresh as they open: the pull-down scroll ends by the
     * clock, which Robolectric holds still while the screen settles, so a second thread moves it on meanwhile.
     */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("expected " + type.getSimpleName() + " to start, got " + intent);
        }
        return start(type, intent);
    }

    /** A thread that moves the clock on as time passes, until interrupted. */
    static Thread movingClock() {
        Thread clock = new Thread(() -> {
            try {
                while (true) {
                    Thread.sleep(5);
                    ShadowSystemClock.advanceBy(Duration.ofMillis(16));
                }
            } catch (InterruptedException done) {
                // the screen has settled
            }
        });
        clock.start();
        return clock;
    }

    /** Keeps the clock moving for a whole test, for screens that pull to refresh when they show. */
    static org.junit.rules.TestRule clockRule() {
        return new org.junit.rules.ExternalResource() {
            private Thread mClock;

            @Override
            protected void before() {
                mClock = movingClock();
            }

            @Override
            protected void after() {
                mClock.interrupt();
            }
        };
    }

    static <T extends Activity> T start(Class<T> type, Intent intent) {
        Thread clock = movingClock();
        try {
            return Robolectric.buildActivity(type, intent).setup().get();
        } finally {
            clock.interrupt();
        }
    }

    /** Clicks the shown text, or the nearest enclosing view that listens for clicks. */
    static void click(android.view.View root, String text) {
        android.view.View v = CircleCommentsTest.findText(root, text);
        if (v == null) {
            throw new AssertionError("not shown: " + text);
        }
        while (!v.hasOnClickListeners() && v.getParent() instanceof android.view.View) {
            v = (android.view.View) v.getParent();
        }
        v.performClick();
    }
}
