/*
 * Calls the page bridge's methods and checks, character for character, the JavaScript each one
 * sends back through EC_App.EventCenter: ResolveEvent with a raw value or null, and RejectEvent
 * with a message in backticks. Most methods are called by name through reflection in call(), which
 * wraps the given fields into JSON after an EventId and returns the answer for that event.
 * Location and QR scanning are called directly, because permission and activity results have to be
 * fed in between. The tests cover storage per database, bundle fetch, app info and config,
 * location, QR scanning, permissions and small page actions, host custom functions and engine
 * events. login() waits for eChat's unread-count script, so later answers are not mixed up with
 * it.
 */
package com.brinotia.mobileframe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.view.View;
import android.widget.ProgressBar;

import com.brinotia.mobileframe.base.BaseApplication;
import com.brinotia.mobileframe.config.MobileFrameConfig;
import com.brinotia.mobileframe.core.MobileFrameOfflineResourcesManager;
import com.brinotia.mobileframe.engine.MobileFrameEngine;
import com.brinotia.mobileframe.listeners.CallCustomNativeFunctionListener;
import com.brinotia.mobileframe.listeners.MobileFrameEngineDelegateListener;
import com.brinotia.mobileframe.preferences.MobileFrameShareManager;
import com.brinotia.mobileframe.scanQRCode.zxing.android.CaptureActivity;
import com.brinotia.mobileframe.webview.activity.MobileFrameRouteActivity;
import com.brinotia.mobileframe.webview.activity.MobileFrameWebViewActivity;
import com.brinotia.mobileframe.webview.jsNative.MobileFrameJsNative;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The bridge's answers through EC_App.EventCenter. */
@RunWith(RobolectricTestRunner.class)
public class BridgeTest extends MobileFrameTestBase {

    @Test
    public void storageSetsReadsRemovesAndListsKeysPerDatabase() throws Exception {
        MobileFrameWebViewActivity page = startApp();
        // Not logged in: Resource.db.
        assertEquals(resolved("s1", null), call(page, "s1", "StorageSetItem", "\"Key\":\"Orders.Last\",\"Content\":\"{\\\"n\\\":1}\""));
        // Content is kept as the text it was given, so the quoted 'x' and the number 2 are stored
        // as they are.
        call(page, "s2", "StorageSetItem", "\"Key\":\"Orders.Draft\",\"Content\":\"'x'\"");
        call(page, "s3", "StorageSetItem", "\"Key\":\"Other\",\"Content\":\"2\"");
        call(page, "s5", "StorageSetItem", "\"Key\":\"Old.Orders.A\",\"Content\":\"2\"");
        assertEquals(resolved("g1", "{\"n\":1}"), call(page, "g1", "StorageGetItem", "\"Key\":\"Orders.Last\""));
        // Keys match only when they start with the prefix: "Old.Orders.A" contains "Orders." but
        // is not listed, and "Other" lacks the prefix altogether.
        String keys = call(page, "k1", "StorageKeys", "\"Prefix\":\"Orders.\"");
        assertTrue(keys, keys.contains("\"Orders.Last\"") && keys.contains("\"Orders.Draft\"") && !keys.contains("Other") && !keys.contains("Old."));
        assertEquals(resolved("r1", null), call(page, "r1", "StorageRemoveItem", "\"Key\":\"Orders.Last\""));
        assertEquals(resolved("g2", null), call(page, "g2", "StorageGetItem", "\"Key\":\"Orders.Last\""));
        // A prefix that matches nothing resolves with an empty array rather than null.
        assertEquals(resolved("k2", "[]"), call(page, "k2", "StorageKeys", "\"Prefix\":\"Nothing\""));
        assertEquals(rejected("e1", "key cannot be empty"), call(page, "e1", "StorageSetItem", "\"Key\":\"\",\"Content\":\"1\""));
        // A missing Key is treated like an empty one; an empty Prefix has a message of its own.
        assertEquals(rejected("e2", "key cannot be empty"), call(page, "e2", "StorageGetItem", "\"Content\":\"1\""));
        assertEquals(rejected("e3", "key cannot be empty"), call(page, "e3", "StorageRemoveItem", "\"Key\":\"\""));
        assertEquals(rejected("e4", "Prefix cannot be empty"), call(page, "e4", "StorageKeys", "\"Prefix\":\"\""));

        // Logged in: the user's own cache database, which does not hold Resource.db's values.
        login(page);
        // "Other" was written before the login, to Resource.db, so the user's database answers
        // null for it.
        assertEquals(resolved("g3", null), call(page, "g3", "StorageGetItem", "\"Key\":\"Other\""));
        call(page, "s4", "StorageSetItem", "\"Key\":\"Other\",\"Content\":\"3\"");
        assertEquals(resolved("g4", "3"), call(page, "g4", "StorageGetItem", "\"Key\":\"Other\""));
        call(page, "s6", "StorageSetItem", "\"Key\":\"AnOther\",\"Content\":\"4\"");
        // "AnOther" contains "Other" but does not start with it, so only "Other" is listed.
        assertEquals(resolved("k3", "[\"Other\"]"), call(page, "k3", "StorageKeys", "\"Prefix\":\"Other\""));
    }

