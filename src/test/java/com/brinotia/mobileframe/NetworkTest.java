/*
 * Exercises the JavaScript bridge's network calls against the stub server. Each test starts the
 * app, logs in the demo user and calls a bridge method with a JSON string. It then reads back,
 * through event(), the script that resolves or rejects that EventId. SubmitAPIRequest answers are
 * unescaped from their template literal by body() and compared with what the stub's Echo endpoint
 * recorded; DownloadFile answers yield a quoted path that is checked on disk. Raw ServerSockets
 * play a silent server and a truncating one, and the cookie tests compare each request's Cookie
 * header with the platform CookieManager.
 */
package com.brinotia.mobileframe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.webkit.CookieManager;

import com.brinotia.mobileframe.base.BaseApplication;
import com.brinotia.mobileframe.engine.MobileFrameEngine;
import com.brinotia.mobileframe.webview.activity.MobileFrameWebViewActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

/** SubmitAPIRequest, DownloadFile / OpenFile, cookies. */
@RunWith(RobolectricTestRunner.class)
public class NetworkTest extends MobileFrameTestBase {

    private final Context app = BaseApplication.getInstance();
    /**
     * Base of the stub server's URLs, used for full-URL requests and for looking up the
     * CookieManager's cookies.
     */
    private final String host = "http://127.0.0.1:" + PORT;

    @Test
    public void submitApiRequestPostsHeadersFormFieldsAndABase64File() throws Exception {
        MobileFrameWebViewActivity page = startApp();
        loginDemo();
        // A relative Url is resolved against the configured server host. BodyData entries become
        // form fields, and the one marked IsBase64 is sent as a file with its data-URL prefix
        // dropped, as the Base64 assertion below shows.
        bridge(page).SubmitAPIRequest("{\"EventId\":\"a1\",\"Url\":\"api/Echo\",\"Method\":\"POST\",\"Timeout\":30,\"BodyString\":\"\","
                + "\"Headers\":[{\"Header\":\"X-Trace\",\"Value\":\"t-1\"}],"
                + "\"BodyData\":[{\"Name\":\"Note\",\"Value\":\"hello\"},"
                + "{\"Name\":\"photo.png\",\"IsBase64\":true,\"Value\":\"data:image/png;base64,iVBORw0KGgo=\"}]}");
        // event() runs main-looper tasks until the script for a1 appears; body() then unescapes
        // its template literal into the JSON the server answered.
        JSONObject answer = new JSONObject(body(event(page, "a1")));

        // lastEcho is the stub's record of the last request it received, so these checks see what
        // actually reached the server.
        Map<String, Object> echo = server.lastEcho();
        assertEquals("POST", echo.get("Method"));
        assertEquals("t-1", ((Map<?, ?>) echo.get("Headers")).get("X-Trace"));
        assertEquals("hello", ((Map<?, ?>) echo.get("Form")).get("Note"));
        Map<?, ?> file = (Map<?, ?>) ((java.util.List<?>) echo.get("Files")).get(0);
        assertEquals("photo.png", file.get("FileName"));
        assertEquals("iVBORw0KGgo=", file.get("Base64"));
        // the page gets the body the server answered
        assertEquals("hello", answer.getJSONObject("Form").getString("Note"));
        assertEquals("photo.png", answer.getJSONArray("Files").getJSONObject(0).getString("FileName"));
    }

