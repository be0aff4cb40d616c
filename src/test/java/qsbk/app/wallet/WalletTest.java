/*
 * Robolectric tests that drive the wallet, pay-password, withdrawal, real-name check and charge
 * screens against a test server. Each test logs in through the shared AppDriver, opens a screen,
 * fills fields and clicks, then waits for the UI or the server to change. Screens a test opens for
 * a result are built by hand from the recorded intent, and their results are fed back to the
 * caller. The private helpers post setup requests straight to the server, read user flags back,
 * and search view trees for shown text. The driver is stopped after every test.
 */
package qsbk.app.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import qsbk.app.QsbkApp;
import qsbk.app.R;
import qsbk.app.activity.PayPasswordModifyActivity;
import qsbk.app.activity.PayPasswordSetActivity;
import qsbk.app.activity.PayPwdResetActivity;
import qsbk.app.activity.RedirectActivity;
import qsbk.app.activity.WithdrawActivity;
import qsbk.app.activity.WithdrawSetupActivity;
import qsbk.app.core.utils.AppUtils;
import qsbk.app.host.AppDriver;
import qsbk.app.me.wallet.WalletActivity;
import qsbk.app.me.wallet.WalletTradeListActivity;
import qsbk.app.pay.ui.BindingActivity;
import qsbk.app.pay.ui.ChargeActivity;
import qsbk.app.pay.ui.WithdrawHelpActivity;
import qsbk.app.pay.ui.WithdrawRecordActivity;
import qsbk.app.pay.ui.auth.AuthAbroadActivity;
import qsbk.app.pay.ui.auth.AuthAuditBackActivity;
import qsbk.app.pay.ui.auth.AuthCardActivity;
import qsbk.app.pay.ui.auth.AuthFailManualActivity;
import qsbk.app.pay.ui.auth.AuthFailTimeLimitActivity;
import qsbk.app.pay.ui.auth.AuthManualActivity;
import qsbk.app.pay.ui.auth.AuthNoticeActivity;

