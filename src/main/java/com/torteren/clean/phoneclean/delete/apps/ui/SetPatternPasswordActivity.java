/*
 * Reuses the pattern grid and buttons of PatternPasswordActivity and changes only what OK does.
 */
package com.torteren.clean.phoneclean.delete.apps.ui;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.torteren.clean.phoneclean.delete.apps.R;
import com.torteren.clean.phoneclean.delete.apps.util.Config;

/**
 * The pattern screen in set-up mode: OK stores the pattern under the preference key that the
 * "get_password" extra names, then opens MainMenuActivity.
 */
public class SetPatternPasswordActivity extends PatternPasswordActivity {

    @Override
    protected void onPatternEntered(String entered) {
        // An empty pattern is refused and the screen stays open.
        if (entered.isEmpty()) {
            Toast.makeText(this, "Draw a pattern first!", Toast.LENGTH_SHORT).show();
            return;
        }
        getSharedPreferences(getString(R.string.APP_PREFERENCES), Context.MODE_PRIVATE).edit()
                .putString(getIntent().getStringExtra(Config.GET_PASSWORD), entered).commit();
        startActivity(new Intent(getApplicationContext(), MainMenuActivity.class));
        finish();
    }
}
