package qsbk.app.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import qsbk.app.R;
import qsbk.app.activity.MainActivity;
import qsbk.app.activity.group.SplashAdActivity;
import qsbk.app.activity.group.SplashAdOtherActivity;
import qsbk.app.activity.group.SplashGroup;
import qsbk.app.core.net.UrlConstants;
import qsbk.app.me.settings.about.PrivacyAgreementActivity;
import qsbk.app.server.StubServer;

/**
 * The host's part: starts the back-end stand-in, points the app's hosts at it and walks the app
 * from its launcher activity to MainActivity as a user would (permissions granted, privacy
 * agreement accepted, a splash ad skipped).
 */
public class AppDriver {

    public final StubServer server;
    public final Application app;
    private int smsSeen;

    public AppDriver() {
        server = StubServer.start();
        UrlConstants.setApiDomain(server.url());
        UrlConstants.setLiveDomain(server.url());
        UrlConstants.setPayDomain(server.url());
        UrlConstants.setStaticDomain(server.url());
        // Cloud-storage uploads (the Qiniu stand-in, and the storage SDK's upload manager) go to the server's upload route.
        com.qiniu.io.IO.setUploadUrl(server.url() + "/upload");
        qsbk.app.core.net.upload.NormalUpload.setUploadUrl(server.url() + "/upload");
        app = RuntimeEnvironment.getApplication();
        // The support FileProvider caches each authority's roots, which still name an earlier test's folders.
        try {
            java.lang.reflect.Field cache = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((java.util.Map<?, ?>) cache.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        // The app keeps its logged-in user in a static field, which outlives one test's sandbox.
        if (qsbk.app.QsbkApp.isUserLogin()) {
            qsbk.app.QsbkApp.clearLoginUser();
        }
        shadowOf(app).grantPermissions(SplashGroup.BASE_PERMISSIONS);
        // The device's media player: every source opens as a one-second clip.
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(
                source -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(1000, 0));
        // The device's position, which the location SDK (its stand-in) reports.
        com.baidu.location.LocationClient.setPosition(39.9, 116.4, "北京市", "北京", "东城区");
        // The device's storage: 1 GB free where the app keeps its downloads, as they check before they write.
        org.robolectric.shadows.ShadowStatFs.registerStats(qsbk.app.core.utils.CachePath.getDownloadTempPath(), 1 << 18, 1 << 18, 1 << 18);
    }

    public void stop() {
        server.stop();
        // Requests and sockets the test left open fail a moment later; their callbacks run here, not in the next test's start.
        long end = System.currentTimeMillis() + 150;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** A driver whose server starts from the seed data as the test edits it. */
    public static AppDriver withSeed(java.util.function.Consumer<com.google.gson.JsonObject> edit) throws java.io.IOException {
        java.nio.file.Path path = java.nio.file.Paths.get("stubs/server/seed.json");
        com.google.gson.JsonObject seed = com.google.gson.JsonParser.parseString(new String(java.nio.file.Files.readAllBytes(path), java.nio.charset.StandardCharsets.UTF_8)).getAsJsonObject();
        edit.accept(seed);
        java.io.File file = java.io.File.createTempFile("seed", ".json");
        java.nio.file.Files.write(file.toPath(), seed.toString().getBytes(java.nio.charset.StandardCharsets.UTF_8));
        System.setProperty("stub.seed", file.getPath());
        try {
            return new AppDriver();
        } finally {
            System.clearProperty("stub.seed");
        }
    }

    /** The rooms' websocket host (the live host in wss form) is set to the server's relay, as the host setting does. */
    public void pointLiveWebSocketAtRelay() {
        UrlConstants.getExtensionDomain().put("live_ws", android.util.Pair.create("wss://live.host.example", "wss://test1-live.host.example"));
        UrlConstants.setExtensionDomainCache("live_ws", server.wsUrl());
    }

    /** Runs the main looper, with real time for background work, until the condition holds. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            // Advances the looper's clock too, so that delayed work and layout passes run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Starts the activity that {@code from} started last, and returns it. */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("expected " + type.getSimpleName() + " to start, got " + intent);
        }
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The first shown view under root that matches, or null. */
    public static android.view.View find(android.view.View root, java.util.function.Predicate<android.view.View> match) {
        if (root.getVisibility() != android.view.View.VISIBLE) return null;
        if (match.test(root)) return root;
        if (root instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
                android.view.View v = find(((android.view.ViewGroup) root).getChildAt(i), match);
                if (v != null) return v;
            }
        }
        return null;
    }

    /**
     * Taps a view as a user's finger would: it must be shown, be enabled, have a size, lie within its window and be
     * the view that a touch at its centre reaches (the topmost clickable view there); then it is clicked.
     */
    public static void tap(android.view.View view) {
        shadowOf(Looper.getMainLooper()).idle();
        String name = view.getId() == android.view.View.NO_ID ? view.toString() : view.getResources().getResourceEntryName(view.getId());
        if (!view.isShown()) throw new AssertionError(name + " is not shown");
        if (!view.isEnabled()) throw new AssertionError(name + " is not enabled");
        if (view.getWidth() == 0 || view.getHeight() == 0) throw new AssertionError(name + " has no size: " + view.getWidth() + "x" + view.getHeight());
        android.view.View root = view.getRootView();
        int[] at = new int[2];
        view.getLocationInWindow(at);
        if (at[0] < 0 || at[1] < 0 || at[0] + view.getWidth() > root.getWidth() || at[1] + view.getHeight() > root.getHeight()) {
            throw new AssertionError(name + " lies outside the window: " + at[0] + "," + at[1] + " " + view.getWidth() + "x" + view.getHeight()
                    + " in " + root.getWidth() + "x" + root.getHeight());
        }
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        android.view.View hit = touched(root, x, y);
        if (hit != view) {
            throw new AssertionError(name + " is under " + (hit == null || hit.getId() == android.view.View.NO_ID ? hit : hit.getResources().getResourceEntryName(hit.getId())));
        }
        view.performClick();
    }

    /** The view that takes a touch at (x, y) in root's coordinates: its children are asked topmost first, as a touch is handed on. */
    private static android.view.View touched(android.view.View root, float x, float y) {
        if (root instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) root;
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                android.view.View child = group.getChildAt(i);
                float cx = x + group.getScrollX() - child.getLeft() - child.getTranslationX();
                float cy = y + group.getScrollY() - child.getTop() - child.getTranslationY();
                if (child.getVisibility() == android.view.View.VISIBLE && cx >= 0 && cy >= 0 && cx < child.getWidth() && cy < child.getHeight()) {
                    android.view.View hit = touched(child, cx, cy);
                    if (hit != null) return hit;
                }
            }
        }
        return root.isClickable() || root.isLongClickable() ? root : null;
    }

    /** True when a TextView under root shows text that contains part. */
    public static boolean showsText(android.view.View root, String part) {
        if (root instanceof android.widget.TextView && String.valueOf(((android.widget.TextView) root).getText()).contains(part)) {
            return true;
        }
        if (root instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (showsText(group.getChildAt(i), part)) {
                    return true;
                }
            }
        }
        return false;
    }

    public ActivityController<SplashGroup> startSplash() {
        return Robolectric.buildActivity(SplashGroup.class).setup();
    }

    /** From the launcher to MainActivity, agreeing to the privacy terms on the way when asked. */
    public MainActivity launchToMain() {
        SplashGroup splash = startSplash().get();
        org.robolectric.shadows.ShadowActivity.IntentForResult asked = shadowOf(splash).getNextStartedActivityForResult();
        if (asked != null) {
            Activity agreement = Robolectric.buildActivity(PrivacyAgreementActivity.class, asked.intent).setup().get();
            agreement.findViewById(R.id.agree).performClick();
            shadowOf(splash).receiveResult(asked.intent, shadowOf(agreement).getResultCode(), shadowOf(agreement).getResultIntent());
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent shown = shadowOf(splash).peekNextStartedActivity();
        if (shown != null && SplashAdActivity.class.getName().equals(shown.getComponent().getClassName())) {
            // The seed's splash ad, once its picture is in: skipped, as most users do.
            Activity ad = next(splash, SplashAdActivity.class);
            ad.findViewById(R.id.splash_ad_skip).performClick();
            return next(ad, MainActivity.class);
        }
        Activity other = next(splash, SplashAdOtherActivity.class);
        return next(other, MainActivity.class);
    }

    /** Logs in through the login screen with a seed user's name and password. */
    public void login(String name, String password) {
        Activity login = Robolectric.buildActivity(qsbk.app.me.login.ActionBarLoginActivity.class,
                new Intent().putExtra("password_mode", true)).setup().get();
        ((android.widget.EditText) login.findViewById(R.id.userName)).setText(name);
        ((android.widget.EditText) login.findViewById(R.id.passwd)).setText(password);
        login.findViewById(R.id.login).performClick();
        waitFor(login::isFinishing);
    }

    /** Waits until the server has texted the next code to a phone, as a user waits for the SMS before typing it; returns the code. */
    public String waitForSms() {
        waitFor(() -> {
            try {
                return get("/sms").getAsJsonArray("sent").size() > smsSeen;
            } catch (java.io.IOException e) {
                throw new AssertionError(e);
            }
        });
        try {
            return get("/sms").getAsJsonArray("sent").get(smsSeen++).getAsJsonObject().get("code").getAsString();
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    /** GETs a path of the stub server as the logged-in user and returns the answer. */
    public com.google.gson.JsonObject get(String path) throws java.io.IOException {
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(server.url() + path).openConnection();
        if (qsbk.app.QsbkApp.isUserLogin()) {
            c.setRequestProperty("Qbtoken", qsbk.app.QsbkApp.getLoginUserInfo().token);
        }
        try (java.io.Reader in = new java.io.InputStreamReader(c.getInputStream(), "UTF-8")) {
            return com.google.gson.JsonParser.parseReader(in).getAsJsonObject();
        }
    }
}
