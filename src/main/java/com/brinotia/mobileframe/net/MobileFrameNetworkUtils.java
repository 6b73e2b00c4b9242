package com.brinotia.mobileframe.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network state helpers.
 */
public class MobileFrameNetworkUtils {

    private MobileFrameNetworkUtils() {

    }

    /**
     * Whether there is an active network that is connected.
     *
     * @param context App Context
     * @return true when connected
     */
    @SuppressWarnings("deprecation")
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