/**
 * Native graphics mode makes views lay out and draw for real, so the text searches and enabled
 * checks below see the screens as a user would.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WalletTest {

    /**
     * JUnit 4 creates a new instance for each test method, so each test gets its own driver, and
     * tearDown stops it.
     */
    private final AppDriver driver = new AppDriver();

    @After
    public void tearDown() {
        driver.stop();
    }

    /** The wallet as the me tab's item opens it: through the mqsbk://wallet link. */
    private WalletActivity openWallet(String name, String pwd) {
        // Logging in first matters: the router and the wallet read the logged-in user when they
        // start.
        driver.login(name, pwd);
        Activity router = Robolectric.buildActivity(RedirectActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("mqsbk://wallet"))).setup().get();
        // The router only forwards the link, so the wallet is taken from the activity the router
        // started.
        return AppDriver.next(router, WalletActivity.class);
    }

    private static boolean shows(Activity a, String text) {
        // Searches the whole decor view, so text in the action bar and in list rows counts as well
        // as the content.
        return AppDriver.showsText(a.getWindow().getDecorView(), text);
    }

    /** Test setup straight against the server (not through the app), as the logged-in user. */
    private String post(String path, String form) throws IOException {
        // Returns the raw response body, so callers check it with contains or ignore it.
        // HttpURLConnection throws IOException from getInputStream on an error status, which fails
        // the calling test.
        HttpURLConnection c = (HttpURLConnection) new URL(driver.server.url() + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        // The token comes from the logged-in user, so this must run after driver.login, or it
        // fails on a missing user.
        c.setRequestProperty("Qbtoken", QsbkApp.getLoginUserInfo().token);
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    private int hasPayPwd() throws IOException {
        // Reads the flag from the server, not from the app's cached user, so it shows whether a
        // password really got stored; 0 means none and 1 means set.
        return driver.get("/user/" + QsbkApp.getLoginUserInfo().userId + "/info/update").getAsJsonObject("user").get("has_pay_pwd").getAsInt();
    }

    @Test
    public void cashWalletShowsBalanceAndRecords() {
        WalletActivity wallet = openWallet("小明", "pass1001");
        // The balance, the record label and the signed amount all load asynchronously, so the test
        // waits until all three show together.
        AppDriver.waitFor(() -> shows(wallet, "12.00") && shows(wallet, "红包收入") && find(wallet.getWindow().getDecorView(), "+12") != null);
    }

    @Test
    public void coinWalletShowsCoinsAndCoinRecords() {
        WalletActivity wallet = openWallet("小明", "pass1001");
        // Switching to the coin tab reloads the header and the record list with coin data.
        wallet.findViewById(R.id.tab_coin).performClick();
        AppDriver.waitFor(() -> shows(wallet, "500") && shows(wallet, "签到奖励"));
        // each record shows one sign, from whether coins came in or went out
        assertTrue(find(wallet.getWindow().getDecorView(), "+20") != null && find(wallet.getWindow().getDecorView(), "-10") != null);
    }

    @Test
    public void coinHeaderCountsTodaysAndAllCoinsWon() throws Exception {
        driver.login("小明", "pass1001");
        // The reward is posted before the wallet opens, so the first load of the coin header
        // already includes it.
        post("/mission/reward/video/complete", "trans_id=t1&reward_amount=150");
        Activity router = Robolectric.buildActivity(RedirectActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("mqsbk://wallet"))).setup().get();
        WalletActivity wallet = AppDriver.next(router, WalletActivity.class);
        wallet.findViewById(R.id.tab_coin).performClick();
        // Today's count is just the 150 posted above. The total of 170 matches the +20 coin record
        // plus those 150, so the -10 record does not lower it.
        AppDriver.waitFor(() -> shows(wallet, "今日获得 150，累计获得 170"));
    }

    @Test
    public void tradeRecordsFromTheWalletMenu() {
        WalletActivity wallet = openWallet("小明", "pass1001");
        // Menu item 1 on the wallet opens the trade list.
        shadowOf(wallet).clickMenuItem(1);
        WalletTradeListActivity list = AppDriver.next(wallet, WalletTradeListActivity.class);
        AppDriver.waitFor(() -> shows(list, "红包入账") && shows(list, "+6.66"));
    }

    @Test
    public void setPayPasswordWithSmsCode() throws Exception {
        WalletActivity wallet = openWallet("小红", "pass1002");
        // This user has no pay password yet, so menu item 3 opens the set screen; in the next test
        // the same item opens the modify screen.
        shadowOf(wallet).clickMenuItem(3);
        PayPasswordSetActivity set = AppDriver.next(wallet, PayPasswordSetActivity.class);
        // The code request makes the server send an SMS, which driver.waitForSms then returns for
        // the captcha field.
        set.findViewById(R.id.get_code).performClick();
        ((EditText) set.findViewById(R.id.captcha)).setText(driver.waitForSms());
        ((EditText) set.findViewById(R.id.pwd)).setText("135790");
        // Done stays disabled until the code and password pass the screen's own checks, so the
        // click waits for it.
        AppDriver.waitFor(() -> set.findViewById(R.id.done).isEnabled());
        set.findViewById(R.id.done).performClick();
        // The screen closes itself only after the server accepts the new password.
        AppDriver.waitFor(set::isFinishing);
        assertEquals(1, hasPayPwd());
    }

    @Test
    public void changePayPasswordWithTheOldOne() throws Exception {
        driver.login("小红", "pass1002");
        post("/user/code/get", "purpose=set_paypass");
        // The password is set straight on the server so the test starts at the modify step.
        post("/wallet/password/set", "code=" + driver.waitForSms() + "&paypass=135790");
        // The server change does not reach the cached user, so the flag is set by hand; without it
        // menu item 3 would open the set screen again.
        QsbkApp.getLoginUserInfo().hasPayPwd = 1;
        Activity router = Robolectric.buildActivity(RedirectActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("mqsbk://wallet"))).setup().get();
        WalletActivity wallet = AppDriver.next(router, WalletActivity.class);
        shadowOf(wallet).clickMenuItem(3);
        PayPasswordModifyActivity modify = AppDriver.next(wallet, PayPasswordModifyActivity.class);
        ((EditText) modify.findViewById(R.id.old_pay_pwd)).setText("135790");
        ((EditText) modify.findViewById(R.id.new_pwd)).setText("246802");
        ((EditText) modify.findViewById(R.id.repeat_pwd)).setText("246802");
        // Old, new and repeated passwords are all filled before the click; the new one is entered
        // twice.
        modify.findViewById(R.id.done).performClick();
        // The modify screen finishes only after the server accepts the change.
        AppDriver.waitFor(modify::isFinishing);
        // the server now takes the new password as the old one
        assertTrue(post("/wallet/password/modify", "old_password=246802&new_password=111111").contains("\"err\":0"));
    }

    @Test
    public void resetPayPasswordFromForgot() throws Exception {
        driver.login("小明", "pass1001");
        // The modify screen is built directly, not reached through the wallet menu, since only its
        // forgot link is under test.
        Activity modify = Robolectric.buildActivity(PayPasswordModifyActivity.class).setup().get();
        modify.findViewById(R.id.forget_pay_pwd).performClick();
        PayPwdResetActivity reset = AppDriver.next(modify, PayPwdResetActivity.class);
        // The reset screen shows the logged-in user's phone number, which the test expects to see.
        assertTrue(shows(reset, "13800000001"));
        reset.findViewById(R.id.get_code).performClick();
        ((EditText) reset.findViewById(R.id.captcha)).setText(driver.waitForSms());
        ((EditText) reset.findViewById(R.id.pwd)).setText("975310");
        // On this screen the bind button submits the code and the new password.
        reset.findViewById(R.id.bind).performClick();
        AppDriver.waitFor(reset::isFinishing);
        // Before the reset this user has no pay password, so 1 here shows the reset stored one.
        assertEquals(1, hasPayPwd());
    }

    @Test
    public void payPasswordRules() throws Exception {
        driver.login("小红", "pass1002");
        PayPasswordSetActivity set = Robolectric.buildActivity(PayPasswordSetActivity.class).setup().get();
        ((EditText) set.findViewById(R.id.captcha)).setText("246810");
        ((EditText) set.findViewById(R.id.pwd)).setText("12345");
        // A five-digit password keeps done disabled, while the six-digit passwords used elsewhere
        // in these tests are accepted.
        assertFalse(set.findViewById(R.id.done).isEnabled());
        // a wrong SMS code is refused by the server
        ((EditText) set.findViewById(R.id.pwd)).setText("123456");
        ((EditText) set.findViewById(R.id.captcha)).setText("000000");
        // This code is never requested through SMS, so the server refuses it.
        set.findViewById(R.id.done).performClick();
        // The wait dialog closes when the server's answer arrives, so the checks that follow see
        // the final state.
        AppDriver.waitFor(() -> !isShowingWait(set));
        assertFalse(set.isFinishing());
        // The refused request must leave the server without a pay password.
        assertEquals(0, hasPayPwd());
        // a wrong old password is refused
        post("/user/code/get", "purpose=set_paypass");
        // A real password is set on the server so the modify screen has an old password to compare
        // against.
        post("/wallet/password/set", "code=" + driver.waitForSms() + "&paypass=135790");
        PayPasswordModifyActivity modify = Robolectric.buildActivity(PayPasswordModifyActivity.class).setup().get();
        ((EditText) modify.findViewById(R.id.old_pay_pwd)).setText("999999");
        ((EditText) modify.findViewById(R.id.new_pwd)).setText("246802");
        ((EditText) modify.findViewById(R.id.repeat_pwd)).setText("246802");
        modify.findViewById(R.id.done).performClick();
        AppDriver.waitFor(() -> !isShowingWait(modify));
        // The modify screen stays open when the server rejects the old password.
        assertFalse(modify.isFinishing());
    }

    private static boolean isShowingWait(Activity a) {
        // Only the dialog created last is checked, so a wait dialog counts as gone once it is
        // dismissed, or once a later dialog is dismissed.
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        return d != null && d.isShowing();
    }

    /** Clicks the view showing exactly text in the dialog shown last. */
    private static void clickInDialog(String text) {
        // The dialog may not exist yet, or may not have its text yet, so this waits for both
        // before looking again to click.
        AppDriver.waitFor(() -> ShadowDialog.getLatestDialog() != null && find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text) != null);
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text).performClick();
    }

    private static View find(View root, String text) {
        // The text must match in full, so a shorter or longer label is not found. contentEquals
        // also works when the view holds a styled CharSequence.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) return root;
        // Depth-first search in child order: the first match wins, and null comes back when no
        // view in the tree shows the text.
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View v = find(((ViewGroup) root).getChildAt(i), text);
                if (v != null) return v;
            }
        }
        return null;
    }

    private static Activity host() {
        // A bare activity to start screens from when the test has no real caller.
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void bindWithdrawalAccountFromTheWithdrawScreen() throws Exception {
        WalletActivity wallet = openWallet("小明", "pass1001");
        AppDriver.waitFor(() -> wallet.findViewById(R.id.withdraw) != null && shows(wallet, "12.00"));
        wallet.findViewById(R.id.withdraw).performClick();
        // Robolectric records the launch without starting the screen, so the setup screen is built
        // here from that intent.
        ShadowActivity.IntentForResult asked = shadowOf(wallet).getNextStartedActivityForResult();
        Activity setup = Robolectric.buildActivity(WithdrawSetupActivity.class, asked.intent).setup().get();
        ((EditText) setup.findViewById(R.id.withdraw_account)).setText("old@host.example");
        ((EditText) setup.findViewById(R.id.withdraw_name)).setText("王小明");
        setup.findViewById(R.id.withdraw_submit).performClick();
        AppDriver.waitFor(setup::isFinishing);
        // The setup screen's result is handed back to the wallet, which then opens the withdraw
        // screen itself.
        shadowOf(wallet).receiveResult(asked.intent, shadowOf(setup).getResultCode(), shadowOf(setup).getResultIntent());
        WithdrawActivity withdraw = AppDriver.next(wallet, WithdrawActivity.class);
        withdraw.findViewById(R.id.withdraw_change).performClick();
        // Changing the account starts the binding screen for a result, and it is built the same
        // way as the setup screen.
        ShadowActivity.IntentForResult bindAsked = shadowOf(withdraw).getNextStartedActivityForResult();
        BindingActivity bind = Robolectric.buildActivity(BindingActivity.class, bindAsked.intent).setup().get();
        ((EditText) bind.findViewById(R.id.et_withdraw_account)).setText("new@host.example");
        ((EditText) bind.findViewById(R.id.et_withdraw_name)).setText("王小明");
        AppDriver.tap(bind.findViewById(R.id.confirm_tv));
        // Binding first asks for confirmation in a dialog; the change is sent only after this
        // click.
        clickInDialog(bind.getString(R.string.pay_withdraw_confirm));
        AppDriver.waitFor(bind::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(bind).getResultCode());
        // The server's balance answer carries the bound account, so the new address there proves
        // the binding was stored.
        assertEquals("new@host.example", driver.get("/wallet/balance").getAsJsonObject("withdraw").get("ali_account").getAsString());
    }

    @Test
    public void withdrawalShowsInTheWithdrawalRecords() throws Exception {
        WalletActivity wallet = openWallet("小明", "pass1001");
        // The account is bound straight on the server so the withdrawal is not refused.
        post("/user/withdraw/account", "account=a@host.example&name=王小明");
        // The 12 passed here matches the server balance of this user.
        WithdrawActivity.launch(wallet, "王小明", 12, 1);
        WithdrawActivity withdraw = AppDriver.next(wallet, WithdrawActivity.class);
        ((EditText) withdraw.findViewById(R.id.withdraw_amount)).setText("5");
        withdraw.findViewById(R.id.withdraw_submit).performClick();
        AppDriver.waitFor(withdraw::isFinishing);
        // Withdrawing 5 from the balance of 12 leaves 7.00 on the server.
        assertEquals("7.00", driver.get("/wallet/balance").get("money").getAsString());
        // Menu item 2 opens the withdrawal records.
        shadowOf(wallet).clickMenuItem(2);
        WithdrawRecordActivity records = AppDriver.next(wallet, WithdrawRecordActivity.class);
        // The record row joins the amount and the status with two spaces; tv_info_msg must also be
        // visible beside the list.
        AppDriver.waitFor(() -> shows(records, "5.00  审核中") && records.findViewById(R.id.tv_info_msg).getVisibility() == View.VISIBLE);
    }

    @Test
    public void withdrawalHelpOpensThePage() {
        driver.login("小明", "pass1001");
        Activity host = host();
        WithdrawActivity.launch(host, "王小明", 12, 1);
        WithdrawActivity withdraw = AppDriver.next(host, WithdrawActivity.class);
        withdraw.findViewById(R.id.withdraw_help).performClick();
        WithdrawHelpActivity help = AppDriver.next(withdraw, WithdrawHelpActivity.class);
        AppDriver.waitFor(() -> shadowOf((WebView) help.findViewById(R.id.wv_help)).getLastLoadedUrl() != null);
        // Only the path and the start of the appname query are checked, so any app name value
        // passes.
        assertTrue(shadowOf((WebView) help.findViewById(R.id.wv_help)).getLastLoadedUrl().contains("/withdraw/help.html?appname="));
    }

    /** The misses the server counted, read from the user's data. */
    private int authFails() {
        try {
            // Any failure to read the count, including a missing field, counts as 0, so waiting on
            // this just keeps polling.
            return driver.get("/user/1002/info/update").getAsJsonObject("user").get("auth_fails").getAsInt();
        } catch (IOException | NullPointerException e) {
            return 0;
        }
    }

    private AuthCardActivity openAuth(String name, String card) {
        driver.login("小红", "pass1002");
        Activity host = host();
        // The user info provider routes to the real-name screen the same way the app does.
        AppUtils.getInstance().getUserInfoProvider().toAuth(host);
        AuthCardActivity auth = AppDriver.next(host, AuthCardActivity.class);
        ((EditText) auth.findViewById(R.id.et_name)).setText(name);
        ((EditText) auth.findViewById(R.id.et_card)).setText(card);
        // The check button is enabled only once the name and card number pass the screen's own
        // checks.
        assertTrue(auth.findViewById(R.id.tv_auth).isEnabled());
        // Returns right after the tap, with the check still in flight; callers wait for its
        // outcome.
        AppDriver.tap(auth.findViewById(R.id.tv_auth));
        return auth;
    }

    @Test
    public void realNameCheckByIdCardPasses() throws Exception {
        AuthCardActivity auth = openAuth("李小红", "110101199208154569");
        // A passing check asks for a final confirmation in a dialog; the screen finishes after
        // this click.
        clickInDialog(auth.getString(R.string.auth_ok));
        AppDriver.waitFor(auth::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(auth).getResultCode());
        // Code 1 from the server means the check was recorded as passed.
        assertEquals(1, driver.get("/auth/verified").get("code").getAsInt());
    }

    @Test
    public void failedRealNameCheckRoutesToTheNotice() throws Exception {
        // This name does not match the card number, so the check fails and the manual-review panel
        // appears.
        AuthCardActivity auth = openAuth("张三", "110101199208154569");
        AppDriver.waitFor(() -> auth.findViewById(R.id.manual_rel).getVisibility() == View.VISIBLE);
        AppDriver.tap(auth.findViewById(R.id.tv_fail));
        // peek does not take the intent off the queue, so AppDriver.next can still find it.
        AppDriver.waitFor(() -> shadowOf(auth).peekNextStartedActivity() != null);
        AuthFailManualActivity fail = AppDriver.next(auth, AuthFailManualActivity.class);
        find(fail.getWindow().getDecorView(), "申请人工审核").performClick();
        AuthNoticeActivity notice = AppDriver.next(fail, AuthNoticeActivity.class);
        // The notice screen takes its page through the url extra, and only the path end is
        // checked.
        assertTrue(notice.getIntent().getStringExtra("url").endsWith("/auth/notice.html"));
        // The fail screen is still open, so its other option can be clicked as well.
        find(fail.getWindow().getDecorView(), "没有大陆身份证？用其他证件认证").performClick();
        AppDriver.next(fail, AuthAbroadActivity.class);
    }

    @Test
    public void manualRealNameReviewUploadsThePhoto() throws Exception {
        AuthCardActivity auth = openAuth("张三", "110101199208154569");
        AppDriver.waitFor(() -> auth.findViewById(R.id.manual_rel).getVisibility() == View.VISIBLE);
        // The manual option starts the manual screen for a result, which is built here from that
        // intent.
        AppDriver.tap(auth.findViewById(R.id.tv_manual));
        ShadowActivity.IntentForResult asked = shadowOf(auth).getNextStartedActivityForResult();
        AuthManualActivity manual = Robolectric.buildActivity(AuthManualActivity.class, asked.intent).setup().get();
        ((EditText) manual.findViewById(R.id.et_name)).setText("张三");
        ((EditText) manual.findViewById(R.id.et_card)).setText("110101199003071233");
        // without a photo there is nothing to submit
        assertFalse(manual.findViewById(R.id.tv_submit).isEnabled());
        // The submit label shows even while the button is disabled.
        assertTrue(shows(manual, manual.getString(R.string.auth_manual_submit)));
        File photo = File.createTempFile("card", ".jpg");
        // Three bytes are enough: only a file must exist for the screen to accept the photo.
        Files.write(photo.toPath(), new byte[]{1, 2, 3});
        // the picked picture comes back from the crop screen
        shadowOf(manual).callOnActivityResult(com.soundcloud.android.crop.Crop.REQUEST_CROP, Activity.RESULT_OK,
                new Intent().putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photo)));
        // Submit turns on once the cropped file is taken, together with the name and card already
        // filled.
        AppDriver.waitFor(() -> manual.findViewById(R.id.tv_submit).isEnabled());
        manual.findViewById(R.id.tv_submit).performClick();
        AppDriver.waitFor(manual::isFinishing);
        // After submitting, the manual screen closes and opens the audit-back screen.
        AppDriver.next(manual, AuthAuditBackActivity.class);
        // The server's manual flag is 1 once the photo review is submitted.
        assertEquals(1, driver.get("/auth/verified").get("manual").getAsInt());
    }

    @Test
    public void payChannelDialogOrdersTheDiamondAndAlipayAnswers() throws Exception {
        driver.login("小明", "pass1001");
        Activity host = host();
        AppUtils.getInstance().getUserInfoProvider().toPay(host, 0);
        ShadowActivity.IntentForResult asked = shadowOf(host).getNextStartedActivityForResult();
        ChargeActivity charge = Robolectric.buildActivity(ChargeActivity.class, asked.intent).setup().get();
        ListView list = charge.findViewById(R.id.charge_list);
        // The list fills from the server; three rows mean the charge options arrived.
        AppDriver.waitFor(() -> list.getAdapter().getCount() == 3);
        // Picks the row at position 1, whose bill of 30 shows in the channel dialog.
        list.performItemClick(null, 1, 1);
        AppDriver.waitFor(() -> ShadowDialog.getLatestDialog() != null
                && find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), charge.getString(R.string.pay_bill, 30f)) != null);
        assertTrue(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "微信支付") != null);
        clickInDialog("支付宝支付");
        // The first Alipay attempt is not paid, so the screen only shows the unpaid toast.
        AppDriver.waitFor(() -> charge.getString(R.string.charge_unpaid).equals(ShadowToast.getTextOfLatestToast()));
        JsonObject order = driver.get("/charge/orders").getAsJsonArray("orders").get(0).getAsJsonObject();
        // The newest order sits first in the server's list; it records product 12, channel 1 and
        // the unpaid status.
        assertEquals("12", order.get("pd").getAsString());
        assertEquals(1, order.get("way").getAsInt());
        assertEquals("unpaid", order.get("status").getAsString());
        assertFalse(charge.isFinishing());
        // paid in Alipay this time: the charge screen closes with the purchase done
        com.alipay.sdk.app.PayTask.payNext();
        // The old dialog is kept so the wait below sees a new one open, not the one from the first
        // attempt.
        android.app.Dialog first = ShadowDialog.getLatestDialog();
        list.performItemClick(null, 1, 1);
        AppDriver.waitFor(() -> ShadowDialog.getLatestDialog() != first);
        clickInDialog("支付宝支付");
        // With the payment done the charge screen closes and reports RESULT_OK to its caller.
        AppDriver.waitFor(charge::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(charge).getResultCode());
    }

    @Test
    public void withdrawRules() throws Exception {
        driver.login("小明", "pass1001");
        Activity host = host();
        WithdrawActivity.launch(host, "王小明", 12, 1);
        WithdrawActivity withdraw = AppDriver.next(host, WithdrawActivity.class);
        // more than the balance is refused before anything is sent
        ((EditText) withdraw.findViewById(R.id.withdraw_amount)).setText("13");
        // The amount is over the balance of 12, so the toast shows at once and no request is sent.
        withdraw.findViewById(R.id.withdraw_submit).performClick();
        // The toast quotes the balance of 12 that was passed to launch.
        assertTrue(ShadowToast.getTextOfLatestToast().contains("12"));
        // without a bound account the server refuses
        ((EditText) withdraw.findViewById(R.id.withdraw_amount)).setText("5");
        // No account is bound for this user here, so the server refuses with the shown toast.
        withdraw.findViewById(R.id.withdraw_submit).performClick();
        AppDriver.waitFor(() -> "请先绑定提现账号".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(withdraw.isFinishing());
        // Both refusals must leave the server balance at 12.
        assertEquals("12", driver.get("/wallet/balance").get("money").getAsString());
    }

    @Test
    public void thirdRealNameMissLeadsToTheTimeLimit() throws Exception {
        AuthCardActivity auth = openAuth("张三", "110101199208154569");
        // Each failed check raises the server's count by one, so the next tap waits for it to
        // avoid overlapping requests.
        AppDriver.waitFor(() -> authFails() == 1);
        AppDriver.tap(auth.findViewById(R.id.tv_auth));
        AppDriver.waitFor(() -> authFails() == 2);
        AppDriver.tap(auth.findViewById(R.id.tv_auth));
        // After the third miss, the manual-review path leads to the time-limit screen instead of
        // the notice.
        AppDriver.waitFor(() -> authFails() == 3);
        AppDriver.tap(auth.findViewById(R.id.tv_fail));
        AppDriver.waitFor(() -> shadowOf(auth).peekNextStartedActivity() != null);
        AuthFailManualActivity fail = AppDriver.next(auth, AuthFailManualActivity.class);
        find(fail.getWindow().getDecorView(), "申请人工审核").performClick();
        AuthFailTimeLimitActivity limit = AppDriver.next(fail, AuthFailTimeLimitActivity.class);
        assertTrue(shows(limit, "认证失败次数过多，请稍后再试"));
        // Tapping the acknowledge button closes the time-limit screen.
        find(limit.getWindow().getDecorView(), "知道了").performClick();
        assertTrue(limit.isFinishing());
    }
}
