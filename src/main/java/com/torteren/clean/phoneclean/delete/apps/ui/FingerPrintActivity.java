/*
 * Gates a screen behind a fingerprint scan, falling back to the pattern screen when no scan is
 * possible. onCreate loads an interstitial ad and retargets the launching intent at
 * PatternPasswordActivity. It then redirects there with a toast if the device has no sensor or no
 * enrolled fingerprints. It generates an AES key in the Android keystore and initializes a cipher
 * with it. When that succeeds, it wraps the cipher in a CryptoObject and hands it to
 * FingerprintHandler along with the caller's extras. The handler is kept so onDestroy can stop the
 * scan, and the back key is swallowed.
 */
package com.torteren.clean.phoneclean.delete.apps.ui;

import android.annotation.SuppressLint;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.v4.hardware.fingerprint.FingerprintManagerCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.torteren.clean.phoneclean.delete.apps.R;
import com.torteren.clean.phoneclean.delete.apps.util.Config;
import com.torteren.clean.phoneclean.delete.apps.util.FingerprintHandler;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;

public class FingerPrintActivity extends AppCompatActivity {

    public static long TIME_INTERVAL_FOR_EXIT = 1500;
    public InterstitialAd mInterstitialAd;
    /**
     * The launching intent, reused as the launch intent for every redirect so the pattern screen
     * receives the same extras this screen got.
     */
    private Intent data;
    /**
     * Read from the CURRENT_USING_STATE extra, 0 when the extra is absent, and passed unchanged to
     * FingerprintHandler.
     */
    private int state;
    /**
     * Set by generateKey and reused by cipherInit, so generateKey has to run first.
     */
    private KeyStore keyStore;
    private Cipher fingerCipher;
    /**
     * Shared by generateKey and cipherInit; if the two uses ever differed, getKey would find no
     * key under the alias cipherInit asks for.
     */
    private static final String KEY_ALIAS = "FINGER_SCANNING_STORE";
    private TextView fingerInfo;
    private Button toPattern;
    private long lastTimeBackPressed;
    /**
     * Stays null when cipherInit fails, which is why onDestroy checks it before stopping.
     */
    private FingerprintHandler fingerprintHandler;

