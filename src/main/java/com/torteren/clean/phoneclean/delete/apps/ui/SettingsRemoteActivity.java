/*
 * Keeps the reminder switch in step with the isRequireRemoteControl flag in the Configs
 * preferences. When the switch is turned off, it also cancels the pending alarm that fires
 * Alarm_Notif.
 */
package com.torteren.clean.phoneclean.delete.apps.ui;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.torteren.clean.phoneclean.delete.apps.R;
import com.torteren.clean.phoneclean.delete.apps.Service.Alarm_Notif;

/**
 * The drawer's settings: one switch for the cleaning reminder that MainMenuScreen schedules.
 */
public class SettingsRemoteActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_remote);
        final SharedPreferences configs = getSharedPreferences("Configs", MODE_PRIVATE);

        Switch reminder = findViewById(R.id.reminder_switch);
        // A missing flag counts as on, so the switch starts checked on first use.
        reminder.setChecked(configs.getBoolean("isRequireRemoteControl", true));
        reminder.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Turning the switch on only stores the flag; no alarm is scheduled from this
                // screen.
                configs.edit().putBoolean("isRequireRemoteControl", isChecked).apply();
                if (!isChecked) {
                    // The same PendingIntent as MainMenuScreen.scheduleNotification (extras do
                    // not count), so this cancels the scheduled reminder.
                    Intent notificationIntent = new Intent(getApplicationContext(), Alarm_Notif.class);
                    // getBroadcast creates a PendingIntent even when none is pending, and
                    // cancelling one that matches no alarm does nothing, so repeated offs are
                    // harmless.
                    PendingIntent pendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                    AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
                    alarmManager.cancel(pendingIntent);
                }
            }
        });
    }
}
