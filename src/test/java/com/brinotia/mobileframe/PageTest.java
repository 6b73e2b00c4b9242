/*
 * Checks how a page gets its content and how the bridge moves between pages. Local dashboards are
 * checked through the shadow WebView's last loadDataWithBaseURL: injected user values, status-bar
 * CSS, the draft folder and the container's background. Remote URLs are checked through the last
 * loaded URL and the platform DownloadManager. Navigation is traced through the activities each
 * page starts for a result. Back data is handed over with receiveResult, because activities built
 * by Robolectric do not pass results to each other.
 */
package com.brinotia.mobileframe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brinotia.mobileframe.config.MobileFrameConfig;
import com.brinotia.mobileframe.core.MobileFrameOfflineResourcesManager;
import com.brinotia.mobileframe.engine.MobileFrameEngine;
import com.brinotia.mobileframe.webview.activity.MobileFrameWebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** Pages loaded from disk or the net, and the bridge's navigation. */
@RunWith(RobolectricTestRunner.class)
public class PageTest extends MobileFrameTestBase {

    @Test
    public void localDashboardLoadsWithUserValuesStatusBarCssDraftFolderAndBackground() throws Exception {
        MobileFrameWebViewActivity entry = startApp();
        // Logs in through the bridge instead of loginDemo and waits on userLoggedOn.
        bridge(entry).Login("{\"EventId\":\"l1\",\"Username\":\"demo\",\"Password\":\"demo123\"}");
        waitFor("the login", () -> MobileFrameOfflineResourcesManager.getInstance().userLoggedOn());
        MobileFrameConfig config = MobileFrameEngine.getInstance().getConfig();

        // The base URL is a file URL of the dashboard's HTML with the intent's query string
        // appended, here HtmlFilesPath/100.html?DashboardID=100&Tab=2.
        ShadowWebView.LoadDataWithBaseURL load = loaded(openPage(dashboard(100, "DashboardID=100&Tab=2")));
        assertEquals("file:///" + config.HtmlFilesPath + "/100.html?DashboardID=100&Tab=2", load.baseUrl);
        // The user's values are injected as script constants ahead of the page's own content.
        assertTrue(load.data, load.data.contains("const UserName='demo';") && load.data.contains("UserID=1;")
                && load.data.contains("Distributor='DEMO';") && load.data.contains("Entry dashboard"));
        assertTrue(load.data.contains("<style>body{--enc-statusbar-height:"));
        // Injected after the page's first (multi-line) script and style, so the doctype stays first.
        assertTrue(load.data, load.data.startsWith("<!DOCTYPE html>") && load.data.contains("</script><script>const UserName="));

        // The draft environment reads the draft folder's copy.
        config.isGlobleDraft = true;
        // isGlobleDraft is on only while this page opens and is reset before the assertions, so
        // the later pages in this test read the normal folder.
        Files.write(new File(config.draftHtmlFilesPath, "100.html").toPath(),
                "<html><head><title>D</title></head><body>Draft of 100</body></html>".getBytes(StandardCharsets.UTF_8));
        load = loaded(openPage(dashboard(100, "DashboardID=100")));
        config.isGlobleDraft = false;
        assertEquals("file:///" + config.draftHtmlFilesPath + "/100.html?DashboardID=100", load.baseUrl);
        assertTrue(load.data.contains("Draft of 100"));

        // Dashboard 200's DefaultBackgroundColor (#336699) colours the container.
        MobileFrameWebViewActivity colored = openPage(dashboard(200, "DashboardID=200"));
        View container = colored.findViewById(R.id.fl_web_view_container);
        // 0xFF336699 is #336699 with full alpha.
        assertEquals(0xFF336699, ((ColorDrawable) container.getBackground()).getColor());
    }

