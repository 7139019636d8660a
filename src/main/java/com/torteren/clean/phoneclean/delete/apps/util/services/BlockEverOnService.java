/*
 * A Runnable posted to a Handler reruns itself every CHECK_INTERVAL ms and reads the latest
 * foreground package from usage events. It acts only when that package differs from
 * lastForegroundApp, so a locked app brings up the lock screen once per switch to it, not on every
 * tick. onStartCommand sets up the screen-on receiver and the loop on the first start only, and
 * onDestroy tears both down. unblockedApps is shared with PatternPasswordActivity, which adds an
 * app after a right pattern.
 */
package com.torteren.clean.phoneclean.delete.apps.util.services;

import android.app.Service;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;

import com.torteren.clean.phoneclean.delete.apps.R;
import com.torteren.clean.phoneclean.delete.apps.ui.FingerPrintActivity;
import com.torteren.clean.phoneclean.delete.apps.ui.PatternPasswordActivity;
import com.torteren.clean.phoneclean.delete.apps.util.Config;
import com.torteren.clean.phoneclean.delete.apps.util.lockScreenReciver;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * Watches the app in the foreground about every half second and puts the lock screen over a
 * locked app that has not been unlocked since the last screen-on.
 */
public class BlockEverOnService extends Service {

    // Apps unlocked since the last screen-on; lockScreenReciver clears it.
    public static ArrayList<String> unblockedApps = new ArrayList<>();

    private static final long CHECK_INTERVAL = 500;
    /**
     * Created with the service on the main thread, so the checks and lockIfNeeded run on that
     * thread as well.
     */
    private final Handler handler = new Handler();
    private lockScreenReciver screenReceiver;
    private String lastForegroundApp;

    private final Runnable checkForegroundApp = new Runnable() {
        @Override
        public void run() {
            String app = getForegroundApp();
            // When the lock screen itself comes to the front, this app's package becomes the last
            // app; it is never locked, because the lock list leaves this app out.
            if (app != null && !app.equals(lastForegroundApp)) {
                lastForegroundApp = app;
                lockIfNeeded(app);
            }
            handler.postDelayed(this, CHECK_INTERVAL);
        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A later start finds the receiver already set and only returns, so the loop is never
        // posted twice.
        if (screenReceiver == null) {
            // The system gives screen-on only to receivers registered at run time.
            screenReceiver = new lockScreenReciver();
            registerReceiver(screenReceiver, new IntentFilter(Intent.ACTION_SCREEN_ON));
            handler.post(checkForegroundApp);
        }
        // START_STICKY has the system restart the service after it is killed, possibly with a null
        // intent, which this method never reads.
        return START_STICKY;
    }

    /**
     * The package of the last activity that came to the foreground in the past minute, or null.
     */
    private String getForegroundApp() {
        UsageStatsManager usageStatsManager = (UsageStatsManager) getSystemService(Context.USAGE_STATS_SERVICE);
        long now = System.currentTimeMillis();
        // Looks back one minute (60000 ms). With no switch in that window the result is null, and
        // the last app is kept.
        UsageEvents events = usageStatsManager.queryEvents(now - 60000, now);
        UsageEvents.Event event = new UsageEvents.Event();
        String app = null;
        while (events != null && events.hasNextEvent()) {
            events.getNextEvent(event);
            if (event.getEventType() == UsageEvents.Event.MOVE_TO_FOREGROUND) {
                app = event.getPackageName();
            }
        }
        return app;
    }

    private void lockIfNeeded(String app) {
        SharedPreferences settings = getSharedPreferences(getString(R.string.APP_PREFERENCES), Context.MODE_PRIVATE);
        String password = settings.getString(Config.GET_THIS_APP_PASSWORD, "NULL");
        // The "NULL" default means no pattern has been set up, and then nothing is locked.
        if (password.equals("NULL") || unblockedApps.contains(app)
                || !settings.getStringSet(Config.GET_APPS_LIST, new HashSet<String>()).contains(app)) {
            return;
        }
        Intent lock = new Intent(this, lockScreenReciver.checkFingerprintCompatibility(this)
                ? FingerPrintActivity.class : PatternPasswordActivity.class);
        // Needed to start an activity from a Service context.
        lock.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        lock.putExtra(Config.CURRENT_USING_STATE, Config.GET_OTHER_APP_KEY);
        lock.putExtra(Config.GET_PASSWORD, password);
        lock.putExtra(Config.GET_CALLING_APP, app);
        startActivity(lock);
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(checkForegroundApp);
        if (screenReceiver != null) {
            unregisterReceiver(screenReceiver);
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