    @Test
    public void fetchAnswersBundleTextAsTemplateLiteralAndNothingOutside() throws Exception {
        MobileFrameWebViewActivity page = startApp();
        // HtmlFilesPath is the root of the bundle; Fetch resolves each relative Url against it.
        File html = new File(MobileFrameEngine.getInstance().getConfig().HtmlFilesPath);
        Files.createDirectories(new File(html, "tpl").toPath());
        Files.write(new File(html, "tpl/row.html").toPath(), "<td>`${price}` C:\\new</td>".getBytes(StandardCharsets.UTF_8));
        // The file holds a backtick, a "${" and a backslash, and each one comes back with a
        // backslash in front, so the text stays a valid template literal; the "?v=2" query is
        // dropped when the file is found.
        assertEquals("javascript:EC_App.EventCenter.ResolveEvent('f1', `<td>\\`\\${price}\\` C:\\\\new</td>`)",
                call(page, "f1", "Fetch", "\"Url\":\"tpl/row.html?v=2\""));
        // secret.txt sits next to the bundle root, so neither "../" nor a ".." after a real folder
        // reaches it: both fetches resolve null.
        Files.write(new File(html.getParentFile(), "secret.txt").toPath(), "secret".getBytes(StandardCharsets.UTF_8));
        assertEquals(resolved("f2", null), call(page, "f2", "Fetch", "\"Url\":\"../secret.txt\""));
        assertEquals(resolved("f3", null), call(page, "f3", "Fetch", "\"Url\":\"tpl/../../secret.txt\""));
    }

