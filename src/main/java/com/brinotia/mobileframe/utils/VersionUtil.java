package com.brinotia.mobileframe.utils;

import android.os.Build;

/**
 * Android version helpers.
 */
public class VersionUtil {

    private VersionUtil() {

    }

    /**
     * The SDK level the app runs on.
     */
    public static int sdk() {
        return Build.VERSION.SDK_INT;
    }
}
