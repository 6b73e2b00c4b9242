/*
 * Robolectric tests for the crash handler, the error reports it sends, log uploads and the local
 * log files, run against the stub server and helpers of the MobileFrameTestBase parent. Each test
 * calls a public entry point (crash handler init, log util methods, JS bridge calls) and then
 * polls the stub server's recorded requests or the files on disk until the expected effect shows.
 * The crash test installs its own default uncaught handler before init and restores the earlier
 * one in finally, so later tests are unaffected. Helpers at the end pick out the crash report,
 * read log files and list zip entries.
 */
package com.brinotia.mobileframe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.webkit.WebView;

import com.brinotia.mobileframe.config.MobileFrameConfig;
import com.brinotia.mobileframe.core.MobileFrameOfflineResourcesManager;
import com.brinotia.mobileframe.engine.MobileFrameEngine;
import com.brinotia.mobileframe.preferences.MobileFrameShareManager;
import com.brinotia.mobileframe.store.model.MobileFrameSystemError;
import com.brinotia.mobileframe.utils.MobileFrameCrashHandler;
import com.brinotia.mobileframe.utils.MobileFrameLogUtil;
import com.brinotia.mobileframe.webview.activity.MobileFrameWebViewActivity;
import com.brinotia.mobileframe.webview.jsNative.MobileFrameJsNative;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class CrashAndLogTest extends MobileFrameTestBase {

    /**
     * The Robolectric application, passed to init and used for every shared-preference check.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    // A crash before the first sync is saved, handed on, and sent by the next start.
    @Test
    public void crashIsSavedHandedOnAndSentByTheNextStart() throws Exception {
        // One-element arrays let the handler lambda, which may only capture effectively final
        // locals, hand values back to the test thread.
        Throwable[] handedOn = new Throwable[1];
        MobileFrameSystemError[] saved = new MobileFrameSystemError[1];
        // Kept so finally can put it back; otherwise the test handler, with the crash handler over
        // it, would stay installed for later tests in the same JVM.
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        try {
            // Android always has a previous handler (it ends the process); the start installs ours over it.
            Thread.setDefaultUncaughtExceptionHandler((t, e) -> {
                handedOn[0] = e;
                // There the process ends: the report must be saved by now.
                saved[0] = MobileFrameOfflineResourcesManager.getInstance().getLastSystemError();
            });
            // Init runs after the test handler is set, so that handler is the previous one the
            // crash handler passes the throwable on to.
            MobileFrameCrashHandler.getInstance().init(app);
            Thread crashing = new Thread(() -> {
                throw new IllegalStateException("Order 'A' failed");
            });
            crashing.start();
            // join returns only after the thread has died and its uncaught handlers have run, so
            // both arrays are filled before the assertions read them.
            crashing.join();
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
        assertTrue(handedOn[0] instanceof IllegalStateException);
        // The title drops the single quotes: "Order 'A' failed" becomes "Order A failed", while
        // the report body still shows the raw message with its quotes.
        assertEquals("Order A failed", saved[0].SystemErrorTitle);
        assertTrue(MobileFrameShareManager.getBool(app, "IsCrashed"));

        // IsCrashed is set, so this start sends the saved report and clears the flag, as the last
        // assertion checks.
        startApp();
        waitFor("the crash report", () -> crashReport() != null);
        Map<String, String> sent = crashReport();
        assertEquals("Order A failed", sent.get("SystemErrorTitle"));
        assertEquals("java.lang.IllegalStateException", sent.get("SystemErrorType"));
        assertEquals("MobileFrame", sent.get("Page"));
        String text = sent.get("SystemError");
        // The body opens with "key = value" lines, each ending in " \n "; ECPVersion is empty
        // here, so two spaces follow its equals sign.
        assertTrue(text, text.startsWith("EncompassID = DEMO \n MobileFrameAppID = 7 \n "));
        assertTrue(text, text.contains("ECPVersion =  \n "));
        assertTrue(text, text.contains("\n\nOrder 'A' failed\n\n<b>Stack Trace:</b>\njava.lang.IllegalStateException: Order A failed"));
        assertFalse(MobileFrameShareManager.getBool(app, "IsCrashed"));
    }

    // Rules: title cut to 255, type "None" for anonymous classes, null message; w_s sends at
    // once with the extra text; a failed send sets IsCrashed again.
    @Test
    public void reportRulesImmediateSendAndFailedSend() throws Exception {
        // A leading space plus 300 x's: the first 255 characters are the space and 254 x's, and
        // dropping the space leaves 254.
        MobileFrameSystemError longOne = MobileFrameCrashHandler.getInstance().getSystemError(new RuntimeException(" " + "x".repeat(300)));
        assertEquals("x".repeat(254), longOne.SystemErrorTitle);
        // An anonymous subclass has no simple name, so the type is "None"; its null message gives
        // an empty title, but the body prints "null".
        MobileFrameSystemError anonymous = MobileFrameCrashHandler.getInstance().getSystemError(new RuntimeException() {
        });
        assertEquals("None", anonymous.SystemErrorType);
        assertEquals("", anonymous.SystemErrorTitle);
        assertTrue(anonymous.SystemError.contains("\n\nnull\n\n<b>Stack Trace:</b>\n"));

        // w_s sends at once, without waiting for a crash or a start, and appends the extra text at
        // the end of SystemError.
        MobileFrameLogUtil.w_s(new IllegalArgumentException("bad value"), "--extra--");
        waitFor("the w_s report", () -> server.systemErrors().stream().anyMatch(e -> "bad value".equals(e.get("SystemErrorTitle"))
                && e.get("SystemError").endsWith("--extra--")));

        // A saved error plus the IsCrashed flag reproduce the state a crash leaves; with the
        // server stopped, the send must fail.
        MobileFrameOfflineResourcesManager.getInstance().saveSystemError(longOne);
        MobileFrameShareManager.setBool(app, "IsCrashed", true);
        server.stop();
        MobileFrameEngine.getInstance().checkIfNeedSendSystemError(app);
        // The flag is cleared before the send is tried, so this holds right after the call; the
        // failure then sets it again later, which the next wait polls for.
        assertFalse(MobileFrameShareManager.getBool(app, "IsCrashed"));
        waitFor("IsCrashed set again", () -> MobileFrameShareManager.getBool(app, "IsCrashed"));
    }

    // A login with UploadDatabase 1 uploads; UploadLogs uploads again (twice) and resolves the id.
    @Test
    public void logUploadsCarryTheDatabasesAndResolveTheId() throws Exception {
        MobileFrameWebViewActivity page = startApp();
        WebView webView = webViewOf(page);
        MobileFrameJsNative js = (MobileFrameJsNative) shadowOf(webView).getJavascriptInterface("injectedObject");
        js.Login("{\"EventId\":\"l1\",\"Username\":\"uploader\",\"Password\":\"up123\"}");
        waitFor("the login upload", () -> server.uploadedLogs().size() == 1);
        // The login also hands the chat's unread count to the page; let that pass first.
        waitFor("the unread count", () -> "EC_App.UpdateUnreadCount(0);".equals(shadowOf(webView).getLastEvaluatedJavascript()));
        // The login upload is the first one recorded; its handheld id must match the one kept in
        // shared preferences.
        StubServer.UploadedLog first = server.uploadedLogs().get(0);
        assertEquals("Login after UploadDatabase = true", first.memo());
        assertEquals(MobileFrameShareManager.getString(app, "HandheldID"), first.handheldId());
        assertEquals("5", first.type());

        // The login upload was number 1, so the two UploadLogs calls expect the server to answer 2
        // and 3, and each page event is resolved with that id.
        for (String id : new String[]{"2", "3"}) {
            js.UploadLogs("{\"EventId\":\"u" + id + "\",\"Memo\":\"from page\"}");
            waitFor("upload " + id, () -> ("javascript:EC_App.EventCenter.ResolveEvent('u" + id + "', '" + id + "')")
                    .equals(shadowOf(webView).getLastEvaluatedJavascript()));
        }
        assertEquals(3, server.uploadedLogs().size());
        StubServer.UploadedLog last = server.uploadedLogs().get(2);
        assertEquals("from page", last.memo());
        List<String> names = entries(last.zip());
        // Zip entries sit under the public log folder's own name, e.g.
        // "<folder>/databases/Resource.db".
        String logs = new File(MobileFrameEngine.getInstance().getConfig().publicLogFilePath).getName();
        assertTrue(names.toString(), names.contains(logs + "/databases/Resource.db"));
        assertTrue(names.toString(), names.contains(logs + "/databases/102_UserCache.db"));
    }

    // w() appends "time pid-tid/TAG: message" to the day's file only with addLocalLog; p() only
    // logs; with both storage permissions the public folder's file is written.
    @Test
    public void localLogFilesFollowAddLocalLogAndThePermissions() throws Exception {
        MobileFrameConfig config = MobileFrameEngine.getInstance().getConfig();
        // The day's file name, e.g. "2024-01-31.log" for that date, built from today's date in the
        // default locale.
        String fileName = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date()) + ".log";
        File privateFile = new File(MobileFrameLogUtil.PRIVATE_LOG_FOLDER_PATH, fileName);

        // addLocalLog is read on each write, so flipping it on the shared config decides whether
        // that one line reaches the file.
        config.addLocalLog = false;
        MobileFrameLogUtil.w("Unit", "not kept");
        config.addLocalLog = true;
        MobileFrameLogUtil.w("Unit", "kept line");
        MobileFrameLogUtil.p("Unit", "console only");
        String text = read(privateFile);
        assertFalse(text.contains("not kept"));
        assertFalse(text.contains("console only"));
        String last = lastLine(text);
        // Expected line shape: date, time with milliseconds, zone offset, then "pid-tid/TAG:
        // message" with this process's pid.
        assertTrue(last, last.matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}\\.\\d{3} [+-]\\d{4} "
                + android.os.Process.myPid() + "-\\d+/Unit: kept line"));
        // p only writes to the log, with a "p: " prefix on the message.
        assertTrue(ShadowLog.getLogsForTag("Unit").stream().anyMatch(l -> l.msg.equals("p: console only")));

        // Both storage permissions are granted before setPublicLogFilePath recomputes the path, so
        // the public folder is used from then on.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        config.setPublicLogFilePath(app);
        MobileFrameLogUtil.w("Unit", "public line");
        File publicFile = new File(config.publicLogFilePath, fileName);
        assertFalse(publicFile.equals(privateFile));
        assertTrue(lastLine(read(publicFile)).endsWith("/Unit: public line"));
        assertFalse(read(privateFile).contains("public line"));
    }

    /**
     * Picks the report of the crash test's exception; null until it arrives, which the caller's
     * wait polls for.
     */
    private Map<String, String> crashReport() {
        return server.systemErrors().stream().filter(e -> "MobileFrame".equals(e.get("Page"))
                && "java.lang.IllegalStateException".equals(e.get("SystemErrorType"))).findFirst().orElse(null);
    }

    private static String read(File file) throws Exception {
        // Checked first so a missing file fails with its path rather than an IO exception.
        assertTrue(file + " missing", file.isFile());
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    private static String lastLine(String text) {
        // split drops trailing empty strings, so a final newline still leaves the last written
        // line at the end.
        String[] lines = text.split("\n");
        return lines[lines.length - 1];
    }

    private static List<String> entries(byte[] zip) throws Exception {
        List<String> names = new ArrayList<>();
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip))) {
            // Only entry names are needed; getNextEntry skips any unread data of the entry before.
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                names.add(e.getName());
            }
        }
        return names;
    }
}
