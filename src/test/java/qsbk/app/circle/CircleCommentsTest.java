/*
 * Exercises comments on a circle post's detail page against the stub server: deleting one's own
 * comment, reporting another user's, opening a reply thread, posting from the comment bar, keeping
 * one fragment after recreation, keeping a reply out of the list when the next page loads, and
 * asking a user without a phone to bind one. openPost starts the detail page and scrolls past the
 * post until a given comment shows; pickFromMenu and comment act on that page. serverHasComment
 * and driver.get then read the server's state back to confirm the effect. Tests that need more
 * comments replace the driver with a seeded one before logging in.
 */
package qsbk.app.circle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import qsbk.app.R;
import qsbk.app.activity.MainActivity;
import qsbk.app.host.AppDriver;
import qsbk.app.model.qycircle.CircleComment;
import qsbk.app.qycircle.detail.CircleArticleActivity;
import qsbk.app.qycircle.detail.CircleCommentDetialActivity;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CircleCommentsTest {

    /**
     * Not final because a test needing extra seed data stops this driver and assigns a seeded one,
     * which tearDown then stops.
     */
    private AppDriver driver = new AppDriver();

    @After
    public void tearDown() {
        driver.stop();
    }

    /** The post's detail page as its callers open it, once its comments have loaded. */
    private Activity openPost(String articleId, String shownComment) {
        MainActivity main = driver.launchToMain();
        // Started through the activity's own launch helper; Screens.next takes the activity that
        // this start produced.
        CircleArticleActivity.launch(main, articleId, false);
        final Activity detail = Screens.next(main, CircleArticleActivity.class);
        // The post fills the screen; the reader scrolls down to its comments.
        final ListView list = detail.findViewById(R.id.xListView);
        AppDriver.waitFor(() -> {
            // The selection is set again on every poll because the comments arrive after the
            // header is laid out; setting it once, early, would leave them below the screen.
            list.setSelection(list.getHeaderViewsCount());
            return AppDriver.showsText(list, shownComment);
        });
        return detail;
    }

    /**
     * A depth-first search for the first shown TextView whose text equals text exactly; it returns
     * null when there is none, and callers use the result without a null check.
     */
    static TextView findText(View root, String text) {
        if (root instanceof TextView && text.equals(String.valueOf(((TextView) root).getText())) && root.isShown()) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Long-presses the comment and picks an entry of the menu that opens. */
    private void pickFromMenu(Activity detail, String comment, String entry) {
        View v = findText(detail.findViewById(R.id.xListView), comment);
        // performLongClick returns true only for a view that handles the press, so the loop climbs
        // from the text to the row that opens the menu.
        while (!v.performLongClick()) {
            v = (View) v.getParent();
        }
        // The menu is the latest dialog shown, and its entry is clicked by label.
        Dialog menu = ShadowDialog.getLatestDialog();
        Screens.click(menu.getWindow().getDecorView(), entry);
    }

    private boolean serverHasComment(String articleId, String commentId) throws Exception {
        // Matches by comment id in the post's comment list as the server holds it now.
        for (JsonElement c : driver.get("/circle/article/" + articleId + "/comments").getAsJsonArray("comments")) {
            if (commentId.equals(((JsonObject) c).get("id").getAsString())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void authorDeletesOwnCommentFromTheList() throws Exception {
        driver.login("小明", "pass1001");
        Activity detail = openPost("88006", "我我我");
        pickFromMenu(detail, "我我我", "删除");
        AppDriver.waitFor(() -> !AppDriver.showsText(detail.findViewById(R.id.xListView), "我我我"));
        // Deletion is checked both in the list and on the server, where comment 9004 must be gone.
        assertFalse(serverHasComment("88006", "9004"));
    }

    @Test
    public void othersCanOnlyReportACommentAndOnlyOnce() throws Exception {
        driver.login("老王", "pass1003");
        Activity detail = openPost("88006", "我我我");
        // A different user's menu is used to report; after a reason is picked the comment leaves
        // this user's list but stays on the server.
        pickFromMenu(detail, "我我我", "举报");
        Screens.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "骚扰谩骂");
        AppDriver.waitFor(() -> !AppDriver.showsText(detail.findViewById(R.id.xListView), "我我我"));
        assertTrue(serverHasComment("88006", "9004"));
        // A further request to the comment's report path must come back with err 10012.
        assertEquals(10012, driver.get("/circle/comment/9004/report").get("err").getAsInt());
    }

    @Test
    public void replyCountOpensTheCommentThread() {
        Activity detail = openPost("88006", "我我我");
        // Clicks the reply-count label under the comment; this test needs no login.
        Screens.click(detail.getWindow().getDecorView(), "1条回复>");
        final Activity thread = Screens.next(detail, CircleCommentDetialActivity.class);
        AppDriver.waitFor(() -> AppDriver.showsText(thread.getWindow().getDecorView(), "我我我")
                && AppDriver.showsText(thread.getWindow().getDecorView(), "走起"));
    }

    @Test
    public void turnedPostPageKeepsOneCopyOfThePost() {
        MainActivity main = driver.launchToMain();
        CircleArticleActivity.launch(main, "88006", false);
        // Built with buildActivity from the started intent so the test drives the lifecycle
        // itself.
        ActivityController<CircleArticleActivity> page = Robolectric.buildActivity(CircleArticleActivity.class,
                shadowOf(main).getNextStartedActivity()).setup();
        page.recreate();
        // recreate runs a configuration change, and the R.id.fragment container must still hold
        // one fragment, not a re-added second copy.
        assertEquals(1, page.get().getSupportFragmentManager().getFragments().stream().filter(f -> f.getId() == R.id.fragment).count());
    }

    /** Opens the comment bar, types and sends. */
    private void comment(Activity screen, String text) {
        // Clicking the placeholder opens the input bar; the text is then set straight into the
        // edit box and sent.
        screen.findViewById(R.id.show_input_tv_id).performClick();
        ((EditText) screen.findViewById(R.id.addCmtEditText)).setText(text);
        screen.findViewById(R.id.send).performClick();
    }

    @Test
    public void commentBarPostsACommentThatTheServerKeeps() throws Exception {
        driver.login("小红", "pass1002");
        Activity detail = openPost("88004", "年轻人要多运动");
        comment(detail, "明天我也去爬山");
        AppDriver.waitFor(() -> AppDriver.showsText(detail.findViewById(R.id.xListView), "明天我也去爬山"));
        boolean stored = false;
        for (JsonElement c : driver.get("/circle/article/88004/comments").getAsJsonArray("comments")) {
            // OR-ed over all comments, so any stored comment with this text makes the check pass.
            stored |= "明天我也去爬山".equals(((JsonObject) c).get("content").getAsString());
        }
        assertTrue(stored);
    }

    @Test
    public void replyStaysUnderItsCommentWhenTheNextPageLoads() throws Exception {
        // The post has a second page of comments.
        driver.stop();
        // Adds twenty comments by user 1003 on post 88006, with ids 9101 to 9120 and texts 路过1 to
        // 路过20.
        driver = AppDriver.withSeed(seed -> {
            for (int i = 1; i <= 20; i++) {
                seed.getAsJsonArray("circle_comments").add(JsonParser.parseString("{\"id\": \"" + (9100 + i)
                        + "\", \"article_id\": \"88006\", \"user_id\": \"1003\", \"content\": \"路过" + i + "\", \"likes\": 0}"));
            }
        });
        driver.login("小红", "pass1002");
        Activity detail = openPost("88006", "我我我");
        View row = findText(detail.findViewById(R.id.xListView), "我我我");
        // Clicking the comment's row makes the next comment a reply to it; the loop climbs to the
        // ancestor that handles the click.
        while (!row.performClick()) {
            row = (View) row.getParent();
        }
        comment(detail, "我也想吃火锅");
        final ListView list = detail.findViewById(R.id.xListView);
        AppDriver.waitFor(() -> {
            // Scrolling to the end on every poll makes the list load its next page, until the last
            // seeded comment 路过20 shows.
            list.setSelection(list.getCount() - 1);
            return AppDriver.showsText(list, "路过20");
        });
        // The reply must not appear as a CircleComment item anywhere in the list after the next
        // page has loaded.
        for (int i = 0; i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            assertFalse(item instanceof CircleComment && "我也想吃火锅".equals(((CircleComment) item).content));
        }
    }

    @Test
    public void commentingWithoutABoundPhoneAsksToBindOne() throws Exception {
        driver.login("老王", "pass1003");
        Activity detail = openPost("88004", "年轻人要多运动");
        comment(detail, "没绑手机也想说两句");
        Dialog asked = ShadowDialog.getLatestDialog();
        assertTrue(asked.isShowing());
        // This user has no bound phone, so sending shows a dialog and the post keeps its single
        // comment on the server.
        assertEquals(1, driver.get("/circle/article/88004/comments").getAsJsonArray("comments").size());
    }
}
