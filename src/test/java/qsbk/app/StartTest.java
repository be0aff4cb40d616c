package qsbk.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import qsbk.app.activity.MainActivity;
import qsbk.app.activity.group.SplashGroup;
import qsbk.app.host.AppDriver;
import qsbk.app.me.settings.about.PrivacyAgreementActivity;
import qsbk.app.utils.SharePreferenceUtils;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private final AppDriver driver = new AppDriver();

    @After
    public void tearDown() {
        driver.stop();
    }

    @Test
    public void launcherGoesThroughPrivacyToMain() {
        MainActivity main = driver.launchToMain();
        assertTrue(main.getApplication() instanceof QsbkApp);
        assertEquals("0", SharePreferenceUtils.getSharePreferencesValue(PrivacyAgreementActivity.AGREE_PRIVACY));
    }

    @Test
    public void refusingPrivacyTwiceEndsTheApp() {
        SplashGroup splash = driver.startSplash().get();
        Intent privacy = shadowOf(splash).getNextStartedActivityForResult().intent;
        Activity agreement = Robolectric.buildActivity(PrivacyAgreementActivity.class, privacy).setup().get();
        agreement.findViewById(R.id.no).performClick();
        assertTrue(!agreement.isFinishing());
        agreement.findViewById(R.id.no).performClick();
        assertTrue(agreement.isFinishing());
        assertTrue(splash.isFinishing());
    }
}
