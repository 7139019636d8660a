/*
 * The entered pattern is a string built from the labels of the dots tapped; it is kept in pattern
 * and echoed to patternText. OK hands it to onPatternEntered, which subclasses override. This
 * version checks the string against the extra and picks the next screen from the MODE,
 * CURRENT_USING_STATE and GET_CALLING_APP extras. Unlocking another app adds it to
 * BlockEverOnService.unblockedApps, which the service checks before locking again.
 */
package com.torteren.clean.phoneclean.delete.apps.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.torteren.clean.phoneclean.delete.apps.R;
import com.torteren.clean.phoneclean.delete.apps.util.Config;
import com.torteren.clean.phoneclean.delete.apps.util.lockScreenReciver;
import com.torteren.clean.phoneclean.delete.apps.util.services.BlockEverOnService;

/**
 * Pattern lock screen: a 3x3 grid of numbered dots. OK compares the pattern with the "get_password"
 * extra and, when it matches, routes as FingerprintHandler does after a successful scan.
 */
public class PatternPasswordActivity extends AppCompatActivity {

    /**
     * Holds the pattern entered so far. A dot may be tapped more than once, and each tap appends
     * its label again.
     */
    private final StringBuilder pattern = new StringBuilder();
    private TextView patternText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pattern);
        patternText = findViewById(R.id.pattern_text);

        // Each dot adds its number to the pattern.
        ViewGroup grid = findViewById(R.id.pattern_grid);
        // The grid must hold row ViewGroups whose children are all TextViews, or the casts fail;
        // tapping the dots labelled 1, 5 and 9 builds "159".
        for (int row = 0; row < grid.getChildCount(); row++) {
            ViewGroup dots = (ViewGroup) grid.getChildAt(row);
            for (int i = 0; i < dots.getChildCount(); i++) {
                final TextView dot = (TextView) dots.getChildAt(i);
                dot.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        pattern.append(dot.getText());
                        patternText.setText(pattern);
                    }
                });
            }
        }
        findViewById(R.id.pattern_clear).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearPattern();
            }
        });
        findViewById(R.id.pattern_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPatternEntered(pattern.toString());
            }
        });
    }

    protected void clearPattern() {
        pattern.setLength(0);
        patternText.setText(pattern);
    }

    protected void onPatternEntered(String entered) {
        // A missing extra never matches, since equals with a null argument is false.
        if (!entered.equals(getIntent().getStringExtra(Config.GET_PASSWORD))) {
            Toast.makeText(this, "Wrong pattern!", Toast.LENGTH_SHORT).show();
            clearPattern();
            return;
        }
        // Check-only mode goes to the home screen and launches nothing.
        if (Config.MODE_ONLY_CHECK.equals(getIntent().getStringExtra(Config.MODE))) {
            new lockScreenReciver().showHomeScreen(getApplicationContext());
        } else if (getIntent().getIntExtra(Config.CURRENT_USING_STATE, 0) == Config.GET_THIS_APP_KEY) {
            startActivity(new Intent(getApplicationContext(), MainMenuActivity.class));
        } else {
            String callingApp = getIntent().getStringExtra(Config.GET_CALLING_APP);
            // Added before the app is launched again, so the service finds it in unblockedApps
            // when it returns to the foreground and does not show this screen a second time.
            BlockEverOnService.unblockedApps.add(callingApp);
            new lockScreenReciver().showHomeScreen(getApplicationContext());
            Intent launch = getPackageManager().getLaunchIntentForPackage(callingApp);
            // getLaunchIntentForPackage returns null for a package with no launcher entry; then
            // only the home screen is shown.
            if (launch != null) startActivity(launch);
        }
        // Finished on every success path, so the lock screen is not left under the opened app.
        finish();
    }

    /**
     * Swallows the back key, as FingerPrintActivity does.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