    @SuppressLint("ClickableViewAccessibility")
    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_finger_print);


        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest);


        data = getIntent();
        // Retargets the received intent at the pattern screen in place rather than building a new
        // one; the redirects below start it with the caller's extras, while this screen stays.
        data.setClass(getApplicationContext(), PatternPasswordActivity.class);
        state = data.getIntExtra(Config.CURRENT_USING_STATE,0);

        fingerInfo = findViewById(R.id.fingerInfo);
        toPattern = findViewById(R.id.btn_to_pattern);

        // Only recolors the button while it is pressed (orange on down, primary on up).
        toPattern.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if(event.getAction() == MotionEvent.ACTION_UP){
                    // reset the button color
                    toPattern.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                }else if(event.getAction() == MotionEvent.ACTION_DOWN){
                    toPattern.setBackgroundColor(getResources().getColor(R.color.orangeColor));
                }
                // Returning false leaves the event unconsumed, so the click listener set below
                // still receives the tap.
                return false;
            }
        });

        toPattern.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                data.setClass(getApplicationContext(), PatternPasswordActivity.class);
                // Opens the pattern screen with the caller's extras, and finish() drops this
                // screen from the back stack.
                startActivity(data);
                finish();
            }
        });

        KeyguardManager mKeyguardManager = (KeyguardManager) getApplicationContext().getSystemService(Context.KEYGUARD_SERVICE);
        // Only the fingerprint manager is used later, as the target of startAuthentication.
        FingerprintManager mFingerprintManager = (FingerprintManager) getApplicationContext().getSystemService(Context.FINGERPRINT_SERVICE);

        // Hardware is checked before enrollment, so a device with a sensor but no fingerprints
        // gets the second message.
        if (!checkFingerprintCompatibility(getApplicationContext())){
            Toast.makeText(FingerPrintActivity.this, "Разрешение на использование сканера отпечатка не получено!", Toast.LENGTH_LONG).show();
            data.setClass(getApplicationContext(), PatternPasswordActivity.class);
            startActivity(data);
            finish();
        } else if (!checkFingerprintHasEnrolled(getApplicationContext())){
            Toast.makeText(FingerPrintActivity.this, "Добавьте хотя бы один отпечаток пальца в настройках!", Toast.LENGTH_LONG).show();
            data.setClass(getApplicationContext(), PatternPasswordActivity.class);
            startActivity(data);
            finish();
        } else {
            checkLockScreenSecurity(getApplicationContext(), mKeyguardManager);
        }
        // Must run before cipherInit, which reads the key stored under KEY_ALIAS from the keystore
        // this call loads.
        generateKey();

        // Authentication starts only when cipherInit returned true. Because the key requires user
        // authentication, the cipher in the CryptoObject becomes usable only after a successful
        // scan.
        if (cipherInit()){
            // Null when the launching intent carried no GET_CALLING_APP extra; it is passed as is
            // to the handler.
            String callingApp = getIntent().getStringExtra(Config.GET_CALLING_APP);
            FingerprintManager.CryptoObject cryptoObject = new FingerprintManager.CryptoObject(fingerCipher);
            fingerprintHandler = new FingerprintHandler(this, callingApp, state);
            fingerprintHandler.startAuthentication(mFingerprintManager, cryptoObject);
        }
    }

    /**
     * Brings up the home launcher. FLAG_ACTIVITY_NEW_TASK is needed because the start goes through
     * the application context rather than an activity. Always returns true.
     */
    public boolean showHomeScreen(){
        Intent startMain = new Intent(Intent.ACTION_MAIN);
        startMain.addCategory(Intent.CATEGORY_HOME);
        startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getApplicationContext().startActivity(startMain);

        return true;
    }

    public static boolean checkFingerprintCompatibility(@NonNull Context context){
        FingerprintManagerCompat fingerprintManagerCompat = FingerprintManagerCompat.from(context);
        // True when the device has fingerprint hardware, whether or not any fingerprint is
        // enrolled.
        return fingerprintManagerCompat.isHardwareDetected();
    }

    public static boolean checkFingerprintHasEnrolled(@NonNull Context context){
        FingerprintManagerCompat fingerprintManagerCompat = FingerprintManagerCompat.from(context);
        return fingerprintManagerCompat.hasEnrolledFingerprints();
    }

    /**
     * Returns whether the device has a secure lock screen (PIN, pattern or password); the context
     * parameter is not read.
     */
    public static boolean checkLockScreenSecurity(@NonNull Context context, KeyguardManager mKeyguardManager){
        return mKeyguardManager.isKeyguardSecure();
    }

    /**
     * Builds an AES/CBC/PKCS7 cipher, fetches the key stored under KEY_ALIAS and initializes the
     * cipher for encryption. Returns false on any keystore or key error, including a key the
     * system has invalidated (a subclass of InvalidKeyException), and true otherwise.
     */
    private boolean cipherInit(){
        try {
            fingerCipher = Cipher.getInstance(
                    KeyProperties.KEY_ALGORITHM_AES + "/"
                            + KeyProperties.BLOCK_MODE_CBC + "/"
                            + KeyProperties.ENCRYPTION_PADDING_PKCS7);
        }catch (NoSuchAlgorithmException e){e.printStackTrace();}
        catch (NoSuchPaddingException e){e.printStackTrace();}

        try {
            // Loading with null initializes the Android keystore, which needs no input stream or
            // password.
            keyStore.load(null);
            SecretKey secretKey = (SecretKey) keyStore.getKey(KEY_ALIAS, null);
            fingerCipher.init(Cipher.ENCRYPT_MODE, secretKey);
        }catch (IOException e){e.printStackTrace(); return false;}
        catch (NoSuchAlgorithmException e){e.printStackTrace(); return false;}
        catch (CertificateException e){e.printStackTrace(); return false;}
        catch (UnrecoverableKeyException e){e.printStackTrace(); return false;}
        catch (KeyStoreException e){e.printStackTrace(); return false;}
        catch (InvalidKeyException e){e.printStackTrace(); return false;}

        return true;
    }

    /**
     * Generates an AES key in the Android keystore under KEY_ALIAS. Each call generates again
     * under the same alias, replacing the earlier key. Block mode and padding here must match
     * those in cipherInit.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    private void generateKey(){
        try{
            // The "AndroidKeyStore" provider keeps keys in system storage, where they are
            // addressed by alias only.
            keyStore = KeyStore.getInstance("AndroidKeyStore");
        }catch (KeyStoreException e){e.printStackTrace();}

        KeyGenerator keyGenerator = null;
        try {
            keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
        }catch (NoSuchAlgorithmException e){e.printStackTrace();}
        catch (NoSuchProviderException e){e.printStackTrace();}

        try {
            keyStore.load(null);
            // The key may encrypt and decrypt with CBC and PKCS7 only. With user authentication
            // required and no validity duration set, each cipher operation needs its own
            // fingerprint authentication through the CryptoObject.
            keyGenerator.init(new KeyGenParameterSpec.Builder(
                    KEY_ALIAS, KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                    .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                    .setUserAuthenticationRequired(true)
                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7)
                    .build());
            keyGenerator.generateKey();
        }catch (IOException e){e.printStackTrace();}
        catch (NoSuchAlgorithmException e){e.printStackTrace();}
        catch (CertificateException e){e.printStackTrace();}
        catch (InvalidAlgorithmParameterException e){e.printStackTrace();}
    }

    @Override
    protected void onDestroy() {
        // A scan still running when the screen goes away is cancelled, releasing the sensor.
        if (fingerprintHandler != null) fingerprintHandler.stopAuthentication();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back press is consumed on key down, so it does nothing here; the user has to scan or
        // tap the pattern button. Other keys get the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
