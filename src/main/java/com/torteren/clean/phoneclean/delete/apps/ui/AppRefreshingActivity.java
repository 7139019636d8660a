/*
 * Runs once per launch with no UI of its own: one permission check, at most one hop to settings,
 * and one service start.
 */
package com.torteren.clean.phoneclean.delete.apps.ui;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Process;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;

import com.torteren.clean.phoneclean.delete.apps.util.services.BlockEverOnService;

/**
 * Starts the blocking service and finishes; without usage access it opens the system's
 * usage-access settings first, since the service reads the foreground app from usage events.
 */
public class AppRefreshingActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppOpsManager appOps = (AppOpsManager) getSystemService(Context.APP_OPS_SERVICE);
        // Anything but MODE_ALLOWED, including MODE_DEFAULT, counts as missing access here.
        if (appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), getPackageName())
                != AppOpsManager.MODE_ALLOWED) {
            startActivity(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS));
        }
        // Started even while access is missing. Repeated starts do no harm, because the service
        // sets itself up only on the first one.
        startService(new Intent(getApplicationContext(), BlockEverOnService.class));
        finish();
    }
}
