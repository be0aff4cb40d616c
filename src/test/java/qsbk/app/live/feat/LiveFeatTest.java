/*
 * End-to-end tests of the live features, run through the whole app under Robolectric. Most tests
 * follow the same path: launch the app through an AppDriver, log in a seeded user, open a screen,
 * act on its views, then check both what the screen shows and what the driver's server reports
 * through driver.get. Where a second person is needed, a raw OkHttp WebSocket joins the driver
 * server's relay, either before or alongside the app. Private flows such as goLive, viewerOnSeat3,
 * ownerOnTheEmceeSeat and callOldWang build up the longer scenarios. The helpers at the end find
 * text in view trees, click or tap views, and poll with AppDriver.waitFor.
 */
package qsbk.app.live.feat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import qsbk.app.activity.MainActivity;
import qsbk.app.core.model.User;
import qsbk.app.core.net.UrlConstants;
import qsbk.app.core.utils.AppUtils;
import qsbk.app.host.AppDriver;
import qsbk.app.live.R;
import qsbk.app.live.dload.LiveDownloadWebviewActivity;
import qsbk.app.live.follow.LiveFollowActivity;
import qsbk.app.live.found.LiveFoundFragment;
import qsbk.app.live.model.GiftRankData;
import qsbk.app.live.p2p.PeerToPeerLiveActivity;
import qsbk.app.live.ui.LiveNoticeActivity;
import qsbk.app.live.ui.LivePullActivity;
import qsbk.app.live.ui.LiveRankActivity;
import qsbk.app.live.ui.LiveStartActivity;
import qsbk.app.live.ui.LiveUserLevelActivity;
import qsbk.app.live.ui.NetworkConfigActivity;
import qsbk.app.live.ui.adventure.AdventureActivity;
import qsbk.app.live.ui.adventure.AdventureGradeDialog;
import qsbk.app.live.ui.adventure.AdventurePermissionUtils;
import qsbk.app.live.ui.audio.AudioRoomActivity;
import qsbk.app.live.ui.bag.BagActivity;
import qsbk.app.live.ui.bag.MarketActivity;
import qsbk.app.live.ui.family.FamilyAnchorActivity;
import qsbk.app.live.ui.family.FamilyBlankActivity;
import qsbk.app.live.ui.family.FamilyCreateActivity;
import qsbk.app.live.ui.family.FamilyDetailActivity;
import qsbk.app.live.ui.family.FamilyMemberActivity;
import qsbk.app.live.ui.fragment.personal.User1v1PageActivity;
import qsbk.app.live.ui.guard.GuardActivity;
import qsbk.app.live.ui.list.LiveAudioListFragment;
import qsbk.app.live.ui.noble.NobleActivity;
import qsbk.app.live.ui.noble.NoblePayActivity;
import qsbk.app.live.ui.share.ChooseAnthorActivity;
import qsbk.app.live.ui.task.UserTaskActivity;
import qsbk.app.live.widget.live.LivePermissionDialog;
import qsbk.app.utils.RemixUtil;