    @Test
    public void appInfoAndConfigAndSetAppConfigStartsTheAppOver() throws Exception {
        MobileFrameWebViewActivity page = startApp();
        String host = "http://127.0.0.1:" + PORT;
        // "X":1 is filler: call() always writes a comma after the EventId, so at least one field
        // is needed for the JSON to be valid.
        String info = call(page, "i1", "GetAppInfo", "\"X\":1");
        assertTrue(info, info.startsWith("javascript:EC_App.EventCenter.ResolveEvent('i1', {") && info.contains("\"EncompassID\":\"DEMO\"")
                && info.contains("\"MobileFrameAppID\":\"7\"") && info.contains("\"ServerHost\":\"" + host + "\"")
                && info.contains("\"DeviceSerialNum\":\"5f3a9c0d1e2b4a67\""));
        String config = call(page, "c1", "GetAppConfig", "\"X\":1");
        assertTrue(config, config.contains("\"EncompassID\":\"DEMO\"") && config.contains("\"UserAgent\":\"MobileFrame Android\"")
                && config.contains("\"DevTools\":false") && config.contains("\"ServerHost\":\"" + host + "\""));

        // A valid config; each rejected case below breaks exactly one field by text replacement.
        String ok = "\"EncompassID\":\"DEMO\",\"ServerHost\":\"" + host + "\",\"UserAgent\":\"MobileFrame QA\",\"DevTools\":true";
        assertEquals(rejected("c2", "Encompass can not be empty!"), call(page, "c2", "SetAppConfig", ok.replace("\"DEMO\"", "\"\"")));
        assertEquals(rejected("c3", "ServerHost can not be empty!"), call(page, "c3", "SetAppConfig", ok.replace(host, "")));
        // A host without its scheme fails the format check instead of the empty check.
        assertEquals(rejected("c4", "ServerHost is not in the correct format!"), call(page, "c4", "SetAppConfig", ok.replace(host, "127.0.0.1:" + PORT)));
        assertEquals(rejected("c5", "UserAgent can not be empty!"), call(page, "c5", "SetAppConfig", ok.replace("MobileFrame QA", "")));
        // The rejected calls leave the running config as it was.
        assertEquals("MobileFrame Android", MobileFrameEngine.getInstance().getConfig().userAgent);

        login(page);
        MobileFrameConfig old = MobileFrameEngine.getInstance().getConfig();
        // Once logged in, an accepted config resolves with null, finishes the page and starts
        // MobileFrameRouteActivity again.
        assertEquals(resolved("c6", null), call(page, "c6", "SetAppConfig", ok));
        Application app = RuntimeEnvironment.getApplication();
        waitFor("the app to start over", () -> {
            Intent started = shadowOf(app).getNextStartedActivity();
            return started != null && MobileFrameRouteActivity.class.getName().equals(started.getComponent().getClassName());
        });
        assertTrue(page.isFinishing());
        MobileFrameConfig now = MobileFrameEngine.getInstance().getConfig();
        // The engine now holds a different config object with the new values; the bundle no longer
        // has 100.html, and the login id is blanked.
        assertTrue(now != old && "MobileFrame QA".equals(now.userAgent) && now.devTools);
        assertFalse(new File(now.HtmlFilesPath, "100.html").exists());
        assertEquals("", MobileFrameShareManager.getString(app, "Login_AuthenticationID", ""));

        // A new process reads the saved values.
        BaseApplication.getInstance().onCreate();
        // Running the application's onCreate again rebuilds the engine config, which must come
        // back from what was saved.
        assertTrue("MobileFrame QA".equals(MobileFrameEngine.getInstance().getConfig().userAgent) && MobileFrameEngine.getInstance().getConfig().devTools);
    }

