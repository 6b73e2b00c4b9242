package com.brinotia.mobileframe;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.brinotia.mobileframe.base.ActivityManager;
import com.brinotia.mobileframe.chat.MobileFrameChatLogic;
import com.brinotia.mobileframe.core.MobileFrameOfflineResourcesManager;
import com.brinotia.mobileframe.engine.MobileFrameEngine;
import com.brinotia.mobileframe.net.MobileFrameDownloadManager;
import com.brinotia.mobileframe.net.MobileFrameNetworkManager;
import com.brinotia.mobileframe.preferences.MobileFrameShareManager;
import com.brinotia.mobileframe.utils.MobileFrameCrashHandler;
import com.brinotia.mobileframe.utils.MobileFrameLocationUtil;
import com.brinotia.mobileframe.utils.MobileFrameThreadManager;
import com.brinotia.mobileframe.webview.activity.MobileFrameRouteActivity;
import com.brinotia.mobileframe.webview.activity.MobileFrameWebViewActivity;
import com.brinotia.mobileframe.webview.jsNative.MobileFrameJsNative;
import com.brinotia.mobileframe.webview.pool.MobileFrameWebViewReusePool;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import stubserver.StubServer;

/**
 * Runs each test against a fresh stub server (a copy of stubs/server/data on the settings' port)
 * and clears the app's singletons afterwards, since Robolectric makes a new Application per test.
 */
public abstract class MobileFrameTestBase {

    protected static final int SETTINGS_PORT = 18080;
    protected static final int PORT = Integer.getInteger("stub.port", SETTINGS_PORT);
    protected StubServer server;
    protected Path serverData;

    @Before
    public void startServer() throws IOException {
        // A device has an ANDROID_ID; Robolectric's has none until one is set.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "5f3a9c0d1e2b4a67");
        serverData = Files.createTempDirectory("stubdata");
        Path source = Paths.get("stubs/server/data");
        try (Stream<Path> files = Files.walk(source)) {
            for (Path p : (Iterable<Path>) files::iterator) {
                Path to = serverData.resolve(source.relativize(p).toString());
                if (Files.isDirectory(p)) Files.createDirectories(to);
                else Files.copy(p, to);
            }
        }
        server = new StubServer(PORT, serverData);
        server.start();
        if (PORT != SETTINGS_PORT) {
            // Another port (-Dstub.port=...), e.g. to run two test runs at once: the saved value wins.
            MobileFrameEngine.getInstance().getConfig().serverHost = "http://127.0.0.1:" + PORT;
            MobileFrameEngine.getInstance().syncConfigToSharedPreferences(RuntimeEnvironment.getApplication());
        }
    }

    @After
    public void stopServerAndReset() throws Exception {
        drainIO();
        server.stop();
        for (Class<?> c : new Class<?>[]{MobileFrameEngine.class, MobileFrameOfflineResourcesManager.class,
                MobileFrameNetworkManager.class, MobileFrameDownloadManager.class, MobileFrameChatLogic.class,
                ActivityManager.class, MobileFrameWebViewReusePool.class, MobileFrameCrashHandler.class,
                MobileFrameLocationUtil.class}) {
            for (Field f : c.getDeclaredFields()) {
                if (java.lang.reflect.Modifier.isStatic(f.getModifiers()) && f.getType() == c) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
    }

    /**
     * Logs in as the stub server's demo user through the engine and waits for the session, and,
     * once a global static names the chat server, for the chat requests that follow a login.
     */
    protected void loginDemo() {
        MobileFrameEngine.getInstance().login(RuntimeEnvironment.getApplication(), "demo", "demo123", null);
        waitFor("the login", () -> !MobileFrameShareManager.getString(RuntimeEnvironment.getApplication(), "EncompassSessionID").isEmpty());
        if (MobileFrameOfflineResourcesManager.getInstance().getLocalGlobalModal() != null) {
            waitFor("the chat session", () -> server.requestLog().contains("POST /eChat/GetUnreadMessageGroups2010"));
        }
    }

    /** Waits until the IO thread has run everything queued so far. */
    protected static void drainIO() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        MobileFrameThreadManager.getInstance().runOnIOThread(done::countDown);
        done.await(20, TimeUnit.SECONDS);
    }

    /** Runs the main looper until the condition holds (background threads post their results to it). */
    protected static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("Timed out waiting for " + what);
    }

    /** The next activity the given one started, once it has started one. */
    protected static Intent waitForStarted(Activity activity) {
        Intent[] started = new Intent[1];
        waitFor("an activity to be started", () -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return started[0];
    }

    /** Starts the app as Android does: the launcher, then the page it opens. */
    protected MobileFrameWebViewActivity startApp() {
        Activity route = Robolectric.buildActivity(MobileFrameRouteActivity.class).setup().get();
        return openPage(waitForStarted(route));
    }

    /** The intent that opens a dashboard's page. */
    protected static Intent dashboard(int id, String query) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MobileFrameWebViewActivity.class);
        intent.putExtra(MobileFrameWebViewActivity.IntentParams_DashboardID, id);
        intent.putExtra(MobileFrameWebViewActivity.IntentParams_DashboardQueryString, query);
        return intent;
    }

    protected static MobileFrameWebViewActivity openPage(Intent intent) {
        MobileFrameWebViewActivity page = Robolectric.buildActivity(MobileFrameWebViewActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
        return page;
    }

    protected static MobileFrameJsNative bridge(MobileFrameWebViewActivity page) {
        return (MobileFrameJsNative) shadowOf(webViewOf(page)).getJavascriptInterface("injectedObject");
    }

    protected static String lastJs(MobileFrameWebViewActivity page) {
        String js = shadowOf(webViewOf(page)).getLastEvaluatedJavascript();
        return js == null ? "" : js;
    }

    /** The script that resolved or rejected the event (main looper tasks run one by one, so a later script cannot hide it). */
    protected static String event(MobileFrameWebViewActivity page, String id) throws InterruptedException {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            if (lastJs(page).contains("Event('" + id + "'")) {
                return lastJs(page);
            }
            if (looper.isIdle()) {
                Thread.sleep(10);
            } else {
                looper.runOneTask();
            }
        }
        throw new AssertionError("Timed out waiting for event " + id);
    }

    protected static WebView webViewOf(MobileFrameWebViewActivity page) {
        return (WebView) ((FrameLayout) page.findViewById(R.id.fl_web_view_container)).getChildAt(0);
    }
}