/**
 * Native graphics mode lays views out with real sizes. tap computes a view's centre from its width
 * and height, and some waits need a height above zero, so both depend on this.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LiveFeatTest {

    /**
     * JUnit makes a new instance for each test method, so each test gets its own driver and its
     * own server state.
     */
    private final AppDriver driver = new AppDriver();

    @After
    public void tearDown() {
        // Runs after every test, including failed ones, so no driver is still running when the
        // next test starts its own.
        driver.stop();
    }

    /** The double-click guard keeps the last click time in a static, which outlives a test while the clock starts over. */
    @org.junit.Before
    public void forgetLastClick() throws Exception {
        // The field is private and static, so reflection is the only way to reach it from the
        // test.
        java.lang.reflect.Field last = AppUtils.class.getDeclaredField("sLastClickTime");
        last.setAccessible(true);
        // Long.MIN_VALUE / 2 puts the last click very far in the past and still leaves room for
        // subtraction. With an uptime of 1000, the difference is about 4.6e18 and stays positive.
        // With Long.MIN_VALUE itself, 1000 minus it overflows past Long.MAX_VALUE and wraps to a
        // negative number, which would read as a very recent click.
        last.setLong(null, Long.MIN_VALUE / 2);
    }

    @Test
    public void audioPageOfLiveTabListsAudioRoomsAndOpensOne() {
        MainActivity main = driver.launchToMain();
        main.gotoTab(MainActivity.TAB_LIVE, -1);
        final View page = page(main, LiveAudioListFragment.class);
        waitText(page, "深夜电台");
        // The audio page must not also show 钓鱼直播, the room title that the discover page lists.
        assertTrue(!AppDriver.showsText(page, "钓鱼直播"));
        clickText(page, "深夜电台");
        // The click starts the room from the main activity, so the started intent is read from
        // main's shadow.
        Intent room = shadowOf(main).getNextStartedActivity();
        assertEquals(AudioRoomActivity.class.getName(), room.getComponent().getClassName());
        // The audio room injects its route arguments through ARouter, which the app sets up at start.
        Robolectric.buildActivity(AudioRoomActivity.class, room).setup();
    }

    @Test
    public void roomNobleListShowsTheNoblesWatching() {
        // 小红, a 骑士, watches 老王's room.
        okhttp3.WebSocket noble = new okhttp3.OkHttpClient().newWebSocket(new okhttp3.Request.Builder().url(driver.server.wsUrl() + "/access?room_id=5002&source_id=1002").build(),
                new okhttp3.WebSocketListener() {
                });
        // The raw socket joins room 5002 as source 1002 before the app starts. That way she is
        // already watching when 小明 enters. 1002 is also the id anchor() looks up as 小红.
        MainActivity main = driver.launchToMain();
        driver.login("小明", "pass1001");
        // Called after login, so the room's socket reaches the same relay the raw socket above
        // joined.
        driver.pointLiveWebSocketAtRelay();
        main.gotoTab(MainActivity.TAB_LIVE, -1);
        final View page = page(main, LiveFoundFragment.class);
        waitText(page, "钓鱼直播");
        clickText(page, "钓鱼直播");
        LivePullActivity room = AppDriver.next(main, LivePullActivity.class);
        AppDriver.tap(room.findViewById(R.id.tv_noble_count));
        // The noble list opens as a dialog, so its views are searched from the latest dialog's
        // window.
        final View list = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        waitText(list, "小红");
        // The title is formatted with a count of 1, so 小红 must be the only noble the room reports.
        assertTrue(AppDriver.showsText(list, room.getString(R.string.noble_list_title, 1)));
        // Closing with the normal-closure code 1000 lets the relay drop her before the driver is
        // stopped.
        noble.close(1000, null);
    }

    @Test
    public void discoverPageOfLiveTabOpensARoom() {
        MainActivity main = driver.launchToMain();
        main.gotoTab(MainActivity.TAB_LIVE, -1);
        final View page = page(main, LiveFoundFragment.class);
        waitText(page, "钓鱼直播");
        clickText(page, "钓鱼直播");
        Intent room = shadowOf(main).getNextStartedActivity();
        assertEquals(LivePullActivity.class.getName(), room.getComponent().getClassName());
    }

    @Test
    public void hotListBannerOpensItsRoom() {
        MainActivity main = driver.launchToMain();
        main.gotoTab(MainActivity.TAB_LIVE, -1);
        final View hot = page(main, qsbk.app.live.ui.list.LiveHotListFragment.class);
        // Matches only a carousel that already has child pages, because an empty pager has nothing
        // to tap.
        java.util.function.Predicate<View> carousel = v -> v instanceof qsbk.app.core.widget.carousel.CarouselViewPager && ((ViewGroup) v).getChildCount() > 0;
        // Waits until the predicate matches, then looks the banner up again, so the cast below
        // never sees null.
        AppDriver.waitFor(() -> AppDriver.find(hot, carousel) != null);
        final ViewGroup banner = (ViewGroup) AppDriver.find(hot, carousel);
        // Sends a real down/up touch pair at the banner's centre, so whichever page the pager
        // shows there gets the touch.
        tap(banner);
        // The banner starts the room through the application context. The intent is therefore
        // looked for among the app's started activities, and unrelated ones are skipped.
        Intent room = startedByApp(i -> i.getComponent() != null && LivePullActivity.class.getName().equals(i.getComponent().getClassName()));
        assertEquals("1002", room.getStringExtra("liveUserId"));
    }

    @Test
    public void followedAnchorsListsTheAnchorsTheUserFollows() {
        MainActivity main = driver.launchToMain();
        driver.login("小明", "pass1001");
        LiveFollowActivity.launch(main);
        final LiveFollowActivity follow = AppDriver.next(main, LiveFollowActivity.class);
        waitText(decor(follow), "小红");
        // The list holds only followed anchors, so 管理员 must not appear.
        assertTrue(!AppDriver.showsText(decor(follow), "管理员"));
        // Her anchor level, from the gifts she received, as her level page works it out.
        assertTrue(AppDriver.showsText(((View) findText(decor(follow), "小红").getParent()).findViewById(R.id.level), "Lv.2"));
    }

    @Test
    public void bagShowsAnEffectBoughtInTheMarket() throws Exception {
        MainActivity main = driver.launchToMain();
        driver.login("小明", "pass1001");
        // The balance is known from the room the user comes from.
        AppUtils.getInstance().getUserInfoProvider().setBalance(driver.get("/user/balance").get("coin").getAsLong(), 0);
        BagActivity.launch(main);
        BagActivity bag = AppDriver.next(main, BagActivity.class);
        // tv_action on the bag opens the market.
        bag.findViewById(R.id.tv_action).performClick();
        final MarketActivity market = AppDriver.next(bag, MarketActivity.class);
        waitText(decor(market), "炫彩跑车");
        AppDriver.tap(findText(decor(market), market.getString(R.string.buy)));
        final android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        // The buy dialog loads its duration options, and 30天 is the one chosen.
        waitText(dialog.getWindow().getDecorView(), "30天");
        AppDriver.tap(findText(dialog.getWindow().getDecorView(), "30天"));
        AppDriver.tap(dialog.findViewById(R.id.iv_pay));
        // Payment asks for a second confirmation, shown in a newer dialog.
        pressInLatestDialog(market.getString(R.string.setting_confirm));
        AppDriver.waitFor(() -> !dialog.isShowing());
        // After the purchase, the server must report 200 coins left.
        assertEquals(200, driver.get("/user/balance").get("coin").getAsInt());
        // Delivers RESULT_OK from the market to the bag by hand, as if the market had finished.
        // The bag must then list the new effect.
        shadowOf(bag).receiveResult(new Intent(bag, MarketActivity.class), Activity.RESULT_OK, null);
        waitText(decor(bag), "炫彩跑车");
        // The effect bought for 30天 must show 30 days left.
        assertTrue(AppDriver.showsText(decor(bag), bag.getString(R.string.live_bag_day_left, 30)));
    }

    @Test
    public void marketAsksForATopUpWhenTheBalanceIsShort() {
        MainActivity main = driver.launchToMain();
        driver.login("小红", "pass1002");
        // Sets a local balance of 80 without asking the server. The test takes this to be short of
        // the effect's 7-day price.
        AppUtils.getInstance().getUserInfoProvider().setBalance(80, 0);
        MarketActivity.launch(main);
        final MarketActivity market = AppDriver.next(main, MarketActivity.class);
        waitText(decor(market), "黄金座驾");
        // Picks the buy button inside 黄金座驾's own row, not the first buy button on the screen.
        AppDriver.tap(((View) findText(decor(market), "黄金座驾").getParent()).findViewById(R.id.tv_buy));
        final android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        waitText(dialog.getWindow().getDecorView(), "7天");
        AppDriver.tap(dialog.findViewById(R.id.iv_pay));
        // Runs the main looper, so a dialog that the pay click posted gets shown.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // A new dialog must have replaced the buy dialog.
        assertTrue(ShadowDialog.getLatestDialog() != dialog);
        // The new dialog must not be the buy confirmation, which leaves the top-up prompt.
        assertTrue(!AppDriver.showsText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), market.getString(R.string.market_buy_effect_hint)));
    }

    @Test
    public void giftRankListsWhoReceivedMost() {
        MainActivity main = driver.launchToMain();
        // As the room's rank entry builds it.
        GiftRankData anchor = new GiftRankData();
        anchor.n = "小红";
        anchor.r = 1;
        // n, r and c are read by the rank screen as the anchor's name, rank and count.
        anchor.c = 130;
        // page 1 asks the pager to open on its second page, and the next assertion checks exactly
        // that.
        Intent i = new Intent().putExtra("page", 1).putExtra("anchor", anchor).setClassName(main, "qsbk.app.live.ui.LiveRankActivity");
        // Builds the activity directly instead of waiting for a start from another screen.
        final LiveRankActivity rank = Robolectric.buildActivity(LiveRankActivity.class, i).setup().get();
        android.support.v4.view.ViewPager pager = rank.findViewById(R.id.pager);
        assertEquals(1, pager.getCurrentItem());
        View received = null;
        // Picks the fragment whose type argument is 2. If none has it, received stays null and the
        // wait below fails.
        for (Fragment f : rank.getSupportFragmentManager().getFragments()) if (f.getArguments().getInt("type") == 2) received = f.getView();
        waitText(received, "老王");
        View first = findText(received, "小红");
        assertNotNull(first);
        // The rank view in 小红's row must read 1.
        assertEquals("1", ((TextView) ((View) first.getParent()).findViewById(R.id.tv_rank)).getText().toString());
    }

    @Test
    public void userLevelShowsTheExperienceFromGiftsSent() {
        MainActivity main = driver.launchToMain();
        driver.login("小明", "pass1001");
        // As the own user page's level help button builds it.
        final LiveUserLevelActivity level = Robolectric.buildActivity(LiveUserLevelActivity.class,
                new Intent(main, LiveUserLevelActivity.class)).setup().get();
        // 30/400 is the experience line that the server's gift data produces for 小明.
        waitText(decor(level), "30/400");
        assertTrue(AppDriver.showsText(decor(level), "LV.3"));
    }

    @Test
    public void nobleCheckoutStaysUnpaid() throws Exception {
        MainActivity main = driver.launchToMain();
        driver.login("小明", "pass1001");
        NobleActivity.launch(main, anchor());
        final NobleActivity noble = AppDriver.next(main, NobleActivity.class);
        // The noble page has loaded once its 子爵 tier appears.
        waitText(decor(noble), "子爵");
        // btn_draw opens the checkout for the selected tier.
        noble.findViewById(R.id.btn_draw).performClick();
        final NoblePayActivity pay = AppDriver.next(noble, NoblePayActivity.class);
        assertTrue(AppDriver.showsText(decor(pay), "小红"));
        // The checkout names the buyer by the logged-in user's id, 1001.
        assertEquals("ID 1001", ((TextView) pay.findViewById(R.id.tv_nick_id)).getText().toString());
        pay.findViewById(R.id.pay_ali).performClick();
        // Starts payment after choosing the Alipay option.
        pay.findViewById(R.id.btn_action).performClick();
        // The action button turns disabled while the order is processing. That change is what the
        // test waits for.
        AppDriver.waitFor(() -> !pay.findViewById(R.id.btn_action).isEnabled());
        assertTrue(AppDriver.showsText(decor(pay), "开通处理中"));
        // The server's noble status under key 1 must still be inactive, because no payment
        // completed.
        assertTrue(!driver.get("/live/noble/status").getAsJsonObject("1").get("active").getAsBoolean());
    }

    @Test
    public void noblePageCountsEveryPrivilege() throws Exception {
        MainActivity main = driver.launchToMain();
        driver.login("小明", "pass1001");
        NobleActivity.launch(main, anchor());
        final NobleActivity noble = AppDriver.next(main, NobleActivity.class);
        // 骑士 lights 2 of the 3 seeded privileges.
        waitText(decor(noble), noble.getString(R.string.noble_privileges, 2, 3));
    }

    @Test
    public void guardIsBoughtWithCoins() throws Exception {
        MainActivity main = driver.launchToMain();
        driver.login("小明", "pass1001");
        // Same as above: the local balance must match the server's before the guard screen checks
        // it.
        AppUtils.getInstance().getUserInfoProvider().setBalance(driver.get("/user/balance").get("coin").getAsLong(), 0);
        GuardActivity.launch(main, anchor(), 20001);
        final GuardActivity guard = AppDriver.next(main, GuardActivity.class);
        waitText(decor(guard), "1个月");
        // The guard count starts at 0 before paying.
        assertEquals("0", ((TextView) guard.findViewById(R.id.tv_guard_count)).getText().toString());
        guard.findViewById(R.id.btn_pay).performClick();
        // The count changes to 1 only after the server accepts the purchase, so the test polls for
        // it.
        AppDriver.waitFor(() -> "1".equals(((TextView) guard.findViewById(R.id.tv_guard_count)).getText().toString()));
        // Paying for the guard must leave the server with 200 coins.
        assertEquals(200, driver.get("/user/balance").get("coin").getAsInt());
    }

    @Test
    public void roomTitleEditIsStoredAndReturned() throws Exception {
        MainActivity main = driver.launchToMain();
        driver.login("小明", "pass1001");
        // As the audio room's owner opens it for its caption.
        LiveNoticeActivity.launch(main, 5003, "深夜电台", "深夜电台", LiveNoticeActivity.TYPE_CAPTION, true, 1002);
        final LiveNoticeActivity notice = AppDriver.next(main, LiveNoticeActivity.class);
        // An empty title is refused locally: the activity stays open.
        notice.content.setText("");
        notice.confirm.performClick();
        assertTrue(!notice.isFinishing());
        notice.content.setText("午夜电台");
        notice.confirm.performClick();
        // A valid title is sent, and the screen closes after the server accepts it.
        AppDriver.waitFor(notice::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(notice).getResultCode());
        // The new title goes back to the caller in the result's content extra.
        assertEquals("午夜电台", shadowOf(notice).getResultIntent().getStringExtra("content"));
        // The server's first audio feed must carry the new title, which proves it was stored.
        assertEquals("午夜电台", driver.get("/live/list/audio").getAsJsonArray("feeds").get(0).getAsJsonObject().get("content").getAsString());
    }

    @Test
    public void onlyTheOwnerMayEditTheRoomTitle() throws Exception {
        MainActivity main = driver.launchToMain();
        // 小红 opens the same caption screen with the same arguments the owner used.
        driver.login("小红", "pass1002");
        LiveNoticeActivity.launch(main, 5003, "深夜电台", "深夜电台", LiveNoticeActivity.TYPE_CAPTION, true, 1002);
        final LiveNoticeActivity notice = AppDriver.next(main, LiveNoticeActivity.class);
        notice.content.setText("抢来的电台");
        notice.confirm.performClick();
        // The refusal reaches the user only as a toast, so the test polls the latest toast text.
        AppDriver.waitFor(() -> "只有房主可以修改".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
        assertTrue(!notice.isFinishing());
        // The server's title must be unchanged after the refused edit.
        assertEquals("深夜电台", driver.get("/live/list/audio").getAsJsonArray("feeds").get(0).getAsJsonObject().get("content").getAsString());
    }

    @Test
    public void hostSwitchMovesBetweenProductionTestAndTypedHosts() {
        MainActivity main = driver.launchToMain();
        NetworkConfigActivity.launch(main);
        NetworkConfigActivity config = AppDriver.next(main, NetworkConfigActivity.class);
        // The first press of change shows the production API domain in the host field.
        config.findViewById(R.id.btn_change).performClick();
        assertEquals(UrlConstants.API_DOMAIN, ((TextView) config.findViewById(R.id.remix_host)).getText().toString());
        // A second press switches the domain the app uses to the test host.
        config.findViewById(R.id.btn_change).performClick();
        assertEquals(UrlConstants.TEST_DOMAIN, UrlConstants.getApiDomain());
        ((TextView) config.findViewById(R.id.et_remix_host)).setText(driver.server.url());
        config.findViewById(R.id.btn_save).performClick();
        // Saving a typed host makes it the API domain, so requests go to the driver's server.
        assertEquals(driver.server.url(), UrlConstants.getApiDomain());
    }

    @Test
    public void chatHubListsHostsAndOpensAHostPage() {
        MainActivity main = driver.launchToMain();
        driver.login("小明", "pass1001");
        PeerToPeerLiveActivity.launch(main);
        PeerToPeerLiveActivity hub = AppDriver.next(main, PeerToPeerLiveActivity.class);
        waitText(decor(hub), "来聊聊天吧");
        clickText(decor(hub), "来聊聊天吧");
        Intent page = shadowOf(hub).getNextStartedActivity();
        assertEquals(User1v1PageActivity.class.getName(), page.getComponent().getClassName());
        // The page receives the chosen host as a serialized User in the user extra.
        assertEquals("小红", ((User) page.getSerializableExtra("user")).name);
    }

    @Test
    public void permissionChecklistEnablesTheCallOnceAllIsGranted() {
        MainActivity main = driver.launchToMain();
        driver.login("小明", "pass1001");
        AdventurePermissionUtils.showRequestPermissionDialog(main);
        LivePermissionDialog check = AppDriver.next(main, LivePermissionDialog.class);
        // The checklist updates its rows when its window gains focus. Calling this by hand makes
        // it re-read the state Robolectric reports.
        check.onWindowFocusChanged(true);
        assertTrue(!check.findViewById(R.id.tv_permission_camera).isSelected());
        assertTrue(!check.findViewById(R.id.tv_start_live).isEnabled());
        check.findViewById(R.id.tv_permission_camera).performClick();
        // With the camera not granted, tapping its row opens this app's system settings page.
        assertEquals(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(check).getNextStartedActivity().getAction());
        // Grants every permission the checklist shows, and allows overlays on the next line.
        shadowOf(driver.app).grantPermissions(android.Manifest.permission.CAMERA, android.Manifest.permission.RECORD_AUDIO,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.ACCESS_FINE_LOCATION,
                android.Manifest.permission.ACCESS_COARSE_LOCATION);
        org.robolectric.shadows.ShadowSettings.setCanDrawOverlays(true);
        check.findViewById(R.id.tv_permission_auto_start).performClick();
        // A second focus change makes the checklist see the new grants.
        check.onWindowFocusChanged(true);
        assertTrue(check.findViewById(R.id.tv_permission_camera).isSelected());
        check.findViewById(R.id.tv_start_live).performClick();
        // Once everything is granted, the start button returns RESULT_OK and closes the checklist.
        assertEquals(Activity.RESULT_OK, shadowOf(check).getResultCode());
        assertTrue(check.isFinishing());
    }

    @Test
    public void recommendedHostPopupOffersAnotherHostToCall() throws Exception {
        // 阿强 calls 老王 from his host page and hangs up before 老王 answers.
        final java.util.concurrent.BlockingQueue<String> heard = new java.util.concurrent.LinkedBlockingQueue<>();
        // The host's socket is open before the call, so nothing sent to him is missed.
        okhttp3.WebSocket host = hostOnHisChannel(heard);
        final AdventureActivity call = callOldWang("阿强", "pass1005");
        // Waits until the host has heard a frame carrying both "p":122 and "p":2, the same signal
        // the other call tests wait for before acting.
        AppDriver.waitFor(() -> heard.stream().anyMatch(t -> t.contains("\"p\":122") && t.contains("\"p\":2,")));
        // The dialling screen offers its hang-up button once the first call tone is over.
        final View handoff = call.findViewById(R.id.btn_handoff);
        // The button is tapped by touch, so it needs to be shown with a real height first.
        AppDriver.waitFor(() -> handoff.isShown() && handoff.getHeight() > 0);
        AppDriver.tap(handoff);
        // The popup is started through the application context.
        Intent popup = startedByApp(i -> i.getComponent() != null && ChooseAnthorActivity.class.getName().equals(i.getComponent().getClassName()));
        final ChooseAnthorActivity choose = Robolectric.buildActivity(ChooseAnthorActivity.class, popup).setup().get();
        waitText(decor(choose), "小红");
        // The popup offers hosts other than the one being called.
        assertTrue(!AppDriver.showsText(decor(choose), "老王"));
        ((View) findText(decor(choose), "小红").getParent().getParent().getParent()).findViewById(R.id.anthor_call).performClick();
        // The call button posts its start, so the test polls until the start is recorded.
        AppDriver.waitFor(() -> shadowOf(choose).peekNextStartedActivity() != null);
        Intent started = shadowOf(choose).getNextStartedActivity();
        assertEquals(AdventureActivity.class.getName(), started.getComponent().getClassName());
        // Closing the host's socket ends his side before the driver stops.
        host.close(1000, null);
    }

    @Test
    public void familyPageListsMembersByFameAndItsAnchors() {
        MainActivity main = driver.launchToMain();
        driver.login("小明", "pass1001");
        // As the user page's family row builds it.
        Intent i = new Intent(main, FamilyDetailActivity.class).putExtra("familyName", "欢乐家族").putExtra("familyBadge", "欢乐").putExtra("familyId", 301L);
        final FamilyDetailActivity detail = Robolectric.buildActivity(FamilyDetailActivity.class, i).setup().get();
        // The member count arrives from the server, so the test waits for it to read 3.
        AppDriver.waitFor(() -> "3".equals(((TextView) detail.findViewById(R.id.tv_member_count)).getText().toString()));
        AppDriver.tap(detail.findViewById(R.id.ll_members));
        FamilyMemberActivity members = AppDriver.next(detail, FamilyMemberActivity.class);
        waitText(decor(members), "老王");
        android.support.v7.widget.RecyclerView list = members.findViewById(R.id.recyclerview);
        // Members are ordered by fame: 小红 first, 老王 second.
        assertTrue(AppDriver.showsText(list.getChildAt(0), "小红"));
        assertTrue(AppDriver.showsText(list.getChildAt(1), "老王"));
        // The detail activity is still alive behind the members screen, so its anchors row can be
        // tapped next.
        AppDriver.tap(detail.findViewById(R.id.ll_anchors));
        FamilyAnchorActivity anchors = AppDriver.next(detail, FamilyAnchorActivity.class);
        waitText(decor(anchors), "小红");
    }

    @Test
    public void familyCreateIsRefusedToAMember() {
        MainActivity main = driver.launchToMain();
        driver.login("小明", "pass1001");
        FamilyBlankActivity blank = Robolectric.buildActivity(FamilyBlankActivity.class, new Intent(main, FamilyBlankActivity.class)).setup().get();
        // A user already in a family gets a dialog saying so.
        AppDriver.waitFor(() -> ShadowDialog.getLatestDialog() != null && AppDriver.showsText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "你已经加入了家族"));
        Intent next = shadowOf(blank).peekNextStartedActivity();
        // Passes if nothing was started, or if what was started is not the create screen.
        assertTrue(next == null || !FamilyCreateActivity.class.getName().equals(next.getComponent().getClassName()));
    }

    @Test
    public void downloadPageDownloadsAndInstallsTheLiveApp() {
        MainActivity main = driver.launchToMain();
        LiveDownloadWebviewActivity page = Robolectric.buildActivity(LiveDownloadWebviewActivity.class,
                new Intent(main, LiveDownloadWebviewActivity.class)).setup().get();
        // The web view's id comes from the host app's R, not the live module's R.
        android.webkit.WebView web = page.findViewById(qsbk.app.R.id.webview);
        // The page loads the download URL after resolving it against the current domain.
        assertEquals(UrlConstants.resolve(UrlConstants.LIVE_DOWNLOAD_WEB), shadowOf(web).getLastLoadedUrl());
        // Sends a download of an APK from the driver's server straight to the web view's listener.
        shadowOf(web).getDownloadListener().onDownloadStart(driver.server.url() + "/live/app/remix.apk", "", "", "application/vnd.android.package-archive", 1);
        // The install is an ACTION_VIEW intent started from the application context, typed as a
        // package archive.
        Intent install = startedByApp(i -> Intent.ACTION_VIEW.equals(i.getAction()));
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    @Test
    public void goLiveOpensTheUsersAudioRoomWithTheNewTitle() throws Exception {
        Intent room = goLive("早安电台");
        // The room receives the new title in the serialized live extra.
        assertEquals("早安电台", ((qsbk.app.core.model.CommonVideo) room.getSerializableExtra("live")).content);
        // The server's first audio feed must carry the new title too.
        assertEquals("早安电台", driver.get("/live/list/audio").getAsJsonArray("feeds").get(0).getAsJsonObject().get("content").getAsString());
    }

    @Test
    public void aFreeSeatOfTheAudioRoomIsTakenAfterConfirming() {
        AudioRoomActivity room = viewerOnSeat3();
        assertTrue(AppDriver.showsText(room.findViewById(R.id.view_audio_mic_3), "小红"));
        // A seated user gets the mic button.
        assertEquals(View.VISIBLE, room.findViewById(R.id.btn_mic).getVisibility());
    }

    @Test
    public void theMicButtonLeavesTheSeatAfterConfirming() {
        AudioRoomActivity room = viewerOnSeat3();
        final qsbk.app.live.ui.audio.AudioMicView seat = room.findViewById(R.id.view_audio_mic_3);
        // Tapping the mic-request button again while seated offers to leave the seat.
        AppDriver.tap(room.findViewById(R.id.btn_mic_request));
        pressInLatestDialog(room.getString(R.string.setting_confirm));
        // The seat clears once the server confirms the leave.
        AppDriver.waitFor(() -> seat.getLiveUser() == null);
        assertEquals(View.GONE, room.findViewById(R.id.btn_mic).getVisibility());
    }

    /** 小红 opens the audio room from the live tab and takes seat 3. */
    private AudioRoomActivity viewerOnSeat3() {
        // Logs in before launching, unlike most tests. The relay and the audio permission are set
        // before the room opens.
        driver.login("小红", "pass1002");
        driver.pointLiveWebSocketAtRelay();
        shadowOf(driver.app).grantPermissions(android.Manifest.permission.RECORD_AUDIO);
        MainActivity main = driver.launchToMain();
        main.gotoTab(MainActivity.TAB_LIVE, -1);
        final View page = page(main, LiveAudioListFragment.class);
        waitText(page, "深夜电台");
        clickText(page, "深夜电台");
        final AudioRoomActivity room = AppDriver.next(main, AudioRoomActivity.class);
        // Taking a seat goes over the room's socket, so the test waits until it is connected.
        AppDriver.waitFor(() -> connected(room));
        final qsbk.app.live.ui.audio.AudioMicView seat = room.findViewById(R.id.view_audio_mic_3);
        AppDriver.tap(seat);
        // A free seat asks for confirmation before it is taken.
        pressInLatestDialog(room.getString(R.string.setting_confirm));
        // The seat shows its user only after the server accepts.
        AppDriver.waitFor(() -> seat.getLiveUser() != null);
        return room;
    }

    @Test
    public void ownerPanelListsTheEmceesAndRevokesOne() throws Exception {
        AudioRoomActivity room = ownerOnTheEmceeSeat();
        AppDriver.tap(room.findViewById(R.id.btn_more));
        // The owner's more menu lists emcee management as one of its entries.
        pressInLatestDialog(room.getString(R.string.audio_room_more_emcee));
        final View list = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        waitText(list, "小红");
        // One emcee out of five allowed.
        assertTrue(AppDriver.showsText(list, "1/5"));
        ((View) findText(list, "小红").getParent()).findViewById(R.id.tv_cancel_admin).performClick();
        pressInLatestDialog(room.getString(R.string.setting_confirm));
        // The server's emcee list under key e must become empty after the revoke.
        AppDriver.waitFor(() -> staff("/live/list/emcee?room_id=5003", "e").size() == 0);
        // The open list updates its count without being reopened.
        assertTrue(AppDriver.showsText(list, "0/5"));
    }

    @Test
    public void roomAdminsAreListedAndTheOwnerRevokesOne() throws Exception {
        AudioRoomActivity room = ownerOnTheEmceeSeat();
        AppDriver.tap(room.findViewById(R.id.btn_more));
        // Opens the admin list from the same more menu.
        pressInLatestDialog(room.getString(R.string.audio_room_more_admin));
        final View list = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        waitText(list, "老王");
        assertTrue(AppDriver.showsText(list, "小红"));
        AppDriver.tap(((View) findText(list, "老王").getParent()).findViewById(R.id.btn_revoke));
        // One admin is left on the server under key m, and the next line checks that it is 小红.
        AppDriver.waitFor(() -> staff("/live/admin/list?room_id=5003", "m").size() == 1);
        assertEquals("小红", staff("/live/admin/list?room_id=5003", "m").get(0).getAsJsonObject().get("n").getAsString());
        // The revoked admin disappears from the open list.
        AppDriver.waitFor(() -> !AppDriver.showsText(list, "老王"));
    }

    /** 小明 goes live in his audio room and takes the emcee seat. */
    private AudioRoomActivity ownerOnTheEmceeSeat() {
        // The relay is set before goLive launches and logs in, so the room connects to it.
        driver.pointLiveWebSocketAtRelay();
        // Builds the audio room from the intent goLive produced.
        final AudioRoomActivity room = Robolectric.buildActivity(AudioRoomActivity.class, goLive("深夜电台")).setup().get();
        AppDriver.waitFor(() -> connected(room));
        // Seat 0 is the emcee seat. Unlike seat 3, tapping it needs no confirmation.
        final qsbk.app.live.ui.audio.AudioMicView seat = room.findViewById(R.id.view_audio_mic_0);
        AppDriver.tap(seat);
        AppDriver.waitFor(() -> seat.getLiveUser() != null);
        // The owner on seat 0 must count as the emcee.
        assertTrue(room.isEmcee(room.mUser));
        return room;
    }

    /** 小明 on the go-live screen, with the device's location on. */
    private LiveStartActivity goLiveScreen() {
        MainActivity main = driver.launchToMain();
        driver.login("小明", "pass1001");
        shadowOf(driver.app).grantPermissions(android.Manifest.permission.RECORD_AUDIO, android.Manifest.permission.ACCESS_FINE_LOCATION);
        // The location service is Android's LocationManager, whose shadow lets a provider be
        // enabled.
        android.location.LocationManager lm = (android.location.LocationManager) driver.app.getSystemService(android.content.Context.LOCATION_SERVICE);
        // With the network provider enabled, the device counts as having location on.
        shadowOf(lm).setProviderEnabled(android.location.LocationManager.NETWORK_PROVIDER, true);
        return Robolectric.buildActivity(LiveStartActivity.class, new Intent(main, LiveStartActivity.class)).setup().get();
    }

    @Test
    public void goLiveScreenShowsWhereTheDeviceIs() {
        // Sets the position and place names the location client reports.
        com.baidu.location.LocationClient.setPosition(30.25, 120.16, "浙江省", "杭州", "西湖区");
        // The app keeps its last fix for two minutes in a static, which outlives an earlier test's app.
        qsbk.app.core.map.LocationCache.getInstance().setLocation(null);
        final TextView where = goLiveScreen().findViewById(R.id.tv_location);
        AppDriver.waitFor(() -> "杭州".equals(where.getText().toString()));
        // The fix is also saved, with the exact latitude 30.25.
        assertEquals(30.25, qsbk.app.core.map.NearbyEngine.getLastSavedLocation(false).latitude, 0);
    }

    /** 小明 goes live with the title from the go-live screen; the intent of the room it opens. */
    private Intent goLive(String name) {
        // goLiveScreen launches the app, logs in 小明 and opens the go-live screen.
        final LiveStartActivity start = goLiveScreen();
        final android.widget.EditText title = start.findViewById(R.id.et_title);
        // The title field is first filled with 深夜电台, 小明's room title, and is replaced only after
        // that. Otherwise the prefill could overwrite the new title.
        AppDriver.waitFor(() -> "深夜电台".equals(title.getText().toString()));
        title.setText(name);
        // ll_start starts the broadcast, and the room is then started through the application
        // context.
        AppDriver.tap(start.findViewById(R.id.ll_start));
        return startedByApp(i -> i.getComponent() != null && AudioRoomActivity.class.getName().equals(i.getComponent().getClassName()));
    }

    private static boolean connected(qsbk.app.live.ui.LiveBaseActivity room) {
        try {
            // mWebSocketPresenter is private to LiveBaseActivity, so it is read by reflection on
            // that class.
            java.lang.reflect.Field f = qsbk.app.live.ui.LiveBaseActivity.class.getDeclaredField("mWebSocketPresenter");
            f.setAccessible(true);
            return ((qsbk.app.live.presenter.WebSocketPresenter) f.get(room)).isConnected();
        } catch (ReflectiveOperationException e) {
            // A missing field fails the test instead of reading as not connected.
            throw new AssertionError(e);
        }
    }

    private com.google.gson.JsonArray staff(String path, String key) {
        try {
            // Returns the staff array under the given key of the server's answer. IOException is
            // turned into an AssertionError so this can be called inside waitFor lambdas.
            return driver.get(path).getAsJsonArray(key);
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void hostPageStartsAVideoCall() {
        // Passing means the whole call flow in callOldWang reached the call screen.
        callOldWang("小明", "pass1001");
    }

    @Test
    public void videoCallIsAnsweredHungUpAndRated() throws Exception {
        final java.util.concurrent.BlockingQueue<String> heard = new java.util.concurrent.LinkedBlockingQueue<>();
        okhttp3.WebSocket host = hostOnHisChannel(heard);
        final AdventureActivity call = callOldWang("小明", "pass1001");
        AppDriver.waitFor(() -> heard.stream().anyMatch(t -> t.contains("\"p\":122") && t.contains("\"p\":2,")));
        // The host sends this frame to the caller. The test then expects the talk timer.
        host.send("{\"p\":121,\"m\":{\"p\":3}}");
        // The timer at 00:00 shows the call has started.
        waitText(decor(call), call.getString(R.string.adventure_talk_duration, "00:00"));
        // The host's info opens his card with the profile from the server; its fold button closes it.
        AppDriver.tap(call.findViewById(R.id.ll_user_info));
        final android.app.Dialog card = ShadowDialog.getLatestDialog();
        // 180CM comes from the host's server profile shown in the card.
        waitText(card.getWindow().getDecorView(), "180CM");
        AppDriver.tap(card.findViewById(R.id.container));
        AppDriver.waitFor(() -> !card.isShowing());
        // A gift in the call goes to the host.
        AppDriver.tap(call.findViewById(R.id.btn_gift));
        final View box = call.findViewById(R.id.gift_box);
        waitText(box, "跑车");
        clickText(box, "跑车");
        AppDriver.tap(box.findViewById(R.id.btn_send));
        // The gift reaches the host as a frame carrying "p":6 and "t":1003. 1003 is the host's
        // source id on his channel.
        AppDriver.waitFor(() -> heard.stream().anyMatch(t -> t.contains("\"p\":6,") && t.contains("\"t\":1003")));
        AppDriver.tap(call.findViewById(R.id.btn_close));
        // Hanging up asks for confirmation.
        pressInLatestDialog(call.getString(R.string.setting_confirm));
        // Both sides hear the end; the caller rates the call, and a report takes a reason.
        AppDriver.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AdventureGradeDialog);
        // The host must also have heard a frame with "p":122 and "p":5.
        assertTrue(heard.stream().anyMatch(t -> t.contains("\"p\":122") && t.contains("\"p\":5,")));
        final android.app.Dialog grade = ShadowDialog.getLatestDialog();
        AppDriver.tap(grade.findViewById(R.id.tv_report));
        final android.app.Dialog report = ShadowDialog.getLatestDialog();
        // Reporting with one of the reasons closes the report dialog and shows a success toast.
        report.findViewById(R.id.btn_report_2).performClick();
        AppDriver.waitFor(() -> !report.isShowing());
        assertEquals(call.getString(R.string.share_report_success), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        // Five stars are chosen, then submitted. The submit toast appears, and the call screen
        // closes.
        AppDriver.tap(grade.findViewById(R.id.iv_grade_5));
        AppDriver.tap(grade.findViewById(R.id.tv_submit));
        AppDriver.waitFor(() -> !grade.isShowing());
        assertEquals(call.getString(R.string.request_committed), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        AppDriver.waitFor(call::isFinishing);
        host.close(1000, null);
    }

    @Test
    public void videoCallIsAskedOfTheHostAsAVideoCall() {
        final java.util.concurrent.BlockingQueue<String> heard = new java.util.concurrent.LinkedBlockingQueue<>();
        okhttp3.WebSocket host = hostOnHisChannel(heard);
        callOldWang("小明", "pass1001");
        AppDriver.waitFor(() -> heard.stream().anyMatch(t -> t.contains("\"p\":122") && t.contains("\"p\":2,")));
        // The request the host heard must carry "d":1, which this test checks as the video-call
        // marker.
        assertTrue(heard.stream().anyMatch(t -> t.contains("\"p\":2,") && t.contains("\"d\":1,")));
        host.close(1000, null);
    }

    /** The host 老王 on the channel of his call room; what he hears goes to heard. */
    private okhttp3.WebSocket hostOnHisChannel(final java.util.concurrent.BlockingQueue<String> heard) {
        // Joins room 2003 as source 1003, which is 老王's side of the call.
        return new okhttp3.OkHttpClient().newWebSocket(new okhttp3.Request.Builder().url(driver.server.wsUrl() + "/access1v1?room_id=2003&source_id=1003").build(),
                new okhttp3.WebSocketListener() {
                    @Override
                    public void onMessage(okhttp3.WebSocket webSocket, String text) {
                        // Runs on OkHttp's thread. The blocking queue lets the test thread read it
                        // at the same time.
                        heard.add(text);
                    }
                });
    }

    /** The user opens 老王's page from the 1v1 hub (entering the 1v1 part) and starts a video call; the call screen. */
    private AdventureActivity callOldWang(String name, String password) {
        MainActivity main = driver.launchToMain();
        driver.login(name, password);
        driver.pointLiveWebSocketAtRelay();
        shadowOf(driver.app).grantPermissions(android.Manifest.permission.CAMERA, android.Manifest.permission.RECORD_AUDIO, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        PeerToPeerLiveActivity hub = Robolectric.buildActivity(PeerToPeerLiveActivity.class, new Intent(main, PeerToPeerLiveActivity.class)).setup().get();
        // 钓鱼聊天 is the hub entry that leads to 老王's page.
        waitText(decor(hub), "钓鱼聊天");
        clickText(decor(hub), "钓鱼聊天");
        final User1v1PageActivity page = AppDriver.next(hub, User1v1PageActivity.class);
        waitText(decor(page), "老王");
        // The first visit shows the call buttons once the review check answers.
        AppDriver.waitFor(() -> page.findViewById(R.id.action_video).isShown() && page.findViewById(R.id.action_voice).isShown());
        // Taps again on each poll until a start is recorded, since an early tap may not start
        // anything.
        AppDriver.waitFor(() -> {
            AppDriver.tap(page.findViewById(R.id.action_video_lin));
            return shadowOf(page).peekNextStartedActivity() != null;
        });
        // The started activity is built as the call screen, which has loaded once it shows 老王.
        final AdventureActivity call = AppDriver.next(page, AdventureActivity.class);
        waitText(decor(call), "老王");
        return call;
    }

    /** Waits for the app context to start an activity matching the test, passing over others. */
    private Intent startedByApp(java.util.function.Predicate<Intent> test) {
        // A one-element array holds the match, because the lambda can only capture effectively
        // final locals.
        final Intent[] found = new Intent[1];
        AppDriver.waitFor(() -> {
            // Drains the app's started activities until one matches. Intents that don't match are
            // consumed and dropped, and the loop stops at the first match.
            for (Intent i = shadowOf(driver.app).getNextStartedActivity(); i != null && found[0] == null; i = shadowOf(driver.app).getNextStartedActivity()) {
                if (test.test(i)) found[0] = i;
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** The anchor 小红 as a room knows it. */
    private User anchor() throws Exception {
        // Looks up source 1002 on the server and reads its user object as a User.
        return new com.google.gson.Gson().fromJson(driver.get("/live/user/info?query_source_id=1002").get("user"), User.class);
    }

    @Test
    public void userTasksClaimTheRewardOfADoneTask() throws Exception {
        MainActivity main = driver.launchToMain();
        driver.login("小明", "pass1001");
        UserTaskActivity.launch(main);
        final UserTaskActivity tasks = AppDriver.next(main, UserTaskActivity.class);
        waitText(decor(tasks), "绑定手机号");
        // No fragments are collected before the claim.
        assertTrue(AppDriver.showsText(decor(tasks), "碎片：0/5"));
        // Three levels up from the task's name is its row, which holds its own action button.
        View row = (View) findText(decor(tasks), "绑定手机号").getParent().getParent().getParent();
        row.findViewById(R.id.btn_action).performClick();
        // Claiming the done task adds one fragment, and the task then shows as finished.
        waitText(decor(tasks), "碎片：1/5");
        assertTrue(AppDriver.showsText(decor(tasks), tasks.getString(R.string.user_task_finish)));
    }

    // --- helpers ---

    /** Waits until a TextView under root shows the text; a time-out lists what is shown. */
    private static void waitText(final View root, final String text) {
        try {
            AppDriver.waitFor(() -> AppDriver.showsText(root, text));
        } catch (AssertionError e) {
            StringBuilder shown = new StringBuilder();
            texts(root, shown);
            // For example: no "小红" in [深夜电台]{list 0 items, 0 shown, 0x0}.
            throw new AssertionError("no \"" + text + "\" in " + shown);
        }
    }

    private static void texts(View v, StringBuilder out) {
        // Each TextView's text is written inside brackets, in depth-first child order.
        if (v instanceof TextView) out.append('[').append(((TextView) v).getText()).append(']');
        if (v instanceof android.support.v7.widget.RecyclerView) {
            android.support.v7.widget.RecyclerView list = (android.support.v7.widget.RecyclerView) v;
            // A list reports its adapter's item count, or -1 when it has no adapter, along with
            // its child count and size. This shows whether the items loaded but were never laid
            // out.
            out.append("{list ").append(list.getAdapter() == null ? -1 : list.getAdapter().getItemCount()).append(" items, ")
                    .append(list.getChildCount()).append(" shown, ").append(list.getWidth()).append('x').append(list.getHeight()).append('}');
        }
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), out);
    }

    private static View decor(Activity activity) {
        return activity.getWindow().getDecorView();
    }

    /** The view of the live tab's page that holds a fragment of the type, after selecting it. */
    private static View page(MainActivity main, Class<? extends Fragment> type) {
        Fragment tab = main.getCurrentFragment();
        // The live tab's current fragment holds a pager whose pages are child fragments.
        android.support.v4.view.ViewPager pager = tab.getView().findViewById(R.id.view_pager);
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            // Selecting each page in turn and running the looper lets the pager create that page's
            // fragment.
            pager.setCurrentItem(i);
            shadowOf(android.os.Looper.getMainLooper()).idle();
            for (Fragment f : tab.getChildFragmentManager().getFragments()) {
                // Returns the first fragment of the type that already has a view. A page whose
                // view is not yet created is passed over.
                if (type.isInstance(f) && f.getView() != null) return f.getView();
            }
        }
        // Reached when no page of the pager holds the type.
        throw new AssertionError("no page " + type.getSimpleName());
    }

    private static View findText(View root, String text) {
        // Matches only the exact, whole text, and only on a shown view. A null text is compared as
        // the string null.
        if (root instanceof TextView && String.valueOf(((TextView) root).getText()).equals(text) && root.isShown()) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                // Searches depth-first and returns the first match in child order.
                View v = findText(((ViewGroup) root).getChildAt(i), text);
                if (v != null) return v;
            }
        }
        return null;
    }

    /** Clicks the nearest clickable view around the text. */
    private static void clickText(View root, String text) {
        View v = findText(root, text);
        // A missing text fails with the text itself as the message.
        assertNotNull(text, v);
        while (!v.hasOnClickListeners()) v = (View) v.getParent();
        v.performClick();
    }

    /** A finger's tap at the middle of the view, through its window. */
    private static void tap(View v) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        // The centre of the view in window coordinates. A view at (100, 200) that is 80 by 40 is
        // tapped at (140, 220).
        float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
        long now = android.os.SystemClock.uptimeMillis();
        // The touch is sent to the root view, so normal touch routing picks the view under the
        // point.
        v.getRootView().dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        // The up event comes 50 ms after the down, at the same point, which makes a tap rather
        // than a drag.
        v.getRootView().dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
        // Runs the main looper, so a click posted by the touch handling takes effect before the
        // tap returns.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** Presses the button with the text in the dialog shown last. */
    private static void pressInLatestDialog(String text) {
        // Runs the main looper first, so a dialog whose showing was posted is the latest one.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
    }
}
