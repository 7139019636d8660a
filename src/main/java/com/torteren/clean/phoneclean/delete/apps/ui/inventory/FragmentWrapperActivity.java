/*
 * onCreate fills in the title, a current figure and the button text for the chosen tool, then
 * runAction does the work. The junk cleaner empties this app's internal and external cache
 * directories. The booster, cooler and battery saver ask the system to stop other apps' background
 * processes, and the notification cleaner opens the listener-access settings. onCreate sets code
 * and the figure and result views, and runAction reads them, so runAction must not run before
 * onCreate has set them.
 */
package com.torteren.clean.phoneclean.delete.apps.ui.inventory;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.os.BatteryManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.format.Formatter;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.torteren.clean.phoneclean.delete.apps.R;
import com.torteren.clean.phoneclean.delete.apps.SplashScreenActivity;

import java.io.File;

/**
 * The tools page. CODE_ACTIVITY picks the tool (JUNKCLEANER, PHONEBOOSTER, COOLER, BATTERYSAVER or
 * NOTIFICATIONSCLEANER); RUNTIME_MODE START_NOW_MODE runs its action as soon as the page opens,
 * otherwise the action waits for the button.
 */
public class FragmentWrapperActivity extends AppCompatActivity {

    private String code;
    private TextView figure, result;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_wrapper);
        // String.valueOf turns a missing extra into "null", which matches no case, so the page
        // shows no tool and the action does nothing.
        code = String.valueOf(getIntent().getStringExtra("CODE_ACTIVITY"));

        TextView title = findViewById(R.id.tool_title);
        figure = findViewById(R.id.tool_figure);
        result = findViewById(R.id.tool_result);
        Button action = findViewById(R.id.tool_action);

        // Registering a null receiver for the sticky battery broadcast returns its last value
        // without registering anything.
        Intent battery = registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        switch (code) {
            case "JUNKCLEANER":
                title.setText("Junk cleaner");
                figure.setText(Formatter.formatFileSize(this, junkSize()));
                action.setText("Clean");
                break;
            case "PHONEBOOSTER":
                title.setText("Phone booster");
                ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
                ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(memoryInfo);
                // Used memory is total minus available: with 4 GB total and 1.5 GB available, the
                // page shows 2.5 GB used.
                figure.setText(Formatter.formatFileSize(this, memoryInfo.totalMem - memoryInfo.availMem) + " used");
                action.setText("Boost");
                break;
            case "COOLER":
                title.setText("CPU cooler");
                // EXTRA_TEMPERATURE is in tenths of a degree Celsius.
                int temperature = battery == null ? 0 : battery.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0);
                // Dividing by 10f keeps one decimal, so a reading of 315 shows as 31.5 °C.
                figure.setText(temperature / 10f + " °C");
                action.setText("Cool down");
                break;
            case "BATTERYSAVER":
                title.setText("Battery saver");
                int level = battery == null ? 0 : battery.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
                int scale = battery == null ? 100 : battery.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
                // The percentage is an integer and is truncated: level 45 on scale 50 gives 4500 /
                // 50 = 90%. With no battery broadcast it shows 0%.
                figure.setText(level * 100 / scale + "%");
                action.setText("Save battery");
                break;
            case "NOTIFICATIONSCLEANER":
                title.setText("Notification cleaner");
                figure.setText("No access to notifications");
                action.setText("Allow access");
                break;
        }

        action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                runAction();
            }
        });
        if ("START_NOW_MODE".equals(getIntent().getStringExtra("RUNTIME_MODE"))) {
            runAction();
        }
    }

    private void runAction() {
        switch (code) {
            case "JUNKCLEANER":
                // Measured before deleting, so the result reports the size that was there. The
                // figure is then measured again and shows whatever could not be deleted.
                long freed = junkSize();
                deleteContents(getCacheDir());
                deleteContents(getExternalCacheDir());
                // This is the only place that clears the flag; it stays false until the process
                // restarts.
                SplashScreenActivity.cleanEnabled = false;
                figure.setText(Formatter.formatFileSize(this, junkSize()));
                result.setText("Freed " + Formatter.formatFileSize(this, freed));
                break;
            case "PHONEBOOSTER":
                // The three stop actions run the same sweep. Only the key the run's time is stored
                // under differs, and the battery saver stores no time.
                result.setText("Stopped " + stopBackgroundApps("BOOSTER_LAST_UPDATE") + " background apps");
                break;
            case "COOLER":
                result.setText("Stopped " + stopBackgroundApps("COOLER_LAST_UPDATE") + " background apps");
                break;
            case "BATTERYSAVER":
                result.setText("Stopped " + stopBackgroundApps(null) + " background apps");
                break;
            case "NOTIFICATIONSCLEANER":
                startActivity(new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS"));
                break;
        }
    }

    /**
     * Stops the background processes of every installed app but this one and the system's, and
     * stores the time of the run under lastUpdateKey in APPS_CONFIGS when one is given.
     */
    private int stopBackgroundApps(String lastUpdateKey) {
        ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // Counts every non-system app that was asked to stop, whether or not it had a process
        // running.
        int stopped = 0;
        for (ApplicationInfo app : getPackageManager().getInstalledApplications(0)) {
            // Apps with FLAG_SYSTEM and this app are skipped; updated system apps keep
            // FLAG_SYSTEM, so they are skipped too.
            if ((app.flags & ApplicationInfo.FLAG_SYSTEM) == 0 && !app.packageName.equals(getPackageName())) {
                activityManager.killBackgroundProcesses(app.packageName);
                stopped++;
            }
        }
        if (lastUpdateKey != null) {
            getSharedPreferences("APPS_CONFIGS", MODE_PRIVATE).edit()
                    .putLong(lastUpdateKey, System.currentTimeMillis()).apply();
        }
        return stopped;
    }

    private long junkSize() {
        return sizeOf(getCacheDir()) + sizeOf(getExternalCacheDir());
    }

    private static long sizeOf(File file) {
        // A null or missing directory counts as 0 bytes, for example an external cache when no
        // external storage is mounted.
        if (file == null || !file.exists()) return 0;
        if (file.isFile()) return file.length();
        long size = 0;
        // listFiles returns null when a directory cannot be read; that subtree then counts as 0
        // bytes.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) size += sizeOf(child);
        }
        return size;
    }

    /**
     * Deletes everything inside dir, leaving dir itself.
     */
    private static void deleteContents(File dir) {
        File[] children = dir == null ? null : dir.listFiles();
        if (children == null) return;
        for (File child : children) {
            // Children are deleted first because File.delete fails on a directory that is not
            // empty. A failed delete is ignored and the file stays.
            deleteContents(child);
            child.delete();
        }
    }
}
