/*
 * Drives the circle tab's audio tree-hole page under Robolectric against the AppDriver's stub
 * server: inline playback of a voice post, pausing when the sub-tab changes, a guest's long press
 * leading to login, and recording, publishing and deleting a clip. Each test starts from
 * openTreeHole or openPublish, which launch the main screen and wait for the seeded list to show
 * before any click, so later lookups through treeHole and firstPlayer find a loaded list. Every
 * test runs with the MicRecorder shadow from the Config and the record-audio permission granted in
 * setUp, and tearDown stops the driver afterwards.
 */
package qsbk.app.circle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.qiniu.io.IO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import qsbk.app.R;
import qsbk.app.activity.MainActivity;
import qsbk.app.common.widget.qiuyoucircle.AudioCell;
import qsbk.app.host.AppDriver;
import qsbk.app.me.login.DialogLoginActivity;
import qsbk.app.qycircle.audiotreehole.publish.PublishAudioActivity;
import qsbk.app.qycircle.audiotreehole.widget.AbsAudioPlayView;
import qsbk.app.qycircle.base.QiuyouCircleFragment;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = MicRecorder.class)
public class CircleAudioTest {

    /**
     * A rule field wraps each test together with its setUp and tearDown steps.
     */
    @org.junit.Rule
    public final org.junit.rules.TestRule clock = Screens.clockRule();

    /**
     * JUnit makes a new instance for each test, so each test gets its own driver, with its own app
     * and server, which tearDown stops.
     */
    private final AppDriver driver = new AppDriver();