    @Test
    public void remoteUrlLoadsWithActionBarAndFilesGoToTheDownloadManager() {
        startApp();
        String url = "http://127.0.0.1:" + PORT + "/MobileFrame/Help?x=1";
        // A RemoteUrl intent loads the URL directly and shows the action bar.
        MobileFrameWebViewActivity page = openPage(remote(url));
        waitFor("the remote page", () -> url.equals(shadowOf(webViewOf(page)).getLastLoadedUrl()));
        assertEquals(View.VISIBLE, page.findViewById(R.id.ll_actionbar).getVisibility());

        String pdf = "http://127.0.0.1:" + PORT + "/files/Report%202024.pdf";
        MobileFrameWebViewActivity download = openPage(remote(pdf));
        // The PDF goes to the DownloadManager instead of the WebView. The loop below probes
        // request ids 0 to 9, since the id the shadow assigned is not known here.
        waitFor("the download", () -> shadowOf((DownloadManager) download.getSystemService(Context.DOWNLOAD_SERVICE)).getRequestCount() == 1);
        DownloadManager.Request request = null;
        for (long id = 0; request == null && id < 10; id++) {
            request = shadowOf((DownloadManager) download.getSystemService(Context.DOWNLOAD_SERVICE)).getRequest(id);
        }
        assertEquals(pdf, shadowOf(request).getUri().toString());
        assertEquals("application/pdf", shadowOf(request).getMimeType());
        // The request allows both Wi-Fi and mobile networks.
        assertEquals(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE, shadowOf(request).getAllowedNetworkTypes());
        LinearLayout centre = download.findViewById(R.id.ll_actionbar_centre);
        // The action bar's title shows the file name still percent-encoded.
        assertEquals("Report%202024.pdf", ((TextView) centre.getChildAt(0)).getText().toString());
    }

