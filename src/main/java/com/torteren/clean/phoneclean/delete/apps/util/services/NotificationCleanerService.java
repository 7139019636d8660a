/*
 * Handles each notification another app posts while listener access is granted: it resolves the
 * posting app's display label, saves one line of text per clearable notification, and then cancels
 * it. Each call runs in a fixed order: filter, label lookup, preference write, cancel.
 */
package com.torteren.clean.phoneclean.delete.apps.util.services;

import android.app.Notification;
import android.content.pm.PackageManager;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import com.torteren.clean.phoneclean.delete.apps.R;

/**
 * Notification listener: once the user grants access, every clearable notification that another
 * app posts is stored in the APPS_NOTICES preferences and removed from the shade.
 */
public class NotificationCleanerService extends NotificationListenerService {

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        String packageName = sbn.getPackageName();
        // Skipping this app's own notifications keeps the listener from cancelling them.
        // Non-clearable (ongoing) notifications are left untouched.
        if (packageName.equals(getPackageName()) || !sbn.isClearable()) {
            return;
        }
        // Starts as the raw package name so that an unresolvable package still gets an entry.
        CharSequence label = packageName;
        try {
            PackageManager packageManager = getPackageManager();
            label = packageManager.getApplicationLabel(packageManager.getApplicationInfo(packageName, 0));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        CharSequence title = sbn.getNotification().extras.getCharSequence(Notification.EXTRA_TITLE);
        // The entry is keyed by the notification key, so a repost with the same key overwrites it.
        // For example, label Maps with title Traffic stores "Maps: Traffic"; with no title it
        // stores just "Maps".
        getSharedPreferences(getString(R.string.APPS_NOTICES), MODE_PRIVATE).edit()
                .putString(sbn.getKey(), label + (title == null ? "" : ": " + title)).apply();
        cancelNotification(sbn.getKey());
    }
}
