package com.brinotia.mobileframe;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;

import com.brinotia.mobileframe.engine.MobileFrameEngine;
import com.brinotia.mobileframe.webview.activity.MobileFrameRouteActivity;
import com.brinotia.mobileframe.webview.activity.MobileFrameWebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

/**
 * Starts the app as Android does, against the server the settings name (start the stub server
 * first), and prints what it opened. Not part of `mvn test`; run it with
 * `mvn -B test -Dtest=RunApp`.
 */
@RunWith(RobolectricTestRunner.class)
public class RunApp {

    @Test
    public void run() {
        // A device has an ANDROID_ID; Robolectric's has none until one is set.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "5f3a9c0d1e2b4a67");
        System.out.println("Server host: " + MobileFrameEngine.getInstance().getConfig().serverHost);
        Activity route = Robolectric.buildActivity(MobileFrameRouteActivity.class).setup().get();
        Intent opened = MobileFrameTestBase.waitForStarted(route);
        System.out.println("Launcher opened: " + opened.getComponent().getClassName() + " " + opened.getExtras());
        MobileFrameWebViewActivity page = MobileFrameTestBase.openPage(opened);
        ShadowWebView webView = shadowOf(MobileFrameTestBase.webViewOf(page));
        MobileFrameTestBase.waitFor("the page", () -> webView.getLastLoadDataWithBaseURL() != null || webView.getLastLoadedUrl() != null);
        if (webView.getLastLoadDataWithBaseURL() != null) {
            System.out.println("Page shown: " + webView.getLastLoadDataWithBaseURL().baseUrl);
            System.out.println(webView.getLastLoadDataWithBaseURL().data);
        } else {
            System.out.println("Page shown: " + webView.getLastLoadedUrl());
        }
    }
}
