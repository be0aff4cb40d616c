/*
 * Feeds push payloads into the app as the push channel would, as a broadcast scoped to the app's
 * package. It then checks the notification posted, the analytics events recorded and where a tap
 * leads. A tap fires the notification's content PendingIntent, a broadcast back to the app's click
 * receiver; that receiver picks the screen from the payload, and the tests read the resulting
 * start from the application's shadow. The payload keys used are _id for tracking, title and
 * description for the notification, deep_link, and t with its value v.
 */
package qsbk.app.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.growingio.android.sdk.collection.GrowingIO;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import qsbk.app.activity.MainActivity;
import qsbk.app.activity.RedirectActivity;
import qsbk.app.business.push.NotifiActionReceiver;
import qsbk.app.business.push.PushMessageReceiver;
import qsbk.app.business.push.PushMessageShow;
import qsbk.app.host.AppDriver;
import qsbk.app.im.ChatMsg;
import qsbk.app.qarticle.detail.SingleArticle;
import qsbk.app.qycircle.detail.CircleTopicActivity;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    private final AppDriver driver = new AppDriver();
    private final Application app = driver.app;

    @After
    public void tearDown() {
        driver.stop();
    }

    /** What the push channel delivers: the app's push action with the message JSON, to the manifest receiver. */
    private Notification push(String msg) {
        // setPackage makes the broadcast explicit to this app, so it reaches the receiver the app
        // declares. Idling the main looper then runs onReceive before the notification is read.
        app.sendBroadcast(new Intent(PushMessageReceiver.ACTION_PUSH_MESSAGE).setPackage(app.getPackageName())
                .putExtra(PushMessageReceiver.KEY_MSG, msg));
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Reads the notification posted under id 0, so the receiver is expected to post pushes
        // with that id.
        return shadowOf(nm).getNotification(0);
    }

    /** Taps the shown notification and returns the screen that the tap opens (or null). */
    private Intent tap(Notification n) throws Exception {
        // Sending the PendingIntent delivers its broadcast, and idling lets the click receiver
        // run. getNextStartedActivity pops the start it made, so consecutive taps each see only
        // their own.
        n.contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void pushArrivalShowsANotificationThatTapsBackToTheReceiver() {
        Notification n = push("{\"_id\":\"p1\",\"title\":\"新段子\",\"description\":\"快来看\",\"t\":\"art\",\"v\":\"120008\"}");
        assertEquals("新段子", shadowOf(n).getContentTitle());
        assertEquals("快来看", shadowOf(n).getContentText());
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(NotifiActionReceiver.ACTION_PUSH_NOTIFIACTION_CLICK, tap.getAction());
        assertTrue(shadowOf(n.contentIntent).isBroadcast());
    }

    @Test
    public void pushArrivalIsReportedWithItsTag() {
        push("{\"_id\":\"stat-7\",\"title\":\"周末福利\",\"description\":\"d\",\"t\":\"main\"}");
        boolean reported = false;
        // Any recorded event may match, hence the OR over the whole list; it must be a pushShow
        // event naming both the payload's _id and its title.
        for (String e : GrowingIO.getInstance().tracked()) {
            reported |= e.startsWith("pushShow ") && e.contains("stat-7") && e.contains("周末福利");
        }
        assertTrue(reported);
    }

    @Test
    public void tappingAnArticlePushOpensTheArticleAndCountsTheClick() throws Exception {
        Intent next = tap(push("{\"_id\":\"p2\",\"title\":\"热门\",\"t\":\"art\",\"v\":\"120008\"}"));
        assertEquals(SingleArticle.class.getName(), next.getComponent().getClassName());
        assertEquals("120008", next.getStringExtra("article_id"));
        // The click event has to be the latest one recorded, since only the end of the list is
        // read.
        String last = GrowingIO.getInstance().tracked().get(GrowingIO.getInstance().tracked().size() - 1);
        assertTrue(last.startsWith("pushClick ") && last.contains("p2"));
    }

    @Test
    public void pushClickRoutesByDeepLinkThenType() throws Exception {
        // This payload also carries an article type, yet the deep link wins: the router gets the
        // link as its data.
        Intent link = tap(push("{\"title\":\"a\",\"deep_link\":\"mqsbk://wallet\",\"t\":\"art\",\"v\":\"1\"}"));
        assertEquals(RedirectActivity.class.getName(), link.getComponent().getClassName());
        assertEquals("mqsbk://wallet", link.getDataString());
        Intent url = tap(push("{\"title\":\"b\",\"t\":\"url\",\"v\":\"https://www.host.example/p.html\"}"));
        assertEquals(PushMessageShow.class.getName(), url.getComponent().getClassName());
        assertEquals("https://www.host.example/p.html", url.getStringExtra("id"));
        Intent topic = tap(push("{\"title\":\"c\",\"t\":\"topic_list\",\"v\":\"601\"}"));
        assertEquals(CircleTopicActivity.class.getName(), topic.getComponent().getClassName());
        // The checkin type is checked only through its selected_tab extra, which picks the circle
        // tab of the main screen.
        Intent checkin = tap(push("{\"title\":\"d\",\"t\":\"checkin\"}"));
        assertEquals("tab_qiuyoucircle", checkin.getStringExtra("selected_tab"));
        Intent other = tap(push("{\"title\":\"e\",\"t\":\"whatever\"}"));
        assertEquals(MainActivity.class.getName(), other.getComponent().getClassName());
        // A payload with neither a deep link nor a type opens nothing.
        assertNull(tap(push("{\"title\":\"f\"}")));
    }

    @Test
    public void chatNotificationClickFollowsItsDeepLink() {
        // A chat notification's click carries the whole ChatMsg, and the deep link in its
        // push_custom is what the click follows into RedirectActivity.
        ChatMsg msg = new ChatMsg();
        msg.push_custom = new ChatMsg.PushCustom();
        msg.push_custom.deepLink = "mqsbk://wallet";
        msg.push_custom.id = "c1";
        msg.data = "{}";
        app.sendBroadcast(new Intent(NotifiActionReceiver.ACTION_CHAT_NOTIFIACTION_CLICK).setPackage(app.getPackageName())
                .putExtra(NotifiActionReceiver.KEY_CHAT_MSG, msg));
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(RedirectActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("mqsbk://wallet", next.getDataString());
    }
}
