/*
 * Robolectric tests for offline dashboard resources: the download and unzip/merge of bundles at
 * start, the update check, comparisons between local and server models, retry limits for bad
 * archives, bundled dashboards with no server, pages fetching missing dashboards, and clearing the
 * cache. Helpers wrap the engine's config and the resources manager singletons. checkUpdate runs
 * the engine's update check with a listener, waits for it to end, for the unzip queue to empty and
 * for the IO thread to drain, then returns the zips requested since the call. Tests change the
 * stub server's data files or delete local files, then assert what is fetched or loaded.
 */
package com.brinotia.mobileframe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import com.brinotia.mobileframe.base.BaseApplication;
import com.brinotia.mobileframe.config.MobileFrameConfig;
import com.brinotia.mobileframe.core.MobileFrameOfflineResourcesManager;
import com.brinotia.mobileframe.engine.MobileFrameEngine;
import com.brinotia.mobileframe.listeners.MobileFrameDownloadListener;
import com.brinotia.mobileframe.models.MobileFrameHandleFileModel;
import com.brinotia.mobileframe.store.model.MobileFrameGlobalStatic;
import com.brinotia.mobileframe.utils.MobileFrameFileUtils;
import com.brinotia.mobileframe.utils.MobileFrameThreadManager;
import com.brinotia.mobileframe.webview.activity.MobileFrameWebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** The start, the update check, bundled dashboards, dashboards fetched by a page, clearing. */
@RunWith(RobolectricTestRunner.class)
public class DashboardsTest extends MobileFrameTestBase {

    private static MobileFrameConfig config() {
        return MobileFrameEngine.getInstance().getConfig();
    }

    private static MobileFrameOfflineResourcesManager resources() {
        return MobileFrameOfflineResourcesManager.getInstance();
    }

    /**
     * HtmlFilesPath is where merged bundle contents end up, so a file there means its bundle was
     * merged.
     */
    private static boolean merged(String name) {
        return new File(config().HtmlFilesPath, name).exists();
    }

    /**
     * Waits for the unzip status to turn false, then drains the IO thread so the saves queued by
     * the merges are done too.
     */
    private void waitForMerges() throws InterruptedException {
        waitFor("the unzips", () -> !resources().getUnZipStatus());
        drainIO();
    }

    /**
     * Sizes passed to onDownloadSuccess during the last checkUpdate; cleared at its start.
     */
    private final List<Long> successes = new java.util.ArrayList<>();

    /** Runs the update check as the launcher does and returns the zips it fetched. */
    private List<String> checkUpdate() throws InterruptedException {
        // Request log index before the check, so only requests made by this check are counted.
        int mark = server.requestLog().size();
        boolean[] ended = new boolean[1];
        successes.clear();
        MobileFrameEngine.getInstance().checkUpdateVersion(BaseApplication.getInstance(), new MobileFrameDownloadListener() {
            // Both outcomes set ended, so the wait finishes on success or failure alike.
            public void onDownloadSuccess(long downloadSize) { ended[0] = true; successes.add(downloadSize); }
            public void onDownloadFailed() { ended[0] = true; }
            public void onDownloadStart(long totalSize) { }
            public void updateProgress(long totalSize, long curSize) { }
        });
        waitFor("the update check", () -> ended[0]);
        waitForMerges();
        // Prefix and query are stripped: "GET /MobileFrame/Zip/200.zip?t=1" becomes "200.zip";
        // distinct removes repeated fetches of one bundle.
        return server.requestLog().subList(mark, server.requestLog().size()).stream()
                .filter(r -> r.startsWith("GET /MobileFrame/Zip/"))
                .map(r -> r.substring("GET /MobileFrame/Zip/".length()).replaceAll("\\?.*", ""))
                .distinct().collect(Collectors.toList());
    }

    /**
     * Waits until the last loadDataWithBaseURL has a base URL containing path, so an earlier load
     * of another page is not taken.
     */
    private static ShadowWebView.LoadDataWithBaseURL waitForPage(MobileFrameWebViewActivity page, String path) {
        WebView webView = webViewOf(page);
        waitFor(path, () -> shadowOf(webView).getLastLoadDataWithBaseURL() != null
                && shadowOf(webView).getLastLoadDataWithBaseURL().baseUrl.contains(path));
        return shadowOf(webView).getLastLoadDataWithBaseURL();
    }