    @Test
    public void navigationOpensRedirectsSwitchesAndGoesBackWithData() {
        MobileFrameWebViewActivity entry = startApp();

        // Open with a full Url starts a page for result with request code
        // ACTION_START_NEW_WEB_VIEW and the URL as its RemoteUrl.
        bridge(entry).Open("{\"Url\":\"https://example.com/a?b=1\"}");
        ShadowActivity.IntentForResult open = nextForResult(entry);
        assertEquals(MobileFrameWebViewActivity.ACTION_START_NEW_WEB_VIEW, open.requestCode);
        assertEquals("https://example.com/a?b=1", open.intent.getStringExtra("RemoteUrl"));

        bridge(entry).NavigateTo("{\"DashboardID\":200,\"Tab\":\"Open\"}");
        ShadowActivity.IntentForResult nav = nextForResult(entry);
        assertEquals(200, nav.intent.getIntExtra("DashboardID", 0));
        // The query string is built from the JSON fields in order, each followed by &:
        // DashboardID=200&Tab=Open&.
        assertEquals("DashboardID=200&Tab=Open&", nav.intent.getStringExtra("DashboardQueryString"));

        // A third page above, then RedirectTo a known dashboard: loaded in place, the pages between closed.
        MobileFrameWebViewActivity second = openPage(nav.intent);
        bridge(second).NavigateTo("{\"DashboardID\":\"200\"}");
        MobileFrameWebViewActivity third = openPage(nextForResult(second).intent);
        // Dashboard 100 exists, so it loads into third in place, From=Orders joins its query, and
        // the pages below it, entry and second, are finished.
        bridge(third).RedirectTo("{\"DashboardID\":\"100\",\"From\":\"Orders\"}");
        waitFor("the redirect", () -> entry.isFinishing() && second.isFinishing());
        assertFalse(third.isFinishing());
        assertEquals(100, third.getDashboardId());
        waitFor("dashboard 100 in place", () -> loaded(third).baseUrl.contains("/100.html?DashboardID=100&From=Orders&"));

        // SwitchTo a known dashboard loads it in the same page; an unknown one opens a new page.
        bridge(third).SwitchTo("{\"DashboardID\":\"200\"}");
        waitFor("dashboard 200 in place", () -> third.getDashboardId() == 200);
        assertFalse(third.isFinishing());
        // Dashboards 4242 and 4243 are unknown, so RedirectTo and SwitchTo each start a new page
        // instead.
        bridge(third).RedirectTo("{\"DashboardID\":\"4242\"}");
        assertEquals(4242, nextForResult(third).intent.getIntExtra("DashboardID", 0));
        bridge(third).SwitchTo("{\"DashboardID\":\"4243\"}");
        assertEquals(4243, nextForResult(third).intent.getIntExtra("DashboardID", 0));

        // NavigateBack: the closed page's data resolves the opener's event.
        MobileFrameWebViewActivity opener = openPage(dashboard(100, "DashboardID=100"));
        bridge(opener).NavigateTo("{\"DashboardID\":\"200\"}");
        ShadowActivity.IntentForResult child = nextForResult(opener);
        MobileFrameWebViewActivity childPage = openPage(child.intent);
        // NavigateBack finishes the page and sets its result. Once the test delivers that result,
        // the opener resolves "pick" with the Data JSON.
        bridge(childPage).NavigateBack("{\"EventId\":\"pick\",\"Data\":{\"Order\":\"A-1\"}}");
        waitFor("the page to close", childPage::isFinishing);
        assertFalse(opener.isFinishing());
        shadowOf(opener).receiveResult(child.intent, shadowOf(childPage).getResultCode(), shadowOf(childPage).getResultIntent());
        waitFor("the back data", () -> lastJs(opener).equals("javascript:EC_App.EventCenter.ResolveEvent('pick', {\"Order\":\"A-1\"})"));

        // Delta 2 closes the two top pages; the page below the closed ones gets the data.
        MobileFrameWebViewActivity p1 = openPage(dashboard(100, "DashboardID=100"));
        bridge(p1).NavigateTo("{\"DashboardID\":\"200\"}");
        ShadowActivity.IntentForResult toP2 = nextForResult(p1);
        MobileFrameWebViewActivity p2 = openPage(toP2.intent);
        MobileFrameWebViewActivity p3 = openPage(dashboard(200, "DashboardID=200"));
        // Delta 2 finishes p3 and p2. The data rides on p2's RESULT_OK result to p1, while p3 sets
        // no result intent. The Data value 1 comes back formatted as 1.0.
        bridge(p3).NavigateBack("{\"EventId\":\"d\",\"Delta\":2,\"Data\":1}");
        waitFor("two pages to close", () -> p3.isFinishing() && p2.isFinishing());
        assertFalse(p1.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(p2).getResultCode());
        assertEquals(null, shadowOf(p3).getResultIntent());
        shadowOf(p1).receiveResult(toP2.intent, shadowOf(p2).getResultCode(), shadowOf(p2).getResultIntent());
        waitFor("the Delta back data", () -> lastJs(p1).equals("javascript:EC_App.EventCenter.ResolveEvent('d', 1.0)"));
    }

    private static Intent remote(String url) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MobileFrameWebViewActivity.class);
        intent.putExtra(MobileFrameWebViewActivity.IntentParams_RemoteUrl, url);
        return intent;
    }

    /**
     * Waits for a loadDataWithBaseURL call and returns the latest one.
     */
    private static ShadowWebView.LoadDataWithBaseURL loaded(MobileFrameWebViewActivity page) {
        waitFor("a local page", () -> shadowOf(webViewOf(page)).getLastLoadDataWithBaseURL() != null);
        return shadowOf(webViewOf(page)).getLastLoadDataWithBaseURL();
    }

    /**
     * The one-slot array lets the lambda keep the intent it polled, because each
     * getNextStartedActivityForResult call takes that entry off the shadow's queue.
     */
    private static ShadowActivity.IntentForResult nextForResult(Activity activity) {
        ShadowActivity.IntentForResult[] next = new ShadowActivity.IntentForResult[1];
        waitFor("a page to be started", () -> (next[0] = shadowOf(activity).getNextStartedActivityForResult()) != null);
        return next[0];
    }
}
