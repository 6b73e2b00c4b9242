/*
 * Sets up the process on start: it stores itself as the static instance, builds the config and
 * hands it to the engine, installs the crash handler, and registers a receiver for the restart
 * action. On that broadcast it finishes each tracked page, rebuilds the config from the values
 * saved since, and launches the route page in a fresh task. Saved preference values win over
 * resource defaults, key by key.
 */
package com.brinotia.mobileframe.base;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.brinotia.mobileframe.R;
import com.brinotia.mobileframe.config.MobileFrameConfig;
import com.brinotia.mobileframe.engine.MobileFrameEngine;
import com.brinotia.mobileframe.preferences.MobileFrameShareManager;
import com.brinotia.mobileframe.utils.MobileFrameCrashHandler;
import com.brinotia.mobileframe.webview.activity.MobileFrameRouteActivity;

/**
 * The Application: builds MobileFrameConfig from the settings and the values SetAppConfig saved,
 * hands it to the engine, installs the crash handler, and starts the app over on ReStartApp.
 */
public class BaseApplication extends Application {

    /**
     * Null until onCreate runs; code such as the chat logic reads the application through
     * getInstance().
     */
    private static BaseApplication sInstance;

    public static BaseApplication getInstance() {
        return sInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
        // The config goes to the engine before anything logs: MobileFrameLogUtil reads it when it loads.
        MobileFrameEngine.getInstance().setConfig(buildConfig(), this);
        MobileFrameCrashHandler.getInstance().init(this);
        IntentFilter filter = new IntentFilter(MobileFrameEngine.ACTION_RESTART_APP);
        // From Android 13 the export flag can be given; NOT_EXPORTED keeps broadcasts from other
        // apps out of this receiver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(restartReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(restartReceiver, filter);
        }
    }

    // Settings first, then the values that syncConfigToSharedPreferences saved over them.
    private MobileFrameConfig buildConfig() {
        MobileFrameConfig config = new MobileFrameConfig(this);
        // The app ID always comes from resources; the next four use the saved value when its key
        // exists, else the resource value.
        config.mobileFrameAppID = getString(R.string.mobile_frame_app_id);
        config.encompassID = MobileFrameShareManager.getString(this, "EncompassID", getString(R.string.mobile_frame_encompass_id));
        config.serverHost = MobileFrameShareManager.getString(this, "ServerHost", getString(R.string.mobile_frame_server_host));
        config.userAgent = MobileFrameShareManager.getString(this, "UserAgent", getString(R.string.mobile_frame_user_agent));
        config.devTools = MobileFrameShareManager.getBool(this, "DevTool", getResources().getBoolean(R.bool.mobile_frame_dev_tools));
        // eChat enablement is read only from resources, never from saved values.
        config.setEnableEChat(getResources().getBoolean(R.bool.mobile_frame_echat_enable));
        return config;
    }

    private final BroadcastReceiver restartReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // finish() only requests closing; each BaseActivity leaves the manager's stack later,
            // in its onDestroy.
            for (Activity activity : ActivityManager.getInstance().getAllActivities()) {
                activity.finish();
            }
            // Rebuilt before the new start, so the route page sees values saved since launch.
            MobileFrameEngine.getInstance().setConfig(buildConfig(), BaseApplication.this);
            Intent start = new Intent(BaseApplication.this, MobileFrameRouteActivity.class);
            // NEW_TASK is needed to start a page from the application context; CLEAR_TASK drops
            // what is left of the old task.
            start.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(start);
        }
    };
}
