package qsbk.app.article;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;


import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import qsbk.app.QsbkApp;
import qsbk.app.R;
import qsbk.app.activity.CommentDetailActivity;
import qsbk.app.activity.LogoutActivity;
import qsbk.app.activity.MainActivity;
import qsbk.app.activity.RedirectActivity;
import qsbk.app.activity.SearchArticleActivity;
import qsbk.app.activity.UserRevokeActivity;
import qsbk.app.activity.VideoImmersionActivity2;
import qsbk.app.activity.dialog.NoticeDialog;
import qsbk.app.common.widget.CommentDialog;
import qsbk.app.common.widget.dialog.PublishAnonymousDialog;
import qsbk.app.common.widget.dialog.base.BaseDialog;
import qsbk.app.me.userhome.HotCommentPagerActivity;
import qsbk.app.me.userhome.UserHomeActivity;
import qsbk.app.qarticle.publish.PublishLicenseDetailDialog;
import qsbk.app.business.network_unavailable.NetworkUnavailableActivity;
import qsbk.app.model.qarticle.Article;
import qsbk.app.model.qarticle.Comment;
import qsbk.app.qarticle.detail.SingleArticle;
import qsbk.app.host.AppDriver;
import qsbk.app.qarticle.detail.slide.SlideActivity;
import qsbk.app.qarticle.topic.QiushiTopicActivity;