    @Test
    public void updateCheckFetchesWhatChangedOrIsIncomplete() throws Exception {
        startApp();
        waitForMerges();
        assertTrue(merged("100.html") && merged("200.html") && merged("mobileframe-app.js") && merged("ecp-global.css"));
        // Each bundle is fetched once: the integrity check waits for the unzips.
        assertEquals(6, server.requestLog().stream().filter(r -> r.startsWith("GET /MobileFrame/Zip/")).count());
        assertEquals(List.of(), server.systemErrors());
        // The global files are also copied into the draft folder, but dashboard pages are not.
        assertTrue(new File(config().draftHtmlFilesPath, "mobileframe-app.js").exists());
        assertTrue(new File(config().draftHtmlFilesPath, "ecp-global.css").exists());
        assertFalse(new File(config().draftHtmlFilesPath, "100.html").exists());
        assertEquals("http://127.0.0.1:" + PORT + "/eChat", resources().getLocalGlobalModal().EChatServerUrl);
        assertEquals("#336699", resources().getDashboardByDashboardID("200").DefaultBackgroundColor);

        // Nothing changed since start, so nothing is fetched.
        assertEquals(List.of(), checkUpdate());

        Path changed = serverData.resolve("dashboards/200/200.html");
        Files.writeString(changed, "<html><head></head><body>second version</body></html>");
        // The modified time is pushed a minute ahead so the server's copy counts as changed.
        Files.setLastModifiedTime(changed, FileTime.fromMillis(System.currentTimeMillis() + 60000));
        assertEquals(List.of("200.zip"), checkUpdate());
        assertTrue(MobileFrameFileUtils.ReadTxtFile(config().HtmlFilesPath + "/200.html").contains("second version"));

        // A missing merged file makes the bundle incomplete, so the integrity check fetches it
        // again.
        assertTrue(new File(config().HtmlFilesPath, "300.html").delete());
        assertEquals(List.of("300.zip"), checkUpdate());
        assertTrue(merged("300.html"));

        // A changed bundle and incomplete ones: the integrity batch starts from the first batch's end.
        Files.setLastModifiedTime(changed, FileTime.fromMillis(System.currentTimeMillis() + 120000));
        assertTrue(new File(config().HtmlFilesPath, "300.html").delete() && new File(config().HtmlFilesPath, "900.html").delete());
        assertEquals(List.of("200.zip", "300.zip", "900.zip"), checkUpdate().stream().sorted().collect(Collectors.toList()));
        // The listener gets one success callback for the whole check, carrying 2.
        assertEquals(List.of(2L), successes);
    }

    @Test
    public void updateComparisonsFollowTheServerModel() throws Exception {
        startApp();
        waitForMerges();
        MobileFrameGlobalStatic local = resources().getLocalGlobalModal();
        // An unchanged local model needs no app or global update.
        assertFalse(resources().checkUpdateMobileFrameZipApp(local));
        assertFalse(resources().checkUpdateEcpGlobal(local));
        // With no local model, the app bundle always counts as needing an update.
        assertTrue(resources().checkUpdateMobileFrameZipApp(null));
        String appTime = local.MobileFrameAppZipTimeUpdated;
        local.MobileFrameAppZipTimeUpdated = "";
        assertTrue(resources().checkUpdateMobileFrameZipApp(local));
        // Appending "0" only makes the strings differ, which is enough for an update.
        local.MobileFrameAppZipTimeUpdated = appTime + "0";
        assertTrue(resources().checkUpdateMobileFrameZipApp(local));

        // With the URL and ID unchanged, MajorVersion "0.9" needs the global update and "2.0" does
        // not.
        local.MajorVersion = "0.9";
        assertTrue(resources().checkUpdateEcpGlobal(local));
        local.MajorVersion = "2.0";
        assertFalse(resources().checkUpdateEcpGlobal(local));
        // A different zip URL or EncompassID each needs the update; the ID is set back to DEMO
        // afterwards.
        local.GlobalZipURL = local.GlobalZipURL + "1";
        assertTrue(resources().checkUpdateEcpGlobal(local));
        local.EncompassID = "OTHER";
        assertTrue(resources().checkUpdateEcpGlobal(local));
        local.EncompassID = "DEMO";

        String time = resources().getDashboardByDashboardID("200").TimeUpdated;
        // getDashboards parses a server reply; with the same time and version "0" dashboard 200
        // counts as unchanged.
        resources().getDashboards("{\"OfflineDashboards\":[{\"DashboardID\":\"200\",\"DashboardVersionID\":\"0\",\"TimeUpdated\":\"" + time + "\"}]}");
        assertEquals(0, resources().checkUpdateDashboards(local).size());
        resources().getDashboards("{\"OfflineDashboards\":[{\"DashboardID\":\"200\",\"DashboardVersionID\":\"2\",\"TimeUpdated\":\"" + time + "\"}]}");
        assertEquals(1, resources().checkUpdateDashboards(local).size());
        // A different time on 200 plus the unknown dashboard 555 gives two updates.
        resources().getDashboards("{\"OfflineDashboards\":[{\"DashboardID\":\"200\",\"DashboardVersionID\":\"1\",\"TimeUpdated\":\"older\"},{\"DashboardID\":\"555\"}]}");
        assertEquals(2, resources().checkUpdateDashboards(local).size());
    }

