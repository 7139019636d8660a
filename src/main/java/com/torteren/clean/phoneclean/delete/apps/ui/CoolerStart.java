/*
 * Opens FragmentWrapperActivity with the COOLER code and START_NOW_MODE extras after showing its
 * own layout. This activity does not call finish, so it stays beneath the wrapper.
 */
package com.torteren.clean.phoneclean.delete.apps.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.torteren.clean.phoneclean.delete.apps.R;
import com.torteren.clean.phoneclean.delete.apps.ui.inventory.FragmentWrapperActivity;

public class CoolerStart extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cooler_start);
        Intent intent = new Intent(getApplicationContext(), FragmentWrapperActivity.class);
        intent.putExtra("CODE_ACTIVITY", "COOLER");
        intent.putExtra("RUNTIME_MODE","START_NOW_MODE");
        startActivity(intent);
    }
}
