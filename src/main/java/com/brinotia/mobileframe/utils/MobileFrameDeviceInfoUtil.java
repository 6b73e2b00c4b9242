/*
 * Static helpers that read device and app facts and extract zip archives. getDeviceInfo collects
 * engine configuration, build, screen and font data into a MobileFrameDeviceInfo, using isPad,
 * getAppVersion and getStatusBarHeight and caching the device ID in preferences. The smaller
 * helpers each answer one question, such as orientation, navigation bar presence or debug state,
 * by reading resources or system properties. unzipFile extracts an archive inside the task passed
 * to runOnIOThread and reports start, success or failure to an IArchiverListener. Every entry path
 * goes through resolveEntryFile, so an entry resolving outside the target folder aborts the
 * extraction.
 */
package com.brinotia.mobileframe.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.brinotia.mobileframe.base.BaseApplication;
import com.brinotia.mobileframe.engine.MobileFrameEngine;
import com.brinotia.mobileframe.listeners.IArchiverListener;
import com.brinotia.mobileframe.models.MobileFrameDeviceInfo;
import com.brinotia.mobileframe.preferences.MobileFrameShareManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

public class MobileFrameDeviceInfoUtil {
    /**
     * Values returned by getOrientation.
     */
    public static final int ORIENTATION_PORTRAIT = 0;
    public static final int ORIENTATION_LANDSCAPE = 1;

    /**
     * Fields are filled in order inside one try block; the first exception is logged and the
     * partly filled object is still returned, so later fields keep their initial values from
     * MobileFrameDeviceInfo.
     */
    public static MobileFrameDeviceInfo getDeviceInfo(Context context) {
        MobileFrameDeviceInfo deviceInfo = new MobileFrameDeviceInfo();
        try {

            deviceInfo.EncompassID = MobileFrameEngine.getInstance().getConfig().encompassID;
            deviceInfo.UserAgent = MobileFrameEngine.getInstance().getConfig().userAgent;
            deviceInfo.ServerHost = MobileFrameEngine.getInstance().getConfig().serverHost;
            deviceInfo.MobileFrameAppID = MobileFrameEngine.getInstance().getConfig().mobileFrameAppID;
            deviceInfo.DeviceName = android.os.Build.MODEL;
            // Phone versus tablet is decided by isPad from the screen-size class, not from the
            // model name.
            deviceInfo.DeviceModel = isPad(context) ? "AndroidPad" : "AndroidPhone";
            deviceInfo.DeviceModelName = android.os.Build.BRAND + " " + android.os.Build.MODEL;
            deviceInfo.SystemName = "Android ";
            deviceInfo.SystemVersion = Build.VERSION.RELEASE;
            deviceInfo.AppVersion = getAppVersion();
            // ANDROID_ID is read only when nothing is stored under "UUID", then saved there, so
            // later calls return the stored value.
            String serialNum = MobileFrameShareManager.getString(context, "UUID");
            if (MobileFrameStringUtils.isEmpty(serialNum)) {
                serialNum = android.provider.Settings.Secure.getString(context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
                MobileFrameShareManager.setString(context, "UUID", serialNum);
            }
            deviceInfo.DeviceSerialNum = serialNum;
            deviceInfo.StatusBarHeight = String.valueOf(getStatusBarHeight(context));

            deviceInfo.ScreenHeight = String.valueOf(MobileFramePxUtils.getScreenHeight(context));
            deviceInfo.ScreenWidth = String.valueOf(MobileFramePxUtils.getScreenWidth(context));


            // The navigation bar height is a fixed 44. NavSafeHeight adds the status bar height in
            // dp, so a 24 dp status bar gives "68". When the status bar resource is absent, the
            // value from getStatusBarHeight for -1 is added instead.
            deviceInfo.NavHeight = "44";
            deviceInfo.NavSafeHeight = (44 + getStatusBarHeight(context)) + "";

            deviceInfo.FontScale = String.valueOf(context.getResources().getConfiguration().fontScale);

        } catch (Exception e) {
            e.printStackTrace();
            MobileFrameLogUtil.w_s(e, "getDeviceInfo error");
        }
        return deviceInfo;
    }

    public static boolean isPad(Context context) {
        // Masking screenLayout keeps only the size bits; LARGE and XLARGE count as a pad, while
        // SMALL, NORMAL and UNDEFINED do not.
        int screenSize = context.getResources().getConfiguration().screenLayout &
                Configuration.SCREENLAYOUT_SIZE_MASK;
        if (screenSize >= Configuration.SCREENLAYOUT_SIZE_LARGE
                ) {
            return true;
        }
        return false;
    }

    /**
     * Get app versionName
     */
    public static String getAppVersion() {
        // Stays "" when the package lookup throws.
        String versionName = "";
        try {
            PackageInfo pInfo = BaseApplication.getInstance().getPackageManager()
                    .getPackageInfo(BaseApplication.getInstance().getPackageName(), 0);
            versionName = pInfo.versionName;

        } catch (Exception e) {
            e.printStackTrace();
            MobileFrameLogUtil.w_s(e, "getAppVersion error");
        }
        return versionName;
    }

    public static String getPackageName() {
        String packageName = "";
        try {
            // Looks up this application's own package and returns its name, or "" if the lookup
            // throws.
            PackageInfo pInfo = BaseApplication.getInstance().getPackageManager()
                    .getPackageInfo(BaseApplication.getInstance().getPackageName(), 0);
            packageName = pInfo.packageName;

        } catch (Exception e) {
            e.printStackTrace();
            MobileFrameLogUtil.w_s(e, "getPackageName error");
        }
        return packageName;
    }

    /**
     * Get the current direction of the screen
     */
    public static int getOrientation(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // A square screen, where width equals height, counts as landscape.
        if (dm.widthPixels >= dm.heightPixels) {
            // landscape
            return ORIENTATION_LANDSCAPE;
        } else {
            // Portrait
            return ORIENTATION_PORTRAIT;
        }
    }

    // status bar height in dp, read from the "status_bar_height" dimension resource
    public static int getStatusBarHeight(Context context) {
        int result = 0;
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // When the resource is absent, result becomes -1, and that value goes through px2dp like a
        // real height.
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        } else {
            result = -1;
        }

        return MobileFramePxUtils.px2dp(result, context);

    }