    @Test
    public void submitApiRequestGetAndBodyStringAndTheErrorAnswers() throws Exception {
        MobileFrameWebViewActivity page = startApp();
        loginDemo();
        // a full URL of the server and a GET with a header
        bridge(page).SubmitAPIRequest("{\"EventId\":\"g1\",\"Url\":\"" + host + "/api/Echo?q=7\",\"Method\":\"GET\","
                + "\"Headers\":[{\"Header\":\"X-Trace\",\"Value\":\"${g}\"}]}");
        String js = event(page, "g1");
        // Inside the template literal the header comes back as \${g}, so the page cannot
        // interpolate it; body() drops the backslash again.
        assertTrue(js, js.contains("\"X-Trace\":\"\\${g}\"")); // the page does not evaluate ${...} of the answer
        JSONObject get = new JSONObject(body(js));
        assertEquals("GET", get.getString("Method"));
        assertEquals("7", get.getJSONObject("Query").getString("q"));
        assertEquals("${g}", get.getJSONObject("Headers").getString("X-Trace"));

        // BodyString is sent raw with the given Content-Type instead of as form fields.
        bridge(page).SubmitAPIRequest("{\"EventId\":\"g2\",\"Url\":\"api/Echo?ok=1\",\"Method\":\"POST\","
                + "\"ContentType\":\"application/json\",\"BodyString\":\"{\\\"a\\\":1}\"}");
        JSONObject post = new JSONObject(body(event(page, "g2")));
        assertEquals("{\"a\":1}", post.getString("BodyString"));
        assertTrue(post.getJSONObject("Headers").getString("Content-Type").startsWith("application/json"));
        assertTrue(post.getBoolean("Status"));

        bridge(page).SubmitAPIRequest("{\"EventId\":\"g3\",\"Url\":\"api/Echo?status=404\",\"Method\":\"GET\"}");
        // A non-2xx status rejects with its reason phrase in backticks, while an errorCode
        // reported by the server rejects with "Error" followed by the code, as g4 shows.
        assertEquals("javascript:EC_App.EventCenter.RejectEvent('g3', `Not Found`)", event(page, "g3"));

        bridge(page).SubmitAPIRequest("{\"EventId\":\"g4\",\"Url\":\"api/Echo?errorCode=1005\",\"Method\":\"GET\"}");
        assertEquals("javascript:EC_App.EventCenter.RejectEvent('g4', `Error 1005`)", event(page, "g4"));

        // a server that does not answer within the request's Timeout: rejected after that many seconds
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            // Port 0 picks a free port. The OS queues the connection, but nothing ever reads or
            // answers it, so only the request's Timeout of 1 second can end g5. The 5000 ms bound
            // shows that this timeout, and not a longer one, ended it.
            MobileFrameEngine.getInstance().getConfig().serverHost = "http://127.0.0.1:" + silent.getLocalPort();
            long start = System.currentTimeMillis();
            bridge(page).SubmitAPIRequest("{\"EventId\":\"g5\",\"Url\":\"api/Echo\",\"Method\":\"GET\",\"Timeout\":1}");
            assertTrue(event(page, "g5").startsWith("javascript:EC_App.EventCenter.RejectEvent('g5'"));
            assertTrue(System.currentTimeMillis() - start < 5000);
        }

