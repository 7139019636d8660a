/*
 * Shows the lock list fragment in full mode, with a Next button that leads on to pattern set-up.
 */
package com.torteren.clean.phoneclean.delete.apps.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.torteren.clean.phoneclean.delete.apps.Fragments.ListOfAppsOnLock;
import com.torteren.clean.phoneclean.delete.apps.R;
import com.torteren.clean.phoneclean.delete.apps.util.Config;

/**
 * First app-lock set-up: pick the apps to lock, then set this app's pattern.
 */
public class AppsOnLock extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apps_on_lock);
        // The fragment saves every tick as it happens, so Next has nothing left to store.
        getSupportFragmentManager().beginTransaction().replace(R.id.lock_apps_container, new ListOfAppsOnLock()).commit();

        findViewById(R.id.lock_apps_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), SetPatternPasswordActivity.class);
                intent.putExtra(Config.CURRENT_USING_STATE, Config.SET_THIS_APP_KEY);
                // This extra carries the preference key, not a pattern. SetPatternPasswordActivity
                // stores the new pattern under that key, which is where Intro and
                // BlockEverOnService read it back.
                intent.putExtra(Config.GET_PASSWORD, Config.GET_THIS_APP_PASSWORD);
                startActivity(intent);
                finish();
            }
        });
    }
}
