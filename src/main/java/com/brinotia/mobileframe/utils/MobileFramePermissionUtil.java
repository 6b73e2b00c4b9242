package com.brinotia.mobileframe.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

/**
 * Runtime permission helpers.
 */
public class MobileFramePermissionUtil {

    private MobileFramePermissionUtil() {

    }

    /**
     * Whether the app holds the given permission.
     *
     * @param context    App Context
     * @param permission permission name, e.g. Manifest.permission.CAMERA
     * @return true when granted
     */
    public static boolean checkIfHasPermission(Context context, String permission) {
        return context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Open the system page with this app's details (where the user can grant permissions).
     *
     * @param context App Context or Activity
     */
    public static void openAppInfoSetting(Context context) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.parse("package:" + context.getPackageName()));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