    /**
     * Get navigation bar height (i.e., the bottom bar of the phone’s navigation system)
     */
    public static int getNavigationBarHeight(Context context) {
        Resources resources = context.getResources();
        int resourceId = resources.getIdentifier("navigation_bar_height",
                "dimen", "android");
        //Get NavigationBar height
        return resources.getDimensionPixelSize(resourceId);
    }


    /**
     * Whether the device shows a navigation bar: the "qemu.hw.mainkeys" system property
     * overrides the "config_showNavigationBar" resource; if the property cannot be read,
     * false is returned.
     */
    public static boolean checkDeviceHasNavigationBar(Context context) {
        boolean hasNavigationBar = false;
        Resources rs = context.getResources();
        int id = rs.getIdentifier("config_showNavigationBar", "bool", "android");
        boolean showNavigationBar = id > 0 && rs.getBoolean(id);
        try {
            // SystemProperties is not part of the public SDK, so it is reached through reflection;
            // get is static, so the receiver passed to invoke is ignored.
            Class<?> systemPropertiesClass = Class.forName("android.os.SystemProperties");
            Method m = systemPropertiesClass.getMethod("get", String.class);
            String navBarOverride = (String) m.invoke(systemPropertiesClass, "qemu.hw.mainkeys");
            if ("1".equals(navBarOverride)) {
                hasNavigationBar = false;
            } else if ("0".equals(navBarOverride)) {
                hasNavigationBar = true;
            } else {
                hasNavigationBar = showNavigationBar;
            }
        } catch (Exception e) {

        }
        return hasNavigationBar;

    }

