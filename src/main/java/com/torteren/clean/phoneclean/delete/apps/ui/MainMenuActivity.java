/*
 * Main menu of the app lock. On creation it starts AppRefreshingActivity when BlockEverOnService
 * is not running, tints the status bar, and shows the BLOCK_SYS_MONITOR preference as a locked or
 * unlocked label. Tapping that label toggles the stored flag. Tiles open the protected apps,
 * pattern setup and "me" screens, and a ListOfAppsOnLock fragment fills the allAppsList container.
 * Leaving through a user leave hint sets isNeedReset; unless isExitFromApp was set first, the
 * screen finishes. On resume, a set isNeedReset sends the user to Intro.
 */
package com.torteren.clean.phoneclean.delete.apps.ui;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torteren.clean.phoneclean.delete.apps.Fragments.ListOfAppsOnLock;
import com.torteren.clean.phoneclean.delete.apps.R;
import com.torteren.clean.phoneclean.delete.apps.drawer.Intro;
import com.torteren.clean.phoneclean.delete.apps.util.Config;
import com.torteren.clean.phoneclean.delete.apps.util.services.BlockEverOnService;

public class MainMenuActivity extends AppCompatActivity {

    private LinearLayout block_sys, pattern, me, protectedApps, allAppsList;
    /**
     * Set by the pattern, block_sys and me clicks; while it is true, a leave hint no longer
     * finishes this screen.
     */
    private boolean isExitFromApp;
    /**
     * Set on any leave hint and checked in onResume to route back through Intro.
     */
    private boolean isNeedReset;
    public static long TIME_INTERVAL_FOR_EXIT = 1500;
    private long lastTimeBackPressed;

    ListOfAppsOnLock listOfAppsOnLock = new ListOfAppsOnLock();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_menu);
        final SharedPreferences sharedPreferences = getSharedPreferences(getResources().getString(R.string.APP_PREFERENCES), Context.MODE_PRIVATE);

        // The check runs once per creation; when the service is found, nothing extra starts.
        if (!isServiceRunning(BlockEverOnService.class)){
            startActivity(new Intent(getApplicationContext(), AppRefreshingActivity.class));
        }

        setTitle("");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.status_bar_color));
        }

        block_sys = findViewById(R.id.block_sys);

        final TextView keylocktext_sys = findViewById(R.id.keylocktext_sys);
        final ImageView keylockimage_sys = findViewById(R.id.keylockimage_sys);


        // Restores the stored protected state on each creation; the false default means a missing
        // key shows the layout as it is.
        if (sharedPreferences.getBoolean(getString(R.string.BLOCK_SYS_MONITOR),false)){
            keylocktext_sys.setText(getResources().getString(R.string.is_protected));
            keylocktext_sys.setTextColor(Color.parseColor("#F8A13B"));
            keylockimage_sys.setImageResource(R.drawable.locked);
        }

        protectedApps = findViewById(R.id.protectedApps);
        pattern = findViewById(R.id.pattern);
        me = findViewById(R.id.me);

        protectedApps.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getApplicationContext(), ProtectedAppsScreen.class));
                finish();
            }
        });

        allAppsList = findViewById(R.id.allAppsList);

        pattern.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isExitFromApp = true;
                final Intent intent = new Intent(getApplicationContext(), SetPatternPasswordActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // These two extras tell SetPatternPasswordActivity that the pattern being set is
                // this app's own key.
                intent.putExtra(Config.CURRENT_USING_STATE, Config.SET_THIS_APP_KEY);
                intent.putExtra(Config.GET_PASSWORD, Config.GET_THIS_APP_PASSWORD);
                startActivity(intent);
                finish();
            }
        });

        block_sys.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isExitFromApp = true;
                final SharedPreferences.Editor editor = sharedPreferences.edit();

                // Reads the current flag and writes its opposite: false or missing becomes true
                // with the locked look, true becomes false with the unlocked look.
                if (!sharedPreferences.getBoolean(getString(R.string.BLOCK_SYS_MONITOR),false)){
                    keylocktext_sys.setText(getResources().getString(R.string.is_protected));
                    keylocktext_sys.setTextColor(Color.parseColor("#F8A13B"));
                    keylockimage_sys.setImageResource(R.drawable.locked);
                    editor.putBoolean(getString(R.string.BLOCK_SYS_MONITOR),true);
                    // commit() writes synchronously, so the next click and the next onCreate read
                    // the new value.
                    editor.commit();
                }else{
                    keylocktext_sys.setText(getResources().getString(R.string.not_protected));
                    keylocktext_sys.setTextColor(getResources().getColor(R.color.TextHighlight));
                    keylockimage_sys.setImageResource(R.drawable.unlocked);
                    editor.putBoolean(getString(R.string.BLOCK_SYS_MONITOR),false);
                    editor.commit();
                }
            }
        });

        me.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isExitFromApp = true;
                startActivity(new Intent(getApplicationContext(), MePageActivity.class));
                finish();
            }
        });

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // replace() clears any fragment already in the allAppsList container; commit() applies the
        // change asynchronously.
        fragmentTransaction.replace(R.id.allAppsList, listOfAppsOnLock);

        fragmentTransaction.commit();
    }

    /**
     * Matches by fully qualified class name against each running service. On newer Android
     * versions this list holds only the caller's own services, which is enough for this app's
     * BlockEverOnService.
     */
    private boolean isServiceRunning(Class<?> serviceClass) {
        ActivityManager appSystemService = (ActivityManager) getSystemService(ACTIVITY_SERVICE);

        for (ActivityManager.RunningServiceInfo runningServiceInfo : appSystemService.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(runningServiceInfo.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    //метод вызывается, когда пользователь сворачивает приложение
    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        // For example, toggling block_sys sets isExitFromApp. If the user then presses Home,
        // isNeedReset becomes true but the screen is not finished. On return, onResume sends the
        // user to Intro.
        isNeedReset = true;

        if (!isExitFromApp) {
            finish();
        }
    }

    public boolean showHomeScreen(){
        Intent startMain = new Intent(Intent.ACTION_MAIN);
        startMain.addCategory(Intent.CATEGORY_HOME);
        startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getApplicationContext().startActivity(startMain);

        return true;
    }

    //метод вызывается когда заново переключаемся на Apps Monitor
    @Override
    protected void onResume() {
        super.onResume();

        // Only reached on an instance a leave hint did not finish; it restarts the flow at Intro
        // instead of showing the menu again.
        if (isNeedReset){
            startActivity(new Intent(getApplicationContext(), Intro.class));
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back on key down opens MainMenuScreen and finishes this screen, consuming the event;
        // other keys get the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            Intent intent = new Intent(getApplicationContext(), MainMenuScreen.class);
            startActivity(intent);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
