/*
 * Tests ConfigService's fetch. A plain run must store the server's settings, and a run made just
 * after a recorded fetch, with the same app version, must leave stored settings untouched.
 */
package qsbk.app.business.service;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import qsbk.app.host.AppDriver;
import qsbk.app.utils.SharePreferenceUtils;

@RunWith(RobolectricTestRunner.class)
public class ConfigServiceTest {

    private final AppDriver driver = new AppDriver();

    @After
    public void tearDown() {
        driver.stop();
    }

    @Test
    public void configFetchStoresTheServerSettings() {
        // onHandleWork is called directly because the sandbox does not run enqueued job work.
        // Waiting on lastVerifyConfigTime then marks the end of the fetch.
        Robolectric.buildService(ConfigService.class).create().get().onHandleWork(new Intent());
        AppDriver.waitFor(() -> !SharePreferenceUtils.getSharePreferencesValue("lastVerifyConfigTime").isEmpty());
        // The stored interval is the value the server's config returned.
        assertEquals("3600", SharePreferenceUtils.getSharePreferencesValue("config_interval"));
    }

    @Test
    public void noFetchWithinTheInterval() throws InterruptedException {
        // The last fetch time is stored in seconds as now, with a 3600-second interval and the
        // current local version. This means neither elapsed time nor a version change calls for a
        // fetch.
        SharePreferenceUtils.setSharePreferencesValue("lastVerifyConfigTime", String.valueOf(System.currentTimeMillis() / 1000));
        SharePreferenceUtils.setSharePreferencesValue("config_interval", "3600");
        SharePreferenceUtils.setSharePreferencesValue("config_version_update", qsbk.app.Constants.localVersionName);
        // ad_view is set to 7, a value the server's config would overwrite, so it shows whether a
        // fetch ran.
        SharePreferenceUtils.setSharePreferencesValue("ad_view", 7);
        Robolectric.buildService(ConfigService.class).create().get().onHandleWork(new Intent());
        // A fetch would have answered within this time and reset ad_view from the server's config.
        Thread.sleep(500);
        AppDriver.waitFor(() -> true);
        assertEquals(7, SharePreferenceUtils.getSharePreferencesIntValue("ad_view"));
    }
}
