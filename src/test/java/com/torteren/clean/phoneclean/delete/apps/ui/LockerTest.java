/*
 * Tests the app locker from setup to enforcement: choosing apps and saving a pattern, checking the
 * pattern on entry, the locker menu toggles and protected list, the monitoring service reacting to
 * foreground apps, and the boot and screen-on broadcasts. setUp installs two fake launcher apps
 * and empties the service's static unblocked set, which the tests also read and write directly.
 * Patterns are drawn by tapping cells of a 3x3 grid and are stored as digit strings such as "123".
 */
package com.torteren.clean.phoneclean.delete.apps.ui;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.torteren.clean.phoneclean.delete.apps.R;
import com.torteren.clean.phoneclean.delete.apps.drawer.Intro;
import com.torteren.clean.phoneclean.delete.apps.util.Config;
import com.torteren.clean.phoneclean.delete.apps.util.services.BlockEverOnService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LockerTest {

    private static final KeyEvent BACK = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
    private Application app;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        prefs = app.getSharedPreferences(app.getString(R.string.APP_PREFERENCES), Context.MODE_PRIVATE);
        // Emptied first so that entries left by an earlier test cannot make an app look already
        // unlocked.
        BlockEverOnService.unblockedApps.clear();
        for (String pkg : new String[] {"com.other.app", "com.second.app"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = pkg;
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = pkg;
            ComponentName main = new ComponentName(pkg, pkg + ".Main");
            IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
            filter.addCategory(Intent.CATEGORY_LAUNCHER);
            shadowOf(app.getPackageManager()).installPackage(info);
            shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
            shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, filter);
        }
    }

    /**
     * Pops the next started intent and checks its class. It throws if nothing was started, so use
     * it only where a start is expected.
     */
    private Intent next(Class<?> expected) {
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private void nextIsHome() {
        assertTrue(shadowOf(app).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
    }

    /**
     * Digit '1'..'9' maps to row (d-1)/3 and column (d-1)%3. For example, '6' gives d = 5, which
     * is row 1, column 2. An empty string taps no cells and only presses OK.
     */
    private static <T extends Activity> T enter(T screen, String digits) {
        ViewGroup grid = screen.findViewById(R.id.pattern_grid);
        for (char digit : digits.toCharArray()) {
            int d = digit - '1';
            ((ViewGroup) grid.getChildAt(d / 3)).getChildAt(d % 3).performClick();
        }
        screen.findViewById(R.id.pattern_ok).performClick();
        return screen;
    }

    /**
     * The list is added to the container as its first child once queued main-thread work has run.
     */
    private static ListView list(Activity screen) {
        shadowOf(Looper.getMainLooper()).idle();
        return (ListView) ((ViewGroup) screen.findViewById(R.id.lock_apps_container)).getChildAt(0);
    }

    /**
     * Stores the pattern "123" and locks only com.other.app, the state most tests start from.
     */
    private void lockAndStore() {
        prefs.edit().putString(Config.GET_THIS_APP_PASSWORD, "123")
                .putStringSet(Config.GET_APPS_LIST, Set.of("com.other.app")).commit();
    }

    /**
     * Records a foreground event 1 ms in the past. The main looper then advances 600 ms so that
     * timed work scheduled by the service runs and sees it.
     */
    private void foreground(String pkg) {
        shadowOf(app.getSystemService(UsageStatsManager.class))
                .addEvent(pkg, System.currentTimeMillis() - 1, UsageEvents.Event.MOVE_TO_FOREGROUND);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    @Test
    public void setUpPicksAppsAndStoresPattern() {
        MainMenuScreen menu = Robolectric.buildActivity(MainMenuScreen.class).setup().get();
        // Without a stored pattern, the title opens the app chooser. That start is popped so the
        // button's own start can be checked next.
        menu.findViewById(R.id.saver_title).performClick();
        next(AppsOnLock.class);
        menu.findViewById(R.id.battery_saver_btn).performClick();
        AppsOnLock lock = Robolectric.buildActivity(AppsOnLock.class, next(AppsOnLock.class)).setup().get();

        ListView apps = list(lock);
        assertEquals(2, apps.getAdapter().getCount());
        apps.getChildAt(0).findViewById(R.id.in_qaue).performClick();
        // Ticking a row saves the chosen package set to preferences immediately, before Next is
        // pressed.
        assertEquals(Set.of(((InitApp) apps.getAdapter().getItem(0)).getApp_package()),
                prefs.getStringSet(Config.GET_APPS_LIST, null));

        lock.findViewById(R.id.lock_apps_next).performClick();
        Intent set = next(SetPatternPasswordActivity.class);
        assertEquals(Config.SET_THIS_APP_KEY, set.getIntExtra(Config.CURRENT_USING_STATE, -1));
        // GET_PASSWORD carries the preference key under which the new pattern is saved, not a
        // pattern.
        assertEquals("password_key_main", set.getStringExtra(Config.GET_PASSWORD));
        // An empty pattern shows a toast and starts nothing. The same screen then accepts "123".
        Activity pattern = enter(Robolectric.buildActivity(SetPatternPasswordActivity.class, set).setup().get(), "");
        assertEquals("Draw a pattern first!", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());
        enter(pattern, "123");
        assertEquals("123", prefs.getString("password_key_main", null));
        next(MainMenuActivity.class);
        assertTrue(pattern.isFinishing());
    }

    @Test
    public void entryChecksPattern() {
        lockAndStore();
        MainMenuScreen menu = Robolectric.buildActivity(MainMenuScreen.class).setup().get();
        menu.findViewById(R.id.saver_title).performClick();
        next(PatternPasswordActivity.class);
        menu.findViewById(R.id.battery_saver_btn).performClick();
        Intent check = next(PatternPasswordActivity.class);
        assertEquals(2, check.getIntExtra(Config.CURRENT_USING_STATE, -1));
        assertEquals("123", check.getStringExtra(Config.GET_PASSWORD));

        // "12" does not match the stored "123". The drawn text is cleared and the screen stays
        // open for another try.
        Activity pattern = enter(Robolectric.buildActivity(PatternPasswordActivity.class, check).setup().get(), "12");
        assertEquals("Wrong pattern!", ShadowToast.getTextOfLatestToast());
        assertEquals("", ((TextView) pattern.findViewById(R.id.pattern_text)).getText().toString());
        assertNull(shadowOf(app).getNextStartedActivity());
        enter(pattern, "123");
        next(MainMenuActivity.class);
    }

    @Test
    public void lockerMenuTogglesListsAndAsksAgain() {
        lockAndStore();
        MainMenuActivity menu = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
        // The locker menu starts AppRefreshingActivity as soon as it is set up.
        next(AppRefreshingActivity.class);
        TextView label = menu.findViewById(R.id.keylocktext_sys);
        String key = app.getString(R.string.BLOCK_SYS_MONITOR);
        // Each click flips the stored flag and the label between protected and not protected.
        menu.findViewById(R.id.block_sys).performClick();
        assertTrue(prefs.getBoolean(key, false));
        assertEquals(app.getString(R.string.is_protected), label.getText().toString());
        menu.findViewById(R.id.block_sys).performClick();
        assertFalse(prefs.getBoolean(key, true));
        assertEquals(app.getString(R.string.not_protected), label.getText().toString());

        menu.findViewById(R.id.protectedApps).performClick();
        Activity locked = Robolectric.buildActivity(ProtectedAppsScreen.class, next(ProtectedAppsScreen.class)).setup().get();
        ListView apps = list(locked);
        // The protected list shows only the apps in the stored set, here com.other.app.
        assertEquals(1, apps.getAdapter().getCount());
        assertEquals("com.other.app", ((InitApp) apps.getAdapter().getItem(0)).getApp_package());
        locked.onKeyDown(KeyEvent.KEYCODE_BACK, BACK);

        ActivityController<MainMenuActivity> back = Robolectric.buildActivity(MainMenuActivity.class, next(MainMenuActivity.class)).setup();
        next(AppRefreshingActivity.class);
        // A leave hint followed by resume makes the menu ask for this app's pattern again. It goes
        // through Intro, which then starts the pattern check.
        back.userLeaving().pause().resume();
        Robolectric.buildActivity(Intro.class, next(Intro.class)).setup();
        Intent ask = next(PatternPasswordActivity.class);
        assertEquals(Config.GET_THIS_APP_KEY, ask.getIntExtra(Config.CURRENT_USING_STATE, -1));
        assertEquals("123", ask.getStringExtra(Config.GET_PASSWORD));

        // Back from the locker menu returns to the dashboard.
        back.get().onKeyDown(KeyEvent.KEYCODE_BACK, BACK);
        next(MainMenuScreen.class);
    }

    @Test
    public void serviceLocksForegroundLockedApp() {
        lockAndStore();
        Robolectric.buildService(BlockEverOnService.class).create().startCommand(0, 1);
        foreground("com.other.app");
        Intent lock = next(PatternPasswordActivity.class);
        // The lock screen is started from a service, so it needs FLAG_ACTIVITY_NEW_TASK.
        assertTrue((lock.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertEquals(Config.GET_OTHER_APP_KEY, lock.getIntExtra(Config.CURRENT_USING_STATE, -1));
        assertEquals("123", lock.getStringExtra(Config.GET_PASSWORD));
        assertEquals("com.other.app", lock.getStringExtra(Config.GET_CALLING_APP));
        enter(Robolectric.buildActivity(PatternPasswordActivity.class, lock).setup().get(), "123");
        assertTrue(BlockEverOnService.unblockedApps.contains("com.other.app"));
        // A correct pattern marks the app unblocked, relaunches it and then goes home.
        assertEquals("com.other.app", shadowOf(app).getNextStartedActivity().getComponent().getPackageName());
        nextIsHome();

        // Switching away and back does not lock again, because the app stays in the unblocked set.
        foreground("com.second.app");
        foreground("com.other.app");
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void screenOnAndBootLock() {
        lockAndStore();
        // Boot alone only starts AppRefreshingActivity, with no lock screen.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        Intent refresh = next(AppRefreshingActivity.class);
        assertTrue((refresh.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertNull(shadowOf(app).getNextStartedActivity());

        // With system monitoring on and an app already unblocked, screen-on empties the unblocked
        // set. It also asks for this app's pattern in check-only mode and starts the refresh
        // screen.
        prefs.edit().putBoolean(app.getString(R.string.BLOCK_SYS_MONITOR), true).commit();
        BlockEverOnService.unblockedApps.add("com.other.app");
        Robolectric.buildService(BlockEverOnService.class).create().startCommand(0, 1);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(BlockEverOnService.unblockedApps.isEmpty());
        Intent lock = next(PatternPasswordActivity.class);
        assertTrue((next(AppRefreshingActivity.class).getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertEquals(Config.MODE_ONLY_CHECK, lock.getStringExtra(Config.MODE));
        assertEquals(Config.GET_THIS_APP_KEY, lock.getIntExtra(Config.CURRENT_USING_STATE, -1));
        assertTrue(enter(Robolectric.buildActivity(PatternPasswordActivity.class, lock).setup().get(), "123").isFinishing());
        nextIsHome();

        // With usage-stats access denied, the refresh screen opens the usage access settings and
        // starts the monitoring service.
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS,
                Process.myUid(), app.getPackageName(), AppOpsManager.MODE_IGNORED);
        Robolectric.buildActivity(AppRefreshingActivity.class, refresh).setup();
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
        assertEquals(BlockEverOnService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }
}
