/*
 * Reads every value of the APPS_NOTICES preferences file into a list, and the clean button empties
 * both the file and the list.
 */
package com.torteren.clean.phoneclean.delete.apps.ui;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.torteren.clean.phoneclean.delete.apps.R;

import java.util.ArrayList;

/**
 * Lists the notices that the notification listener caught; clean empties them.
 */
public class NotificationRemoteControl extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_remote);
        final SharedPreferences notices = getSharedPreferences(getString(R.string.APPS_NOTICES), MODE_PRIVATE);

        // Backed by a growable ArrayList, because ArrayAdapter's add and clear fail on a
        // fixed-size backing list.
        final ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1,
                new ArrayList<String>());
        // Keys are ignored, and the values come in the map's iteration order, which need not match
        // the order in which the notices arrived.
        for (Object notice : notices.getAll().values()) {
            adapter.add(String.valueOf(notice));
        }
        ((ListView) findViewById(R.id.notices_list)).setAdapter(adapter);

        findViewById(R.id.clean_notices).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                notices.edit().clear().apply();
                // Clearing the adapter also refreshes the ListView, so the screen empties without
                // a reload.
                adapter.clear();
            }
        });
    }
}
