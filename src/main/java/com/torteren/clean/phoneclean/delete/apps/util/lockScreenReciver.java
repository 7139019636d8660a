/*
 * Reacts to screen-on and boot-completed broadcasts to keep the app's blocking in force. On either
 * event, if BlockEverOnService is not among the running services, it launches
 * AppRefreshingActivity. Every broadcast it receives empties BlockEverOnService.unblockedApps, so
 * apps unlocked earlier must be unlocked again. When a password is stored and the system-monitor
 * block setting is on, it opens a check-only password screen: the fingerprint screen if a sensor
 * exists, otherwise the pattern screen. On boot it also sets the isBlocksRunning preference to
 * false before relaunching.
 */
package com.torteren.clean.phoneclean.delete.apps.util;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.support.v4.hardware.fingerprint.FingerprintManagerCompat;
import android.widget.Toast;

import com.torteren.clean.phoneclean.delete.apps.R;
import com.torteren.clean.phoneclean.delete.apps.ui.AppRefreshingActivity;
import com.torteren.clean.phoneclean.delete.apps.ui.FingerPrintActivity;
import com.torteren.clean.phoneclean.delete.apps.ui.PatternPasswordActivity;
import com.torteren.clean.phoneclean.delete.apps.util.services.BlockEverOnService;

public class lockScreenReciver extends BroadcastReceiver {


    /**
     * Set to false each time the check screen is launched. Nothing in this class sets it back to
     * true.
     */
    public static boolean wasScreenOn = true;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
            try{
                if (!isServiceRunning(context, BlockEverOnService.class)){
                    Intent serviceLoad = new Intent(context,
                            AppRefreshingActivity.class);
                    serviceLoad.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // A receiver has no task of its own, so the activity must be started with
                    // FLAG_ACTIVITY_NEW_TASK.
                    context.startActivity(serviceLoad);
                }
            }catch(Exception e){
                // Any failure while checking or launching is only shown as a short toast, so the
                // rest of onReceive still runs.
                Toast.makeText(context,e.toString(),Toast.LENGTH_SHORT).show();
            }

        }


        // This runs for every action, so unlocks granted before the screen went off or before a
        // reboot are dropped.
        if(BlockEverOnService.unblockedApps != null) {
            BlockEverOnService.unblockedApps.clear();
        }

        SharedPreferences settings = context.getSharedPreferences(context.getString(R.string.APP_PREFERENCES), Context.MODE_PRIVATE);



        // "NULL" is the default that marks a missing password. For example, with nothing saved,
        // the lookup returns "NULL" and no screen is opened.
        if((intent.getAction().equals(Intent.ACTION_SCREEN_ON) ||
                Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) && //если пароль задан
                 !settings.getString(Config.GET_THIS_APP_PASSWORD,"NULL").equals("NULL")) {
            if(settings.getBoolean(context.getResources().getString(R.string.BLOCK_SYS_MONITOR),false)) {
                wasScreenOn = false;

                Intent secureIntent;
                // The fingerprint screen is chosen on sensor presence alone. Enrolled fingerprints
                // and the permission are not checked here.
                if(checkFingerprintCompatibility(context))secureIntent = new Intent(context, FingerPrintActivity.class);
                else secureIntent = new Intent(context, PatternPasswordActivity.class);
                secureIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // These extras make the screen check this app's own password. Through
                // MODE_ONLY_CHECK, a successful check returns home instead of opening the main
                // menu.
                secureIntent.putExtra(Config.CURRENT_USING_STATE, Config.GET_THIS_APP_KEY);
                secureIntent.putExtra(Config.GET_PASSWORD,settings.getString(Config.GET_THIS_APP_PASSWORD,"NULL"));
                secureIntent.putExtra(Config.MODE,Config.MODE_ONLY_CHECK);
                context.startActivity(secureIntent);
            }
        }

        // после перезагрузки
        if(Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            try{
                if (!isServiceRunning(context, BlockEverOnService.class)){
                    SharedPreferences.Editor editor = settings.edit();
                    // The flag is cleared only when the service is found not running after boot.
                    editor.putBoolean("isBlocksRunning",false);
                    editor.apply();

                    Intent serviceLoad = new Intent(context,
                            AppRefreshingActivity.class);
                    serviceLoad.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(serviceLoad);
                }
            }catch(Exception e){
                Toast.makeText(context,e.toString(),Toast.LENGTH_SHORT).show();
            }
        }
    }


    /**
     * Starts the launcher as a new task and always returns true.
     */
    public  boolean showHomeScreen( Context context) {
        Intent startMain = new Intent(Intent.ACTION_MAIN);
        startMain.addCategory(Intent.CATEGORY_HOME);
        startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(startMain);
        return true;
    }

    public static boolean checkFingerprintCompatibility(@NonNull Context context) {
        // Reports only whether a sensor exists. Below API 23 the compat manager reports false, so
        // the pattern screen is used.
        return FingerprintManagerCompat.from(context).isHardwareDetected();
    }



    /**
     * Walks every running service and compares class names. A match returns true, and an empty
     * list returns false.
     */
    private boolean isServiceRunning(Context context,Class serviceClass) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }
}
