package com.brinotia.mobileframe.preferences;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Key/value settings of the app, kept in the SharedPreferences store "MobileFrameConfig".
 */
public class MobileFrameShareManager {
    // Name of the preference store (clearAllCookies leaves it alone)
    public static final String STORE_NAME = "MobileFrameConfig";

    private MobileFrameShareManager() {

    }

    private static SharedPreferences getStore(Context context) {
        return context.getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Read a string, "" when the key is not saved.
     */
    public static String getString(Context context, String key) {
        return getString(context, key, "");
    }

    /**
     * Read a string, defaultValue when the key is not saved.
     */
    public static String getString(Context context, String key, String defaultValue) {
        return getStore(context).getString(key, defaultValue);
    }

    /**
     * Save a string (written asynchronously with apply()).
     */
    public static void setString(Context context, String key, String value) {
        getStore(context).edit().putString(key, value).apply();
    }

    /**
     * Read a boolean, false when the key is not saved.
     */
    public static boolean getBool(Context context, String key) {
        return getBool(context, key, false);
    }

    /**
     * Read a boolean, defaultValue when the key is not saved.
     */
    public static boolean getBool(Context context, String key, boolean defaultValue) {
        return getStore(context).getBoolean(key, defaultValue);
    }

    /**
     * Save a boolean (written at once with commit(), so a flag set just before the process ends stays).
     */
    public static void setBool(Context context, String key, boolean value) {
        getStore(context).edit().putBoolean(key, value).commit();
    }
}
