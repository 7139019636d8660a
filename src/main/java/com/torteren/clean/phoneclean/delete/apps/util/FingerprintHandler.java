/*
 * Handles the result of a fingerprint scan for a password screen and decides where the user goes
 * next. The owner builds it with its activity, the package being unlocked and a Config state, then
 * calls startAuthentication, and stopAuthentication cancels that same scan through the stored
 * CancellationSignal. On success, the Config.MODE extra on the owning activity's intent and the
 * state choose one of three paths: go home, open MainMenuActivity, or add the package to
 * BlockEverOnService.unblockedApps and launch it. The activity is then finished. A failed match
 * only shows a toast.
 */
package com.torteren.clean.phoneclean.delete.apps.util;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.CancellationSignal;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.widget.Toast;

import com.torteren.clean.phoneclean.delete.apps.ui.FingerPrintActivity;
import com.torteren.clean.phoneclean.delete.apps.ui.MainMenuActivity;
import com.torteren.clean.phoneclean.delete.apps.util.services.BlockEverOnService;

@RequiresApi(api = Build.VERSION_CODES.M)
public class FingerprintHandler extends FingerprintManager.AuthenticationCallback{

    private Activity applicationActivity;
    private String callingApp;
    /**
     * Holds one of the Config states. Only GET_THIS_APP_KEY gets its own path, and any other value
     * takes the unlock-and-launch path.
     */
    private int state = 0;
    private CancellationSignal cancellationSignal;

    public FingerprintHandler(Activity context, String callingApp, int state) {
        this.applicationActivity = context;
        this.callingApp = callingApp;
        this.state = state;
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    public void startAuthentication(FingerprintManager fingerprintManager,
                                    FingerprintManager.CryptoObject cryptoObject){
        // A new signal is made on every call, before the permission check, so stopAuthentication
        // always targets the newest one.
        cancellationSignal = new CancellationSignal();
        // If USE_FINGERPRINT is not granted, the method returns without a scan, and no callback of
        // this class fires.
        if (ActivityCompat.checkSelfPermission(applicationActivity.getApplicationContext(),
                Manifest.permission.USE_FINGERPRINT) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        // The CancellationSignal is kept, so stopAuthentication can cancel this scan.
        fingerprintManager.authenticate(cryptoObject, cancellationSignal,0,this,null);
    }

    /**
     * Cancels a running scan, so the sensor is released when the password screen goes away.
     */
    public void stopAuthentication(){
        // The signal stays null until startAuthentication has run once.
        if (cancellationSignal != null) cancellationSignal.cancel();
    }

    @Override
    public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
        super.onAuthenticationSucceeded(result);

        // The mode is read from the owning activity's launch intent rather than passed in.
        // lockScreenReciver sets MODE_ONLY_CHECK on its screen-on lock, so those checks just go
        // home.
        String mode = applicationActivity.getIntent().getStringExtra(Config.MODE);
        if(mode != null && mode.equals(Config.MODE_ONLY_CHECK)){
            showHomeScreen();
        }else {
            // The check for this app's own password opens its main menu. The start is made from
            // the application context, so it needs FLAG_ACTIVITY_NEW_TASK.
            if(state ==Config.GET_THIS_APP_KEY){
                    applicationActivity.getApplicationContext().startActivity(
                            new Intent(applicationActivity.getApplicationContext(), MainMenuActivity.class)
                                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    );
            }else{
                    // applicationActivity must be a FingerPrintActivity here. If the cast or the
                    // launch throws, nothing is launched and the error is shown.
                    BlockEverOnService.unblockedApps.add(callingApp);
                    try {
                        ((FingerPrintActivity) applicationActivity).showHomeScreen();
                        // The launch intent is looked up by package name, so callingApp must hold
                        // a package name.
                        Intent intent = applicationActivity.getPackageManager().getLaunchIntentForPackage(this.callingApp);
                        applicationActivity.startActivity(intent);
                    }catch (Exception e){
                        Toast.makeText(applicationActivity.getApplicationContext(), e.toString(), Toast.LENGTH_LONG).show();
                    }
            }
        }
        // Every successful scan closes this screen.
        applicationActivity.finish();
    }

    @Override
    public void onAuthenticationFailed() {
        super.onAuthenticationFailed();
        // A finger that does not match only shows a toast. Nothing is finished or cancelled.
        Toast.makeText(applicationActivity.getApplicationContext(), "Сканер не распознал существующих данных!", Toast.LENGTH_LONG).show();
    }



    /**
     * Sends the user to the launcher by starting the HOME category as a new task, and always
     * returns true.
     */
    public  boolean showHomeScreen(){
        Intent startMain = new Intent(Intent.ACTION_MAIN);
        startMain.addCategory(Intent.CATEGORY_HOME);
        startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        applicationActivity.getApplicationContext().startActivity(startMain);
        return true;
    }

}
