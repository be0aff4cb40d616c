package qsbk.app.live.room;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;

import android.widget.EditText;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import qsbk.app.activity.MainActivity;
import qsbk.app.business.share.WebShareActivity;
import qsbk.app.model.common.ShareMsgItem;
import qsbk.app.host.AppDriver;
import qsbk.app.live.R;
import qsbk.app.live.ui.LivePullActivity;
import qsbk.app.live.widget.CustomButtonView;
import qsbk.app.live.widget.redenvelopes.RedEnvelopesDialog;
import qsbk.app.live.ui.LivePushActivity;
import qsbk.app.live.found.LiveFoundFragment;
import qsbk.app.live.ui.family.FamilyDetailActivity;
import qsbk.app.live.ui.live.LiveFollowDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LiveRoomTest {

    private AppDriver driver = new AppDriver();

    @After
    public void tearDown() {
        driver.stop();
    }

    /** The double-click guard keeps the last click time in a static, which outlives a test while the clock starts over. */
    @org.junit.Before
    public void forgetLastClick() throws Exception {
        java.lang.reflect.Field last = qsbk.app.core.utils.AppUtils.class.getDeclaredField("sLastClickTime");
        last.setAccessible(true);
        last.setLong(null, Long.MIN_VALUE / 2);
    }

    private static View find(View root, String text) {
        if (root instanceof android.widget.TextView && String.valueOf(((android.widget.TextView) root).getText()).contains(text)) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View v = find(((ViewGroup) root).getChildAt(i), text);
                if (v != null) return v;
            }
        }
        return null;
    }

    /** Logs in, opens the live tab and taps the room with the title in the hot list, scrolled down to it. */
    private <T extends android.app.Activity> T open(String name, String pwd, String title, Class<T> screen) {
        driver.login(name, pwd);
        driver.pointLiveWebSocketAtRelay();
        final MainActivity main = driver.launchToMain();
        main.gotoTab(MainActivity.TAB_LIVE, -1);
        final View hot = page(main, qsbk.app.live.ui.list.LiveHotListFragment.class);
        AppDriver.waitFor(() -> find(hot, title) != null || scroll(hot));
        clickItem(hot, title);
        return AppDriver.next(main, screen);
    }

    /** Scrolls the page's list a little further down, as a user looking for a room does; false, to go on looking. */
    private static boolean scroll(View page) {
        View list = AppDriver.find(page, v -> v instanceof android.support.v7.widget.RecyclerView);
        if (list != null) list.scrollBy(0, 40);
        return false;
    }

    /** Another viewer's client in the room's channel; what it hears goes to heard. */
    private WebSocket join(String room, String uid, final BlockingQueue<String> heard) {
        return new OkHttpClient().newWebSocket(new Request.Builder().url(driver.server.wsUrl() + "/access?room_id=" + room + "&source_id=" + uid).build(),
                new WebSocketListener() {
                    @Override
                    public void onMessage(WebSocket webSocket, String text) {
                        heard.add(text);
                    }
                });
    }

    /** The viewer's entry is heard in the room and shows in their own chat: the relay tells the room before the app has its socket open. */
    private static void entered(BlockingQueue<String> heard, LivePullActivity room, String name) {
        AppDriver.waitFor(() -> heard(heard, "\"p\":4", name));
        AppDriver.waitFor(() -> find(room.findViewById(R.id.recyclerview), name) != null);
    }

    /** The anchor's room takes his taps once its socket is open: his one viewer then shows in its online list. */
    private static void viewerShown(LivePushActivity room) {
        AppDriver.waitFor(() -> ((android.support.v7.widget.RecyclerView) room.findViewById(R.id.live_online_user)).getAdapter().getItemCount() == 1);
    }

    private static boolean heard(BlockingQueue<String> heard, String... parts) {
        for (String text : heard) {
            boolean all = true;
            for (String part : parts) all &= text.contains(part);
            if (all) return true;
        }
        return false;
    }

    @Test
    public void watchingARoomChatsWithItsViewers() {
        BlockingQueue<String> heard = new LinkedBlockingQueue<>();
        WebSocket other = join("5002", "1003", heard);
        final LivePullActivity room = open("小明", "pass1001", "钓鱼直播", LivePullActivity.class);
        AppDriver.waitFor(() -> heard(heard, "\"p\":4", "小明"));
        // The viewer's own first line shows in the room's chat list, after their entry.
        final View chat = room.findViewById(R.id.recyclerview);
        AppDriver.waitFor(() -> find(chat, "小明") != null);
        ((EditText) room.findViewById(R.id.et_comment)).setText("晚上好");
        room.findViewById(R.id.btn_send).performClick();
        AppDriver.waitFor(() -> heard(heard, "\"p\":1", "晚上好", "小明"));
        AppDriver.waitFor(() -> find(chat, "晚上好") != null);
        other.send("{\"p\":1,\"i\":1003,\"m\":{\"c\":\"欢迎新朋友\"}}");
        AppDriver.waitFor(() -> AppDriver.showsText(room.getWindow().getDecorView(), "欢迎新朋友"));
        other.close(1000, null);
    }

    /** Clicks the item view (the child of a list) that shows the text. */
    private static void clickItem(View root, String text) {
        View v = find(root, text);
        assertTrue("no " + text, v != null);
        while (!(v.getParent() instanceof android.support.v7.widget.RecyclerView)) v = (View) v.getParent();
        v.performClick();
    }

    /** Opens the room's gift box and selects the gift; returns the box. */
    private static View pickGift(android.app.Activity room, String gift) {
        tapButton(room, "gift");
        final View box = room.findViewById(R.id.gift_box);
        AppDriver.waitFor(() -> find(box, gift) != null);
        clickItem(box, gift);
        return box;
    }

    /** Taps one of the room's server-defined buttons. */
    private static void tapButton(android.app.Activity room, String tabtype) {
        final ViewGroup row = room.findViewById(R.id.ll_custom_buttons);
        AppDriver.waitFor(() -> button(row, tabtype) != null);
        AppDriver.tap(button(row, tabtype));
    }

    private static View button(ViewGroup row, String tabtype) {
        for (int i = 0; i < row.getChildCount(); i++) {
            View v = row.getChildAt(i);
            if (v instanceof CustomButtonView && tabtype.equals(((CustomButtonView) v).getBundle().tabtype)) return v;
        }
        return null;
    }

    private int balance() {
        try {
            return driver.get("/user/balance").get("balance").getAsInt();
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void giftSentInTheRoomIsPaidAndSeen() {
        BlockingQueue<String> heard = new LinkedBlockingQueue<>();
        join("5002", "1002", heard);
        final LivePullActivity room = open("小明", "pass1001", "钓鱼直播", LivePullActivity.class);
        entered(heard, room, "小明");
        final View box = pickGift(room, "跑车");
        AppDriver.tap(box.findViewById(R.id.btn_send));
        AppDriver.waitFor(() -> heard(heard, "\"p\":6", "\"g\":3", "小明"));
        assertEquals(400, balance());
        // The sender sees it too: his room header counts the anchor's gifts (0 + 100).
        AppDriver.waitFor(() -> AppDriver.showsText(room.findViewById(R.id.tv_gift_count_total), "礼物总数 100"));
        // His 跑车 plays in the room's gift animation: a row with his name and the count.
        final View anim = room.findViewById(R.id.fl_gift_anim);
        AppDriver.waitFor(() -> find(anim, "小明") != null && find(anim, "x1") != null);
    }

    @Test
    public void giftBeyondTheBalanceIsRefusedAndLeadsToTopUp() {
        BlockingQueue<String> heard = new LinkedBlockingQueue<>();
        join("5002", "1003", heard);
        final LivePullActivity room = open("小红", "pass1002", "钓鱼直播", LivePullActivity.class);
        entered(heard, room, "小红");
        final View box = pickGift(room, "跑车");
        AppDriver.tap(box.findViewById(R.id.btn_send));
        AppDriver.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "余额不足") != null);
        assertEquals(80, balance());
        assertTrue(!heard(heard, "\"p\":6"));
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "去充值");
        assertEquals(qsbk.app.pay.ui.ChargeActivity.class.getName(), shadowOf(room).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void giftBoxLevelProgressMovesWithTheSendersGift() throws Exception {
        BlockingQueue<String> heard = new LinkedBlockingQueue<>();
        join("5002", "1002", heard);
        final LivePullActivity room = open("小明", "pass1001", "钓鱼直播", LivePullActivity.class);
        entered(heard, room, "小明");
        final View box = pickGift(room, "跑车");
        AppDriver.waitFor(() -> find(box, "距升级还差 370") != null);
        AppDriver.tap(box.findViewById(R.id.btn_send));
        AppDriver.waitFor(() -> heard(heard, "\"p\":6", "\"g\":3", "小明"));
        // The box shows what is left to the next level as /user/exp gives it after the gift (400 - 130).
        com.google.gson.JsonObject exp = driver.get("/user/exp");
        AppDriver.waitFor(() -> find(box, "距升级还差 " + (exp.get("a").getAsInt() - exp.get("e").getAsInt())) != null);
    }

    /** A gift with a full-screen animation plays it in the room: the plane flies across with the sender's name. */
    @Test
    public void largeGiftPlaysItsFullScreenAnimationWithTheSendersName() {
        BlockingQueue<String> heard = new LinkedBlockingQueue<>();
        join("5002", "1002", heard);
        final LivePullActivity room = open("小明", "pass1001", "钓鱼直播", LivePullActivity.class);
        entered(heard, room, "小明");
        final View box = pickGift(room, "飞机");
        // Frames of the animation would otherwise move the clock on by themselves and end it at once.
        org.robolectric.shadows.ShadowChoreographer.setPaused(true);
        AppDriver.tap(box.findViewById(R.id.btn_send));
        final View large = room.findViewById(R.id.fl_large_gift_anim);
        // The plane's picture, as wide as the screen, flies in, and riding with it the sender's name, wide enough to be read in full.
        AppDriver.waitFor(() -> AppDriver.find(large, v -> v instanceof android.widget.ImageView && v.getWidth() == room.getWindow().getDecorView().getWidth()
                && ((android.widget.ImageView) v).getDrawable() instanceof android.graphics.drawable.BitmapDrawable) != null
                && AppDriver.find(large, v -> v.isShown() && v == find(v, "小明")
                        && v.getWidth() - v.getPaddingLeft() - v.getPaddingRight() >= (int) ((android.widget.TextView) v).getPaint().measureText("小明")) != null);
    }

    @Test
    public void shareButtonOpensTheShareSheetForTheRoom() {
        final LivePullActivity room = open("小明", "pass1001", "钓鱼直播", LivePullActivity.class);
        tapButton(room, "share");
        android.content.Intent sheet = shadowOf(room).getNextStartedActivity();
        assertEquals(WebShareActivity.class.getName(), sheet.getComponent().getClassName());
        ShareMsgItem item = (ShareMsgItem) sheet.getSerializableExtra("share_msg_item");
        assertEquals("钓鱼直播", item.title);
        assertEquals("https://m.host.example/live/5002", item.link);
    }

    /**
     * The viewer's room shows close, comment, gift and share, each within the window and clear of the others; more, which does nothing there, is hidden.
     * The quick replies that show by themselves 15 s after entering, for 15 s, leave gift to the finger.
     */
    @Test
    public void viewersRoomShowsItsControlsApartWithinTheWindow() {
        final LivePullActivity room = open("小明", "pass1001", "钓鱼直播", LivePullActivity.class);
        final ViewGroup row = room.findViewById(R.id.ll_custom_buttons);
        AppDriver.waitFor(() -> button(row, "gift") != null && button(row, "share") != null);
        apart(room, room.findViewById(R.id.btn_close), room.findViewById(R.id.btn_comment), button(row, "gift"), button(row, "share"));
        final View strip = room.findViewById(R.id.chat_label_container);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(15));
        AppDriver.waitFor(() -> find(strip, "来了来了") != null && strip.isShown());
        AppDriver.tap(button(row, "gift"));
        final View box = room.findViewById(R.id.gift_box);
        AppDriver.waitFor(() -> find(box, "跑车") != null);
    }

    /** The anchor's room shows his card, close, comment, his four buttons, PK, capture and the room's campaign, each within the window and clear of the others; more is hidden. */
    @Test
    public void anchorsRoomShowsItsControlsApartWithinTheWindow() {
        final LivePushActivity room = open("老王", "pass1003", "钓鱼直播", LivePushActivity.class);
        final ViewGroup row = room.findViewById(R.id.ll_custom_buttons);
        final ViewGroup campaigns = room.findViewById(R.id.fl_activities);
        AppDriver.waitFor(() -> button(row, "gift") != null && button(row, "task") != null && campaigns.getChildCount() > 0);
        apart(room, room.findViewById(R.id.ll_live_user_info), room.findViewById(R.id.btn_close), room.findViewById(R.id.btn_comment), button(row, "gift"), button(row, "share"),
                button(row, "play"), button(row, "task"), room.findViewById(R.id.btn_pk), room.findViewById(R.id.btn_capture), campaigns.getChildAt(0));
    }

    private static void apart(android.app.Activity room, View... controls) {
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue("more shown", !room.findViewById(R.id.btn_more).isShown());
        View root = room.getWindow().getDecorView();
        android.graphics.Rect[] rects = new android.graphics.Rect[controls.length];
        for (int i = 0; i < controls.length; i++) {
            int[] at = new int[2];
            controls[i].getLocationInWindow(at);
            rects[i] = new android.graphics.Rect(at[0], at[1], at[0] + controls[i].getWidth(), at[1] + controls[i].getHeight());
            assertTrue(i + " shown", controls[i].isShown() && !rects[i].isEmpty());
            assertTrue(i + " within", new android.graphics.Rect(0, 0, root.getWidth(), root.getHeight()).contains(rects[i]));
            for (int j = 0; j < i; j++) assertTrue(i + " overlaps " + j, !android.graphics.Rect.intersects(rects[i], rects[j]));
        }
    }

    @Test
    public void quickReplyLabelIsSentAsAComment() {
        BlockingQueue<String> heard = new LinkedBlockingQueue<>();
        join("5002", "1003", heard);
        final LivePullActivity room = open("小明", "pass1001", "钓鱼直播", LivePullActivity.class);
        entered(heard, room, "小明");
        AppDriver.tap(room.findViewById(R.id.btn_comment));
        final View strip = room.findViewById(R.id.chat_label_container);
        AppDriver.waitFor(() -> find(strip, "来了来了") != null);
        clickItem(strip, "来了来了");
        AppDriver.waitFor(() -> heard(heard, "\"p\":1", "来了来了", "小明"));
    }

    @Test
    public void leavingAnUnfollowedAnchorAsksToFollow() {
        final LivePullActivity room = open("小红", "pass1002", "钓鱼直播", LivePullActivity.class);
        AppDriver.waitFor(() -> find(room.getWindow().getDecorView(), "老王") != null);
        AppDriver.tap(room.findViewById(R.id.btn_close));
        AppDriver.waitFor(() -> ShadowDialog.getLatestDialog() instanceof LiveFollowDialog);
        AppDriver.tap(ShadowDialog.getLatestDialog().findViewById(R.id.positive));
        AppDriver.waitFor(room::isFinishing);
        AppDriver.waitFor(() -> {
            try {
                return driver.get("/live/user/info?query_source_id=1003").getAsJsonObject("user").get("is_follow").getAsBoolean();
            } catch (java.io.IOException e) {
                throw new AssertionError(e);
            }
        });
    }

    @Test
    public void redEnvelopeSentInTheRoomIsRobbedWithItsPassword() {
        BlockingQueue<String> heard = new LinkedBlockingQueue<>();
        WebSocket sender = join("5002", "1002", heard);
        final LivePullActivity room = open("小明", "pass1001", "钓鱼直播", LivePullActivity.class);
        AppDriver.waitFor(() -> heard(heard, "\"p\":4", "小明"));
        sender.send("{\"p\":100,\"i\":1002,\"m\":{\"p\":\"恭喜发财\",\"c\":60,\"s\":3}}");
        final View envelope = room.findViewById(R.id.fl_red_envelopes);
        AppDriver.waitFor(envelope::hasOnClickListeners);
        AppDriver.tap(envelope);
        AppDriver.waitFor(() -> ShadowDialog.getLatestDialog() instanceof RedEnvelopesDialog);
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_token)).setText("恭喜发财");
        AppDriver.tap(dialog.findViewById(R.id.btn_rob));
        AppDriver.waitFor(() -> balance() == 520);
    }

    @Test
    public void campaignBannerInTheRoomOpensItsPage() {
        final LivePullActivity room = open("小明", "pass1001", "钓鱼直播", LivePullActivity.class);
        final ViewGroup campaigns = room.findViewById(R.id.fl_activities);
        AppDriver.waitFor(() -> campaigns.getChildCount() > 0);
        AppDriver.tap(campaigns.getChildAt(0).findViewById(R.id.image));
        android.content.Intent page = shadowOf(room).getNextStartedActivity();
        assertEquals(qsbk.app.core.web.ui.WebActivity.class.getName(), page.getComponent().getClassName());
        assertTrue(page.toUri(0).contains("act1.html"));
    }

    @Test
    public void anchorPutsUpAStickerTheRoomSees() {
        BlockingQueue<String> heard = new LinkedBlockingQueue<>();
        join("5002", "1002", heard);
        final LivePushActivity room = open("老王", "pass1003", "钓鱼直播", LivePushActivity.class);
        AppDriver.waitFor(() -> heard(heard, "\"p\":4", "老王"));
        tapButton(room, "task");
        // The sticker panel lists what the live config holds when it opens.
        AppDriver.waitFor(() -> !qsbk.app.core.utils.ConfigInfoUtil.instance().getLiveWidgetList("text_dec").isEmpty());
        AppDriver.tap(room.findViewById(R.id.live_menu_widget));
        final View root = room.getWindow().getDecorView();
        AppDriver.waitFor(() -> find(root, "欢迎来到直播间") != null);
        clickItem(root, "欢迎来到直播间");
        AppDriver.waitFor(() -> heard(heard, "\"p\":226"));
    }

    @Test
    public void treasureBoxFromTheGamesMenuIsDrawnAndPaid() {
        final LivePullActivity room = open("小明", "pass1001", "钓鱼直播", LivePullActivity.class);
        tapButton(room, "play");
        final View options = room.findViewById(R.id.container_game_options);
        AppDriver.waitFor(() -> find(options, "开宝箱") != null);
        clickItem(options, "开宝箱");
        AppDriver.waitFor(() -> room.findViewById(R.id.item_1) != null && find(room.findViewById(R.id.item_1), "10") != null);
        AppDriver.tap(room.findViewById(R.id.item_1));
        AppDriver.waitFor(() -> balance() == 490);
        // The box opens over the room to the reward's card; a tap on it puts the box away, and the room takes taps again.
        final View decor = room.getWindow().getDecorView();
        final android.graphics.Canvas screen = new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), android.graphics.Bitmap.Config.ARGB_8888));
        AppDriver.waitFor(() -> {
            // The room is drawn as a screen draws it, which moves the box's frames on.
            decor.draw(screen);
            return room.findViewById(R.id.fl_my_anim).isEnabled() && room.findViewById(R.id.lottery_container) != null;
        });
        final View opened = room.findViewById(R.id.fl_my_anim);
        AppDriver.tap(opened);
        AppDriver.waitFor(() -> !opened.isShown());
        // The boxes show what each held for a moment and then take draws again.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1500));
        AppDriver.tap(room.findViewById(R.id.item_1));
        AppDriver.waitFor(() -> balance() == 480);
    }

    @Test
    public void familyBadgeOfTheAnchorOpensTheFamily() {
        driver.login("小明", "pass1001");
        driver.pointLiveWebSocketAtRelay();
        MainActivity main = driver.launchToMain();
        main.gotoTab(MainActivity.TAB_LIVE, -1);
        final View page = page(main, LiveFoundFragment.class);
        AppDriver.waitFor(() -> find(page, "唱歌给你听") != null);
        clickItem(page, "唱歌给你听");
        final LivePullActivity room = AppDriver.next(main, LivePullActivity.class);
        final android.widget.TextView badge = room.findViewById(R.id.fl_family_support);
        AppDriver.waitFor(() -> "欢乐".contentEquals(badge.getText()));
        AppDriver.tap(badge);
        android.content.Intent family = shadowOf(room).getNextStartedActivity();
        assertEquals(FamilyDetailActivity.class.getName(), family.getComponent().getClassName());
        assertEquals(301L, family.getLongExtra("familyId", 0));
    }

    @Test
    public void emptyCommentsAndWrongEnvelopePasswordsAreRefused() {
        BlockingQueue<String> heard = new LinkedBlockingQueue<>();
        WebSocket sender = join("5002", "1002", heard);
        final LivePullActivity room = open("小明", "pass1001", "钓鱼直播", LivePullActivity.class);
        AppDriver.waitFor(() -> heard(heard, "\"p\":4", "小明"));
        ((EditText) room.findViewById(R.id.et_comment)).setText("  ");
        room.findViewById(R.id.btn_send).performClick();
        assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
        sender.send("{\"p\":100,\"i\":1002,\"m\":{\"p\":\"恭喜发财\",\"c\":60,\"s\":3}}");
        final View envelope = room.findViewById(R.id.fl_red_envelopes);
        AppDriver.waitFor(envelope::hasOnClickListeners);
        AppDriver.tap(envelope);
        AppDriver.waitFor(() -> ShadowDialog.getLatestDialog() instanceof RedEnvelopesDialog);
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_token)).setText("新年快乐");
        AppDriver.tap(dialog.findViewById(R.id.btn_rob));
        AppDriver.waitFor(() -> "口令不对哦".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(500, balance());
    }

    /** The live tab's page of the type, selected. */
    private static View page(MainActivity main, Class<? extends android.support.v4.app.Fragment> type) {
        android.support.v4.app.Fragment tab = main.getCurrentFragment();
        android.support.v4.view.ViewPager pager = tab.getView().findViewById(R.id.view_pager);
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            pager.setCurrentItem(i);
            shadowOf(android.os.Looper.getMainLooper()).idle();
            for (android.support.v4.app.Fragment f : tab.getChildFragmentManager().getFragments()) {
                if (type.isInstance(f) && f.getView() != null) return f.getView();
            }
        }
        throw new AssertionError("no page " + type.getSimpleName());
    }

    private static View exact(View root, String text) {
        if (root instanceof android.widget.TextView && text.equals(String.valueOf(((android.widget.TextView) root).getText()))) return root;
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View v = exact(((ViewGroup) root).getChildAt(i), text);
            if (v != null) return v;
        }
        return null;
    }

    /** Clicks the view that shows exactly the text. */
    private static void clickText(View root, String text) {
        View v = exact(root, text);
        assertTrue("no " + text, v != null);
        v.performClick();
    }

    @Test
    public void anchorEndsTheLiveForTheRoom() throws Exception {
        BlockingQueue<String> heard = new LinkedBlockingQueue<>();
        join("5002", "1002", heard);
        final LivePushActivity room = open("老王", "pass1003", "钓鱼直播", LivePushActivity.class);
        viewerShown(room);
        AppDriver.tap(room.findViewById(R.id.btn_close));
        AppDriver.waitFor(() -> ShadowDialog.getLatestDialog() != null && find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定要结束直播吗") != null);
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
        AppDriver.waitFor(() -> heard(heard, "\"p\":12", "1003"));
        AppDriver.waitFor(() -> {
            try {
                return driver.get("/live/get?creator_id=1003").get("status").getAsInt() == 0;
            } catch (java.io.IOException e) {
                throw new AssertionError(e);
            }
        });
    }

    /** A viewer's gift plays in the anchor's own room with the viewer's name, and his header counts it. */
    @Test
    public void viewersGiftPlaysInTheAnchorsRoom() {
        BlockingQueue<String> heard = new LinkedBlockingQueue<>();
        WebSocket viewer = join("5002", "1002", heard);
        final LivePushActivity room = open("老王", "pass1003", "钓鱼直播", LivePushActivity.class);
        viewerShown(room);
        viewer.send("{\"p\":6,\"i\":1002,\"m\":{\"g\":2,\"c\":1}}");
        AppDriver.waitFor(() -> find(room.findViewById(R.id.fl_gift_anim), "小红") != null);
        AppDriver.waitFor(() -> AppDriver.showsText(room.findViewById(R.id.tv_gift_count_total), "礼物总数 10"));
    }

    /** Swiping up in a room opened from the live list goes on to the list's next room (the list wraps around). */
    @Test
    public void swipingUpInTheRoomGoesToTheNextRoomOfTheList() {
        BlockingQueue<String> heard = new LinkedBlockingQueue<>();
        join("5001", "1003", heard);
        final LivePullActivity room = open("小明", "pass1001", "钓鱼直播", LivePullActivity.class);
        AppDriver.waitFor(() -> find(room.getWindow().getDecorView(), "老王") != null);
        int h = qsbk.app.core.utils.WindowUtils.getScreenExactHeight();
        touch(room.mTouchView, android.view.MotionEvent.ACTION_DOWN, h * 4 / 5);
        touch(room.mTouchView, android.view.MotionEvent.ACTION_MOVE, h * 3 / 5);
        touch(room.mTouchView, android.view.MotionEvent.ACTION_MOVE, h / 5);
        touch(room.mTouchView, android.view.MotionEvent.ACTION_UP, h / 5);
        AppDriver.waitFor(() -> heard(heard, "\"p\":4", "小明"));
        AppDriver.waitFor(() -> qsbk.app.live.ui.helper.LiveHelper.getLivingActivity() != null
                && find(qsbk.app.live.ui.helper.LiveHelper.getLivingActivity().getWindow().getDecorView(), "小红") != null);
    }

    /** A swipe from the left edge let go before a quarter of the screen springs back, and the viewer stays in the room. */
    @Test
    public void edgeSwipeLetGoEarlySpringsBackAndStaysInTheRoom() {
        final LivePullActivity room = open("小明", "pass1001", "钓鱼直播", LivePullActivity.class);
        AppDriver.waitFor(() -> find(room.getWindow().getDecorView(), "老王") != null);
        final View decor = room.getWindow().getDecorView();
        int[][] steps = {{android.view.MotionEvent.ACTION_DOWN, 2}, {android.view.MotionEvent.ACTION_MOVE, 60}, {android.view.MotionEvent.ACTION_UP, 60}};
        for (int[] step : steps) {
            if (step[0] == android.view.MotionEvent.ACTION_UP) {
                assertTrue(decor.getScrollX() < 0);
            }
            android.view.MotionEvent e = android.view.MotionEvent.obtain(0, android.os.SystemClock.uptimeMillis(), step[0], step[1], 300, 0);
            room.mTouchView.dispatchTouchEvent(e);
            e.recycle();
        }
        AppDriver.waitFor(() -> decor.getScrollX() == 0);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
        assertTrue(!room.isFinishing());
    }

    private static void touch(View v, int action, int y) {
        android.view.MotionEvent e = android.view.MotionEvent.obtain(0, android.os.SystemClock.uptimeMillis(), action, 100, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    /** The anchor taps a viewer's chat line and makes them an admin from the card: stored for the room, told to that viewer. */
    @Test
    public void anchorMakesAViewerAnAdminFromTheUserCard() throws Exception {
        BlockingQueue<String> heard = new LinkedBlockingQueue<>();
        WebSocket viewer = join("5002", "1002", heard);
        final LivePushActivity room = open("老王", "pass1003", "钓鱼直播", LivePushActivity.class);
        AppDriver.waitFor(() -> heard(heard, "\"p\":4", "老王"));
        viewer.send("{\"p\":1,\"i\":1002,\"m\":{\"c\":\"主播好呀\"}}");
        final View root = room.getWindow().getDecorView();
        AppDriver.waitFor(() -> find(root, "主播好呀") != null);
        find(root, "主播好呀").performClick();
        AppDriver.waitFor(() -> ShadowDialog.getLatestDialog() instanceof qsbk.app.live.widget.UserCardDialog);
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "设为管理");
        AppDriver.waitFor(() -> heard(heard, "\"p\":27", "你已被主播设为管理员"));
        assertTrue(driver.get("/live/admin/list?room_id=5002").toString().contains("小红"));
    }

    /** The anchor invites a viewer to link up from the user card; the viewer takes video: the anchor joins the link and shows the viewer's badge, the room is told. */
    @Test
    public void anchorLinksUpWithAViewerWhoAcceptsTheMic() {
        BlockingQueue<String> heard = new LinkedBlockingQueue<>();
        WebSocket viewer = join("5002", "1002", heard);
        final LivePushActivity room = open("老王", "pass1003", "钓鱼直播", LivePushActivity.class);
        AppDriver.waitFor(() -> heard(heard, "\"p\":4", "老王"));
        viewer.send("{\"p\":1,\"i\":1002,\"m\":{\"c\":\"能连麦吗\"}}");
        final View root = room.getWindow().getDecorView();
        AppDriver.waitFor(() -> find(root, "能连麦吗") != null);
        find(root, "能连麦吗").performClick();
        AppDriver.waitFor(() -> ShadowDialog.getLatestDialog() instanceof qsbk.app.live.widget.UserCardDialog);
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "连麦");
        AppDriver.waitFor(() -> heard(heard, "\"p\":52", "\"o\":1", "\"i\":1002"));
        String channel = null;
        for (String text : heard) {
            if (text.contains("\"p\":52")) channel = com.google.gson.JsonParser.parseString(text).getAsJsonObject().getAsJsonObject("m").get("c").getAsString();
        }
        viewer.send("{\"p\":52,\"i\":1002,\"m\":{\"o\":3,\"c\":\"" + channel + "\",\"i\":1002,\"l\":1,\"s\":1002}}");
        AppDriver.waitFor(() -> heard(heard, "\"p\":53", "\"o\":3", "小红"));
        AppDriver.waitFor(room::isMicConnecting);
        assertEquals("小红", String.valueOf(((android.widget.TextView) room.findViewById(R.id.mic_user_name)).getText()));
    }

    /** A newcomer's bound-phone gift the server holds is offered on entering a room; taking it puts the gifts in the package once. */
    @Test
    public void newcomerTakesTheBoundPhoneGiftOfferedInTheRoom() throws Exception {
        final LivePullActivity room = open("管理员", "admin1004", "钓鱼直播", LivePullActivity.class);
        AppDriver.waitFor(() -> ShadowDialog.getLatestDialog() instanceof qsbk.app.live.widget.NewerBindPhoneGiftDialog);
        android.app.Dialog offer = ShadowDialog.getLatestDialog();
        assertTrue(AppDriver.showsText(offer.getWindow().getDecorView(), "玫瑰x5"));
        AppDriver.tap(offer.findViewById(R.id.btn_get));
        AppDriver.waitFor(() -> !offer.isShowing());
        assertEquals("领取成功", ShadowToast.getTextOfLatestToast());
        assertTrue(driver.get("/live/newer/bindphone/gift").get("err").getAsInt() != 0);
    }

    /** Leaving a followed anchor's room first slides in the recommended anchors; one is tapped and watched instead. */
    @Test
    public void leavingTheRoomOffersRecommendedAnchorsToWatchInstead() {
        final LivePullActivity room = open("小明", "pass1001", "钓鱼直播", LivePullActivity.class);
        AppDriver.waitFor(() -> find(room.getWindow().getDecorView(), "老王") != null);
        AppDriver.tap(room.findViewById(R.id.btn_close));
        final View panel = room.findViewById(R.id.recommend_anchor_rel);
        AppDriver.waitFor(() -> panel.isShown() && find(panel, "小红") != null);
        assertTrue(find(panel, "老王") == null);
        clickItem(panel, "小红");
        LivePullActivity next = AppDriver.next(room, LivePullActivity.class);
        assertEquals(5001L, ((qsbk.app.core.model.CommonVideo) next.getIntent().getSerializableExtra("live")).id);
        assertTrue(room.isFinishing());
    }

    /** Another anchor invites this anchor to a PK; accepting it opens the PK view with the other anchor, and the inviter's room hears the channel. */
    @Test
    public void anchorAcceptsAPkInvitationFromAnotherRoom() {
        BlockingQueue<String> heard = new LinkedBlockingQueue<>();
        WebSocket other = join("5001", "1002", heard);
        BlockingQueue<String> viewers = new LinkedBlockingQueue<>();
        join("5002", "1005", viewers);
        final LivePushActivity room = open("老王", "pass1003", "钓鱼直播", LivePushActivity.class);
        AppDriver.waitFor(() -> heard(viewers, "\"p\":4", "老王"));
        other.send("{\"p\":111,\"i\":1002,\"m\":{\"ps\":1,\"ii\":1002,\"is\":1,\"ir\":5001,\"ri\":1003,\"rs\":1,\"rr\":5002}}");
        AppDriver.waitFor(() -> ShadowDialog.getLatestDialog() instanceof qsbk.app.live.widget.pk.PkInviteDialog);
        android.app.Dialog invite = ShadowDialog.getLatestDialog();
        assertTrue(AppDriver.showsText(invite.getWindow().getDecorView(), "小红"));
        AppDriver.tap(invite.findViewById(R.id.accept));
        AppDriver.waitFor(() -> heard(heard, "\"p\":111", "\"ps\":4", "live_pk_5001_5002"));
        AppDriver.waitFor(room::isInPkMode);
        assertEquals("小红", String.valueOf(((android.widget.TextView) room.findViewById(R.id.tv_pk_name_other)).getText()));
    }

    /** Only the anchor manages the room: a viewer's card of another viewer has no admin or mic button, and the server refuses a viewer's admin message. */
    @Test
    public void onlyTheAnchorMakesAdminsOrInvitesToTheMic() throws Exception {
        BlockingQueue<String> heard = new LinkedBlockingQueue<>();
        WebSocket other = join("5002", "1002", heard);
        final LivePullActivity room = open("小明", "pass1001", "钓鱼直播", LivePullActivity.class);
        AppDriver.waitFor(() -> heard(heard, "\"p\":4", "小明"));
        other.send("{\"p\":1,\"i\":1002,\"m\":{\"c\":\"大家好\"}}");
        final View root = room.getWindow().getDecorView();
        AppDriver.waitFor(() -> find(root, "大家好") != null);
        find(root, "大家好").performClick();
        AppDriver.waitFor(() -> ShadowDialog.getLatestDialog() instanceof qsbk.app.live.widget.UserCardDialog);
        android.app.Dialog card = ShadowDialog.getLatestDialog();
        assertEquals(View.GONE, card.findViewById(R.id.btn_admin).getVisibility());
        assertEquals(View.GONE, card.findViewById(R.id.btn_mic).getVisibility());
        other.send("{\"p\":27,\"i\":1002,\"m\":{\"t\":1002,\"s\":1}}");
        AppDriver.waitFor(() -> heard(heard, "\"p\":9", "只有主播可以设置管理员"));
        assertTrue(!driver.get("/live/admin/list?room_id=5002").toString().contains("小红"));
    }

    /** A newcomer's discount offer the server holds shows with its picture on entering a room; tapping it opens the top-up, whose order stays unpaid. */
    @Test
    public void newcomerDiscountOfferInTheRoomLeadsToTopUp() throws Exception {
        final LivePullActivity room = open("阿强", "pass1005", "钓鱼直播", LivePullActivity.class);
        AppDriver.waitFor(() -> ShadowDialog.getLatestDialog() instanceof qsbk.app.live.widget.DiscountDialog);
        AppDriver.tap(ShadowDialog.getLatestDialog().findViewById(R.id.bg_container));
        android.content.Intent asked = shadowOf(room).getNextStartedActivityForResult().intent;
        assertEquals(qsbk.app.pay.ui.ChargeActivity.class.getName(), asked.getComponent().getClassName());
        qsbk.app.pay.ui.ChargeActivity charge = org.robolectric.Robolectric.buildActivity(qsbk.app.pay.ui.ChargeActivity.class, asked).setup().get();
        final android.widget.ListView list = charge.findViewById(R.id.charge_list);
        AppDriver.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        list.performItemClick(null, 0, 0);
        AppDriver.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.pay_ali) != null);
        AppDriver.tap(ShadowDialog.getLatestDialog().findViewById(R.id.pay_ali));
        AppDriver.waitFor(() -> charge.getString(R.string.charge_unpaid).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("unpaid", driver.get("/charge/orders").getAsJsonArray("orders").get(0).getAsJsonObject().get("status").getAsString());
    }

    /** The anchor sees a room admin's chat line marked and takes the admin off from the card: removed on the server, told to that viewer. */
    @Test
    public void anchorRemovesARoomAdminFromTheUserCard() throws Exception {
        BlockingQueue<String> heard = new LinkedBlockingQueue<>();
        WebSocket admin = join("5002", "1005", heard);
        final LivePushActivity room = open("老王", "pass1003", "钓鱼直播", LivePushActivity.class);
        AppDriver.waitFor(() -> heard(heard, "\"p\":4", "老王"));
        admin.send("{\"p\":1,\"i\":1005,\"m\":{\"c\":\"我来维持秩序\"}}");
        final View root = room.getWindow().getDecorView();
        AppDriver.waitFor(() -> find(root, "阿强[管理]") != null);
        find(root, "我来维持秩序").performClick();
        AppDriver.waitFor(() -> ShadowDialog.getLatestDialog() instanceof qsbk.app.live.widget.UserCardDialog);
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "取消管理");
        AppDriver.waitFor(() -> heard(heard, "\"p\":28", "你已被主播取消管理员"));
        assertTrue(!driver.get("/live/admin/list?room_id=5002").toString().contains("阿强"));
    }

    /** The gold game from the games menu: shares of an item are joined and paid; the server counts them against what is left of the period. */
    @Test
    public void goldGameFromTheGamesMenuJoinsPaidShares() throws Exception {
        final LivePullActivity room = open("小明", "pass1001", "钓鱼直播", LivePullActivity.class);
        android.app.Dialog join = goldJoinDialog(room);
        ((EditText) join.findViewById(R.id.tv_join_count)).setText("3");
        assertEquals("30", String.valueOf(((android.widget.TextView) join.findViewById(R.id.tv_join_tips)).getText()));
        AppDriver.tap(join.findViewById(R.id.btn_join));
        AppDriver.waitFor(() -> balance() == 470);
        com.google.gson.JsonObject gold = driver.get("/live/game/gold/config").getAsJsonArray("data").get(0).getAsJsonObject();
        assertEquals(97, gold.get("rs").getAsInt());
        assertEquals(3, gold.get("us").getAsInt());
    }

    /** Mining from the games menu: the tapped cell of the mine is paid for and shows the gift the server hid there, the room is told it; a dug cell can't be dug again. */
    @Test
    public void miningFromTheGamesMenuDigsThePaidCell() throws Exception {
        BlockingQueue<String> heard = new LinkedBlockingQueue<>();
        join("5002", "1003", heard);
        final LivePullActivity room = open("小明", "pass1001", "钓鱼直播", LivePullActivity.class);
        final View games = dig(room, 0);
        AppDriver.waitFor(() -> "玫瑰x2".equals(ShadowToast.getTextOfLatestToast()));
        AppDriver.waitFor(() -> heard(heard, "\"p\":222", "\"t\":11", "\"i\":0", "玫瑰"));
        assertEquals(480, balance());
        android.app.Dialog tips = ShadowDialog.getLatestDialog();
        AppDriver.tap(((ViewGroup) games.findViewById(R.id.mine_items)).getChildAt(0));
        assertTrue(ShadowDialog.getLatestDialog() == tips);
        assertEquals(480, balance());
    }

    /** Opens mining from the games menu and digs the cell, confirming its price; the games' panel. */
    private static View dig(android.app.Activity room, int cell) {
        tapButton(room, "play");
        final View options = room.findViewById(R.id.container_game_options);
        AppDriver.waitFor(() -> find(options, "挖矿") != null);
        clickItem(options, "挖矿");
        final View games = room.findViewById(R.id.layout_content);
        AppDriver.waitFor(() -> games.findViewById(R.id.mine_items) != null && ((ViewGroup) games.findViewById(R.id.mine_items)).getChildCount() == 5);
        AppDriver.tap(((ViewGroup) games.findViewById(R.id.mine_items)).getChildAt(cell));
        AppDriver.waitFor(() -> ShadowDialog.getLatestDialog() instanceof qsbk.app.live.widget.game.mining.MiningDrawTipsDialog);
        AppDriver.tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm));
        return games;
    }

    /** Digging the mine's big cell shows the digger the big find. */
    @Test
    public void miningTheBigCellShowsTheBigFind() {
        final LivePullActivity room = open("小明", "pass1001", "钓鱼直播", LivePullActivity.class);
        dig(room, 2);
        AppDriver.waitFor(() -> ShadowDialog.getLatestDialog() instanceof qsbk.app.live.widget.game.mining.MiningDrawResultDialog);
        assertTrue(AppDriver.showsText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "跑车"));
    }

    /** Gold shares beyond the balance are refused by the server and lead to the top-up prompt; nothing is taken from the period. */
    @Test
    public void goldSharesBeyondTheBalanceAreRefused() throws Exception {
        final LivePullActivity room = open("小红", "pass1002", "钓鱼直播", LivePullActivity.class);
        android.app.Dialog join = goldJoinDialog(room);
        ((EditText) join.findViewById(R.id.tv_join_count)).setText("9");
        AppDriver.tap(join.findViewById(R.id.btn_join));
        AppDriver.waitFor(() -> ShadowDialog.getLatestDialog() != join && ShadowDialog.getLatestDialog() != null
                && find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "余额不足") != null);
        assertEquals(80, balance());
        assertEquals(100, driver.get("/live/game/gold/config").getAsJsonArray("data").get(0).getAsJsonObject().get("rs").getAsInt());
    }

    /** Opens the gold game from the games menu and taps its item's join button. */
    private static android.app.Dialog goldJoinDialog(android.app.Activity room) {
        tapButton(room, "play");
        final View options = room.findViewById(R.id.container_game_options);
        AppDriver.waitFor(() -> find(options, "一起夺宝") != null);
        clickItem(options, "一起夺宝");
        final View games = room.findViewById(R.id.layout_content);
        AppDriver.waitFor(() -> find(games, "游戏机") != null);
        View item = find(games, "游戏机");
        while (!(item.getParent() instanceof android.support.v7.widget.RecyclerView)) item = (View) item.getParent();
        AppDriver.tap(item.findViewById(R.id.btn_join));
        AppDriver.waitFor(() -> ShadowDialog.getLatestDialog() instanceof qsbk.app.live.widget.game.gold.GameGoldJoinDialog);
        final android.app.Dialog join = ShadowDialog.getLatestDialog();
        AppDriver.waitFor(() -> find(join.getWindow().getDecorView(), "游戏机") != null);
        return join;
    }

    /** Two anchors are in a PK: a viewer taps the PK's first-gift button and sends a car; its room's anchor scores a point that both rooms see, the other room also sees the first gift. */
    @Test
    public void giftDuringAPkScoresForTheRoomsAnchorInBothRooms() {
        BlockingQueue<String> heard = new LinkedBlockingQueue<>(), seen = new LinkedBlockingQueue<>();
        WebSocket inviter = join("5001", "1002", heard);
        WebSocket anchor = join("5002", "1003", seen);
        final LivePullActivity room = open("小明", "pass1001", "钓鱼直播", LivePullActivity.class);
        AppDriver.waitFor(() -> heard(seen, "\"p\":4", "小明"));
        inviter.send("{\"p\":111,\"i\":1002,\"m\":{\"ps\":1,\"ii\":1002,\"is\":1,\"ir\":5001,\"ri\":1003,\"rs\":1,\"rr\":5002}}");
        AppDriver.waitFor(() -> heard(seen, "\"p\":111", "\"ps\":1"));
        anchor.send("{\"p\":111,\"i\":1003,\"m\":{\"ps\":4,\"ii\":1002,\"is\":1,\"ir\":5001,\"ri\":1003,\"rs\":1,\"rr\":5002}}");
        AppDriver.waitFor(room::isInPkMode);
        // The panel's names and timer stand on the PK's backdrop.
        final View backdrop = room.findViewById(R.id.view_pk_bg);
        AppDriver.waitFor(() -> backdrop.isShown() && backdrop.getWidth() > 0 && backdrop.getHeight() > 0 && backdrop.getBackground() != null);
        assertEquals("老王", String.valueOf(((android.widget.TextView) room.findViewById(R.id.tv_pk_name_owner)).getText()));
        AppDriver.tap(room.findViewById(R.id.iv_pk_first_gift));
        final View box = room.findViewById(R.id.gift_box);
        AppDriver.waitFor(() -> find(box, "跑车") != null);
        clickItem(box, "跑车");
        AppDriver.tap(box.findViewById(R.id.btn_send));
        AppDriver.waitFor(() -> heard(heard, "\"p\":112", "\"ps\":11", "\"rp\":1", "\"ip\":0"));
        AppDriver.waitFor(() -> heard(heard, "\"p\":134", "\"s\":1", "小明"));
        final qsbk.app.live.widget.pk.PkValueView score = room.findViewById(R.id.view_pk_value);
        AppDriver.waitFor(() -> score.getOwnerPoint() == 1 && score.getOtherPoint() == 0);
        assertEquals(400, balance());
    }

    /** The anchor in a PK taps its close button and confirms: the other anchor is told and both rooms leave the PK. */
    @Test
    public void anchorEndsThePkAndBothRoomsLeaveIt() {
        BlockingQueue<String> heard = new LinkedBlockingQueue<>(), viewers = new LinkedBlockingQueue<>();
        WebSocket other = join("5001", "1002", heard);
        join("5002", "1005", viewers);
        final LivePushActivity room = open("老王", "pass1003", "钓鱼直播", LivePushActivity.class);
        AppDriver.waitFor(() -> heard(viewers, "\"p\":4", "老王"));
        other.send("{\"p\":111,\"i\":1002,\"m\":{\"ps\":1,\"ii\":1002,\"is\":1,\"ir\":5001,\"ri\":1003,\"rs\":1,\"rr\":5002}}");
        AppDriver.waitFor(() -> ShadowDialog.getLatestDialog() instanceof qsbk.app.live.widget.pk.PkInviteDialog);
        AppDriver.tap(ShadowDialog.getLatestDialog().findViewById(R.id.accept));
        AppDriver.waitFor(() -> heard(viewers, "\"p\":112", "\"ps\":6", "\"pl\":300"));
        AppDriver.waitFor(() -> room.findViewById(R.id.tv_pk_time_left) != null && String.valueOf(((android.widget.TextView) room.findViewById(R.id.tv_pk_time_left)).getText()).matches("00:0[45]:\\d\\d"));
        AppDriver.tap(room.findViewById(R.id.btn_close_pk));
        AppDriver.waitFor(() -> ShadowDialog.getLatestDialog() instanceof qsbk.app.live.widget.pk.PkCloseDialog);
        AppDriver.tap(ShadowDialog.getLatestDialog().findViewById(R.id.confirm));
        AppDriver.waitFor(() -> heard(heard, "\"p\":112", "\"ps\":12") && heard(heard, "\"p\":112", "\"ps\":10") && heard(viewers, "\"p\":112", "\"ps\":10"));
        AppDriver.waitFor(() -> !room.isInPkMode());
        assertTrue(!heard(viewers, "\"p\":112", "\"ps\":12"));
    }

    /** Another viewer's like floats hearts over the room; a tap on the room sends this viewer's like to the others. */
    @Test
    public void likesAreSentByATapAndShownFromOthers() {
        BlockingQueue<String> heard = new LinkedBlockingQueue<>();
        WebSocket other = join("5002", "1002", heard);
        final LivePullActivity room = open("小明", "pass1001", "钓鱼直播", LivePullActivity.class);
        AppDriver.waitFor(() -> heard(heard, "\"p\":4", "小明"));
        final java.util.List<View> hearts = added(room.findViewById(R.id.fl_favor_anim));
        other.send("{\"p\":3,\"i\":1002,\"m\":{\"l\":1,\"t\":2}}");
        AppDriver.waitFor(() -> !hearts.isEmpty());
        touch(room.mTouchView, android.view.MotionEvent.ACTION_DOWN, 300);
        touch(room.mTouchView, android.view.MotionEvent.ACTION_UP, 300);
        AppDriver.waitFor(() -> heard(heard, "\"p\":3", "小明"));
    }

    /** The views put into the layout from now on (its animations may come and go within one wait). */
    private static java.util.List<View> added(ViewGroup layout) {
        final java.util.List<View> views = new java.util.concurrent.CopyOnWriteArrayList<>();
        layout.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
            @Override
            public void onChildViewAdded(View parent, View child) {
                views.add(child);
            }

            @Override
            public void onChildViewRemoved(View parent, View child) {
            }
        });
        return views;
    }

    /** The barrage switch turns the input to the paid barrage: it goes out as a barrage and its price is taken; another viewer's barrage flies over the room. */
    @Test
    public void barrageFromTheSwitchIsPaidAndFliesOverTheRoom() {
        BlockingQueue<String> heard = new LinkedBlockingQueue<>();
        WebSocket other = join("5002", "1002", heard);
        final LivePullActivity room = open("小明", "pass1001", "钓鱼直播", LivePullActivity.class);
        entered(heard, room, "小明");
        sendBarrage(room, "前排围观");
        AppDriver.waitFor(() -> heard(heard, "\"p\":24", "前排围观", "小明"));
        assertEquals(490, balance());
        final java.util.List<View> flying = added(room.findViewById(R.id.fl_barrage_anim));
        other.send("{\"p\":24,\"i\":1002,\"m\":{\"c\":\"主播加油\"}}");
        AppDriver.waitFor(() -> flying.stream().anyMatch(v -> find(v, "小红: 主播加油") != null));
    }

    /** A barrage beyond the balance is not sent: the top-up prompt shows and no coins are taken. */
    @Test
    public void barrageBeyondTheBalanceIsRefused() {
        BlockingQueue<String> heard = new LinkedBlockingQueue<>();
        join("5002", "1002", heard);
        final LivePullActivity room = open("阿强", "pass1005", "钓鱼直播", LivePullActivity.class);
        entered(heard, room, "阿强");
        sendBarrage(room, "前排围观");
        // 阿强's newcomer offer may come up over it, whenever its picture is in.
        AppDriver.waitFor(() -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> d.isShowing() && find(d.getWindow().getDecorView(), "余额不足") != null));
        assertTrue(!heard(heard, "\"p\":24"));
        assertEquals(0, balance());
    }

    /** Opens the comment input, turns its barrage switch on (the input shows the barrage's price) and sends the text. */
    private static void sendBarrage(LivePullActivity room, String text) {
        // The input offers the barrage once the live config has come in.
        AppDriver.waitFor(() -> !qsbk.app.core.utils.ConfigInfoUtil.instance().getBarrageList().isEmpty());
        AppDriver.tap(room.findViewById(R.id.btn_comment));
        final View toggle = room.findViewById(R.id.tv_barrage_switch);
        AppDriver.waitFor(() -> toggle.getVisibility() == View.VISIBLE);
        AppDriver.tap(toggle);
        EditText input = room.findViewById(R.id.et_comment);
        assertEquals("弹幕 10钻/条", String.valueOf(input.getHint()));
        input.setText(text);
        room.findViewById(R.id.btn_send).performClick();
    }

    /** Another viewer coming in shows in the room's online list and count; leaving takes them off. */
    @Test
    public void viewersComingAndGoingShowInTheOnlineList() {
        final LivePullActivity room = open("小明", "pass1001", "钓鱼直播", LivePullActivity.class);
        final android.support.v7.widget.RecyclerView list = room.findViewById(R.id.live_online_user);
        final android.widget.TextView count = room.findViewById(R.id.tv_online_user_count);
        AppDriver.waitFor(() -> list.getAdapter().getItemCount() == 1);
        WebSocket other = join("5002", "1002", new LinkedBlockingQueue<>());
        AppDriver.waitFor(() -> list.getAdapter().getItemCount() == 2 && "2".contentEquals(count.getText()));
        other.close(1000, null);
        AppDriver.waitFor(() -> list.getAdapter().getItemCount() == 1 && "1".contentEquals(count.getText()));
    }

    /** A phone call taken while watching mutes the room's stream; the end of the call turns it up again. */
    @Test
    public void phoneCallMutesTheWatchedRoomUntilItEnds() {
        final LivePullActivity room = open("小明", "pass1001", "钓鱼直播", LivePullActivity.class);
        AppDriver.waitFor(() -> find(room.getWindow().getDecorView(), "老王") != null);
        // The device hands the room's video view its surface, and the stream starts playing there.
        android.view.TextureView video = room.findViewById(R.id.textureview);
        video.getSurfaceTextureListener().onSurfaceTextureAvailable(new android.graphics.SurfaceTexture(0), 720, 1280);
        android.media.MediaPlayer player = org.robolectric.util.ReflectionHelpers.getField(room, "mPlayer");
        phoneState(room, android.telephony.TelephonyManager.EXTRA_STATE_OFFHOOK);
        phoneState(room, android.telephony.TelephonyManager.EXTRA_STATE_IDLE);
        assertEquals(1f, shadowOf(player).getLeftVolume(), 0f);
        phoneState(room, android.telephony.TelephonyManager.EXTRA_STATE_OFFHOOK);
        assertEquals(0f, shadowOf(player).getLeftVolume(), 0f);
    }

    private static void phoneState(android.app.Activity room, String state) {
        room.sendBroadcast(new android.content.Intent(android.telephony.TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(android.telephony.TelephonyManager.EXTRA_STATE, state));
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** The anchor's follow button in the room follows them on the server and tells the room; tapped again it opens the guard page. */
    @Test
    public void followButtonInTheRoomFollowsTheAnchor() throws Exception {
        BlockingQueue<String> heard = new LinkedBlockingQueue<>();
        join("5002", "1003", heard);
        final LivePullActivity room = open("小红", "pass1002", "钓鱼直播", LivePullActivity.class);
        AppDriver.waitFor(() -> heard(heard, "\"p\":4", "小红"));
        AppDriver.tap(room.findViewById(R.id.fl_follow_anchor));
        AppDriver.waitFor(() -> heard(heard, "\"p\":2", "小红"));
        assertTrue(driver.get("/live/user/info?query_source_id=1003").getAsJsonObject("user").get("is_follow").getAsBoolean());
        // tapped again once the button shows the anchor followed
        AppDriver.waitFor(() -> room.findViewById(R.id.btn_follow_anchor).isSelected());
        AppDriver.tap(room.findViewById(R.id.fl_follow_anchor));
        assertEquals(qsbk.app.live.ui.guard.GuardActivity.class.getName(), shadowOf(room).getNextStartedActivity().getComponent().getClassName());
    }

    /** A viewer of a game room bets the chip on a role of the next round: paid from the coins; after the result the balance and the tip follow it (a win pays the bet x the odds). */
    @Test
    public void betOnARoleOfTheRoomGameIsPaidByTheResult() {
        BlockingQueue<String> heard = new LinkedBlockingQueue<>();
        join("5005", "1003", heard);
        final LivePullActivity room = open("小明", "pass1001", "一起玩牌", LivePullActivity.class);
        AppDriver.waitFor(() -> heard(heard, "\"p\":4", "小明"));
        heard.clear();
        AppDriver.waitFor(() -> heard(heard, "\"p\":45"));
        heard.clear();
        AppDriver.waitFor(() -> heard(heard, "\"p\":44"));
        final qsbk.app.live.widget.game.GameBetView role = room.findViewById(R.id.bet_view_one);
        assertTrue(role.getParent().getParent() instanceof qsbk.app.live.widget.game.HLNBGameView);
        AppDriver.waitFor(role::isEnabled);
        AppDriver.tap(role);
        AppDriver.waitFor(() -> balance() == 490);
        AppDriver.waitFor(() -> heard(heard, "\"p\":45"));
        com.google.gson.JsonObject winner = null;
        for (String text : heard) {
            if (!text.contains("\"p\":45")) continue;
            for (com.google.gson.JsonElement e : com.google.gson.JsonParser.parseString(text).getAsJsonObject().getAsJsonObject("m").getAsJsonArray("rb")) {
                if (winner == null || e.getAsJsonObject().getAsJsonObject("r").get("c").getAsInt() > winner.getAsJsonObject("r").get("c").getAsInt()) winner = e.getAsJsonObject();
            }
        }
        boolean won = winner.get("i").getAsLong() == role.getRoleId();
        long wn = Math.round(10 * winner.get("t").getAsDouble());
        final String tip = won ? room.getString(R.string.live_game_win, wn) : room.getString(R.string.live_game_lose);
        final android.widget.TextView tips = room.findViewById(R.id.tv_tips);
        AppDriver.waitFor(() -> tip.contentEquals(tips.getText()));
        assertEquals(won ? 490 + wn : 490, balance());
    }

    /** In a wheel room whose slots all name the first role, a bet on it goes out for the round on the wheel and its win reaches the balance. */
    @Test
    public void wheelBetIsPaidByTheRoundsResult() throws Exception {
        driver.stop();
        driver = AppDriver.withSeed(seed -> {
            for (com.google.gson.JsonElement l : seed.getAsJsonArray("lives")) if (l.getAsJsonObject().get("room_id").getAsInt() == 5005) l.getAsJsonObject().addProperty("game_id", 7);
            for (com.google.gson.JsonElement g : seed.getAsJsonArray("live_games")) if ("7".equals(g.getAsJsonObject().get("id").getAsString())) g.getAsJsonObject().add("slots", com.google.gson.JsonParser.parseString("[1]"));
        });
        BlockingQueue<String> heard = new LinkedBlockingQueue<>();
        join("5005", "1003", heard);
        final LivePullActivity room = open("小明", "pass1001", "一起玩牌", LivePullActivity.class);
        AppDriver.waitFor(() -> heard(heard, "\"p\":45"));
        heard.clear();
        AppDriver.waitFor(() -> heard(heard, "\"p\":44"));
        AppDriver.waitFor(() -> room.findViewById(R.id.iv_bet2) != null && room.findViewById(R.id.iv_bet2).isShown() && room.findViewById(R.id.iv_bet2).isEnabled());
        final View role = room.findViewById(R.id.iv_bet2);
        AppDriver.tap(role);
        AppDriver.waitFor(() -> balance() == 490);
        final android.widget.TextView shown = ((View) role.getParent()).findViewById(R.id.tv_balance);
        AppDriver.waitFor(() -> "510".contentEquals(shown.getText()));
        assertEquals(510, balance());
    }

    /** A bet beyond the balance is stopped by the game itself and leads to the top-up prompt; nothing is paid or told to the room. */
    @Test
    public void betBeyondTheBalanceLeadsToTopUp() {
        BlockingQueue<String> heard = new LinkedBlockingQueue<>();
        join("5005", "1003", heard);
        final LivePullActivity room = open("小红", "pass1002", "一起玩牌", LivePullActivity.class);
        AppDriver.waitFor(() -> heard(heard, "\"p\":4", "小红"));
        final qsbk.app.live.widget.game.GameBetView role = room.findViewById(R.id.bet_view_one);
        AppDriver.waitFor(() -> role.getRoleId() > 0 && role.isShown());
        clickText(room.findViewById(R.id.bet_buttons), "100");
        AppDriver.tap(role);
        AppDriver.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "余额不足") != null);
        assertEquals(80, balance());
        assertTrue(!heard(heard, "\"p\":46"));
    }

    /** A newcomer's special-gift offer shows, from the zip of frames the server names with its md5, on entering a room; tapping it opens the gift's checkout, whose order stays unpaid. */
    @Test
    public void newcomerSpecialGiftOfferInTheRoomLeadsToItsCheckout() throws Exception {
        final LivePullActivity room = open("小新", "pass1006", "钓鱼直播", LivePullActivity.class);
        AppDriver.waitFor(() -> ShadowDialog.getLatestDialog() instanceof qsbk.app.live.widget.NewerSpecialGiftDialog);
        AppDriver.tap(ShadowDialog.getLatestDialog().findViewById(R.id.animation_view));
        android.content.Intent asked = shadowOf(room).getNextStartedActivityForResult().intent;
        final qsbk.app.live.ui.pay.NewerSpecialGiftPayActivity checkout = org.robolectric.Robolectric.buildActivity(qsbk.app.live.ui.pay.NewerSpecialGiftPayActivity.class, asked).setup().get();
        assertTrue(AppDriver.showsText(checkout.getWindow().getDecorView(), "6.0"));
        AppDriver.tap(checkout.findViewById(R.id.pay_ali));
        AppDriver.waitFor(checkout::isFinishing);
        com.google.gson.JsonObject order = driver.get("/charge/orders").getAsJsonArray("orders").get(0).getAsJsonObject();
        assertEquals(306, order.get("gd").getAsInt());
        assertEquals("unpaid", order.get("status").getAsString());
    }

    /** The room menu's screenshot draws the room into a picture of the window's size and saves it. */
    @Test
    public void screenshotFromTheRoomMenuSavesThePicture() {
        final LivePullActivity room = open("小明", "pass1001", "钓鱼直播", LivePullActivity.class);
        tapButton(room, "task");
        AppDriver.tap(room.findViewById(R.id.live_menu_screenshot));
        assertEquals("截图已保存", ShadowToast.getTextOfLatestToast());
        java.io.File[] shots = new java.io.File(room.getExternalFilesDir(android.os.Environment.DIRECTORY_PICTURES), "screenshot").listFiles();
        assertEquals(1, shots.length);
        assertEquals(room.getWindow().getDecorView().getWidth(), android.graphics.BitmapFactory.decodeFile(shots[0].getPath()).getWidth());
    }

    /** The gold game's help and rank buttons open their pages over the room. */
    @Test
    public void goldGameHelpAndRankOpenTheirPages() {
        final LivePullActivity room = open("小明", "pass1001", "钓鱼直播", LivePullActivity.class);
        goldJoinDialog(room).dismiss();
        AppDriver.tap(room.findViewById(R.id.btn_help));
        assertEquals(qsbk.app.core.net.UrlConstants.GOLD_HELP, org.robolectric.util.ReflectionHelpers.getField(ShadowDialog.getLatestDialog(), "mWebUrl"));
        AppDriver.tap(room.findViewById(R.id.btn_mvp));
        assertEquals(qsbk.app.core.net.UrlConstants.GOLD_RANK, org.robolectric.util.ReflectionHelpers.getField(ShadowDialog.getLatestDialog(), "mWebUrl"));
    }

    /** The room's capture button opens the clip panel; starting a clip asks the device to capture the screen. */
    @Test
    public void captureButtonStartsAClipOfTheRoom() {
        final LivePullActivity room = open("小明", "pass1001", "钓鱼直播", LivePullActivity.class);
        AppDriver.tap(room.findViewById(R.id.btn_capture));
        assertEquals(View.VISIBLE, room.findViewById(R.id.capture_rel).getVisibility());
        AppDriver.tap(room.findViewById(R.id.begin_capture_iv));
        assertEquals(qsbk.app.live.presenter.CapturePresenter.REQUEST_CODE_FOR_SCREEN_RECORD, shadowOf(room).getNextStartedActivityForResult().requestCode);
    }

    /** The anchor's PK button lists the other anchors on air; inviting one tells that anchor's room. */
    @Test
    public void anchorInvitesAnotherAnchorFromThePkList() {
        BlockingQueue<String> heard = new LinkedBlockingQueue<>(), viewers = new LinkedBlockingQueue<>();
        join("5001", "1002", heard);
        join("5002", "1005", viewers);
        final LivePushActivity room = open("老王", "pass1003", "钓鱼直播", LivePushActivity.class);
        viewerShown(room);
        AppDriver.tap(room.findViewById(R.id.btn_pk));
        AppDriver.waitFor(() -> ShadowDialog.getLatestDialog() instanceof qsbk.app.live.widget.pk.PkListDialog
                && find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "小红") != null);
        View item = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "小红");
        while (!(item.getParent() instanceof android.support.v7.widget.RecyclerView)) item = (View) item.getParent();
        AppDriver.tap(item.findViewById(R.id.invite));
        AppDriver.waitFor(() -> heard(heard, "\"p\":111", "\"ps\":1", "\"ri\":1002", "\"rr\":5001"));
        // The inviter's own copy of the invitation shows his waiting dialog.
        AppDriver.waitFor(() -> ShadowDialog.getLatestDialog() instanceof qsbk.app.live.widget.pk.PkWaitingDialog && ShadowDialog.getLatestDialog().isShowing());
    }

    /** The red envelope from the gift box opens the send dialog with the server's envelopes; sent, it is paid and the room is told. */
    @Test
    public void redEnvelopeFromTheGiftBoxIsPaidAndToldToTheRoom() {
        BlockingQueue<String> heard = new LinkedBlockingQueue<>();
        join("5002", "1003", heard);
        final LivePullActivity room = open("小明", "pass1001", "钓鱼直播", LivePullActivity.class);
        entered(heard, room, "小明");
        pickGift(room, "红包");
        AppDriver.waitFor(() -> ShadowDialog.getLatestDialog() instanceof qsbk.app.live.widget.redenvelopes.SendRedEnvelopesDialog);
        AppDriver.tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_send));
        AppDriver.waitFor(() -> heard(heard, "\"p\":103", "小明"));
        assertEquals(440, balance());
    }

    /** A combo gift sent in a count typed from the gift box's count selector is paid and told in that count; the continue button then sends it again. */
    @Test
    public void comboGiftInACountFromTheSelectorIsPaidAndContinued() {
        BlockingQueue<String> heard = new LinkedBlockingQueue<>();
        join("5002", "1003", heard);
        final LivePullActivity room = open("小明", "pass1001", "钓鱼直播", LivePullActivity.class);
        entered(heard, room, "小明");
        final View box = pickGift(room, "玫瑰");
        final View count = box.findViewById(R.id.tv_send_count);
        assertTrue(AppDriver.showsText(count, "1"));
        chooseCount(room, box, "3");
        // Robolectric's frames each move the clock on, so the continue button's 3 s wave runs the room, and the gift's 3 s
        // row, to their end in one pass of the looper: the row and the continue frame are caught as they show.
        final ViewGroup rows = room.findViewById(R.id.fl_gift_anim);
        final View continued = room.findViewById(R.id.fl_send_continue);
        final View more = room.findViewById(R.id.btn_send_continue);
        final java.util.List<View> played = added(rows);
        final boolean[] offered = {false};
        continued.getViewTreeObserver().addOnGlobalLayoutListener(() -> offered[0] |= continued.isShown() && more.getWidth() > 0);
        AppDriver.tap(box.findViewById(R.id.btn_send));
        AppDriver.waitFor(() -> heard(heard, "\"p\":6", "\"g\":2", "\"c\":3", "小明"));
        // The sender's own first gift played its row and offered to continue.
        AppDriver.waitFor(() -> offered[0] && played.stream().anyMatch(row -> find(row, "小明") != null));
        // It draws as the screen would draw it (its highlight is a picture it decodes).
        more.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(more.getWidth(), more.getHeight(), android.graphics.Bitmap.Config.ARGB_8888)));
        more.performClick();
        AppDriver.waitFor(() -> heard(heard, "\"p\":6", "\"g\":2", "\"c\":1", "小明"));
        // 3 of 10 and then 1 more.
        assertEquals(460, balance());
    }

    /** A count chosen for one gift is not carried to the next gift picked: that one goes once. */
    @Test
    public void giftPickedAfterAnotherIsSentOnceNotInTheOthersCount() {
        BlockingQueue<String> heard = new LinkedBlockingQueue<>();
        join("5002", "1003", heard);
        final LivePullActivity room = open("小明", "pass1001", "钓鱼直播", LivePullActivity.class);
        entered(heard, room, "小明");
        final View box = pickGift(room, "玫瑰");
        chooseCount(room, box, "3");
        clickItem(box, "跑车");
        AppDriver.tap(box.findViewById(R.id.btn_send));
        AppDriver.waitFor(() -> heard(heard, "\"p\":6", "\"g\":3", "小明"));
        assertTrue(heard(heard, "\"p\":6", "\"g\":3", "\"c\":1"));
        assertEquals(400, balance());
    }

    /** Types a count into the gift box's count selector ("自定义") and waits until the box shows it. */
    private static void chooseCount(LivePullActivity room, View box, String n) {
        final View count = box.findViewById(R.id.tv_send_count);
        AppDriver.tap(count);
        // The selector's list pops up over the room's content.
        final View counts = room.findViewById(R.id.layout_content);
        AppDriver.waitFor(() -> find(counts, "自定义") != null);
        View custom = find(counts, "自定义");
        while (!(custom.getParent() instanceof android.support.v7.widget.RecyclerView)) custom = (View) custom.getParent();
        AppDriver.tap(custom);
        ((EditText) room.findViewById(R.id.et_comment)).setText(n);
        AppDriver.tap(room.findViewById(R.id.btn_send));
        AppDriver.waitFor(() -> box.isShown() && AppDriver.showsText(count, n));
    }

    /** Left alone three minutes in the room of an anchor they don't follow, a viewer is asked to follow; following from the tip is stored. */
    @Test
    public void followTipAfterThreeMinutesFollowsTheAnchor() throws Exception {
        final LivePullActivity room = open("小红", "pass1002", "钓鱼直播", LivePullActivity.class);
        AppDriver.waitFor(() -> find(room.getWindow().getDecorView(), "老王") != null);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMinutes(3));
        AppDriver.waitFor(() -> ShadowDialog.getLatestDialog() instanceof qsbk.app.live.widget.FollowTipsDialog);
        AppDriver.tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_follow));
        AppDriver.waitFor(() -> {
            try {
                return driver.get("/live/user/info?query_source_id=1003").getAsJsonObject("user").get("is_follow").getAsBoolean();
            } catch (java.io.IOException e) {
                throw new AssertionError(e);
            }
        });
    }

    /** The user opens the audio room from the live tab; the room names its audio room. */
    private qsbk.app.live.ui.audio.AudioRoomActivity audioRoom(String name, String pwd) {
        driver.login(name, pwd);
        driver.pointLiveWebSocketAtRelay();
        shadowOf(driver.app).grantPermissions(android.Manifest.permission.RECORD_AUDIO);
        MainActivity main = driver.launchToMain();
        main.gotoTab(MainActivity.TAB_LIVE, -1);
        final View page = page(main, qsbk.app.live.ui.list.LiveAudioListFragment.class);
        AppDriver.waitFor(() -> find(page, "深夜电台") != null);
        clickItem(page, "深夜电台");
        final qsbk.app.live.ui.audio.AudioRoomActivity room = AppDriver.next(main, qsbk.app.live.ui.audio.AudioRoomActivity.class);
        AppDriver.waitFor(() -> "5003".contentEquals(((android.widget.TextView) room.findViewById(R.id.tv_nick_id)).getText()));
        return room;
    }

    /** The intro the audio room's owner stored shows to a viewer who opens it from the room. */
    @Test
    public void audioRoomIntroTheOwnerStoredShowsInTheRoom() throws Exception {
        driver.login("小明", "pass1001");
        driver.get("/live/notice/change?room_id=5003&type=intro&intro=" + java.net.URLEncoder.encode("每晚十点见", "UTF-8"));
        final qsbk.app.live.ui.audio.AudioRoomActivity room = audioRoom("小红", "pass1002");
        AppDriver.tap(room.findViewById(R.id.tv_gift_count_total));
        final qsbk.app.live.ui.LiveNoticeActivity notice = AppDriver.next(room, qsbk.app.live.ui.LiveNoticeActivity.class);
        assertEquals("每晚十点见", String.valueOf(notice.contentTv.getText()));
    }

    /** The audio room's gift box puts the room's own special gift first, and not another room's. */
    @Test
    public void audioRoomGiftBoxShowsItsOwnSpecialGift() throws Exception {
        final qsbk.app.live.ui.audio.AudioRoomActivity room = audioRoom("小红", "pass1002");
        final qsbk.app.live.ui.audio.AudioMicView seat = room.findViewById(R.id.view_audio_mic_3);
        AppDriver.tap(seat);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), room.getString(R.string.setting_confirm));
        AppDriver.waitFor(() -> seat.getLiveUser() != null);
        tapButton(room, "gift");
        final View box = room.findViewById(R.id.gift_box);
        AppDriver.waitFor(() -> find(box, "麦克风") != null);
        assertTrue(find(box, "钓竿") == null);
    }

    /** The owner opens his audio room from the audio list: the room is opened for him, and its intro is his to edit. */
    @Test
    public void ownerOpensHisAudioRoomFromTheAudioList() {
        final qsbk.app.live.ui.audio.AudioRoomActivity room = audioRoom("小明", "pass1001");
        AppDriver.tap(room.findViewById(R.id.tv_gift_count_total));
        final qsbk.app.live.ui.LiveNoticeActivity notice = AppDriver.next(room, qsbk.app.live.ui.LiveNoticeActivity.class);
        assertEquals(View.VISIBLE, notice.findViewById(R.id.confirm).getVisibility());
    }

    /** The audio room's card, opened from its header, shows the room's host in its row of avatars. */
    @Test
    public void audioRoomCardShowsItsHosts() {
        final qsbk.app.live.ui.audio.AudioRoomActivity room = audioRoom("小红", "pass1002");
        AppDriver.tap(room.findViewById(R.id.ll_live_user_info));
        AppDriver.waitFor(() -> ShadowDialog.getLatestDialog() instanceof qsbk.app.live.ui.audio.AudioRoomCardDialog);
        final ViewGroup hosts = ShadowDialog.getLatestDialog().findViewById(R.id.recyclerview);
        AppDriver.waitFor(() -> hosts.getChildCount() == 1);
    }

    /** A mqsbk://liveRoom link without an origin (as a push or a task gives) opens the anchor's room, where the viewer chats. */
    @Test
    public void liveRoomLinkWithoutOriginOpensTheRoomToChatIn() {
        BlockingQueue<String> heard = new LinkedBlockingQueue<>();
        join("5002", "1003", heard);
        driver.login("小明", "pass1001");
        driver.pointLiveWebSocketAtRelay();
        driver.launchToMain();
        android.app.Activity router = org.robolectric.Robolectric.buildActivity(qsbk.app.activity.RedirectActivity.class,
                new android.content.Intent(android.content.Intent.ACTION_VIEW, android.net.Uri.parse("mqsbk://liveRoom?live_user_id=1003"))).setup().get();
        final LivePullActivity room = AppDriver.next(router, LivePullActivity.class);
        entered(heard, room, "小明");
        ((EditText) room.findViewById(R.id.et_comment)).setText("晚上好");
        room.findViewById(R.id.btn_send).performClick();
        AppDriver.waitFor(() -> heard(heard, "\"p\":1", "晚上好", "小明"));
    }

    /** 小红 asks for a random PK, then 老王 taps his PK list's match button: the two are matched into a PK. */
    @Test
    public void anchorsWhoBothAskForARandomPkAreMatched() {
        BlockingQueue<String> heard = new LinkedBlockingQueue<>(), viewers = new LinkedBlockingQueue<>();
        WebSocket other = join("5001", "1002", heard);
        join("5002", "1005", viewers);
        final LivePushActivity room = open("老王", "pass1003", "钓鱼直播", LivePushActivity.class);
        viewerShown(room);
        other.send("{\"p\":111,\"i\":1002,\"m\":{\"ps\":15,\"ii\":1002,\"is\":1,\"ir\":5001}}");
        AppDriver.waitFor(() -> heard(heard, "\"ps\":15", "\"pl\":30"));
        AppDriver.tap(room.findViewById(R.id.btn_pk));
        AppDriver.waitFor(() -> ShadowDialog.getLatestDialog() instanceof qsbk.app.live.widget.pk.PkListDialog);
        AppDriver.tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_pk_match));
        AppDriver.waitFor(() -> heard(heard, "\"p\":111", "\"ps\":4", "live_pk_5001_5002"));
        AppDriver.waitFor(room::isInPkMode);
        assertEquals("小红", String.valueOf(((android.widget.TextView) room.findViewById(R.id.tv_pk_name_other)).getText()));
    }

    /** Leaving the room while recording a clip ends the screen capture the user allowed. */
    @Test
    @org.robolectric.annotation.Config(shadows = {qsbk.app.circle.MicRecorder.class, qsbk.app.live.ScreenProjection.Manager.class, qsbk.app.live.ScreenProjection.Projection.class})
    public void leavingTheRoomEndsTheScreenCapture() {
        final LivePullActivity room = open("小明", "pass1001", "钓鱼直播", LivePullActivity.class);
        AppDriver.tap(room.findViewById(R.id.btn_capture));
        AppDriver.tap(room.findViewById(R.id.begin_capture_iv));
        shadowOf(room).receiveResult(shadowOf(room).getNextStartedActivityForResult().intent, android.app.Activity.RESULT_OK, new android.content.Intent());
        qsbk.app.live.ScreenProjection.Projection.stopped = false;
        room.finish();
        assertTrue(qsbk.app.live.ScreenProjection.Projection.stopped);
    }

    /** A 4 s clip recorded in the room, shared with a caption and no target: the upload's answer, the stored video, opens the share sheet. */
    @Test
    @org.robolectric.annotation.Config(shadows = {qsbk.app.circle.MicRecorder.class, qsbk.app.live.ScreenProjection.Manager.class, qsbk.app.live.ScreenProjection.Projection.class})
    public void recordedClipIsUploadedAndItsVideoShared() {
        final LivePullActivity room = open("小明", "pass1001", "钓鱼直播", LivePullActivity.class);
        AppDriver.tap(room.findViewById(R.id.btn_capture));
        AppDriver.tap(room.findViewById(R.id.begin_capture_iv));
        shadowOf(room).receiveResult(shadowOf(room).getNextStartedActivityForResult().intent, android.app.Activity.RESULT_OK, new android.content.Intent());
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(4));
        AppDriver.tap(room.findViewById(R.id.exe_capture_iv));
        AppDriver.waitFor(() -> ShadowDialog.getLatestDialog() instanceof qsbk.app.live.ui.share.ShareForVideoCaptureDialog);
        qsbk.app.live.ui.share.ShareForVideoCaptureDialog share = (qsbk.app.live.ui.share.ShareForVideoCaptureDialog) ShadowDialog.getLatestDialog();
        share.contentEt.setText("钓到大鱼了");
        AppDriver.tap(share.findViewById(R.id.friend_icon));
        shadowOf(room).clearNextStartedActivities();
        AppDriver.tap(share.submit);
        AppDriver.waitFor(() -> shadowOf(room).peekNextStartedActivity() != null);
        ShareMsgItem item = (ShareMsgItem) shadowOf(room).getNextStartedActivity().getSerializableExtra("share_msg_item");
        assertEquals("钓到大鱼了", item.content);
        assertTrue(item.link.matches("https://m.host.example/video/[0-9]+"));
    }
}