    /**
     * Determine whether the current apk is in debug State
     */
    public static boolean isApkInDebug(Context ctx) {
        try {
            ApplicationInfo info = ctx.getApplicationInfo();
            // The app counts as debuggable when the FLAG_DEBUGGABLE bit is set in its application
            // flags.
            return (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * The unzipPath check runs on the caller's thread. All later work, and the onStartArchiver,
     * onSuccessArchiver and later onFailArchiver calls, happen inside the task given to
     * runOnIOThread. The listener may be null at every callback.
     */
    public static void unzipFile(String path, String unzipPath, String password, IArchiverListener listener) {

        if (TextUtils.isEmpty(unzipPath)) {
            if (listener != null) {
                listener.onFailArchiver(path, "Path is null");
            }
            return;
        }

        MobileFrameThreadManager.getInstance().runOnIOThread(() -> {
            try {
                File files = new File(path);
                // A missing archive fails before onStartArchiver, so a listener can see a failure
                // without a start.
                if (!files.exists()) {
                    if (listener != null) {
                        listener.onFailArchiver(path, "File null exists");
                    }
                    return;
                }
                if (listener != null) {
                    listener.onStartArchiver();
                }
                ZipFile zipFile = new ZipFile(files);
                InputStream in = null;
                // Both branches open the same file for reading; the NIO stream is used on API 26
                // and later.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    in = Files.newInputStream(files.toPath());
                } else {
                    in = new FileInputStream(files);
                }

                // The archive and the entry stream are closed whether the unzip succeeds or fails.
                try (zipFile; ZipInputStream zipInputStream = new ZipInputStream(in)) {
                    ZipEntry zipEntry = null;
                    // Entries are listed through the ZipInputStream, but each file's bytes are
                    // read from zipFile by entry, so the archive is opened twice.
                    while ((zipEntry = zipInputStream.getNextEntry()) != null) {
                        String entryName = zipEntry.getName();
                        if (entryName != null) {
                            // Entries whose path contains "__MACOSX/" are skipped and never
                            // written.
                            if (entryName.contains("__MACOSX/")) {
                                continue;
                            }
                        }
                        // Every entry path is checked here, before the directory test, so a path
                        // escaping unzipPath throws IOException and ends the whole unzip through
                        // the catch below.
                        File f = resolveEntryFile(unzipPath, entryName);
                        if (zipEntry.isDirectory()) {
                            // Directory names end with "/", so the last character is dropped
                            // before resolving, e.g. "img/icons/" becomes "img/icons" before
                            // mkdirs.
                            String name = zipEntry.getName();

                            // get the full path of the unzipped folder and create a corresponding folder
                            name = name.substring(0, name.length() - 1);
                            File folder = resolveEntryFile(unzipPath, name);
                            folder.mkdirs();
                        } else {
                            // Parent folders are created here too, since an archive may list a
                            // file before its folder entry or have no folder entry at all.
                            if (f.getParentFile() != null && !f.getParentFile().exists()) {
                                f.getParentFile().mkdirs();
                            }
                            OutputStream outputStream = null;
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                outputStream = Files.newOutputStream(f.toPath());
                            } else {
                                outputStream = new FileOutputStream(f);
                            }

                            // Data is copied in 1024-byte chunks; both streams are closed by
                            // try-with-resources even if a read or write throws.
                            byte[] buf = new byte[1024];
                            int index = 0;
                            try (OutputStream out = outputStream; InputStream inputStream = zipFile.getInputStream(zipEntry)) {
                                while ((index = inputStream.read(buf)) != -1) {
                                    out.write(buf, 0, index);
                                }
                            }
                        }
                    }
                    zipInputStream.close();
                    // Success is reported only after every entry has been processed.
                    if (listener != null) {
                        listener.onSuccessArchiver(path);
                    }
                } catch (Exception e) {
                    // Errors while reading or writing entries end up here; files written before
                    // the error stay on disk.
                    e.printStackTrace();
                    if (listener != null) {
                        listener.onFailArchiver(path, e.getMessage());
                    }
                    MobileFrameLogUtil.w_s(e, "Unzip file error");
                }
            } catch (Exception e) {
                // This outer catch covers failures before the entry loop, such as opening the
                // ZipFile or its input stream.
                e.printStackTrace();
                if (listener != null) {
                    listener.onFailArchiver(path, e.getMessage());
                }
                MobileFrameLogUtil.w_s(e, "Unzip file error");
            }
        });


    }

    private static File resolveEntryFile(String unzipPath, String entryName) throws IOException {
        // Both paths are compared in canonical form, so "..", "." and symbolic links are resolved
        // before the check.
        String basePath = new File(unzipPath).getCanonicalPath();
        File target = new File(unzipPath + File.separator + entryName);
        String targetPath = target.getCanonicalPath();
        // A separator is appended so that a sibling folder sharing the name prefix fails. For base
        // "/data/app", "/data/app/x" passes, while "/data/app2/x" is rejected. An entry
        // "../secret" resolves to "/data/secret" and throws.
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        // A target equal to the base itself is also accepted, e.g. an entry "./" under unzipPath.
        if (!targetPath.equals(basePath) && !targetPath.startsWith(prefix)) {
            throw new IOException("Zip entry is outside of the target directory: " + entryName);
        }
        return target;
    }


}
