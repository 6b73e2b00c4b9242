package com.brinotia.mobileframe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.brinotia.mobileframe.base.BaseApplication;
import com.brinotia.mobileframe.config.MobileFrameConfig;
import com.brinotia.mobileframe.engine.MobileFrameEngine;
import com.brinotia.mobileframe.webview.activity.MobileFrameWebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends MobileFrameTestBase {

    @Test
    public void startHandsTheSettingsToTheEngineAndShowsTheEntryDashboard() {
        BaseApplication app = BaseApplication.getInstance();
        MobileFrameConfig config = MobileFrameEngine.getInstance().getConfig();
        assertEquals(PORT == SETTINGS_PORT ? app.getString(R.string.mobile_frame_server_host) : "http://127.0.0.1:" + PORT, config.serverHost);
        assertEquals(app.getString(R.string.mobile_frame_encompass_id), config.encompassID);
        assertEquals(app.getString(R.string.mobile_frame_app_id), config.mobileFrameAppID);

        MobileFrameWebViewActivity page = startApp();
        assertTrue(server.requestLog().stream().anyMatch(r -> r.startsWith("GET /MobileFrame/Meta?") && r.contains("MobileFrameAppID=7")));
        assertEquals(100, page.getDashboardId());
        waitFor("the entry page", () -> shadowOf(webViewOf(page)).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(webViewOf(page)).getLastLoadDataWithBaseURL().baseUrl.contains("/HtmlResources/100.html?DashboardID=100"));
    }
}
