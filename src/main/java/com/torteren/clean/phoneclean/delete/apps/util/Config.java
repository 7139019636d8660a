package com.torteren.clean.phoneclean.delete.apps.util;

/**
 * Shared intent extra keys and state values passed between the lock receiver, the password screens
 * and FingerprintHandler.
 */
public class Config {
    //runtime modes ( work modes)
    public static final String MODE = "RUNTIMEMODED";
    /**
     * Режим только проверки: после успешной проверки пользователь
     * возвращается на домашний экран.
     */
    public static final String MODE_ONLY_CHECK = "ONLY_CHECK_MODE";

    //keys to fingerprintReading screen
    public static final String GET_APPS_LIST = "apps_list";
    public static final String GET_PASSWORD = "get_password";
    public static final String GET_CALLING_APP = "calling_app";
    public static final String GET_THIS_APP_PASSWORD = "password_key_main";
    public static final String TRY_KEY_FOR_APP = "key_using";
    public static final String CURRENT_USING_STATE = "state";

    // states passed to the password screens
    public static final int SET_THIS_APP_KEY = 0; //this app wants obtain to password to setting this app
    /**
     * Values must stay distinct: FingerprintHandler treats GET_THIS_APP_KEY specially and every
     * other value as a request to launch the calling app.
     */
    public static final int SET_APPS_KEY = 1;
    public static final int GET_THIS_APP_KEY = 2; //password check before opening this app's main menu
    public static final int GET_OTHER_APP_KEY = 3; //other app wants obtain to password to working with phone


    public enum SensorState{
        NOT_SUPPORTED,
        NOT_BLOCKED,
        NO_FINGERPRINTS,
        READY
    }
}
