/*
 * Wires three views of the layout to other screens: the dashboard, SettingsRemoteActivity and
 * DevelopersSupport.
 */
package com.torteren.clean.phoneclean.delete.apps.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.torteren.clean.phoneclean.delete.apps.R;

/**
 * "My page": settings and feedback rows, with the bottom bar whose tools tab leads back to the
 * dashboard.
 */
public class MePageActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_me_page);

        // The tools tab starts MainMenuScreen, the same dashboard that SplashScreenActivity opens.
        findViewById(R.id.tools).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getApplicationContext(), MainMenuScreen.class));
                // Finished so that switching tabs does not pile up copies of the two pages on the
                // back stack.
                finish();
            }
        });
        findViewById(R.id.settings_row).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Settings and feedback leave this page open, so Back from them returns here.
                startActivity(new Intent(getApplicationContext(), SettingsRemoteActivity.class));
            }
        });
        findViewById(R.id.feedback_row).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getApplicationContext(), DevelopersSupport.class));
            }
        });
    }
}