        // a 200 answer whose body breaks off is rejected
        try (ServerSocket cut = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            // The thread reads the request, then promises a 100-byte body but writes only 4 bytes
            // and closes the socket. The client therefore sees a 200 whose body breaks off.
            new Thread(() -> {
                try (Socket s = cut.accept()) {
                    BufferedReader request = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
                    // The empty loop consumes the header block up to the blank line before the
                    // answer is written.
                    for (String line = request.readLine(); line != null && !line.isEmpty(); line = request.readLine()) { }
                    s.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 100\r\n\r\n{\"a\"".getBytes(StandardCharsets.UTF_8));
                } catch (IOException ignored) { }
            }).start();
            MobileFrameEngine.getInstance().getConfig().serverHost = "http://127.0.0.1:" + cut.getLocalPort();
            bridge(page).SubmitAPIRequest("{\"EventId\":\"g6\",\"Url\":\"api/Echo\",\"Method\":\"GET\"}");
            assertTrue(event(page, "g6").startsWith("javascript:EC_App.EventCenter.RejectEvent('g6'"));
        }
    }

    @Test
    public void downloadFileSavesTheAnswerUnderCachesPathAndOpenFileShowsIt() throws Exception {
        MobileFrameWebViewActivity page = startApp();
        loginDemo();
        // FilePath is taken relative to cachesPath, and the event resolves with the full saved
        // path in quotes.
        bridge(page).DownloadFile("{\"EventId\":\"d1\",\"Url\":\"" + host + "/api/Echo?doc=1\",\"FilePath\":\"docs/echo.json\"}");
        String path = quoted(event(page, "d1"));

        File saved = new File(MobileFrameEngine.getInstance().getConfig().cachesPath, "docs/echo.json");
        assertEquals(saved.getPath(), path);
        JSONObject content = new JSONObject(new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8));
        assertEquals("GET", content.getString("Method"));
        assertEquals("1", content.getJSONObject("Query").getString("doc"));

        // OpenFile starts an ACTION_VIEW intent that grants read permission on the file's URI.
        // Only the URI's tail is compared, since the rest of the URI is not fixed here.
        bridge(page).OpenFile("{\"EventId\":\"o1\",\"FilePath\":\"" + path + "\"}");
        // Read without waitFor, which relies on OpenFile starting the activity before it returns.
        Intent view = shadowOf(page).getNextStartedActivity();
        assertNotNull(view);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertTrue(view.getData().toString().endsWith("/docs/echo.json"));
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void downloadFilePostDataNamesFromTheServerBase64DataAndRefusals() throws Exception {
        MobileFrameWebViewActivity page = startApp();
        loginDemo();
        String cachesPath = MobileFrameEngine.getInstance().getConfig().cachesPath;
        // PostData turns the download into a POST whose fields arrive as form values; Qty 3
        // arrives as the string "3".
        bridge(page).DownloadFile("{\"EventId\":\"p1\",\"Url\":\"" + host + "/api/Echo\",\"FilePath\":\"posted.json\","
                + "\"PostData\":{\"Order\":\"A-1\",\"Qty\":3}}");
        assertEquals(cachesPath + "/posted.json", quoted(event(page, "p1")));
        assertEquals("POST", server.lastEcho().get("Method"));
        assertEquals("A-1", ((Map<?, ?>) server.lastEcho().get("Form")).get("Order"));
        assertEquals("3", ((Map<?, ?>) server.lastEcho().get("Form")).get("Qty"));

        // no FilePath: the name comes from Content-Disposition, under tmpFilesPath
        bridge(page).DownloadFile("{\"EventId\":\"p2\",\"Url\":\"" + host + "/api/Echo?file=report.txt\"}");
        // With no FilePath, the file is saved under tmpFilesPath with the name the server gave,
        // report.txt.
        String named = quoted(event(page, "p2"));
        assertEquals(MobileFrameEngine.getInstance().getConfig().tmpFilesPath + "/report.txt", named);
        assertTrue(new File(named).isFile());

        // a base64 data string is written without a request
        int requests = server.requestLog().size();
        bridge(page).DownloadFile("{\"EventId\":\"p3\",\"Url\":\"data:text/plain;base64,SGVsbG8=\",\"FilePath\":\"b64/hello.txt\"}");
        String decoded = quoted(event(page, "p3"));
        assertEquals("Hello", new String(Files.readAllBytes(new File(decoded).toPath()), StandardCharsets.UTF_8));
        assertEquals(requests, server.requestLog().size());

        // a plain file name whose download fails leaves nothing at its path
        bridge(page).DownloadFile("{\"EventId\":\"p7\",\"Url\":\"" + host + "/api/Echo?status=404\",\"FilePath\":\"lost.txt\"}");
        // The 404 rejects the event, and no partial lost.txt is left in cachesPath.
        assertEquals("javascript:EC_App.EventCenter.RejectEvent('p7', `Not Found`)", event(page, "p7"));
        assertFalse(new File(cachesPath, "lost.txt").exists());

        // A FilePath that climbs out of cachesPath with .. is rejected, and nothing is written in
        // cachesPath's parent.
        bridge(page).DownloadFile("{\"EventId\":\"p4\",\"Url\":\"" + host + "/api/Echo\",\"FilePath\":\"../outside.txt\"}");
        assertEquals("javascript:EC_App.EventCenter.RejectEvent('p4', `FilePath is not valid`)", event(page, "p4"));
        assertFalse(new File(new File(cachesPath).getParentFile(), "outside.txt").exists());

        // A missing FilePath and a path to no file are rejected with different messages.
        bridge(page).OpenFile("{\"EventId\":\"p5\"}");
        assertEquals("javascript:EC_App.EventCenter.RejectEvent('p5', `Failed to get FilePath`)", event(page, "p5"));
        bridge(page).OpenFile("{\"EventId\":\"p6\",\"FilePath\":\"" + cachesPath + "/missing.pdf\"}");
        assertEquals("javascript:EC_App.EventCenter.RejectEvent('p6', `File is not exist`)", event(page, "p6"));
    }

    @Test
    public void aCookieTheServerSetsIsSentBackAndIsInTheWebView() throws Exception {
        MobileFrameWebViewActivity page = startApp();
        loginDemo();
        // The stub sets Flavor=mint. The next request's Cookie header shows the client stored and
        // resent it along with the login's session cookie, and CookieManager shows that the
        // WebView holds it too.
        bridge(page).SubmitAPIRequest("{\"EventId\":\"c1\",\"Url\":\"api/Echo?setCookie=Flavor%3Dmint\",\"Method\":\"GET\"}");
        event(page, "c1");
        bridge(page).SubmitAPIRequest("{\"EventId\":\"c2\",\"Url\":\"api/Echo?n=2\",\"Method\":\"GET\"}");
        String cookie = new JSONObject(body(event(page, "c2"))).getJSONObject("Headers").getString("Cookie");
        assertTrue(cookie, cookie.contains("Flavor=mint"));
        assertTrue(cookie, cookie.contains("MobileFrameSession="));
        assertTrue(CookieManager.getInstance().getCookie(host + "/").contains("Flavor=mint"));
    }

    @Test
    public void aRedirectSwapsTheCookiesAndFollowsTheLocation() throws Exception {
        MobileFrameWebViewActivity page = startApp();
        loginDemo();
        bridge(page).SubmitAPIRequest("{\"EventId\":\"r0\",\"Url\":\"api/Echo?setCookie=Flavor%3Dmint\",\"Method\":\"GET\"}");
        event(page, "r0");
        // The encoded query tells the stub to redirect to /api/Echo?after=1 and to set
        // RedirectCookie=abc. The answer carries after=1, so Location was followed. Flavor is gone
        // from both the sent header and CookieManager, so the redirect's cookies replaced the
        // earlier ones.
        bridge(page).SubmitAPIRequest("{\"EventId\":\"r1\",\"Url\":\"api/Echo?redirect=%2Fapi%2FEcho%3Fafter%3D1&cookie=abc\",\"Method\":\"GET\"}");
        JSONObject answer = new JSONObject(body(event(page, "r1")));

        assertEquals("1", answer.getJSONObject("Query").getString("after"));
        String cookie = answer.getJSONObject("Headers").getString("Cookie");
        assertTrue(cookie, cookie.contains("RedirectCookie=abc"));
        assertFalse(cookie, cookie.contains("Flavor"));
        String webCookies = CookieManager.getInstance().getCookie(host + "/");
        assertTrue(webCookies, webCookies.contains("RedirectCookie=abc"));
        assertFalse(webCookies, webCookies.contains("Flavor"));
    }

    // ---- helpers ----

    /** The body of a template literal answer. */
    private static String body(String js) {
        assertTrue(js, js.contains("ResolveEvent("));
        // Takes the text between the first and the last backtick of the script.
        String literal = js.substring(js.indexOf('`') + 1, js.lastIndexOf('`'));
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < literal.length(); i++) {
            char c = literal.charAt(i);
            // Each backslash is dropped and the next character kept, so a\$b becomes a$b and \\
            // becomes \. A lone backslash at the very end is kept as it is.
            text.append(c == '\\' && i + 1 < literal.length() ? literal.charAt(++i) : c);
        }
        return text.toString();
    }

    /** The '...' answer of DownloadFile. */
    private static String quoted(String js) {
        assertTrue(js, js.contains("ResolveEvent("));
        // Takes what follows "', '" up to the last single quote. For a script ending in ('d1',
        // '/c/docs/echo.json') this gives /c/docs/echo.json.
        return js.substring(js.indexOf("', '") + 4, js.lastIndexOf('\''));
    }
}
