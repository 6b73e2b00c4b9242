/*
 * Checks that the engine's config comes from the app's string resources, with only the host
 * replaced when the test server runs on another port. It then checks that launching the route
 * activity fetches the app's meta data and opens dashboard 100 with its page loaded. Finally it
 * checks that the launcher finishes when it is brought to the front again.
 */
package com.brinotia.mobileframe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.brinotia.mobileframe.base.BaseApplication;
import com.brinotia.mobileframe.config.MobileFrameConfig;
import com.brinotia.mobileframe.engine.MobileFrameEngine;
import com.brinotia.mobileframe.webview.activity.MobileFrameRouteActivity;
import com.brinotia.mobileframe.webview.activity.MobileFrameWebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends MobileFrameTestBase {

    @Test
    public void startHandsTheSettingsToTheEngineAndShowsTheEntryDashboard() {
        BaseApplication app = BaseApplication.getInstance();
        MobileFrameConfig config = MobileFrameEngine.getInstance().getConfig();
        assertEquals(PORT == SETTINGS_PORT ? app.getString(R.string.mobile_frame_server_host) : "http://127.0.0.1:" + PORT, config.serverHost);
        assertEquals(app.getString(R.string.mobile_frame_encompass_id), config.encompassID);
        assertEquals(app.getString(R.string.mobile_frame_app_id), config.mobileFrameAppID);

        ActivityController<MobileFrameRouteActivity> route = Robolectric.buildActivity(MobileFrameRouteActivity.class).setup();
        MobileFrameWebViewActivity page = openPage(waitForStarted(route.get()));
        // The meta request must carry the app ID from the settings as a query parameter.
        assertTrue(server.requestLog().stream().anyMatch(r -> r.startsWith("GET /MobileFrame/Meta?") && r.contains("MobileFrameAppID=7")));
        assertEquals(100, page.getDashboardId());
        waitFor("the entry page", () -> shadowOf(webViewOf(page)).getLastLoadDataWithBaseURL() != null);
        // The entry page is loaded as data with a base URL, and that base URL names the
        // dashboard's HTML resource and repeats its ID.
        assertTrue(shadowOf(webViewOf(page)).getLastLoadDataWithBaseURL().baseUrl.contains("/HtmlResources/100.html?DashboardID=100"));

        // Leaving the first page brings the launcher to the front: it finishes, so the app is left.
        route.pause().stop().restart();
        assertTrue(route.get().isFinishing());
    }
}
