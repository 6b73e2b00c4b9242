package com.brinotia.mobileframe.base;

import android.app.Activity;
import android.os.Bundle;

/**
 * Base of the app's pages: keeps ActivityManager's stack of live activities up to date.
 */
public class BaseActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityManager.getInstance().addActivity(this);
    }

    @Override
    protected void onDestroy() {
        ActivityManager.getInstance().removeActivity(this);
        super.onDestroy();
    }
}
