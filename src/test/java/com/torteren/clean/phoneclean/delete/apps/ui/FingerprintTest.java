/*
 * Tests the fingerprint lock screen against Robolectric's fingerprint shadow. setUp registers a
 * keystore provider, grants the permission, declares the sensor feature and hardware, and enrolls
 * one finger, so the screen takes the scan path. One test walks three lock states and checks where
 * each successful scan leads. The other shows that with no enrolled finger the screen hands
 * straight over to the pattern screen.
 */
package com.torteren.clean.phoneclean.delete.apps.ui;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.view.View;

import com.torteren.clean.phoneclean.delete.apps.R;
import com.torteren.clean.phoneclean.delete.apps.SplashScreenActivity;
import com.torteren.clean.phoneclean.delete.apps.util.Config;
import com.torteren.clean.phoneclean.delete.apps.util.services.BlockEverOnService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowToast;

import java.security.Security;

import androidkeystore.AndroidKeyStoreProvider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FingerprintTest {

    private Application app;
    private ShadowFingerprintManager sensor;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The Robolectric JVM has no AndroidKeyStore provider, so one is added before any screen
        // asks for that keystore.
        Security.addProvider(new AndroidKeyStoreProvider());
        shadowOf(app).grantPermissions(Manifest.permission.USE_FINGERPRINT);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true);
        sensor = Shadow.extract(app.getSystemService(FingerprintManager.class));
        sensor.setIsHardwareDetected(true);
        sensor.setDefaultFingerprints(1);
    }

    private FingerPrintActivity open(Intent intent) {
        return Robolectric.buildActivity(FingerPrintActivity.class, intent).setup().get();
    }

    /**
     * Every lock intent carries the password "123" and names this app as the calling app. Only the
     * state differs.
     */
    private Intent lockIntent(int state) {
        return new Intent(app, FingerPrintActivity.class).putExtra(Config.CURRENT_USING_STATE, state)
                .putExtra(Config.GET_PASSWORD, "123").putExtra(Config.GET_CALLING_APP, app.getPackageName());
    }

    private Intent next() {
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void scanRoutesAsHandlerSays() {
        // With a stored password, the battery saver button leads to the fingerprint screen instead
        // of the setup flow.
        app.getSharedPreferences(app.getString(R.string.APP_PREFERENCES), Context.MODE_PRIVATE).edit()
                .putString(Config.GET_THIS_APP_PASSWORD, "123").commit();
        Robolectric.buildActivity(MainMenuScreen.class).setup().get().findViewById(R.id.battery_saver_btn).performClick();
        FingerPrintActivity screen = open(next());
        assertFalse(screen.isFinishing());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.btn_to_pattern).getVisibility());
        // Nothing may be started before a scan result arrives.
        assertNull(next());
        // A failed scan only shows a toast and leaves the screen open. A later success on the same
        // screen still goes through.
        sensor.authenticationFails();
        assertEquals("Сканер не распознал существующих данных!", ShadowToast.getTextOfLatestToast());
        sensor.authenticationSucceeds();
        Intent menu = next();
        assertEquals(MainMenuActivity.class.getName(), menu.getComponent().getClassName());
        assertTrue((menu.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertTrue(screen.isFinishing());

        // In check-only mode for this app's key, a successful scan sends the user home and closes
        // the screen.
        screen = open(lockIntent(Config.GET_THIS_APP_KEY).putExtra(Config.MODE, Config.MODE_ONLY_CHECK));
        sensor.authenticationSucceeds();
        assertTrue(next().hasCategory(Intent.CATEGORY_HOME));
        assertTrue(screen.isFinishing());

        // The static unblocked set is emptied first, so the contains check below reflects only
        // this scan.
        BlockEverOnService.unblockedApps.clear();
        screen = open(lockIntent(Config.GET_OTHER_APP_KEY));
        sensor.authenticationSucceeds();
        // For another app's key, success starts the splash, then home, and records the calling
        // package as unblocked.
        assertEquals(SplashScreenActivity.class.getName(), next().getComponent().getClassName());
        assertTrue(next().hasCategory(Intent.CATEGORY_HOME));
        assertTrue(screen.isFinishing());
        assertTrue(BlockEverOnService.unblockedApps.contains(app.getPackageName()));
    }

    @Test
    public void withoutEnrolledFingerGoesToPattern() {
        // With no enrolled finger, the screen forwards to the pattern screen with the same state
        // and calling app, without waiting for a scan.
        sensor.setHasEnrolledFingerprints(false);
        FingerPrintActivity screen = open(lockIntent(Config.GET_OTHER_APP_KEY));
        Intent pattern = next();
        assertEquals(PatternPasswordActivity.class.getName(), pattern.getComponent().getClassName());
        assertEquals(Config.GET_OTHER_APP_KEY, pattern.getIntExtra(Config.CURRENT_USING_STATE, -1));
        assertEquals(app.getPackageName(), pattern.getStringExtra(Config.GET_CALLING_APP));
        assertTrue(screen.isFinishing());
    }
}
