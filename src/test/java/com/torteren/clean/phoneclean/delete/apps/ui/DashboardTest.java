/*
 * Walks the dashboard through its entry points: launcher through splash, the reminder alarm and
 * its notification, the ongoing tools notification, the back-button exit flow, and the drawer and
 * personal page. The helpers build an activity through full setup, pop the next intent recorded
 * for an activity, and follow that intent by building the class named in its component. Navigation
 * is checked through recorded intents, since Robolectric starts nothing by itself.
 */
package com.torteren.clean.phoneclean.delete.apps.ui;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.support.design.widget.NavigationView;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.torteren.clean.phoneclean.delete.apps.R;
import com.torteren.clean.phoneclean.delete.apps.Service.Alarm_Notif;
import com.torteren.clean.phoneclean.delete.apps.SplashScreenActivity;
import com.torteren.clean.phoneclean.delete.apps.ui.inventory.FragmentWrapperActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import static android.content.Context.MODE_PRIVATE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DashboardTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static Intent next(Activity a) {
        return shadowOf(a).getNextStartedActivity();
    }

    /**
     * Throws NullPointerException when nothing was started or the intent has no component, so use
     * it only where an explicit start is expected.
     */
    private static Activity follow(Activity a) throws Exception {
        Intent i = next(a);
        return open(Class.forName(i.getComponent().getClassName()).asSubclass(Activity.class), i);
    }

    @Test
    public void launcherShowsDashboardWithGauges() throws Exception {
        // With isUsedCachedData set, the stored totals of 104 and 45 feed the gauges directly. The
        // screen is expected to show 39% and 45%.
        app.getSharedPreferences("main_prefs", MODE_PRIVATE).edit().putBoolean("isUsedCachedData", true)
                .putInt("JUNKSFILESALL", 104).putInt("TEMPORARIESFILESALL", 45).commit();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ResolveInfo info = app.getPackageManager().queryIntentActivities(launcher, 0).get(0);
        // The launcher intent is made explicit because Robolectric builds activities by class, not
        // by resolving intents.
        Activity splash = open(SplashScreenActivity.class, launcher.setClassName(app, info.activityInfo.name));
        Activity dash = follow(splash);
        assertTrue(dash instanceof MainMenuScreen);
        assertEquals("39% - used", ((TextView) dash.findViewById(R.id.sdmemory)).getText().toString());
        assertEquals("45% - used", ((TextView) dash.findViewById(R.id.internalmemory)).getText().toString());
    }

    @Test
    public void reminderAlarmPostsNotificationUntilTurnedOff() {
        open(MainMenuScreen.class, null);
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        // The reminder repeats every six hours: 6 × 60 × 60 × 1000 = 21,600,000 ms.
        assertEquals(6 * 60 * 60 * 1000L, alarm.interval);
        assertTrue(shadowOf(alarm.operation).isBroadcastIntent());
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(Alarm_Notif.class.getName(), fired.getComponent().getClassName());
        // The shadow alarm manager only records alarms, so the receiver is invoked by hand with
        // the saved broadcast intent.
        new Alarm_Notif().onReceive(app, fired);
        Notification n = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(2);
        assertEquals("It's time to clean the cache!", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        Activity settings = open(SettingsRemoteActivity.class, null);
        // Turning the switch off clears the preference and cancels the alarm at once. The
        // dashboard built after it must not schedule it again.
        settings.findViewById(R.id.reminder_switch).performClick();
        assertFalse(app.getSharedPreferences("Configs", MODE_PRIVATE).getBoolean("isRequireRemoteControl", true));
        assertNull(alarms.peekNextScheduledAlarm());
        open(MainMenuScreen.class, null);
        assertNull(alarms.peekNextScheduledAlarm());
    }

    @Test
    public void toolsNotificationButtonsOpenTools() throws Exception {
        Activity dash = open(MainMenuScreen.class, null);
        // Notification id 101 is the tools bar, flagged ongoing so the user cannot swipe it away.
        Notification n = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(101);
        assertTrue((n.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        // Applying the RemoteViews into a real parent turns the layout into views whose buttons
        // can be clicked like ordinary ones.
        android.view.View views = n.contentView.apply(app, new FrameLayout(app));
        int[] buttons = {R.id.junking, R.id.boosting, R.id.cooling, R.id.managing};
        Class<?>[] targets = {JunkingClearing.class, Boosting.class, CoolerStart.class, AppsRemovingActivity.class};
        // Only the first three tools forward to FragmentWrapperActivity. The fourth target,
        // AppsRemovingActivity, is checked for the start alone because codes has three entries.
        String[] codes = {"JUNKCLEANER", "PHONEBOOSTER", "COOLER"};
        for (int i = 0; i < buttons.length; i++) {
            views.findViewById(buttons[i]).performClick();
            Intent started = shadowOf(app).getNextStartedActivity();
            assertEquals(targets[i].getName(), started.getComponent().getClassName());
            if (i < codes.length) {
                // Opening a tool from the notification forwards straight to the wrapper in
                // START_NOW_MODE with that tool's code.
                Intent wrapper = next(open(targets[i].asSubclass(Activity.class), started));
                assertEquals(FragmentWrapperActivity.class.getName(), wrapper.getComponent().getClassName());
                assertEquals(codes[i], wrapper.getStringExtra("CODE_ACTIVITY"));
                assertEquals("START_NOW_MODE", wrapper.getStringExtra("RUNTIME_MODE"));
            }
        }
    }

    @Test
    public void backShowsExitFormThenFinishes() {
        SplashScreenActivity.cleanEnabled = true;
        // Android raises the user-leave hint for any start without NO_USER_ACTION, so coming
        // back from a tool restarts the dashboard through the splash.
        ActivityController<MainMenuScreen> tool = Robolectric.buildActivity(MainMenuScreen.class).setup();
        tool.get().findViewById(R.id.apps_removing_btn).performClick();
        // Raises onUserLeaveHint only when the start lacked FLAG_ACTIVITY_NO_USER_ACTION, which
        // mirrors the rule in the comment above.
        if ((next(tool.get()).getFlags() & Intent.FLAG_ACTIVITY_NO_USER_ACTION) == 0) tool.userLeaving();
        // After the leave hint, coming back to the dashboard sends it through the splash and
        // finishes the old instance.
        tool.pause().stop().restart().start().resume();
        assertEquals(SplashScreenActivity.class.getName(), next(tool.get()).getComponent().getClassName());
        assertTrue(tool.get().isFinishing());
        ActivityController<MainMenuScreen> c = Robolectric.buildActivity(MainMenuScreen.class).setup();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The first back press swaps the main content for the exit form, so main_btn disappears.
        c.get().onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertNull(c.get().findViewById(R.id.main_btn));
        // Cancel restores the dashboard content through a posted step, hence the looper idle
        // before checking main_btn.
        c.get().findViewById(R.id.opti_cancel).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        MainMenuScreen dash = c.get();
        assertNotNull(dash.findViewById(R.id.main_btn));
        // After a cancel, one back press does not finish the activity, but a second one does.
        dash.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertFalse(dash.isFinishing());
        dash.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(dash.isFinishing());
    }

    @Test
    public void drawerAndMyPage() throws Exception {
        MainMenuScreen dash = open(MainMenuScreen.class, null);
        android.view.Menu menu = ((NavigationView) dash.findViewById(R.id.nav_view)).getMenu();
        // The drawer's item handler is called directly, so the drawer never has to be opened.
        dash.onNavigationItemSelected(menu.findItem(R.id.feedback));
        Activity support = follow(dash);
        ((EditText) support.findViewById(R.id.feedback_message)).setText("hello");
        support.findViewById(R.id.send_feedback).performClick();
        Intent mail = next(support);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // The mail intent goes to the support address from resources and carries the typed message
        // as its body.
        assertEquals("mailto:" + app.getString(R.string.support_email), mail.getDataString());
        assertEquals("hello", mail.getStringExtra(Intent.EXTRA_TEXT));

        dash.onNavigationItemSelected(menu.findItem(R.id.settings));
        assertEquals(SettingsRemoteActivity.class.getName(), next(dash).getComponent().getClassName());
        dash.onNavigationItemSelected(menu.findItem(R.id.share));
        assertEquals(Intent.ACTION_CHOOSER, next(dash).getAction());
        dash.onNavigationItemSelected(menu.findItem(R.id.rate_us));
        // Rate us opens an in-app AlertDialog instead of starting an activity. It is dismissed so
        // it cannot affect later steps.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof android.support.v7.app.AlertDialog && dialog.isShowing());
        dialog.dismiss();
        dash.onNavigationItemSelected(menu.findItem(R.id.update));
        // Update opens this package's store listing by URL.
        assertEquals("https://play.google.com/store/apps/details?id=" + app.getPackageName(), next(dash).getDataString());

        // The personal-page button finishes the dashboard and starts MePageActivity. Its tools row
        // returns to the dashboard and finishes the page again.
        dash.findViewById(R.id.my_page).performClick();
        assertTrue(dash.isFinishing());
        Activity me = follow(dash);
        assertTrue(me instanceof MePageActivity);
        me.findViewById(R.id.settings_row).performClick();
        assertEquals(SettingsRemoteActivity.class.getName(), next(me).getComponent().getClassName());
        me.findViewById(R.id.feedback_row).performClick();
        assertEquals(DevelopersSupport.class.getName(), next(me).getComponent().getClassName());
        me.findViewById(R.id.tools).performClick();
        assertEquals(MainMenuScreen.class.getName(), next(me).getComponent().getClassName());
        assertTrue(me.isFinishing());
    }
}
