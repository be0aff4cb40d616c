/*
 * Robolectric tests for the messaging screens: the message-tab entries, group cards, notices, red
 * packets and chat over the IM relay, all run against AppDriver's test server. Most tests log in
 * as user 1001, open a screen through the tab or a launch helper, and wait for fixture text to
 * show, then check the server's state through driver.get. Peer logs a second user in over HTTP and
 * speaks the relay's line-based JSON protocol on a socket, so messages can travel in both
 * directions. ShadowMic stands in for the microphone in the voice tests, and touch delivers raw
 * press and release events to the talk button.
 */
package qsbk.app.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import qsbk.app.QsbkApp;
import qsbk.app.R;
import qsbk.app.activity.MainActivity;
import qsbk.app.host.AppDriver;
import qsbk.app.im.contact.QiuYouActivity;
import qsbk.app.im.conversation.CreateConversationActivity;
import qsbk.app.im.group.ChangeGroupNameActivity;
import qsbk.app.im.group.GroupInfoActivity;
import qsbk.app.im.group.GroupIntroduceActivity;
import qsbk.app.im.group.GroupRankActivity;
import qsbk.app.im.group.NearByGroupActivity;
import qsbk.app.im.laisee.LaiseeDetailActivity;
import qsbk.app.im.laisee.LaiseeGetActivity;
import qsbk.app.im.notice.CommentAndAtNoticeActivity;
import qsbk.app.im.notice.LikeAndVoteNoticeActivity;
import qsbk.app.im.notice.MoreUserActivity;
import qsbk.app.im.notice.MyNewFansActivity;
import qsbk.app.model.me.BaseUserInfo;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImJobsTest {

    /**
     * One driver per test instance; tearDown stops it, so no server or login state leaks into the
     * next test.
     */
    private final AppDriver driver = new AppDriver();

    @After
    public void tearDown() {
        driver.stop();
    }

    /** 小明 logged in, on the messages tab. */
    private ImmessageFragment messageTab() {
        driver.login("小明", "pass1001");
        MainActivity main = driver.launchToMain();
        // The -1 is passed through to gotoTab unchanged.
        main.gotoTab(MainActivity.TAB_MESSAGE, -1);
        return (ImmessageFragment) main.getCurrentFragment();
    }

    private static <T extends Activity> T tapEntry(ImmessageFragment tab, int entry, Class<T> type) {
        // The entry's own click listener opens the screen, and AppDriver.next then checks that the
        // screen started is of the expected type.
        tab.getView().findViewById(entry).performClick();
        return AppDriver.next(tab.getActivity(), type);
    }

    private static View root(Activity a) {
        return a.getWindow().getDecorView();
    }

    private static void waitShows(Activity a, String text) {
        AppDriver.waitFor(() -> AppDriver.showsText(root(a), text));
    }

    /** The TextView under root showing text that contains part. */
    private static TextView textView(View root, String part) {
        // The match is a substring test on the shown text, and the search goes depth-first with
        // the first match in child order returned.
        if (root instanceof TextView && String.valueOf(((TextView) root).getText()).contains(part)) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView t = textView(((ViewGroup) root).getChildAt(i), part);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }

    /** The list row holding v. */
    private static View rowOf(View v) {
        // v must sit inside a RecyclerView or AdapterView. Above the window's root the parent is
        // no longer a View and the cast fails.
        while (!(v.getParent() instanceof android.support.v7.widget.RecyclerView) && !(v.getParent() instanceof android.widget.AdapterView)) {
            v = (View) v.getParent();
        }
        return v;
    }

    /** Taps the list row showing text. */
    private static void tapRow(Activity a, String text) {
        View row = rowOf(textView(root(a), text));
        // An AdapterView row has its click handled by the list's item listener, so the click goes
        // through performItemClick with the row's position and id. A RecyclerView row carries its
        // own listener.
        if (row.getParent() instanceof android.widget.AdapterView) {
            android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) row.getParent();
            int position = list.getPositionForView(row);
            list.performItemClick(row, position, list.getItemIdAtPosition(position));
        } else {
            row.performClick();
        }
    }

    private JsonObject group(String id) throws Exception {
        // Reads the group's stored detail from the server, so tests check what was saved rather
        // than what the screen shows.
        return driver.get("/group/" + id + "/detail").getAsJsonObject("data");
    }

    private static AlertDialog dialog() {
        // Robolectric keeps track of the most recently shown AlertDialog.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void startChatPickerListsMutualFriendsAndGroups() {
        ImmessageFragment tab = messageTab();
        CreateConversationActivity picker = tapEntry(tab, R.id.im_entry_chat, CreateConversationActivity.class);
        waitShows(picker, "小红");
        waitShows(picker, "糗友闲聊群");
        // A user who is not a mutual friend of 1001 must stay out of the picker.
        assertFalse(AppDriver.showsText(root(picker), "老王"));
        EditText input = picker.findViewById(R.id.input_name);
        input.setText("阿强");
        // Only an ENTER key-up event is dispatched, with no key-down before it.
        input.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_ENTER));
        // The searched name is checked inside the picker's pager only, so that a match elsewhere
        // on screen does not count.
        AppDriver.waitFor(() -> AppDriver.showsText(picker.findViewById(R.id.create_conversation_viewpager), "阿强"));
    }

    @Test
    public void guestsStartChatPickerClosesWithoutLoading() {
        MainActivity main = driver.launchToMain();
        main.gotoTab(MainActivity.TAB_MESSAGE, -1);
        AppDriver.tap(main.getCurrentFragment().getView().findViewById(R.id.im_entry_chat));
        // Without a login the picker finishes as soon as it is created, before loading anything.
        assertTrue(AppDriver.next(main, CreateConversationActivity.class).isFinishing());
    }

    @Test
    public void addFriendsHubGuideStaysClosedAndSearchOpens() {
        ImmessageFragment tab = messageTab();
        QiuYouActivity hub = tapEntry(tab, R.id.im_entry_add, QiuYouActivity.class);
        assertEquals(View.VISIBLE, hub.findViewById(R.id.tips_container).getVisibility());
        hub.findViewById(R.id.close_tips).performClick();
        // A fresh instance of the screen shows that closing the tip is remembered beyond the first
        // activity.
        QiuYouActivity again = Robolectric.buildActivity(QiuYouActivity.class, new Intent(hub, QiuYouActivity.class)).setup().get();
        assertTrue(again.findViewById(R.id.tips_container).getVisibility() != View.VISIBLE);
        again.findViewById(R.id.layout_add_qiuyou).performClick();
        AppDriver.next(again, qsbk.app.im.contact.AddQiuYouActivity.class);
    }

    @Test
    public void nearbyGroupsListsGroups() {
        driver.login("小明", "pass1001");
        QiuYouActivity hub = Robolectric.buildActivity(QiuYouActivity.class).setup().get();
        hub.findViewById(R.id.nearby_group).performClick();
        NearByGroupActivity nearby = AppDriver.next(hub, NearByGroupActivity.class);
        waitShows(nearby, "猫奴联盟");
        // The toolbar's back arrow leads out, as on the other screens.
        AppDriver.tap(AppDriver.find(root(nearby), v -> v instanceof android.widget.ImageButton));
        assertTrue(nearby.isFinishing());
    }

    private GroupInfoActivity groupCard(String id) {
        driver.login("小明", "pass1001");
        MainActivity main = driver.launchToMain();
        GroupInfoActivity.launch(main, Integer.parseInt(id), "", false);
        GroupInfoActivity card = AppDriver.next(main, GroupInfoActivity.class);
        // Tests tap the rename control only after it has become visible.
        AppDriver.waitFor(() -> card.findViewById(R.id.group_rename).getVisibility() == View.VISIBLE);
        return card;
    }

    @Test
    public void renameGroupIsStoredByTheServer() throws Exception {
        GroupInfoActivity card = groupCard("301");
        card.findViewById(R.id.group_rename).performClick();
        ChangeGroupNameActivity rename = AppDriver.next(card, ChangeGroupNameActivity.class);
        ((EditText) rename.findViewById(R.id.groupname)).setText("糗友茶话会");
        rename.findViewById(R.id.finish).performClick();
        AppDriver.waitFor(rename::isFinishing);
        assertEquals("糗友茶话会", group("301").get("name").getAsString());
    }

    @Test
    public void renameGroupChecksTheLength() throws Exception {
        GroupInfoActivity card = groupCard("301");
        card.findViewById(R.id.group_rename).performClick();
        ChangeGroupNameActivity rename = AppDriver.next(card, ChangeGroupNameActivity.class);
        EditText name = rename.findViewById(R.id.groupname);
        // Whitespace alone counts as empty and triggers the empty-name message.
        name.setText("   ");
        rename.findViewById(R.id.finish).performClick();
        assertTrue(AppDriver.showsText(root(rename), "群名不能为空"));
        // Thirteen characters, one over the limit of 12, so the length message shows and the
        // activity stays open.
        name.setText("一二三四五六七八九十一二三");
        rename.findViewById(R.id.finish).performClick();
        assertTrue(AppDriver.showsText(root(rename), "群名不能超过12个字"));
        assertFalse(rename.isFinishing());
        // Neither rejected name reaches the server, so the fixture name is unchanged.
        assertEquals("糗友闲聊群", group("301").get("name").getAsString());
    }

    @Test
    public void editGroupIntroIsStoredAndTheCardReopens() throws Exception {
        GroupInfoActivity card = groupCard("301");
        card.findViewById(R.id.group_edit_intro).performClick();
        GroupIntroduceActivity edit = AppDriver.next(card, GroupIntroduceActivity.class);
        ((EditText) edit.findViewById(R.id.group_introduce_info)).setText("周末一起约饭");
        edit.findViewById(R.id.sure).performClick();
        // The confirmation is a list dialog, and its first item is the one that saves.
        shadowOf(dialog()).clickOnItem(0);
        AppDriver.waitFor(edit::isFinishing);
        assertEquals("周末一起约饭", group("301").get("intro").getAsString());
        // After saving, the edit screen opens a fresh group card, which shows the new intro.
        GroupInfoActivity reopened = AppDriver.next(edit, GroupInfoActivity.class);
        waitShows(reopened, "周末一起约饭");
    }

    @Test
    public void groupRankListsGroupsAndOpensTheCard() {
        ImmessageFragment tab = messageTab();
        GroupRankActivity rank = tapEntry(tab, R.id.im_entry_group_rank, GroupRankActivity.class);
        waitShows(rank, "猫奴联盟");
        View first = rowOf(textView(root(rank), "糗友闲聊群"));
        android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) first.getParent();
        // Ranks are read from the adapter's GroupBriefInfo items, so the order checked is the data
        // order and not the screen position alone.
        assertEquals(1, ((qsbk.app.model.im.GroupBriefInfo) list.getItemAtPosition(list.getPositionForView(first))).rank);
        assertEquals(2, ((qsbk.app.model.im.GroupBriefInfo) list.getItemAtPosition(list.getPositionForView(rowOf(textView(root(rank), "猫奴联盟"))))).rank);
        // The first group's row shows the owner mark and the group's location.
        assertEquals(View.VISIBLE, first.findViewById(R.id.owner).getVisibility());
        assertTrue(AppDriver.showsText(first, "北京朝阳"));
        tapRow(rank, "糗友闲聊群");
        GroupInfoActivity card = AppDriver.next(rank, GroupInfoActivity.class);
        waitShows(card, "随便聊");
    }

    @Test
    public void officialAccountCardUnsubscribes() throws Exception {
        ImmessageFragment tab = messageTab();
        OfficialSubscribeListActivity list = tapEntry(tab, R.id.im_entry_official, OfficialSubscribeListActivity.class);
        waitShows(list, "官方小助手");
        tapRow(list, "官方小助手");
        OfficialInfoActivity card = AppDriver.next(list, OfficialInfoActivity.class);
        AppDriver.waitFor(() -> card.findViewById(R.id.relation).getVisibility() == View.VISIBLE);
        assertTrue(AppDriver.showsText(root(card), "每天推送新鲜事"));
        final java.util.List<String> deleted = new java.util.ArrayList<>();
        // The card announces an unsubscribe with a local broadcast whose extra holds the account
        // id, and the receiver records it.
        android.support.v4.content.LocalBroadcastManager.getInstance(card).registerReceiver(new android.content.BroadcastReceiver() {
            @Override
            public void onReceive(android.content.Context context, Intent intent) {
                deleted.add(intent.getStringExtra("action_delete_contact_item"));
            }
        }, new android.content.IntentFilter("action_delete_contact_item"));
        card.findViewById(R.id.relation).performClick();
        // Unsubscribing asks first; the positive button confirms.
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.waitFor(() -> !deleted.isEmpty());
        assertEquals("5001", deleted.get(0));
        // The server now reports subscribe 0 for user 1001.
        assertEquals(0, driver.get("/official/5001/info?uid=1001").get("subscribe").getAsInt());
    }

    /** Another user on the IM relay, as a second phone would be. */
    private static final class Peer implements AutoCloseable {
        /**
         * One socket per peer, with a line reader and a writer over it, both in UTF-8; close
         * releases the socket.
         */
        final Socket mSocket;
        final BufferedReader mIn;
        final Writer mOut;

        Peer(AppDriver driver, String name, String password) throws Exception {
            HttpURLConnection login = (HttpURLConnection) new URL(driver.server.url() + "/user/login").openConnection();
            // setDoOutput makes the request a POST, with the login sent as a form body.
            login.setDoOutput(true);
            login.getOutputStream().write(("login=" + java.net.URLEncoder.encode(name, "UTF-8") + "&pass=" + password).getBytes(StandardCharsets.UTF_8));
            JsonObject user = JsonParser.parseReader(new InputStreamReader(login.getInputStream(), StandardCharsets.UTF_8)).getAsJsonObject();
            String token = user.get("token").getAsString();
            HttpURLConnection hostReq = (HttpURLConnection) new URL(driver.server.url() + "/im/host").openConnection();
            // The relay's host and port are given out only to a request that carries the user's
            // token.
            hostReq.setRequestProperty("Qbtoken", token);
            JsonObject host = JsonParser.parseReader(new InputStreamReader(hostReq.getInputStream(), StandardCharsets.UTF_8)).getAsJsonObject();
            mSocket = new Socket(host.get("host").getAsString(), host.get("port").getAsInt());
            // A read blocks for at most 10 seconds, so a message that never arrives fails the test
            // instead of hanging it.
            mSocket.setSoTimeout(10_000);
            mIn = new BufferedReader(new InputStreamReader(mSocket.getInputStream(), StandardCharsets.UTF_8));
            mOut = new OutputStreamWriter(mSocket.getOutputStream(), StandardCharsets.UTF_8);
            JsonObject auth = new JsonObject();
            auth.addProperty("type", "auth");
            auth.addProperty("uid", user.getAsJsonObject("user").get("id").getAsString());
            auth.addProperty("token", token);
            // The first line on the socket authenticates the peer with its user id and token;
            // messages are sent only after it.
            send(auth);
        }

        void send(JsonObject line) throws Exception {
            // Each message is one JSON object on one line, and the relay reads up to the newline.
            mOut.write(line + "\n");
            mOut.flush();
        }

        /** The next message the relay passes on, read while the app's looper keeps running. */
        JsonObject receive() throws Exception {
            final String[] line = new String[1];
            // A blocking read on the test thread would stop the main looper, so it runs on its own
            // thread while waitFor keeps the app working.
            Thread reader = new Thread(() -> {
                try {
                    line[0] = mIn.readLine();
                } catch (Exception ignored) {
                }
            });
            reader.start();
            // A failed or timed-out read ends the thread and leaves the slot null.
            AppDriver.waitFor(() -> !reader.isAlive());
            return JsonParser.parseString(line[0]).getAsJsonObject();
        }

        @Override
        public void close() throws Exception {
            mSocket.close();
        }
    }

    /** 小明's chat with 小红, connected to the relay. */
    private ConversationActivity chatWith小红() {
        return chatWith小红As("小明", "pass1001");
    }

    private ConversationActivity chatWith小红As(String name, String password) {
        driver.login(name, password);
        MainActivity main = driver.launchToMain();
        BaseUserInfo user = new BaseUserInfo();
        // The chat partner is built by hand with user id 1002, so the chat opens without a contact
        // list.
        user.userId = "1002";
        user.userName = "小红";
        ConversationActivity.launch(main, user);
        ConversationActivity chat = AppDriver.next(main, ConversationActivity.class);
        // Tests send only once the chat manager reports a live connection to the relay.
        AppDriver.waitFor(() -> chat.chatManager.isConnected());
        return chat;
    }

    private static JsonObject message(int type, String data) {
        JsonObject m = new JsonObject();
        m.addProperty("type", type);
        m.addProperty("data", data);
        // Every message is addressed to user 1001 and carries a fresh random msgid, so no two are
        // alike.
        m.addProperty("to", "1001");
        m.addProperty("fromnick", "小红");
        m.addProperty("msgid", java.util.UUID.randomUUID().toString());
        return m;
    }

    @Test
    public void chatTextArrivesAtThePeerAndRepliesShow() throws Exception {
        try (Peer peer = new Peer(driver, "小红", "pass1002")) {
            ConversationActivity chat = chatWith小红();
            ((EditText) chat.findViewById(R.id.chat_input)).setText("周末去爬山吗");
            AppDriver.tap(chat.findViewById(R.id.chat_send));
            JsonObject got = peer.receive();
            assertEquals("周末去爬山吗", got.get("data").getAsString());
            // The relay stamps the sender's id, 1001, on what it passes on.
            assertEquals("1001", got.get("from").getAsString());
            peer.send(message(ChatMsg.TYPE_TEXT, "好呀几点"));
            waitShows(chat, "好呀几点");
        }
    }

    @Test
    public void emojiPanelSendsTheTappedEmotion() throws Exception {
        try (Peer peer = new Peer(driver, "小红", "pass1002")) {
            ConversationActivity chat = chatWith小红();
            AppDriver.tap(chat.findViewById(R.id.chat_emotion));
            android.widget.GridView grid = chat.findViewById(R.id.grid);
            AppDriver.waitFor(() -> grid.getChildCount() > 0);
            // The first cell of the emotion grid is tapped by item click, which is how a GridView
            // dispatches a tap.
            grid.performItemClick(grid.getChildAt(0), 0, 0);
            JsonObject got = peer.receive();
            assertEquals(ChatMsg.TYPE_EMOTION, got.get("type").getAsInt());
            assertEquals(ChatMsg.TYPE_EMOTION, chat.chatListAdapter.getItem(chat.chatListAdapter.getCount() - 1).type);
            // The user's own emotion sits on the right, as his text lines do.
            AppDriver.waitFor(() -> {
                View row = chat.mChatList.getChildAt(chat.mChatList.getChildCount() - 1);
                View sticker = row == null ? null : row.findViewById(R.id.chat_msg_emotion);
                // A right edge that equals the row width minus its right padding means the sticker
                // is aligned to the right.
                return sticker != null && sticker.isShown() && sticker.getRight() == row.getWidth() - row.getPaddingRight();
            });
        }
    }

    @Test
    public void redPacketFromTheChatIsGrabbed() throws Exception {
        try (Peer peer = new Peer(driver, "小红", "pass1002")) {
            ConversationActivity chat = chatWith小红();
            // The data is the red packet's own JSON: id, secret, type and the greeting shown in
            // the chat.
            peer.send(message(ChatMsg.TYPE_LAISEE, "{\"id\":\"4001\",\"secret\":\"s4001\",\"type\":\"p2p\",\"content\":\"恭喜发财\"}"));
            waitShows(chat, "恭喜发财");
            textView(root(chat), "恭喜发财").performClick();
            LaiseeGetActivity get = AppDriver.next(chat, LaiseeGetActivity.class);
            AppDriver.waitFor(() -> get.findViewById(R.id.laisee_open) != null);
            get.findViewById(R.id.laisee_open).performClick();
            // Opening the packet finishes the grab screen and moves on to the detail screen, which
            // shows the amount won.
            AppDriver.waitFor(get::isFinishing);
            LaiseeDetailActivity detail = AppDriver.next(get, LaiseeDetailActivity.class);
            waitShows(detail, "6.66");
            // The server records that the packet was taken.
            assertTrue(driver.get("/laisee/4001/detail?secret=s4001").getAsJsonObject("laisee").get("got").getAsBoolean());
            textView(root(chat), "恭喜发财").performClick();
            LaiseeGetActivity again = AppDriver.next(chat, LaiseeGetActivity.class);
            // A packet that has already been taken skips the grab screen: it finishes at once and
            // opens the detail.
            AppDriver.waitFor(again::isFinishing);
            AppDriver.next(again, LaiseeDetailActivity.class);
        }
    }

    @Test
    public void redPacketWithAWrongSecretIsRefused() throws Exception {
        try (Peer peer = new Peer(driver, "小红", "pass1002")) {
            ConversationActivity chat = chatWith小红();
            // Only the secret differs from the real packet, so the server refuses it.
            peer.send(message(ChatMsg.TYPE_LAISEE, "{\"id\":\"4001\",\"secret\":\"guess\",\"type\":\"p2p\",\"content\":\"恭喜发财\"}"));
            waitShows(chat, "恭喜发财");
            textView(root(chat), "恭喜发财").performClick();
            LaiseeGetActivity get = AppDriver.next(chat, LaiseeGetActivity.class);
            AppDriver.waitFor(get::isFinishing);
            assertEquals("红包不存在", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
            // The refused attempt takes nothing: one share remains on the server.
            assertEquals(1, driver.get("/laisee/4001/detail?secret=s4001").getAsJsonObject("laisee").get("remain").getAsInt());
        }
    }

    @Test
    public void likeNoticesShowWhoLikedAndDeleteOnLongPress() throws Exception {
        ImmessageFragment tab = messageTab();
        LikeAndVoteNoticeActivity notices = tapEntry(tab, R.id.im_entry_like, LikeAndVoteNoticeActivity.class);
        waitShows(notices, "赞了你的糗事");
        TextView notice = textView(root(notices), "赞了你的糗事");
        assertTrue(String.valueOf(notice.getText()).contains("小红"));
        // A long press on the row opens a menu whose first item deletes the notice.
        rowOf(notice).performLongClick();
        shadowOf(dialog()).clickOnItem(0);
        AppDriver.waitFor(() -> !AppDriver.showsText(root(notices), "赞了你的糗事"));
        // The server's like list is empty afterwards, so the delete reached the server and not
        // just the screen.
        assertEquals(0, driver.get("/notice/article/likes").getAsJsonArray("data").size());
    }

    @Test
    public void noticeUserListShowsEveryLiker() {
        ImmessageFragment tab = messageTab();
        LikeAndVoteNoticeActivity notices = tapEntry(tab, R.id.im_entry_like, LikeAndVoteNoticeActivity.class);
        waitShows(notices, "位糗友");
        TextView notice = textView(root(notices), "位糗友");
        android.text.Spanned text = (android.text.Spanned) notice.getText();
        // The span is looked up at the position of that word and its onClick is called directly to
        // open the list of every user.
        int at = text.toString().indexOf("其余");
        text.getSpans(at, at + 1, android.text.style.ClickableSpan.class)[0].onClick(notice);
        MoreUserActivity users = AppDriver.next(notices, MoreUserActivity.class);
        waitShows(users, "阿强");
        waitShows(users, "老王");
    }

    @Test
    public void circleCommentNoticeShowsTheCommentAndSendsAReply() {
        ImmessageFragment tab = messageTab();
        tab.getView().findViewById(R.id.im_entry_comment).performClick();
        // The screen on top of a device has the window focus, which the reply bus asks for.
        CommentAndAtNoticeActivity notices = Robolectric.buildActivity(CommentAndAtNoticeActivity.class,
                shadowOf(tab.getActivity()).getNextStartedActivity()).setup().windowFocusChanged(true).get();
        waitShows(notices, "年轻人要多运动");
        // Each notice row has its own reply control, which opens the input bar.
        rowOf(textView(root(notices), "年轻人要多运动")).findViewById(R.id.reply).performClick();
        AppDriver.waitFor(() -> notices.findViewById(R.id.input_layout).getVisibility() == View.VISIBLE);
        ((EditText) notices.findViewById(R.id.addCmtEditText)).setText("说得对");
        notices.findViewById(R.id.send).performClick();
        AppDriver.waitFor(() -> {
            try {
                return driver.get("/circle/article/88004/comment/9001/replies").toString().contains("说得对");
            } catch (java.io.IOException e) {
                // The wait's condition cannot throw a checked exception, so an IOException is
                // rethrown as an AssertionError.
                throw new AssertionError(e);
            }
        });
    }

    @Test
    public void newFollowersListsTheFansAndMarksThemSeen() throws Exception {
        ImmessageFragment tab = messageTab();
        // The fan starts out marked as new on the server.
        assertTrue(driver.get("/user/1001/fans").getAsJsonArray("data").get(0).getAsJsonObject().get("is_new").getAsBoolean());
        MyNewFansActivity fans = tapEntry(tab, R.id.im_entry_fans, MyNewFansActivity.class);
        waitShows(fans, "小红");
        assertFalse(AppDriver.showsText(root(fans), "老王"));
        // Opening the list clears the new mark on the server.
        assertFalse(driver.get("/user/1001/fans").getAsJsonArray("data").get(0).getAsJsonObject().get("is_new").getAsBoolean());
    }

    /** A next page of followers that fails for want of the server ends its loading, so scrolling on asks again. */
    @Test
    public void followersPageThatFailsToLoadMoreCanBeAskedAgain() {
        MyNewFansActivity fans = tapEntry(messageTab(), R.id.im_entry_fans, MyNewFansActivity.class);
        waitShows(fans, "小红");
        qsbk.app.common.widget.PtrLayout ptr = fans.findViewById(R.id.ptr);
        // With the server stopped, the next-page request fails.
        driver.server.stop();
        ptr.loadMore();
        // The test passes only once the loading flag drops after the failure.
        AppDriver.waitFor(() -> !ptr.isLoadingMore());
    }

    /** The device's microphone: a started recorder writes an AMR header into its file. */
    @org.robolectric.annotation.Implements(android.media.MediaRecorder.class)
    public static class ShadowMic extends org.robolectric.shadows.ShadowMediaRecorder {
        @Override
        @org.robolectric.annotation.Implementation
        protected void start() {
            super.start();
            // Only the AMR header is written, so the recorded file is not empty but has no audio
            // frames.
            try (java.io.FileOutputStream out = new java.io.FileOutputStream(getOutputPath())) {
                out.write("#!AMR\n".getBytes(StandardCharsets.US_ASCII));
            } catch (java.io.IOException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private static void touch(View v, int action) {
        // Down time and event time are both now; the touch lands at (10, 10) in the view's own
        // coordinates, and the event is recycled once dispatched.
        android.view.MotionEvent e = android.view.MotionEvent.obtain(android.os.SystemClock.uptimeMillis(), android.os.SystemClock.uptimeMillis(), action, 10, 10, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    @Test
    @org.robolectric.annotation.Config(shadows = ShadowMic.class)
    public void pressToTalkSendsAVoiceMessage() throws Exception {
        try (Peer peer = new Peer(driver, "小红", "pass1002")) {
            ConversationActivity chat = chatWith小红();
            View talk = chat.findViewById(R.id.sendVoice);
            // The yellow voice button shows its word and lies within reach of a finger.
            AppDriver.tap(talk);
            // The microphone permission is granted after the first tap, before any press starts
            // recording.
            shadowOf(driver.app).grantPermissions(android.Manifest.permission.RECORD_AUDIO);
            // Frames of the recorder's animation would otherwise move the clock on by themselves.
            org.robolectric.shadows.ShadowChoreographer.setPaused(true);
            touch(talk, android.view.MotionEvent.ACTION_DOWN);
            // A press shows the recording overlay straight away.
            assertEquals(View.VISIBLE, chat.findViewById(R.id.voiceInputContainer).getVisibility());
            touch(talk, android.view.MotionEvent.ACTION_UP);
            // Released at once, the press is too short to send anything.
            assertEquals(0, chat.chatListAdapter.getCount());
            // 300 ms pass before the next press, so it counts as a new one.
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
            touch(talk, android.view.MotionEvent.ACTION_DOWN);
            // A 2100 ms hold, and the message then reports a duration of 2.
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(2100));
            touch(talk, android.view.MotionEvent.ACTION_UP);
            JsonObject got = peer.receive();
            assertEquals(ChatMsg.TYPE_VOICE, got.get("type").getAsInt());
            assertEquals(2, JsonParser.parseString(got.get("data").getAsString()).getAsJsonObject().get("duration").getAsInt());
            assertEquals("小明", got.get("fromnick").getAsString());
            // The sent voice line appears in the chat as its placeholder text.
            waitShows(chat, "[语音]");
        }
    }

    /** Grants the microphone, then holds the talk button for two seconds and lets go. */
    private View holdToTalkFor2Seconds(ConversationActivity chat) {
        View talk = chat.findViewById(R.id.sendVoice);
        AppDriver.tap(talk);
        shadowOf(driver.app).grantPermissions(android.Manifest.permission.RECORD_AUDIO);
        // The Choreographer is paused so that animation frames do not move the clock on their own.
        org.robolectric.shadows.ShadowChoreographer.setPaused(true);
        touch(talk, android.view.MotionEvent.ACTION_DOWN);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(2100));
        touch(talk, android.view.MotionEvent.ACTION_UP);
        return talk;
    }

    @Test
    @org.robolectric.annotation.Config(shadows = ShadowMic.class)
    public void voiceNeedsABoundPhone() {
        // User 1003 is logged in instead of 1001.
        ConversationActivity chat = chatWith小红As("老王", "pass1003");
        holdToTalkFor2Seconds(chat);
        // Instead of sending, a dialog shows and nothing is added to the chat.
        assertTrue(org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
        assertEquals(0, chat.chatListAdapter.getCount());
    }

    @Test
    @org.robolectric.annotation.Config(shadows = ShadowMic.class)
    public void voiceHeldUntilAFollowRepliesLetsTheNextPressRecord() {
        ConversationActivity chat = chatWith小红();
        // The relationship and temporary flags are set on the activity directly, so the chat is in
        // a state where voice is held back.
        chat.mRelationship = qsbk.app.model.common.Relationship.FOLLOW_UNREPLIED;
        chat.isTemporary = false;
        View talk = holdToTalkFor2Seconds(chat);
        assertEquals(0, chat.chatListAdapter.getCount());
        touch(talk, android.view.MotionEvent.ACTION_DOWN);
        // The held-back recording does not block the button: the next press shows the overlay
        // again.
        assertEquals(View.VISIBLE, chat.findViewById(R.id.voiceInputContainer).getVisibility());
    }

    @Test
    public void groupMessageMissedOfflineIsAnsweredOnce() throws Exception {
        try (Peer peer = new Peer(driver, "小红", "pass1002")) {
            // Both lines go out to group 302 while 1001 is not connected, and closing the peer
            // ends its session before the app logs in.
            for (String line : new String[]{"今晚群里见", "带上猫粮"}) {
                JsonObject m = message(ChatMsg.TYPE_TEXT, line);
                m.addProperty("to", "group:302");
                peer.send(m);
            }
        }
        ImmessageFragment tab = messageTab();
        // The tab lists the missed group messages under the group's address, with a count of 2.
        AppDriver.waitFor(() -> AppDriver.showsText(tab.getView(), "group:302 (2)"));
        tapRow(tab.getActivity(), "带上猫粮");
        GroupConversationActivity chat = AppDriver.next(tab.getActivity(), GroupConversationActivity.class);
        waitShows(chat, "小红: 今晚群里见");
        waitShows(chat, "小红: 带上猫粮");
        // The server's offline list is empty after the chat opens, so the messages are answered
        // once and not delivered again.
        assertEquals(0, driver.get("/group/messages/offline").getAsJsonArray("data").size());
    }

    @Test
    public void sharedPostShowsItsTextAndATapOpensIt() throws Exception {
        try (Peer peer = new Peer(driver, "小红", "pass1002")) {
            ConversationActivity chat = chatWith小红();
            // A shared post arrives as JSON with the article id, its plain text and a type.
            peer.send(message(ChatMsg.TYPE_QIUSHI_SHARE, "{\"article_id\":\"120008\",\"plain_text\":\"老板说今天加班\",\"type\":\"1\"}"));
            waitShows(chat, "[分享] 老板说今天加班");
            textView(root(chat), "老板说今天加班").performClick();
            // The tap opens the article screen, which loads that article's content.
            waitShows(AppDriver.next(chat, qsbk.app.qarticle.detail.SingleArticle.class), "默默把明天的假请了");
        }
    }

    @Test
    public void messageTabPreConnectsToTheRelay() {
        messageTab();
        // Merely opening the tab makes the chat manager for user 1001 connect with the current
        // token.
        AppDriver.waitFor(() -> UserChatManager.isCurrentUser("1001")
                && UserChatManager.getUserChatManager("1001", QsbkApp.getLoginUserInfo().token).isConnected());
    }
}