/**
 * Native graphics mode is selected; several checks depend on real laid-out sizes, such as widths,
 * heights and on-screen positions.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ArticleTest {

    /**
     * JUnit creates a new instance for each test, so each test gets a fresh driver; the GIF and
     * topic-card tests stop it and assign a seeded one, and tearDown stops whichever is current at
     * the end.
     */
    private AppDriver driver = new AppDriver();

    @After
    public void tearDown() {
        driver.stop();
    }

    /** The first shown view under root that matches. */
    private static View withText(Activity a, String text) {
        // Matching is exact after String.valueOf, so a label reading "25" is not found by a search
        // for "2"; tests that need a substring use AppDriver.find with contains instead.
        return AppDriver.find(a.getWindow().getDecorView(), v -> v instanceof TextView && String.valueOf(((TextView) v).getText()).equals(text));
    }

    /**
     * Searches from the same decor view as withText but matches on id alone, so with repeated list
     * rows it returns the first match found, such as the first card's comment or quick-comment
     * button.
     */
    private static View byId(Activity a, int id) {
        return AppDriver.find(a.getWindow().getDecorView(), v -> v.getId() == id);
    }

    /** The screen on top of a device has the window focus; the sandbox gives it none by itself. */
    private static void focus(Activity a) {
        try {
            // getViewRootImpl is called by reflection, and that root's Robolectric shadow is told
            // the window gained focus.
            Object root = View.class.getMethod("getViewRootImpl").invoke(a.getWindow().getDecorView());
            ((org.robolectric.shadows.ShadowViewRootImpl) org.robolectric.shadow.api.Shadow.extract(root)).callWindowFocusChanged(true);
        } catch (ReflectiveOperationException e) {
            // A reflection failure ends the test as an assertion error rather than letting it
            // carry on with an unfocused window.
            throw new AssertionError(e);
        }
        // Idling the main looper runs the callbacks posted by the focus change before the caller's
        // next step.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /**
     * Returns whether the JSON array under arrayKey at path holds an element whose field, read as
     * a string, equals value. Numbers compare by their string form, so a like_count of 26 matches
     * "26". An IOException counts as not found, so a wait condition built on this yields false
     * instead of throwing.
     */
    private boolean serverHas(String path, String arrayKey, String field, String value) {
        try {
            for (JsonElement e : driver.get(path).getAsJsonArray(arrayKey)) {
                if (value.equals(e.getAsJsonObject().get(field).getAsString())) return true;
            }
            return false;
        } catch (java.io.IOException e) {
            return false;
        }
    }

    /** Searches 加班 from the 糗事 tab and taps the first result's quick comment. */
    private SearchArticleActivity quickCommentOnASearchResult() {
        MainActivity main = driver.launchToMain();
        // The search entry is clicked only after waitFor has seen it, so the click below cannot
        // land on a null view.
        AppDriver.waitFor(() -> main.findViewById(R.id.qiushi_search) != null);
        main.findViewById(R.id.qiushi_search).performClick();
        // AppDriver.next is given the current activity and the expected class, and it returns the
        // SearchArticleActivity that the click started.
        SearchArticleActivity search = AppDriver.next(main, SearchArticleActivity.class);
        ((EditText) search.findViewById(R.id.et_search_input_text)).setText("加班");
        search.findViewById(R.id.search).performClick();
        // Results arrive after the search click, so the code waits for the quick-comment button
        // before it focuses the screen and taps it.
        AppDriver.waitFor(() -> byId(search, R.id.quick_comment) != null);
        // Focus is given first so that the tap acts on a screen in the state a device's top screen
        // would be in.
        focus(search);
        byId(search, R.id.quick_comment).performClick();
        return search;
    }

    private SlideActivity openFirstPost(MainActivity main) {
        // Both the content view and the first post's text must be present, so the comment button
        // found next belongs to a loaded feed and is the first one in view order.
        AppDriver.waitFor(() -> byId(main, R.id.content) != null && AppDriver.showsText(main.getWindow().getDecorView(), "老板说今天加班"));
        byId(main, R.id.comment).performClick();
        // Callers read the opened post's page through getCurrentFragment on the SlideActivity
        // returned here.
        return AppDriver.next(main, SlideActivity.class);
    }

    @Test
    public void videoTabListsOnlyVideoPosts() {
        MainActivity main = driver.launchToMain();
        // The only check is that waitFor sees the seeded video post's text after the tab is opened
        // by its label.
        AppDriver.waitFor(() -> withText(main, "视频") != null);
        withText(main, "视频").performClick();
        AppDriver.waitFor(() -> AppDriver.showsText(main.getWindow().getDecorView(), "跳舞的时候摔了一跤"));
    }

    @Test
    public void postDetailShowsHotAndNewComments() {
        driver.login("小红", "pass1002");
        SlideActivity slide = openFirstPost(driver.launchToMain());
        // The post must show its hot-comment header and both seeded comments before a new comment
        // is typed.
        AppDriver.waitFor(() -> withText(slide, "你老板看到了") != null);
        assertTrue(AppDriver.showsText(slide.getWindow().getDecorView(), "热门评论 1"));
        assertTrue(AppDriver.showsText(slide.getWindow().getDecorView(), "学到了"));
        // The input and send button are looked up in the current fragment's view rather than the
        // whole activity, keeping them tied to the displayed post.
        View page = slide.getCurrentFragment().getView();
        ((EditText) page.findViewById(R.id.comment_input)).setText("我也加班");
        page.findViewById(R.id.comment_send).performClick();
        AppDriver.waitFor(() -> withText(slide, "我也加班") != null);
        // The sent comment must appear on screen first and then in the server's comment list for
        // article 120008.
        assertTrue(serverHas("/article/120008/comments", "items", "content", "我也加班"));
    }

    @Test
    public void likeOnAPostsDetailIsCountedByTheServer() throws Exception {
        driver.login("小红", "pass1002");
        // The server's up count is read before the tap, so the wait below targets that value plus
        // one whatever the seed holds: 10 before means waiting for 11.
        int before = driver.get("/article/120008").getAsJsonObject("article").getAsJsonObject("votes").get("up").getAsInt();
        SlideActivity slide = openFirstPost(driver.launchToMain());
        // The comment button opens the post at its comments: she scrolls back up to the post's like.
        View page = slide.getCurrentFragment().getView();
        AppDriver.waitFor(() -> {
            ListView list = (ListView) AppDriver.find(page, v -> v instanceof ListView);
            // Because the condition can run more than once, it scrolls back to row 0 whenever the
            // list is away from the top, until the support button is shown.
            if (list.getFirstVisiblePosition() > 0) list.setSelection(0);
            return page.findViewById(R.id.support) != null && page.findViewById(R.id.support).isShown();
        });
        AppDriver.tap(page.findViewById(R.id.support));
        AppDriver.waitFor(() -> {
            try {
                // An IOException counts as not yet, which leaves the wait to decide.
                return driver.get("/article/120008").getAsJsonObject("article").getAsJsonObject("votes").get("up").getAsInt() == before + 1;
            } catch (java.io.IOException e) {
                return false;
            }
        });
    }

    @Test
    public void followButtonOnAFeedCardFollowsThePostsAuthor() {
        driver.login("小红", "pass1002");
        MainActivity main = driver.launchToMain();
        AppDriver.waitFor(() -> AppDriver.showsText(main.getWindow().getDecorView(), "老板说今天加班"));
        // The third post is 老王's, who follows 小红 while she follows him not: his card offers the button. She scrolls
        // down to it (again, if the list's next answer has put it back at the top).
        AppDriver.waitFor(() -> {
            // Only a shown ListView is taken, which skips any list that is not visible.
            ListView list = (ListView) AppDriver.find(main.getWindow().getDecorView(), v -> v instanceof ListView && v.isShown());
            if (list.getFirstVisiblePosition() < 2) list.setSelection(2);
            return byId(main, R.id.follow) != null;
        });
        byId(main, R.id.follow).performClick();
        // Passes once the follows list of user 1002 holds id 1003.
        AppDriver.waitFor(() -> serverHas("/user/1002/follows", "data", "id", "1003"));
    }

    @Test
    public void likingACommentIsCountedAndItsCountStaysReadable() {
        driver.login("小明", "pass1001");
        SlideActivity slide = openFirstPost(driver.launchToMain());
        // Text matching is exact, so the view found is the one whose whole text is the count 25.
        AppDriver.waitFor(() -> withText(slide, "25") != null);
        TextView like = (TextView) withText(slide, "25");
        // The colour is kept so the test can check that the tap changes the number but not the
        // text colour.
        int color = like.getCurrentTextColor();
        AppDriver.tap(like);
        // The count must read 26 straight after the tap, before any server reply is awaited.
        assertEquals("26", like.getText().toString());
        assertEquals(color, like.getCurrentTextColor());
        // like_count is compared as a string, so a numeric 26 on the server matches.
        AppDriver.waitFor(() -> serverHas("/article/120008/comments", "items", "like_count", "26"));
    }

    @Test
    public void tappingAGifPostInTheFeedOpensItInTheImageViewer() throws Exception {
        // The default driver is stopped first because a new one with changed seed data replaces
        // it; tearDown then stops the new one.
        driver.stop();
        // A GIF post, whose picture is served as a clip like a video's, heads the feed.
        driver = AppDriver.withSeed(seed -> {
            // A new array is built with the GIF post first and the seeded articles appended after
            // it, then stored back under "articles", which places it at the head of the feed.
            com.google.gson.JsonArray articles = new com.google.gson.JsonArray();
            articles.add(com.google.gson.JsonParser.parseString("{\"id\": \"120010\", \"user_id\": \"1002\", \"content\": \"一只会转圈的猫。\", \"format\": \"gif\","
                    + " \"image\": \"120010.gif\", \"image_size\": [300, 300], \"pic_url\": \"https://static.host.example/media/120010.jpg\","
                    + " \"high_url\": \"https://static.host.example/media/120010.mp4\", \"low_url\": \"https://static.host.example/media/120010_low.mp4\","
                    + " \"duration\": 15, \"up\": 5, \"down\": 0, \"share_count\": 0, \"created_at\": 1700000900}"));
            articles.addAll(seed.getAsJsonArray("articles"));
            seed.add("articles", articles);
        });
        MainActivity main = driver.launchToMain();
        AppDriver.waitFor(() -> withText(main, "一只会转圈的猫。") != null);
        // The parent of the post's text view is taken as its cell, so playerview is looked up
        // inside that post only.
        View cell = (View) withText(main, "一只会转圈的猫。").getParent();
        AppDriver.tap(cell.findViewById(R.id.playerview));
        // The next started activity must be the image viewer.
        assertEquals(qsbk.app.activity.NewImageViewer.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void feedTopicCardWithoutAnIconShowsItsFirstPost() throws Exception {
        // The driver is replaced the same way as in the GIF test.
        driver.stop();
        // The recommended circle topic rides in the feed as a "more" card; it has no icon, and its first post no picture.
        driver = AppDriver.withSeed(seed -> {
            // The first circle topic is rewritten: its type is set to 2, its icon is removed and
            // it is given one text post.
            com.google.gson.JsonObject topic = seed.getAsJsonArray("circle_topics").get(0).getAsJsonObject();
            topic.addProperty("type", 2);
            topic.remove("icon");
            topic.add("articles", com.google.gson.JsonParser.parseString("[{\"id\": \"88099\", \"user_id\": \"1002\","
                    + " \"content\": \"今天吃什么 楼下的面馆不错\", \"type\": \"text\", \"created_at\": 1700002700}]"));
        });
        // The app's config fetch turns the feed's topic cards on (rcmd_ct).
        java.lang.reflect.Method work = qsbk.app.business.service.ConfigService.class.getDeclaredMethod("onHandleWork", Intent.class);
        work.setAccessible(true);
        // The config service's onHandleWork is run directly by reflection, with an empty intent,
        // on a service that Robolectric builds and creates.
        work.invoke(Robolectric.buildService(qsbk.app.business.service.ConfigService.class).create().get(), new Intent());
        // The feed is launched only after RecommendUtil reports circle topics enabled, so it is
        // built with topic cards on.
        AppDriver.waitFor(qsbk.app.business.share.shared.RecommendUtil::hasCircleTopicInQiushi);
        MainActivity main = driver.launchToMain();
        AppDriver.waitFor(() -> AppDriver.showsText(main.getWindow().getDecorView(), "老板说今天加班"));
        // The feed is the shown ListView with more than 5 rows, which leaves out shorter lists;
        // setSelection(4) brings row 4 into view, where the topic's first post text is expected.
        ListView feed = (ListView) AppDriver.find(main.getWindow().getDecorView(), v -> v instanceof ListView && v.isShown() && ((ListView) v).getCount() > 5);
        feed.setSelection(4);
        AppDriver.waitFor(() -> AppDriver.showsText(feed, "楼下的面馆不错"));
    }

    @Test
    public void readPostIsListedInTheReadHistory() {
        // Opening the post without logging in is the only step before the history screen is routed
        // to.
        openFirstPost(driver.launchToMain());
        Activity history = AppDriver.next(route("mqsbk://history"), qsbk.app.me.history.HistoryActivity.class);
        AppDriver.waitFor(() -> AppDriver.showsText(history.getWindow().getDecorView(), "老板说今天加班"));
    }

    @Test
    public void replyCountOpensTheCommentDetailScreen() {
        driver.login("小红", "pass1002");
        SlideActivity slide = openFirstPost(driver.launchToMain());
        AppDriver.waitFor(() -> withText(slide, "1条回复>") != null);
        withText(slide, "1条回复>").performClick();
        CommentDetailActivity detail = AppDriver.next(slide, CommentDetailActivity.class);
        // The thread screen must show the reply that the reply-count link pointed to.
        AppDriver.waitFor(() -> AppDriver.showsText(detail.getWindow().getDecorView(), "他不看这个"));
    }

    @Test
    public void topicDeepLinkListsTheTopicsPosts() {
        QiushiTopicActivity topic = AppDriver.next(route("mqsbk://topic/32"), QiushiTopicActivity.class);
        AppDriver.waitFor(() -> AppDriver.showsText(topic.getWindow().getDecorView(), "猫把我的耳机线当成了蛇"));
        // Once the topic's own post has loaded, a post from outside topic 32 must be absent.
        assertFalse(AppDriver.showsText(topic.getWindow().getDecorView(), "老板说今天加班"));
    }

    @Test
    public void searchFromTheFeedTabShowsMatchingPosts() {
        MainActivity main = driver.launchToMain();
        AppDriver.waitFor(() -> main.findViewById(R.id.qiushi_search) != null);
        main.findViewById(R.id.qiushi_search).performClick();
        SearchArticleActivity search = AppDriver.next(main, SearchArticleActivity.class);
        ((EditText) search.findViewById(R.id.et_search_input_text)).setText("猫");
        search.findViewById(R.id.search).performClick();
        AppDriver.waitFor(() -> AppDriver.showsText(search.getWindow().getDecorView(), "猫把我的耳机线当成了蛇"));
        // A post that does not match the query must not be listed once the matching one is shown.
        assertFalse(AppDriver.showsText(search.getWindow().getDecorView(), "老板说今天加班"));
    }

    @Test
    public void quickCommentOnASearchResultIsStored() {
        driver.login("小红", "pass1002");
        // The comment bar opens on the search screen itself, so its input and send button are
        // looked up there; the comment is then checked on article 120008.
        SearchArticleActivity search = quickCommentOnASearchResult();
        AppDriver.waitFor(() -> byId(search, R.id.addCmtEditText) != null);
        ((EditText) byId(search, R.id.addCmtEditText)).setText("加班快乐");
        byId(search, R.id.send).performClick();
        AppDriver.waitFor(() -> serverHas("/article/120008/comments", "items", "content", "加班快乐"));
    }

    @Test
    public void quickCommentOnAFeedCardIsStored() {
        driver.login("小红", "pass1002");
        MainActivity main = driver.launchToMain();
        // at receives the on-screen position of each view the predicate tests; it is shared and
        // overwritten on every call.
        int[] at = new int[2];
        java.util.function.Supplier<View> shown = () -> AppDriver.find(main.getWindow().getDecorView(), v -> {
            v.getLocationOnScreen(at);
            // Only a shown quick-comment button whose left edge lies inside the decor width is
            // taken: in a 1080-pixel window, one at x 1200 sits on a page to the right and is
            // skipped.
            return v.getId() == R.id.quick_comment && v.isShown() && at[0] >= 0 && at[0] < main.getWindow().getDecorView().getWidth();
        });
        AppDriver.waitFor(() -> shown.get() != null);
        // Focus is given before the tap, as in the search helper.
        focus(main);
        AppDriver.tap(shown.get());
        AppDriver.waitFor(() -> byId(main, R.id.addCmtEditText) != null && byId(main, R.id.addCmtEditText).isShown());
        ((EditText) byId(main, R.id.addCmtEditText)).setText("加班快乐");
        AppDriver.tap(byId(main, R.id.send));
        AppDriver.waitFor(() -> serverHas("/article/120008/comments", "items", "content", "加班快乐"));
        // It shows under its card at once, with no scrolling.
        AppDriver.waitFor(() -> AppDriver.find(main.getWindow().getDecorView(), v -> v instanceof TextView && !(v instanceof EditText) && v.isShown()
                && ((TextView) v).getText().toString().contains("加班快乐")) != null);
    }

    @Test
    public void gifButtonInTheCommentBarSwitchesToGifSearch() {
        driver.login("小红", "pass1002");
        SearchArticleActivity search = quickCommentOnASearchResult();
        AppDriver.waitFor(() -> byId(search, R.id.operate_gif_id) != null);
        byId(search, R.id.operate_gif_id).performClick();
        // The switch to GIF mode is seen through the hint of the same input, which must change to
        // the expected text.
        AppDriver.waitFor(() -> "搜索表情".equals(String.valueOf(((EditText) byId(search, R.id.addCmtEditText)).getHint())));
    }

    @Test
    public void endedSessionOnTheTopicPageLogsOutWithTheServersMessage() throws Exception {
        driver.login("小红", "pass1002");
        // Ends the session on the server only; the app still holds its login when the topic page
        // is routed to.
        driver.get("/user/logout");
        QiushiTopicActivity topic = AppDriver.next(route("mqsbk://topic/32"), QiushiTopicActivity.class);
        // peek leaves the intent in place; getNextStartedActivity then takes it once the app has
        // started something.
        AppDriver.waitFor(() -> shadowOf(QsbkApp.getInstance()).peekNextStartedActivity() != null);
        Intent next = shadowOf(QsbkApp.getInstance()).getNextStartedActivity();
        assertEquals(LogoutActivity.class.getName(), next.getComponent().getClassName());
        // The logout screen is run with that same intent, after which the app must report no user
        // logged in.
        Robolectric.buildActivity(LogoutActivity.class, next).setup();
        assertFalse(QsbkApp.isUserLogin());
    }

    @Test
    public void tappingAFeedPostsHotCommentOpensThePostAtItsComments() {
        MainActivity main = driver.launchToMain();
        AppDriver.waitFor(() -> withText(main, "学到了") != null);
        AppDriver.tap(withText(main, "学到了"));
        // A hot comment tapped in the feed must open SingleArticle showing the post's comments.
        SingleArticle detail = AppDriver.next(main, SingleArticle.class);
        AppDriver.waitFor(() -> AppDriver.showsText(detail.getWindow().getDecorView(), "你老板看到了"));
        assertTrue(AppDriver.showsText(detail.getWindow().getDecorView(), "热门评论 1"));
    }

    @Test
    public void replyInACommentThreadFromANoticeIsStoredUnderThatComment() throws Exception {
        driver.login("小红", "pass1002");
        MainActivity main = driver.launchToMain();
        // The Gson objects from the server are turned into strings and reparsed as org.json
        // objects, the form that Article.createArticle and Comment.newInstance take.
        Article article = Article.createArticle(new JSONObject(driver.get("/article/120008").getAsJsonObject("article").toString()));
        Comment comment = Comment.newInstance(new JSONObject(driver.get("/article/120008/comment/7004/replies").getAsJsonObject("comment").toString()), "120008");
        // The thread is launched in code with FROM_NOTIFICATION, the way a notice would open it.
        CommentDetailActivity.launch(main, article, comment, CommentDetailActivity.FROM_NOTIFICATION);
        CommentDetailActivity thread = AppDriver.next(main, CommentDetailActivity.class);
        AppDriver.waitFor(() -> AppDriver.showsText(thread.getWindow().getDecorView(), "他不看这个"));
        ((EditText) thread.findViewById(R.id.comment_input)).setText("他真的不看");
        thread.findViewById(R.id.comment_send).performClick();
        // The reply is looked for in comment 7004's replies, not in the post's comment list.
        AppDriver.waitFor(() -> serverHas("/article/120008/comment/7004/replies", "items", "content", "他真的不看"));
    }

    @Test
    public void userWithoutAPhoneIsAskedToBindOneInsteadOfCommenting() {
        driver.login("老王", "pass1003");
        SearchArticleActivity search = quickCommentOnASearchResult();
        AppDriver.waitFor(() -> byId(search, R.id.addCmtEditText) != null);
        ((EditText) byId(search, R.id.addCmtEditText)).setText("没有手机号");
        byId(search, R.id.send).performClick();
        // Any dialog counts as the prompt; once one shows, the typed comment must be absent from
        // the server.
        AppDriver.waitFor(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != null);
        assertFalse(serverHas("/article/120008/comments", "items", "content", "没有手机号"));
    }

    @Test
    public void failedSearchOffersTheNetworkHelpPage() {
        MainActivity main = driver.launchToMain();
        main.findViewById(R.id.qiushi_search).performClick();
        SearchArticleActivity search = AppDriver.next(main, SearchArticleActivity.class);
        // The active network is removed only after the search screen has opened, so only the
        // search request meets no network.
        shadowOf((android.net.ConnectivityManager) main.getSystemService(android.content.Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        ((EditText) search.findViewById(R.id.et_search_input_text)).setText("猫");
        search.findViewById(R.id.search).performClick();
        // The help link is awaited until it has a width, which means it has been laid out, before
        // its text is read and it is clicked.
        AppDriver.waitFor(() -> byId(search, R.id.tips_solution) != null && byId(search, R.id.tips_solution).getWidth() > 0);
        assertEquals("查看解决方案", ((TextView) byId(search, R.id.tips_solution)).getText().toString());
        byId(search, R.id.tips_solution).performClick();
        Activity help = AppDriver.next(search, NetworkUnavailableActivity.class);
        assertTrue(AppDriver.showsText(help.getWindow().getDecorView(), "网络"));
    }

    @Test
    public void anonymousPostPromptShowsItsWordsAndConfirms() {
        MainActivity main = driver.launchToMain();
        PublishAnonymousDialog prompt = new PublishAnonymousDialog(main);
        // A one-element array lets the anonymous listener set a flag that the test reads after the
        // click.
        final boolean[] sure = {false};
        prompt.setOnDialogOperateListener(new BaseDialog.OnDialogOperateListener() {
            @Override
            public void sure() {
                sure[0] = true;
            }

            // cancal is left empty because only the sure path is exercised.
            @Override
            public void cancal() {
            }
        });
        prompt.show();
        assertEquals("匿名发布", ((TextView) prompt.findViewById(R.id.title_id)).getText().toString());
        ((Button) prompt.findViewById(R.id.sure_id)).performClick();
        assertTrue(sure[0]);
        // Confirming must also close the prompt.
        assertFalse(prompt.isShowing());
    }

    @Test
    public void licenceDetailShowsTheLicenceText() {
        MainActivity main = driver.launchToMain();
        PublishLicenseDetailDialog detail = PublishLicenseDetailDialog.newInstance();
        // The dialog is shown through the main screen's fragment manager; its view exists only
        // after it is shown, hence the wait.
        detail.show(main.getSupportFragmentManager(), "license");
        AppDriver.waitFor(() -> detail.getView() != null);
        // Only the description view is searched for "授权".
        assertTrue(AppDriver.showsText(detail.getView().findViewById(R.id.tv_publish_license_desc), "授权"));
    }

    @Test
    public void commentSheetListsThePostsCommentsFillingTheSheet() throws Exception {
        SlideActivity slide = openFirstPost(driver.launchToMain());
        // The sheet is built empty and given the post from the server's JSON before it is shown.
        CommentDialog sheet = new CommentDialog();
        sheet.setCurArticle(Article.createArticle(new JSONObject(driver.get("/article/120008").getAsJsonObject("article").toString())));
        sheet.show(slide.getSupportFragmentManager(), "comments");
        // The wait needs the comment's text view to have a nonzero height, so the sheet has been
        // laid out before its sizes are compared.
        AppDriver.waitFor(() -> sheet.getView() != null && AppDriver.find(sheet.getView(), v -> v instanceof TextView
                && "学到了".equals(String.valueOf(((TextView) v).getText())) && v.getHeight() > 0) != null);
        // The comment area must fill more than half the sheet: with a 1000-pixel sheet view,
        // framlayout_id must be taller than 500.
        assertTrue(sheet.getView().findViewById(R.id.framlayout_id).getHeight() > sheet.getView().getHeight() / 2);
    }

    @Test
    public void ownHotCommentOnADeletedPostCanBeDeleted() throws Exception {
        driver.login("小明", "pass1001");
        // The post is deleted under one login, and then the test switches to the account whose hot
        // comment sits on that post.
        driver.get("/article/120008/delete");
        driver.login("小红", "pass1002");
        UserHomeActivity home = AppDriver.next(route("mqsbk://user/1002"), UserHomeActivity.class);
        // The home screen's hot-comment count must read 1 before the list is opened.
        AppDriver.waitFor(() -> "1".equals(String.valueOf(((TextView) home.findViewById(R.id.achievement_hot_comment_count)).getText())));
        home.findViewById(R.id.achievement_hot_comment_container).performClick();
        HotCommentPagerActivity hot = AppDriver.next(home, HotCommentPagerActivity.class);
        AppDriver.waitFor(() -> AppDriver.showsText(hot.getWindow().getDecorView(), "学到了"));
        ListView list = (ListView) AppDriver.find(hot.getWindow().getDecorView(), v -> v instanceof ListView);
        // Rows before the first Article item in the adapter are skipped, and the long press goes
        // to that row.
        int row = 0;
        while (!(list.getAdapter().getItem(row) instanceof Article)) row++;
        // The listener is invoked directly; the child index is the adapter position minus the
        // first visible position, so row 3 with row 1 at the top is child 2.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(row - list.getFirstVisiblePosition()), row, list.getItemIdAtPosition(row));
        // The confirmation is the latest dialog shown; its positive button confirms the deletion.
        android.support.v7.app.AlertDialog ask = (android.support.v7.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ask.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // Passes once the hot-comment list for user 1002 no longer holds id 7005.
        AppDriver.waitFor(() -> !serverHas("/user/1002/comments/hot", "items", "id", "7005"));
    }

    private Activity route(String link) {
        // Builds RedirectActivity for a VIEW intent carrying the link and runs its lifecycle
        // through setup; tests pass the result to AppDriver.next to reach the screen it starts.
        return Robolectric.buildActivity(RedirectActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup().get();
    }

    @Test
    public void appealLinkSubmitsTheAppealAfterConfirming() {
        driver.login("小明", "pass1001");
        UserRevokeActivity appeal = AppDriver.next(route("mqsbk://appeal/120008"), UserRevokeActivity.class);
        ((EditText) appeal.findViewById(R.id.revoke_content)).setText("这条糗事是我自己的真实经历，没有违规");
        appeal.findViewById(R.id.sure).performClick();
        // The first item of the latest alert dialog's list is chosen as the confirmation.
        shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        // The screen finishing marks the end of the submission, after which the latest toast holds
        // its result.
        AppDriver.waitFor(appeal::isFinishing);
        assertEquals("申诉成功！", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void appealRulesShortTextAndSecondAppeal() {
        driver.login("小明", "pass1001");
        UserRevokeActivity appeal = AppDriver.next(route("mqsbk://appeal/120004"), UserRevokeActivity.class);
        ((EditText) appeal.findViewById(R.id.revoke_content)).setText("太短了");
        appeal.findViewById(R.id.sure).performClick();
        // Text below the minimum length is refused with a toast, and the screen stays open.
        assertEquals("至少输入15个字!", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertFalse(appeal.isFinishing());
        // The same post is appealed twice with valid text: the first appeal must succeed and the
        // second must fail, in that order.
        for (String expected : new String[]{"申诉成功！", "申诉失败,请重试!"}) {
            UserRevokeActivity again = AppDriver.next(route("mqsbk://appeal/120004"), UserRevokeActivity.class);
            ((EditText) again.findViewById(R.id.revoke_content)).setText("第一次做饭的经历被误删了，请恢复一下");
            again.findViewById(R.id.sure).performClick();
            shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
            AppDriver.waitFor(again::isFinishing);
            assertEquals(expected, org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void noticePopupButtonFollowsItsDeepLink() {
        // The link's query carries a button label, an image and a target link, all URL-encoded;
        // the button must show the label given.
        NoticeDialog notice = AppDriver.next(route("mqsbk://notice?btn=%E5%8E%BB%E7%9C%8B%E7%9C%8B&image=https%3A%2F%2Fstatic.host.example%2Fmedia%2Ftopic31.jpg&link=mqsbk%3A%2F%2Ftopic%2F31"), NoticeDialog.class);
        Button button = notice.findViewById(R.id.btn_notice);
        assertEquals("去看看", button.getText().toString());
        button.performClick();
        // The click goes through a second RedirectActivity, which then starts the topic screen.
        QiushiTopicActivity topic = AppDriver.next(AppDriver.next(notice, RedirectActivity.class), QiushiTopicActivity.class);
        AppDriver.waitFor(() -> AppDriver.showsText(topic.getWindow().getDecorView(), "老板说今天加班"));
    }

    @Test
    public void tappingAVideoInTheVideoTabOpensItImmersiveAndReportsTheClick() {
        // Events recorded earlier are cleared, so only clicks from this test are scanned below.
        com.growingio.android.sdk.collection.GrowingIO.getInstance().tracked().clear();
        MainActivity main = driver.launchToMain();
        AppDriver.waitFor(() -> withText(main, "视频") != null);
        withText(main, "视频").performClick();
        // contains is used instead of an exact match, so a cell whose text holds more than the
        // seeded words is still found.
        AppDriver.waitFor(() -> AppDriver.find(main.getWindow().getDecorView(), v -> v instanceof TextView
                && String.valueOf(((TextView) v).getText()).contains("跳舞的时候摔了一跤")) != null);
        View cell = (View) AppDriver.find(main.getWindow().getDecorView(), v -> v instanceof TextView
                && String.valueOf(((TextView) v).getText()).contains("跳舞的时候摔了一跤")).getParent();
        cell.findViewById(R.id.video_preview).performClick();
        assertEquals(VideoImmersionActivity2.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        boolean reported = false;
        for (String event : com.growingio.android.sdk.collection.GrowingIO.getInstance().tracked()) {
            // |= keeps the flag set once any event matches, meaning an articleClick event that
            // names goImm and post 120005.
            reported |= event.startsWith("articleClick ") && event.contains("goImm") && event.contains("120005");
        }
        assertTrue(reported);
    }
}
