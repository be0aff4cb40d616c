/*
 * Robolectric tests of the app's start: the splash screen, the privacy agreement it asks for with
 * startActivityForResult, and the first-run permission request. Because Robolectric records starts
 * rather than running them, results of started activities are fed back by hand through the
 * splash's shadow.
 */
package qsbk.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v7.app.AlertDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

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
        // The splash's first for-result start is the privacy agreement, and its intent is used to
        // build the agreement screen.
        Intent privacy = shadowOf(splash).getNextStartedActivityForResult().intent;
        Activity agreement = Robolectric.buildActivity(PrivacyAgreementActivity.class, privacy).setup().get();
        agreement.findViewById(R.id.no).performClick();
        // One refusal keeps the agreement open; the second finishes it and the splash behind it.
        assertTrue(!agreement.isFinishing());
        agreement.findViewById(R.id.no).performClick();
        assertTrue(agreement.isFinishing());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void firstRunExplainsThenAsksForPermissionsAndGoesOnWhenGranted() {
        // With the permissions denied, the splash explains first, and its dialog's positive button
        // leads to the system request.
        shadowOf(driver.app).denyPermissions(SplashGroup.BASE_PERMISSIONS);
        SplashGroup splash = driver.startSplash().get();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The request is started after the tap, so the test waits until a for-result start is
        // recorded.
        AppDriver.waitFor(() -> shadowOf(splash).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult asked = shadowOf(splash).getNextStartedActivityForResult();
        assertArrayEquals(SplashGroup.BASE_PERMISSIONS, asked.intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES));
        shadowOf(driver.app).grantPermissions(SplashGroup.BASE_PERMISSIONS);
        // Each 0 is PackageManager.PERMISSION_GRANTED. With the grant in place, the splash goes on
        // to the privacy agreement.
        shadowOf(splash).receiveResult(asked.intent, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, SplashGroup.BASE_PERMISSIONS)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{0, 0, 0}));
        AppDriver.waitFor(() -> shadowOf(splash).peekNextStartedActivityForResult() != null);
        assertEquals(PrivacyAgreementActivity.class.getName(),
                shadowOf(splash).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }
}
