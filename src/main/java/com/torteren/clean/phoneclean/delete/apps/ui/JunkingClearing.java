/*
 * Opens FragmentWrapperActivity with CODE_ACTIVITY set to "JUNKCLEANER" and RUNTIME_MODE set to
 * "START_NOW_MODE", then finishes at once, so the junk cleaner starts without this screen staying
 * on the back stack.
 */
package com.torteren.clean.phoneclean.delete.apps.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.torteren.clean.phoneclean.delete.apps.R;
import com.torteren.clean.phoneclean.delete.apps.ui.inventory.FragmentWrapperActivity;

public class JunkingClearing extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_junking_clearing);
        Intent intent = new Intent(getApplicationContext(), FragmentWrapperActivity.class);
        intent.putExtra("CODE_ACTIVITY", "JUNKCLEANER");
        intent.putExtra("RUNTIME_MODE", "START_NOW_MODE");
        startActivity(intent);
        finish();
    }
}