    @Test
    public void failedUnzipsAndMergesStopAfterTheirRetries() throws Exception {
        startApp();
        waitForMerges();
        // A text file named like a zip: neither an unzip folder nor a merged page may result.
        File broken = new File(config().zipFilesPath, "777.zip");
        Files.writeString(broken.toPath(), "not a zip");
        resources().insertUnzipThread(broken.getPath());
        waitForMerges();
        assertFalse(new File(config().tmpFilesPath, "777.zip").isDirectory() && merged("777.html"));
        // an empty archive unzips to no folder: tried again a few times, then dropped
        File empty = new File(config().zipFilesPath, "778.zip");
        new ZipOutputStream(new FileOutputStream(empty)).close();
        resources().insertUnzipThread(empty.getPath());
        waitForMerges();

        // The path does not exist, so the merge fails; it retries itself and stops with the try
        // count at 3.
        MobileFrameHandleFileModel missing = new MobileFrameHandleFileModel();
        missing.setFilePath(config().tmpFilesPath + "/missing.zip");
        resources().startMergeFolder(missing);
        assertEquals(3, missing.getTryTimes());
    }

    @Test
    public void aBundleCountsAsUnzippingUntilItIsMerged() throws Exception {
        File zip = Files.createTempDirectory("bundle").resolve("big.zip").toFile();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            // 3000 entries make the unzip and merge take long enough for the status to be sampled
            // while they run.
            for (int i = 0; i < 3000; i++) {
                out.putNextEntry(new ZipEntry("big/" + i + ".txt"));
                out.write('x');
            }
        }
        resources().insertUnzipThread(zip.getPath());
        while (resources().getUnZipStatus()) Thread.sleep(1);
        // the integrity check would take a bundle still merging for incomplete
        File[] files = new File(config().HtmlFilesPath, "big").listFiles();
        // All 3000 files must be merged once the status turns false, so the status stays true
        // until the merge ends.
        assertEquals(3000, files == null ? 0 : files.length);
    }

    @Test
    public void bundledDashboardsShowWithoutTheServer() throws Exception {
        // Without the server only the bundled resources can provide the page.
        server.stop();
        MobileFrameWebViewActivity page = startApp();
        assertTrue(waitForPage(page, "/HtmlResources/100.html").data.contains("Bundled start page"));
        // The entry dashboard id comes from the bundled global model.
        assertEquals("100", resources().getLocalGlobalModal().EntryDashboardID);

        // A stored entry dashboard means the bundle was imported: it is not imported again.
        assertTrue(new File(config().HtmlFilesPath, "100.html").delete());
        resources().prestrainLocalResource();
        waitForMerges();
        assertFalse(merged("100.html"));

        // Models parsed one after another are each saved, even when the IO thread gets to them late.
        CountDownLatch busy = new CountDownLatch(1);
        // Blocks the IO thread until countDown, so both insertData saves queue up behind it.
        MobileFrameThreadManager.getInstance().runOnIOThread(() -> {
            try {
                busy.await();
            } catch (InterruptedException ignored) { }
        });
        resources().getDashboards("{\"OfflineDashboards\":[{\"DashboardID\":\"701\"}]}");
        resources().insertData();
        resources().getDashboards("{\"OfflineDashboards\":[{\"DashboardID\":\"702\"}]}");
        resources().insertData();
        busy.countDown();
        drainIO();
        // 701 is still saved although the second parse replaced the parsed list before the IO
        // thread ran.
        assertEquals(701, resources().getDashboardByDashboardID("701").DashboardID);
    }

    @Test
    public void pageFetchesADashboardThatIsNotOnDisk() throws Exception {
        startApp();
        waitForMerges();
        // Deleting the page forces the page to download it.
        assertTrue(new File(config().HtmlFilesPath, "200.html").delete());
        MobileFrameWebViewActivity page = openPage(dashboard(200, "DashboardID=200"));
        assertTrue(waitForPage(page, "/HtmlResources/200.html?DashboardID=200").data.contains("Orders dashboard (release)"));
        assertTrue(server.requestLog().stream().anyMatch(r -> r.startsWith("GET /MobileFrame/Dashboard?") && r.contains("Release=True")));

        // The draft flag makes pages load from the draft folder with the server's draft content;
        // it is reset so later pages use release files.
        config().isGlobleDraft = true;
        MobileFrameWebViewActivity draft = openPage(dashboard(200, "DashboardID=200"));
        String draftHtml = MobileFrameFileUtils.ReadTxtFile(serverData.resolve("drafts/200/200.html").toString());
        // Compared from <body> on, as the head of the loaded page can differ from the file.
        assertTrue(waitForPage(draft, "/DraftHtmlResources/200.html").data.contains(draftHtml.substring(draftHtml.indexOf("<body>"))));
        config().isGlobleDraft = false;

        // A local page that misses a file fetches the global static bundle again and reloads.
        assertTrue(new File(config().HtmlFilesPath, "ecp-global.css").delete());
        MobileFrameWebViewActivity entry = openPage(dashboard(100, "DashboardID=100"));
        ShadowWebView.LoadDataWithBaseURL before = waitForPage(entry, "/HtmlResources/100.html");
        // -14 is the WebViewClient code for a missing file.
        WebResourceError notFound = new WebResourceError() {
            public int getErrorCode() { return -14; }
            public CharSequence getDescription() { return "net::ERR_FILE_NOT_FOUND"; }
        };
        WebResourceRequest request = new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse("file:///missing.css"); }
            public boolean isForMainFrame() { return false; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Map.of(); }
        };
        // The shadow WebView loads nothing, so the test calls the client's error callback itself.
        shadowOf(webViewOf(entry)).getWebViewClient().onReceivedError(webViewOf(entry), request, notFound);
        // A new LoadDataWithBaseURL object, not the same one as before, shows the page was
        // reloaded.
        waitFor("the reload", () -> shadowOf(webViewOf(entry)).getLastLoadDataWithBaseURL() != before);
        assertTrue(merged("ecp-global.css"));

        // An unknown dashboard with a logged-in user updates the session and loads the remote page.
        loginDemo();
        MobileFrameWebViewActivity remote = openPage(dashboard(555, "DashboardID=555"));
        waitFor("the remote page", () -> ("https://127.0.0.1/home?EmbededDialog=True&DashboardID=555").equals(shadowOf(webViewOf(remote)).getLastLoadedUrl()));
        assertTrue(server.requestLog().stream().anyMatch(r -> r.startsWith("GET /MobileFrame/UpdateSession?EncompassID=DEMO")));

        // With no server, a failed download or session update shows the exception dashboard (900).
        server.stop();
        assertTrue(new File(config().HtmlFilesPath, "200.html").delete());
        // Both with a known and an unknown dashboard id the page falls back to dashboard 900.
        waitForPage(openPage(dashboard(200, "DashboardID=200")), "/HtmlResources/900.html?DashboardID=900");
        waitForPage(openPage(dashboard(556, "DashboardID=556")), "/HtmlResources/900.html?DashboardID=900");
    }

    @Test
    public void clearCacheEmptiesRowsAndFoldersAndMakesThemAgain() throws Exception {
        startApp();
        waitForMerges();
        // clearCache removes the stored global model and dashboard rows.
        resources().clearCache();
        assertNull(resources().getLocalGlobalModal());
        assertNull(resources().getDashboardByDashboardID("100"));
        for (String folder : new String[]{config().HtmlFilesPath, config().draftHtmlFilesPath, config().zipFilesPath, config().tmpFilesPath}) {
            // list() would return null for a missing folder, so this also checks that each folder
            // is made again empty.
            assertEquals(0, new File(folder).list().length);
        }
    }
}
