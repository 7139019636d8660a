/*
 * Tests of the notification cleaner from end to end under Robolectric. Without listener access,
 * the menu tile opens FragmentWrapperActivity with code NOTIFICATIONSCLEANER, and its action opens
 * the system listener settings. Once the secure setting enabled_notification_listeners names
 * NotificationCleanerService, the tile opens NotificationRemoteControl instead. The service's
 * onNotificationPosted stores each foreign notice in the APPS_NOTICES preferences, keyed by the
 * notification key, and cancels it, while the app's own notices are neither stored nor cancelled.
 * The remote control lists the stored values, and its clean button empties both the preferences
 * and the list, which also hides the menu badge.
 */
package com.torteren.clean.phoneclean.delete.apps.util.services;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Process;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.view.View;
import android.widget.ListView;

import java.util.Map;

import com.torteren.clean.phoneclean.delete.apps.R;
import com.torteren.clean.phoneclean.delete.apps.ui.MainMenuScreen;
import com.torteren.clean.phoneclean.delete.apps.ui.NotificationRemoteControl;
import com.torteren.clean.phoneclean.delete.apps.ui.inventory.FragmentWrapperActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NotificationCleanerTest {
    private final Context ctx = RuntimeEnvironment.getApplication();

    private static MainMenuScreen menu() {
        return Robolectric.buildActivity(MainMenuScreen.class).setup().get();
    }

    /**
     * Returns the recorded intent without launching it, so each test decides how far to follow it.
     */
    private static Intent tile(MainMenuScreen menu) {
        menu.findViewById(R.id.notifications_btn).performClick();
        return shadowOf(menu).getNextStartedActivity();
    }

    /**
     * "c" is an arbitrary channel id. Every notice built here has the title "Hello".
     */
    private StatusBarNotification sbn(String pkg) {
        return sbn(pkg, new Notification.Builder(ctx, "c").setContentTitle("Hello").build());
    }

    private StatusBarNotification sbn(String pkg, Notification n) {
        // Uses id 1 with no tag for the current user, so the key depends only on the package: two
        // notices from one package would share a key.
        return new StatusBarNotification(pkg, pkg, 1, null, 0, 0, n, Process.myUserHandle(), null, 0);
    }

    @Test
    public void withoutAccessTileOpensListenerSettings() {
        Intent next = tile(menu());
        assertEquals("NOTIFICATIONSCLEANER", next.getStringExtra("CODE_ACTIVITY"));
        var w = Robolectric.buildActivity(FragmentWrapperActivity.class, next).setup().get();
        // Without access, the action button leads to the listener settings screen, whose action
        // string equals Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS.
        w.findViewById(R.id.tool_action).performClick();
        assertEquals("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS",
                shadowOf(w).getNextStartedActivity().getAction());
    }

    @Test
    public void untitledNoticeIsStoredAsLabelAlone() {
        NotificationCleanerService service = Robolectric.setupService(NotificationCleanerService.class);
        // org.shop is never installed and the notice has text but no title, so the stored value is
        // the bare package name with no ": title" part.
        StatusBarNotification untitled = sbn("org.shop", new Notification.Builder(ctx, "c").setContentText("Sale").build());
        service.onNotificationPosted(untitled);
        assertEquals(Map.of(untitled.getKey(), "org.shop"),
                ctx.getSharedPreferences(ctx.getString(R.string.APPS_NOTICES), 0).getAll());
    }

    @Test
    public void listenerCatchesNoticesRemoteControlCleansThem() {
        // Installing org.chat with nonLocalizedLabel "Chat" gives the service a label to put in
        // front of the title.
        PackageInfo other = new PackageInfo();
        other.packageName = "org.chat";
        other.applicationInfo = new ApplicationInfo();
        other.applicationInfo.packageName = other.packageName;
        other.applicationInfo.nonLocalizedLabel = "Chat";
        shadowOf(ctx.getPackageManager()).installPackage(other);
        String pkg = ctx.getPackageName();
        NotificationCleanerService service = Robolectric.setupService(NotificationCleanerService.class);
        StatusBarNotification foreign = sbn("org.chat");
        StatusBarNotification own = sbn(pkg);
        // The shadow's active list stands for the status bar. Only a notice placed there can be
        // seen to disappear when the service cancels it.
        shadowOf(service).addActiveNotification(foreign);
        shadowOf(service).addActiveNotification(own);
        service.onNotificationPosted(foreign);
        service.onNotificationPosted(own);
        var notices = ctx.getSharedPreferences(ctx.getString(R.string.APPS_NOTICES), 0);
        // Only the foreign notice is stored, as "label: title"; the app's own package is skipped.
        assertEquals(Map.of(foreign.getKey(), "Chat: Hello"), notices.getAll());
        // The foreign notice was cancelled, while the own notice remains active.
        assertArrayEquals(new StatusBarNotification[] {own}, service.getActiveNotifications());

        // Writing package/class into this secure setting is how listener access is granted here;
        // the menu built next sees the service as enabled.
        Settings.Secure.putString(ctx.getContentResolver(), "enabled_notification_listeners",
                pkg + "/" + NotificationCleanerService.class.getName());
        var menu = menu();
        // The badge shows while APPS_NOTICES holds entries.
        assertEquals(View.VISIBLE, menu.findViewById(R.id.unused_notifs_cleaner).getVisibility());
        var next = tile(menu);
        assertEquals(NotificationRemoteControl.class.getName(), next.getComponent().getClassName());
        var remote = Robolectric.buildActivity(NotificationRemoteControl.class, next).setup().get();
        ListView list = remote.findViewById(R.id.notices_list);
        // The list shows exactly the stored values, here the single "Chat: Hello".
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Chat: Hello", list.getAdapter().getItem(0));
        remote.findViewById(R.id.clean_notices).performClick();
        // One click clears both the stored preferences and the adapter that was already shown.
        assertTrue(notices.getAll().isEmpty() && list.getAdapter().isEmpty());
        // A fresh menu finds no stored notices and hides the badge.
        assertEquals(View.INVISIBLE, menu().findViewById(R.id.unused_notifs_cleaner).getVisibility());
    }
}
