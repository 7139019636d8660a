/*
 * Reads the stored pattern and hands it to whichever lock screen the device supports, marked as a
 * check of this app itself.
 */
package com.torteren.clean.phoneclean.delete.apps.drawer;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.torteren.clean.phoneclean.delete.apps.R;
import com.torteren.clean.phoneclean.delete.apps.ui.FingerPrintActivity;
import com.torteren.clean.phoneclean.delete.apps.ui.PatternPasswordActivity;
import com.torteren.clean.phoneclean.delete.apps.util.Config;
import com.torteren.clean.phoneclean.delete.apps.util.lockScreenReciver;

/**
 * Asks for this app's pattern again when the user comes back to the locker menu.
 */
public class Intro extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no pattern stored, the lock screen receives the default "NULL" as the value to
        // match.
        String password = getSharedPreferences(getString(R.string.APP_PREFERENCES), Context.MODE_PRIVATE)
                .getString(Config.GET_THIS_APP_PASSWORD, "NULL");
        Intent authenticate = new Intent(getApplicationContext(), lockScreenReciver.checkFingerprintCompatibility(this)
                ? FingerPrintActivity.class : PatternPasswordActivity.class);
        // GET_THIS_APP_KEY makes a successful check open MainMenuActivity rather than relaunch
        // another app.
        authenticate.putExtra(Config.CURRENT_USING_STATE, Config.GET_THIS_APP_KEY);
        authenticate.putExtra(Config.GET_PASSWORD, password);
        startActivity(authenticate);
        // Finished at once so that Back from the lock screen skips this screen.
        finish();
    }
}
