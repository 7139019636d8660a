/*
 * Forwards straight to FragmentWrapperActivity with the PHONEBOOSTER code and START_NOW_MODE
 * extras. It finishes itself, so only the wrapper stays on the back stack.
 */
package com.torteren.clean.phoneclean.delete.apps.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.torteren.clean.phoneclean.delete.apps.R;
import com.torteren.clean.phoneclean.delete.apps.ui.inventory.FragmentWrapperActivity;

public class Boosting extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_boosting);
        Intent intent = new Intent(getApplicationContext(), FragmentWrapperActivity.class);
        intent.putExtra("CODE_ACTIVITY", "PHONEBOOSTER");
        intent.putExtra("RUNTIME_MODE","START_NOW_MODE");
        startActivity(intent);
        finish();
    }
}