    @Before
    public void setUp() {
        // Granted before any activity starts, so the recording tests do not meet a runtime
        // permission request.
        shadowOf(driver.app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // The cloud storage's upload host is the stub server too.
        IO.setUploadUrl(driver.server.url() + "/upload");
    }

    @After
    public void tearDown() {
        driver.stop();
    }

    /**
     * Switches to the tree-hole sub-tab and blocks until the child fragment exists, has a view and
     * shows the seeded text 有点想家了; the null checks come first because the fragment and its view
     * appear only after the tab switch settles.
     */
    private MainActivity openTreeHole() {
        final MainActivity main = driver.launchToMain();
        main.gotoTab(MainActivity.TAB_QIUYOUCIRCLE, QiuyouCircleFragment.INDEX_TREE_HOLE);
        AppDriver.waitFor(() -> treeHole(main) != null && treeHole(main).getView() != null
                && AppDriver.showsText(treeHole(main).getView(), "有点想家了"));
        return main;
    }

    /**
     * Holds only while the circle tab is in front, since the cast fails for any other tab's
     * fragment.
     */
    private static Fragment treeHole(MainActivity main) {
        return ((QiuyouCircleFragment) main.getCurrentFragment()).getCurrentFragment();
    }

    /** The play button of the first voice post in the list. */
    private static AbsAudioPlayView firstPlayer(MainActivity main) {
        ListView list = treeHole(main).getView().findViewById(R.id.listview);
        // Scans only the rows currently attached to the list and takes the first whose tag is an
        // AudioCell, skipping posts of other kinds; throwing AssertionError instead of returning
        // null fails the test right here.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i).getTag() instanceof AudioCell) {
                return ((AudioCell) list.getChildAt(i).getTag()).audioPlayView;
            }
        }
        throw new AssertionError("no voice post shown");
    }

    @Test
    public void treeHolePlaysAVoicePostInline() {
        MainActivity main = openTreeHole();
        final AbsAudioPlayView player = firstPlayer(main);
        // The click goes to the inner play button, not the whole play view, and the test then
        // polls until the player reports playing.
        player.findViewById(R.id.btn_sound_play).performClick();
        AppDriver.waitFor(player::isPlaying);
    }

    @Test
    public void leavingTheTreeHolePausesThePlayingVoice() {
        MainActivity main = openTreeHole();
        final AbsAudioPlayView player = firstPlayer(main);
        player.findViewById(R.id.btn_sound_play).performClick();
        AppDriver.waitFor(player::isPlaying);
        ((QiuyouCircleFragment) main.getCurrentFragment()).selectSubTab(QiuyouCircleFragment.INDEX_TOPIC);
        AppDriver.waitFor(() -> !player.isPlaying());
        assertFalse(player.isPreparing());
    }

    @Test
    public void longPressAsksAGuestToLogIn() {
        MainActivity main = openTreeHole();
        ListView list = treeHole(main).getView().findViewById(R.id.listview);
        // Climbs from the play view to the row that is a direct child of the list, because
        // getPositionForView and the long-click listener work on the list's own children.
        View row = (View) firstPlayer(main).getParent();
        while (row.getParent() != list) {
            row = (View) row.getParent();
        }
        int position = list.getPositionForView(row);
        // Calls the list's long-click listener directly; with no one logged in, the next activity
        // recorded by the shadow must be the login dialog activity.
        list.getOnItemLongClickListener().onItemLongClick(list, row, position, list.getItemIdAtPosition(position));
        assertEquals(DialogLoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    /** Holds the record button down for a little over the shortest allowed clip, then lets go. */
    private static void record(Activity publish) {
        View mic = publish.findViewById(R.id.srv_record_view);
        // Down and up share the down time t, making them one gesture, and the up event's time is
        // read after the wait, so the press lasts about 2.5 seconds.
        long t = SystemClock.uptimeMillis();
        mic.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        // The wait is measured in wall-clock time while waitFor keeps the app running, so the
        // recorder sees the press held the whole span.
        final long end = System.currentTimeMillis() + 2500;
        AppDriver.waitFor(() -> System.currentTimeMillis() > end);
        mic.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, 5, 0));
    }

    private PublishAudioActivity openPublish() {
        // Logs in before launching, so the publish page is reached as the member whose id 1001 the
        // publish test expects on the post.
        driver.login("小明", "pass1001");
        MainActivity main = openTreeHole();
        main.findViewById(R.id.circle_publish).performClick();
        return Screens.next(main, PublishAudioActivity.class);
    }

    @Test
    public void recordedVoiceIsUploadedAndPublishedToTheTreeHole() throws Exception {
        final PublishAudioActivity publish = openPublish();
        record(publish);
        // The recorded clip's view shows once the press has ended and the clip is kept, and both
        // the publish and the delete buttons act on it.
        AppDriver.waitFor(() -> publish.findViewById(R.id.record_audio_id).isShown());
        publish.findViewById(R.id.tv_publish_voice).performClick();
        // The publish page finishing is taken as the end of upload and posting, after which the
        // server is read back.
        AppDriver.waitFor(publish::isFinishing);
        // The first entry of the user's audio list is expected to be the new post, owned by id
        // 1001, with an audio key under the 1001/ prefix and a duration of at least one second.
        JsonObject post = driver.get("/circle/audio/mine").getAsJsonArray("data").get(0).getAsJsonObject();
        assertEquals("1001", post.getAsJsonObject("user").get("id").getAsString());
        assertTrue(post.getAsJsonObject("audio").get("url").getAsString().startsWith("1001/"));
        assertTrue(post.getAsJsonObject("audio").get("duration").getAsFloat() >= 1f);
    }

    @Test
    public void deletingARecordingAsksFirst() {
        final PublishAudioActivity publish = openPublish();
        record(publish);
        AppDriver.waitFor(() -> publish.findViewById(R.id.record_audio_id).isShown());
        // The close icon asks for confirmation; the negative button must keep the clip, and the
        // second round with the positive button removes it.
        publish.findViewById(R.id.iv_sound_publish_play_close).performClick();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(AppDriver.showsText(ask.getWindow().getDecorView(), "确定删除这段话吗？"));
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The dismissal and listeners of a dialog button are run through the main looper, so it is
        // idled before the dialog and views are checked.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(ask.isShowing());
        assertTrue(publish.findViewById(R.id.record_audio_id).isShown());
        publish.findViewById(R.id.iv_sound_publish_play_close).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(publish.findViewById(R.id.record_audio_id).isShown());
        // With the clip gone the publish button is disabled, so an empty voice post cannot be
        // sent.
        assertFalse(publish.findViewById(R.id.tv_publish_voice).isEnabled());
    }
}
