/*
 * Hosts ListOfAppsOnLock with ONLY_LOCKED set, so this screen lists and edits just the apps that
 * are already locked.
 */
package com.torteren.clean.phoneclean.delete.apps.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;

import com.torteren.clean.phoneclean.delete.apps.Fragments.ListOfAppsOnLock;
import com.torteren.clean.phoneclean.delete.apps.R;

/**
 * The locked apps only; Back returns to MainMenuActivity, which finished itself to open this.
 */
public class ProtectedAppsScreen extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_protected_apps);
        ListOfAppsOnLock listOfAppsOnLock = new ListOfAppsOnLock();
        Bundle arguments = new Bundle();
        // Without this argument the fragment lists every launchable app.
        arguments.putBoolean(ListOfAppsOnLock.ONLY_LOCKED, true);
        listOfAppsOnLock.setArguments(arguments);
        getSupportFragmentManager().beginTransaction().replace(R.id.lock_apps_container, listOfAppsOnLock).commit();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the key-down event acts. Returning true consumes it, so the default Back handling,
        // which just finishes, is skipped.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            startActivity(new Intent(getApplicationContext(), MainMenuActivity.class));
            // Finished so that it does not stay under the new MainMenuActivity.
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
