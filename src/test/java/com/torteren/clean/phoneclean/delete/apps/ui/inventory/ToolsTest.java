/*
 * Robolectric tests that drive the main menu's tool tiles through the app without a device. The
 * `open` helper clicks a button and checks that FragmentWrapperActivity is the next activity, with
 * the expected CODE_ACTIVITY extra. It then builds that activity from the recorded intent, because
 * Robolectric only records a started activity and never launches it. Three scenarios are covered:
 * the junk cleaner deletes cache files and reports the freed size, the booster stops non-system
 * packages and records its run time, and the cooler and battery screens read a sticky battery
 * broadcast. The static SplashScreenActivity.cleanEnabled flag is shared by all tests and is reset
 * around each one.
 */
package com.torteren.clean.phoneclean.delete.apps.ui.inventory;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.BatteryManager;
import android.text.format.Formatter;
import android.view.View;
import android.widget.TextView;

import com.torteren.clean.phoneclean.delete.apps.R;
import com.torteren.clean.phoneclean.delete.apps.SplashScreenActivity;
import com.torteren.clean.phoneclean.delete.apps.ui.MainMenuScreen;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ToolsTest {
    private final Context ctx = RuntimeEnvironment.getApplication();

    /**
     * Runs both before and after each test, because the static flag outlives a single test in the
     * same JVM and the junk cleaner test leaves it false.
     */
    @Before
    @After
    public void resetClean() {
        SplashScreenActivity.cleanEnabled = true;
    }

    private static MainMenuScreen menu() {
        return Robolectric.buildActivity(MainMenuScreen.class).setup().get();
    }

    /**
     * The shadow only records the started intent, so setup() on a freshly built activity is what
     * runs its create, start and resume code. A missing intent would fail with a
     * NullPointerException, not with an assertion message.
     */
    private static FragmentWrapperActivity open(Activity from, int button, String code) {
        from.findViewById(button).performClick();
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(FragmentWrapperActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(code, next.getStringExtra("CODE_ACTIVITY"));
        return Robolectric.buildActivity(FragmentWrapperActivity.class, next).setup().get();
    }

    /**
     * Throws ClassCastException if the id is not a TextView, and NullPointerException if the view
     * is absent from the layout.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Writes 1500 zero bytes, replacing any earlier junk.tmp. A null directory, such as an absent
     * external cache, gives null, so callers must null-check the result.
     */
    private static File junk(File dir) throws Exception {
        return dir == null ? null : Files.write(new File(dir, "junk.tmp").toPath(), new byte[1500]).toFile();
    }

    @Test
    public void junkCleanerFromMainButtonAndTile() throws Exception {
        var menu = menu();
        // The external cache directory can be null under Robolectric, so the expected total is
        // either 1500 or 1500 + 1500 = 3000 bytes.
        File cache = junk(ctx.getCacheDir());
        File ext = junk(ctx.getExternalCacheDir());
        // Coming from the main button, the cleaning already happened during setup(): no action
        // click comes before the file checks.
        var w = open(menu, R.id.main_btn, "JUNKCLEANER");
        // && binds tighter than ||, so this reads cache.exists() || (ext != null && ext.exists()):
        // the external file is checked only when it was created.
        assertFalse(cache.exists() || ext != null && ext.exists());
        assertEquals("Freed " + Formatter.formatFileSize(w, ext == null ? 1500 : 3000), text(w, R.id.tool_result));
        // The main-button path turns the flag off, which is why resetClean runs after every test.
        assertFalse(SplashScreenActivity.cleanEnabled);

        cache = junk(ctx.getCacheDir());
        // The tile path does not clean on opening: the new file survives until tool_action is
        // clicked.
        w = open(menu, R.id.junck_cleaner_btn, "JUNKCLEANER");
        assertTrue(cache.exists());
        w.findViewById(R.id.tool_action).performClick();
        assertFalse(cache.exists());
    }

    /**
     * The shadow package manager registers the package. Flags 0 make an ordinary app and
     * FLAG_SYSTEM a system app.
     */
    private void install(String pkg, int flags) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.flags = flags;
        shadowOf(ctx.getPackageManager()).installPackage(info);
    }

    @Test
    public void boosterStopsOtherAppsAndHidesBadge() {
        install("com.example.user", 0);
        install("com.example.sys", ApplicationInfo.FLAG_SYSTEM);
        var menu = menu();
        // The badge shows while no booster run has been recorded in APPS_CONFIGS.
        assertEquals(View.VISIBLE, menu.findViewById(R.id.unused_booster).getVisibility());
        var w = open(menu, R.id.booster_btn, "PHONEBOOSTER");
        w.findViewById(R.id.tool_action).performClick();
        // Only com.example.user counts: the package with FLAG_SYSTEM is not counted.
        assertEquals("Stopped 1 background apps", text(w, R.id.tool_result));
        // The shadow ActivityManager records the last package passed to it for stopping, so this
        // proves the user package was the one stopped.
        assertEquals("com.example.user", shadowOf(ctx.getSystemService(ActivityManager.class)).getBackgroundPackage());
        assertTrue(ctx.getSharedPreferences("APPS_CONFIGS", 0).contains("BOOSTER_LAST_UPDATE"));
        // A new menu instance reads BOOSTER_LAST_UPDATE anew and hides the badge.
        assertEquals(View.INVISIBLE, menu().findViewById(R.id.unused_booster).getVisibility());
    }

    @Test
    public void coolerAndBatteryFigures() {
        // Sent as sticky so a receiver registered later still gets it. Temperature is in tenths of
        // a degree, so 365 gives 36.5 °C, and level/scale is 40/50, which gives 80%.
        ctx.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_TEMPERATURE, 365)
                .putExtra(BatteryManager.EXTRA_LEVEL, 40).putExtra(BatteryManager.EXTRA_SCALE, 50));
        var menu = menu();
        var w = open(menu, R.id.cooler_btn, "COOLER");
        assertEquals("36.5 °C", text(w, R.id.tool_figure));
        w.findViewById(R.id.tool_action).performClick();
        assertTrue(ctx.getSharedPreferences("APPS_CONFIGS", 0).contains("COOLER_LAST_UPDATE"));
        // Opened from the same menu; the battery figure comes from the same sticky broadcast.
        assertEquals("80%", text(open(menu, R.id.battery_saver, "BATTERYSAVER"), R.id.tool_figure));
    }
}
