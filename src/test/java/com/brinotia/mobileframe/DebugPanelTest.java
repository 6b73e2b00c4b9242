/*
 * Drives one page's debug panel end to end with devTools switched on. After a demo login and the
 * app's start, it waits for the offline resources to unzip and for queued IO, opens dashboard 200,
 * and fires the page-finished callback itself, because the shadow WebView does not call its
 * client. It then checks the panel's rows and that reload, clear, the draft switch, close and
 * logout each act on the WebView, the draft folder or the stored login.
 */
package com.brinotia.mobileframe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.Switch;

import com.brinotia.mobileframe.config.MobileFrameConfig;
import com.brinotia.mobileframe.core.MobileFrameOfflineResourcesManager;
import com.brinotia.mobileframe.engine.MobileFrameEngine;
import com.brinotia.mobileframe.preferences.MobileFrameShareManager;
import com.brinotia.mobileframe.webview.activity.MobileFrameWebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

/** The debug panel of a page when devTools is on. */
@RunWith(RobolectricTestRunner.class)
public class DebugPanelTest extends MobileFrameTestBase {

    @Test
    public void debugPanelListsTheStoredValuesAndActs() throws Exception {
        MobileFrameConfig config = MobileFrameEngine.getInstance().getConfig();
        // Set on the shared config before any page opens, so the page built below sees it.
        config.devTools = true;
        loginDemo();
        startApp();
        // Waits for the unzip flag to clear and then for the IO thread's queue, so later steps see
        // the files those tasks wrote.
        waitFor("the unzips", () -> !MobileFrameOfflineResourcesManager.getInstance().getUnZipStatus());
        drainIO();

        MobileFrameWebViewActivity page = openPage(dashboard(200, "DashboardID=200"));
        WebView webView = webViewOf(page);
        waitFor("the page", () -> shadowOf(webView).getLastLoadDataWithBaseURL() != null);
        // Passes the base URL the page actually loaded, as a real WebView would on finishing that
        // load.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, shadowOf(webView).getLastLoadDataWithBaseURL().baseUrl);

        View button = page.findViewById(R.id.debug_button);
        View area = page.findViewById(R.id.debug_area);
        assertEquals(View.VISIBLE, button.getVisibility());
        button.performClick();
        assertEquals(View.VISIBLE, area.getVisibility());
        // Only rows 2 to 4 are checked for text: the user, the dashboard and the session cookie.
        // Row 0's view holds the draft switch used further down.
        assertEquals(5, page.modelList.size());
        assertTrue(page.modelList.get(2).getSubName().contains("EncompassID: DEMO"));
        assertTrue(page.modelList.get(3).getSubName().contains("Dashboard: 200"));
        assertTrue(page.modelList.get(4).getSubName().contains("MobileFrameSession="));

        page.findViewById(R.id.reload).performClick();
        assertEquals(1, shadowOf(webView).getReloadInvocations());

        // A file placed in the draft folder shows that clear empties it; clearing also hides the
        // panel.
        File draftHtml = new File(config.draftHtmlFilesPath, "old.html");
        Files.writeString(draftHtml.toPath(), "<html></html>");
        page.findViewById(R.id.clear).performClick();
        assertFalse(draftHtml.exists());
        assertEquals(View.GONE, area.getVisibility());

        ListView list = page.findViewById(R.id.debug_list_view);
        Switch draftSwitch = list.getAdapter().getView(0, null, list).findViewById(R.id.switch_control);
        // Checking the switch reloads the page from DraftHtmlResources/200.html, whose data must
        // contain "draft".
        draftSwitch.setChecked(true);
        waitFor("the draft page", () -> shadowOf(webView).getLastLoadDataWithBaseURL().baseUrl.contains("/DraftHtmlResources/200.html"));
        assertTrue(shadowOf(webView).getLastLoadDataWithBaseURL().data.contains("draft"));

        button.performClick();
        page.findViewById(R.id.close).performClick();
        assertEquals(View.VISIBLE, button.getVisibility());
        page.findViewById(R.id.logout).performClick();
        // After logout the stored authentication ID is empty and the resources manager reports no
        // user.
        assertEquals("", MobileFrameShareManager.getString(page, "Login_AuthenticationID"));
        assertFalse(MobileFrameOfflineResourcesManager.getInstance().userLoggedOn());
    }
}