    @Test
    public void locationAnswersLastKnownWithPermissionAndRejectsWithout() throws Exception {
        MobileFrameWebViewActivity page = startApp();
        Application app = RuntimeEnvironment.getApplication();

        bridge(page).GetLocation("{\"EventId\":\"l1\"}");
        // The first call asks for fine location; the denial is fed back with request code 10002
        // and answered with RejectEvent whose JSON has Status "false".
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(page).getLastRequestedPermission().requestedPermissions[0]);
        page.onRequestPermissionsResult(10002, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_DENIED});
        String refused = event(page, "l1");
        assertTrue(refused, refused.startsWith("javascript:EC_App.EventCenter.RejectEvent('l1', `{") && refused.contains("\"Status\":\"false\""));
        // Asked before and no rationale to show: refused at once.
        bridge(page).GetLocation("{\"EventId\":\"l2\"}");
        // This second call gets no new request and is refused with the same Status.
        assertTrue(event(page, "l2").contains("\"Status\":\"false\""));

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(47.5);
        location.setLongitude(-122.25);
        location.setTime(System.currentTimeMillis());
        // With the permission granted and a GPS last known location set on the shadow, the answer
        // carries latitude and longitude as strings with Status "true".
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
        bridge(page).GetLocation("{\"EventId\":\"l3\"}");
        String found = event(page, "l3");
        assertTrue(found, found.startsWith("javascript:EC_App.EventCenter.ResolveEvent('l3', {") && found.contains("\"Latitude\":\"47.5\"")
                && found.contains("\"Longitude\":\"-122.25\"") && found.contains("\"Status\":\"true\""));
    }

    @Test
    public void scanQRCodeAsksForTheCameraAndResolvesTheDecodedText() throws Exception {
        MobileFrameWebViewActivity page = startApp();
        bridge(page).ScanQRCode("{\"EventId\":\"q1\"}");
        assertEquals(Manifest.permission.CAMERA, shadowOf(page).getLastRequestedPermission().requestedPermissions[0]);
        // A camera denial with request code 10001 is rejected with "No camera permission".
        page.onRequestPermissionsResult(10001, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(rejected("q1", "No camera permission"), event(page, "q1"));

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo()); // the device's back camera
        bridge(page).ScanQRCode("{\"EventId\":\"q2\"}");
        // The scan starts CaptureActivity for a result; the test builds that activity from the
        // same intent so the result can be returned to the page.
        ShadowActivity.IntentForResult scan = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(CaptureActivity.class.getName(), scan.intent.getComponent().getClassName());
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, scan.intent).setup().get();
        // The private camera field is read through reflection, so that preview frames can be
        // pushed through its shadow.
        Field field = CaptureActivity.class.getDeclaredField("camera");
        field.setAccessible(true);
        Camera camera = (Camera) field.get(capture);
        Camera.Size size = camera.getParameters().getPreviewSize();
        String text = "Order 'A-1' `x` ${y}";
        // width * height * 3 / 2 is the NV21 size: a full luminance plane followed by half as many
        // chroma bytes.
        shadowOf(camera).invokePreviewCallback(new byte[size.width * size.height * 3 / 2]); // a blank frame: no result yet
        assertFalse(capture.isFinishing());
        shadowOf(camera).invokePreviewCallback(qrFrame(text, size.width, size.height));
        assertTrue(capture.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(capture).getResultCode());
        shadowOf(page).receiveResult(scan.intent, Activity.RESULT_OK, shadowOf(capture).getResultIntent());
        // The decoded text resolves as a template literal: the backticks and "${" are escaped,
        // while the single quotes stay as they are.
        assertEquals(resolved("q2", "`Order 'A-1' \\`x\\` \\${y}`"), event(page, "q2"));
    }

    @Test
    public void permissionsLogReloadSettingsAndPdfProgress() throws Exception {
        MobileFrameWebViewActivity page = startApp();
        // Before login every code answers 0; after login EditOrders answers 1, while an unknown
        // code or an empty one answers 0.
        assertEquals(resolved("p1", "0"), call(page, "p1", "checkUserPermissions", "\"PermissionCode\":\"EditOrders\""));
        login(page);
        assertEquals(resolved("p2", "1"), call(page, "p2", "checkUserPermissions", "\"PermissionCode\":\"EditOrders\""));
        assertEquals(resolved("p3", "0"), call(page, "p3", "checkUserPermissions", "\"PermissionCode\":\"DeleteOrders\""));
        assertEquals(resolved("p4", "0"), call(page, "p4", "checkUserPermissions", "\"PermissionCode\":\"\""));

        bridge(page).Log("{\"Content\":\"hello from the page\"}");
        // Log writes the page's content to the log with a "From js: " prefix.
        assertTrue(ShadowLog.getLogs().stream().anyMatch(l -> l.msg.contains("From js: hello from the page")));

        // The reload count is read first, because the reload may run later; the wait then looks
        // for exactly one more.
        int reloads = shadowOf(webViewOf(page)).getReloadInvocations();
        bridge(page).Reload("{}");
        waitFor("a reload", () -> shadowOf(webViewOf(page)).getReloadInvocations() == reloads + 1);

        bridge(page).OpenAppSettings("{}");
        Intent settings = shadowOf(page).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // OpenAppSettings opens the system details screen for this app's own package.
        assertEquals("package:com.brinotia.mobileframe", settings.getDataString());

        ProgressBar progress = page.findViewById(R.id.web_progress);
        // Page 2 shows the bar at progress 2 of a maximum of 3, and page 3 hides it with GONE.
        bridge(page).LoadedPDFPage("{\"num\":\"2\"}");
        waitFor("the progress", () -> progress.getProgress() == 2);
        assertEquals(View.VISIBLE, progress.getVisibility());
        assertEquals(3, progress.getMax());
        bridge(page).LoadedPDFPage("{\"num\":\"3\"}");
        waitFor("the progress bar to go", () -> progress.getVisibility() == View.GONE);
    }

    @Test
    public void customNativeFunctionsGoToTheHostAndEventsReachThePage() throws Exception {
        MobileFrameWebViewActivity page = startApp();
        List<String> calls = new ArrayList<>();
        // The host delegate records each call, rejects the name "Fail" and answers anything else
        // with a Badge taken from Count.
        MobileFrameEngine.getInstance().setEngineDelegateListener(new MobileFrameEngineDelegateListener() {
            @Override
            public void callCustomNativeFunction(String name, Map<String, Object> data, CallCustomNativeFunctionListener listener) {
                calls.add(name + " " + data);
                if ("Fail".equals(name)) listener.reject("no `such` thing");
                else listener.resolve("{\"Badge\":" + data.get("Count") + "}");
            }

            @Override
            public void logOut() {
            }
        });
        // The JSON number 3 reaches the host map as 3.0, so the Badge answer and the recorded call
        // both show 3.0.
        assertEquals(resolved("n1", "{\"Badge\":3.0}"), call(page, "n1", "CallCustomNativeFunction", "\"FunctionName\":\"Badge\",\"Data\":{\"Count\":3}"));
        // Backticks in the host's reject message are escaped so that the message fits in the
        // template literal.
        assertEquals(rejected("n2", "no \\`such\\` thing"), call(page, "n2", "CallCustomNativeFunction", "\"FunctionName\":\"Fail\",\"Data\":{}"));
        // An empty FunctionName is rejected before the host is called, so only two calls are
        // recorded.
        assertEquals(rejected("n3", "FunctionName can not null"), call(page, "n3", "CallCustomNativeFunction", "\"FunctionName\":\"\",\"Data\":{}"));
        assertEquals("[Badge {Count=3.0}, Fail {}]", calls.toString());

        MobileFrameEngine.getInstance().emitEvent("OrderSaved", "{\"Note\":\"a`b\"}");
        // emitEvent sends the payload to ECP.Tools.EventBus.Emit as a template literal, with its
        // backtick escaped.
        waitFor("the event", () -> lastJs(page).equals("javascript:ECP.Tools.EventBus.Emit('OrderSaved', `{\"Note\":\"a\\`b\"}`);"));
    }

    /** NV21 frame with the QR code's modules in the luminance plane (dark 0, light 255). */
    private static byte[] qrFrame(String text, int width, int height) throws Exception {
        // Leaves at least a 20-pixel margin on each side; for a 640x480 preview, side is 440, and
        // a 440-wide matrix starts at x = 100 and y = 20.
        int side = Math.min(width, height) - 40;
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
        // Only the luminance plane is drawn; the chroma bytes stay zero.
        byte[] frame = new byte[width * height * 3 / 2];
        int left = (width - matrix.getWidth()) / 2;
        int top = (height - matrix.getHeight()) / 2;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int mx = x - left;
                int my = y - top;
                // Pixels outside the matrix count as light, which gives the code its quiet border.
                boolean dark = mx >= 0 && my >= 0 && mx < matrix.getWidth() && my < matrix.getHeight() && matrix.get(mx, my);
                // (byte) 255 is -1 as a signed byte, and it is read as full white luminance.
                frame[y * width + x] = dark ? 0 : (byte) 255;
            }
        }
        return frame;
    }

    private static void login(MobileFrameWebViewActivity page) {
        bridge(page).Login("{\"EventId\":\"login\",\"Username\":\"demo\",\"Password\":\"demo123\"}");
        // The login starts eChat, whose unread count is evaluated in the page last: let it pass first.
        waitFor("the login's unread count", () -> lastJs(page).startsWith("EC_App.UpdateUnreadCount("));
        // The login must leave a user logged on before the test goes on.
        assertTrue(MobileFrameOfflineResourcesManager.getInstance().userLoggedOn());
    }

    private static String resolved(String eventId, String result) {
        // The result is inserted raw, so callers pass text that is already valid JavaScript, such
        // as a quoted literal or JSON, and null becomes the literal null.
        return "javascript:EC_App.EventCenter.ResolveEvent('" + eventId + "', " + (result == null ? "null" : result) + ")";
    }

    private static String rejected(String eventId, String message) {
        // The message is placed between backticks without escaping, so callers pass it already
        // escaped, as the Fail case does.
        return "javascript:EC_App.EventCenter.RejectEvent('" + eventId + "', `" + message + "`)";
    }




    /** Calls a bridge method with an EventId and waits for the event's answer. */
    private static String call(MobileFrameWebViewActivity page, String eventId, String method, String fields) throws Exception {
        // The method is looked up by name with a single String parameter, and the fields must not
        // be empty, because they follow the EventId after a comma.
        MobileFrameJsNative.class.getMethod(method, String.class).invoke(bridge(page), "{\"EventId\":\"" + eventId + "\"," + fields + "}");
        return event(page, eventId);
    }
}
