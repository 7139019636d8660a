/*
 * Forwards every launch to MainMenuScreen and holds the static cleanEnabled flag, which is true
 * again whenever the process starts anew.
 */
package com.torteren.clean.phoneclean.delete.apps;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.torteren.clean.phoneclean.delete.apps.ui.MainMenuScreen;

/**
 * Launcher screen: opens the dashboard and finishes.
 */
public class SplashScreenActivity extends AppCompatActivity {

    // True until the junk cleaner has run in this process; the dashboard and its tools
    // notification read it.
    public static boolean cleanEnabled = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivity(new Intent(getApplicationContext(), MainMenuScreen.class));
        // Finished so that Back from the dashboard does not land on this empty screen.
        finish();
    }
}
