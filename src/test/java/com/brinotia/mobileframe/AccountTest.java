/*
 * Drives login, session renewal and logout through the page bridge and through the engine against
 * a local test server, then checks what each step left in shared preferences, cookies, the offline
 * resources manager and the server's own counters. Most tests open a page with startApp and send
 * JSON to the bridge, where an EventId ties each answer back to its call. Helpers cut the argument
 * out of the EventCenter JavaScript, read preferences with "" as the default, hash text to MD5 hex
 * and count the engine delegate's logOut calls. The login fields are checked by storing a user
 * name and a hashed password in preferences and then reading the engine's auto-login parameters.
 */
package com.brinotia.mobileframe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.webkit.CookieManager;

import com.brinotia.mobileframe.base.BaseApplication;
import com.brinotia.mobileframe.core.MobileFrameOfflineResourcesManager;
import com.brinotia.mobileframe.engine.MobileFrameEngine;
import com.brinotia.mobileframe.listeners.CallCustomNativeFunctionListener;
import com.brinotia.mobileframe.listeners.MobileFrameEngineDelegateListener;
import com.brinotia.mobileframe.listeners.MobileFrameNetCallBack;
import com.brinotia.mobileframe.models.MobileFrameHttpParams;
import com.brinotia.mobileframe.preferences.MobileFrameShareManager;
import com.brinotia.mobileframe.store.model.MobileFrameGlobalStatic;
import com.brinotia.mobileframe.store.model.MobileFrameUserInfo;
import com.brinotia.mobileframe.utils.MobileFrameSyncCookieManager;
import com.brinotia.mobileframe.webview.activity.MobileFrameWebViewActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

/** Login, session expiry, logout. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest extends MobileFrameTestBase {

    /**
     * Application context used for preferences, system services and the native cookie lookups;
     * being an instance field, it is read when each test instance is built.
     */
    private final Context app = BaseApplication.getInstance();
    /**
     * Base URL of the local test server; the web cookie checks below look up paths under it.
     */
    private final String host = "http://127.0.0.1:" + PORT;

    @Test
    public void loginFromThePageStoresTheSessionAndResolvesTheLoginInfo() throws Exception {
        MobileFrameWebViewActivity page = startApp();
        // event(page, "e1") gives the JavaScript sent back for that EventId, and arg() then cuts
        // out the JSON handed to ResolveEvent.
        bridge(page).Login("{\"EventId\":\"e1\",\"Username\":\"demo\",\"Password\":\"demo123\"}");
        JSONObject answer = new JSONObject(arg(event(page, "e1")));

        assertEquals("success", answer.getString("status"));
        assertEquals("Demo User", answer.getJSONObject("LoginInfo").getString("FullName"));
        // Exactly one live session must exist on the server, and its key must match the session id
        // kept in preferences, in the native cookie and in the current user info.
        Map<String, String> sessions = server.liveSessions();
        assertEquals(1, sessions.size());
        String sid = sessions.keySet().iterator().next();
        assertEquals(sid, pref("EncompassSessionID"));
        assertEquals("101", pref("Login_AuthenticationID"));
        assertTrue(MobileFrameSyncCookieManager.getCookieValue(app, "127.0.0.1").contains("MobileFrameSession=" + sid));
        MobileFrameUserInfo user = MobileFrameOfflineResourcesManager.getInstance().getCurrentUserInfo();
        assertNotNull(user);
        assertEquals("demo", user.UserName);
        assertEquals(sid, user.EncompassSessionID);
    }

    @Test
    public void loginFromThePageFailsOnWrongOrEmptyCredentialsAndRejectsWithoutNetwork() throws Exception {
        MobileFrameWebViewActivity page = startApp();
        bridge(page).Login("{\"EventId\":\"w1\",\"Username\":\"demo\",\"Password\":\"nope\"}");
        JSONObject wrong = new JSONObject(arg(event(page, "w1")));
        assertEquals("fail", wrong.getString("status"));
        assertEquals("Invalid user name or password", wrong.getString("message"));

        // An empty password gets its own message; after both failures no login is counted on the
        // server and no session id is stored.
        bridge(page).Login("{\"EventId\":\"w2\",\"Username\":\"demo\",\"Password\":\"\"}");
        JSONObject empty = new JSONObject(arg(event(page, "w2")));
        assertEquals("fail", empty.getString("status"));
        assertEquals("UserName Or Password is null!", empty.getString("message"));
        assertEquals(0, server.loginCount());
        assertTrue(pref("EncompassSessionID").isEmpty());

        // The shadow clears the active network, so this third login, with good credentials, is
        // answered with RejectEvent and still never reaches the server.
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        bridge(page).Login("{\"EventId\":\"w3\",\"Username\":\"demo\",\"Password\":\"demo123\"}");
        assertTrue(event(page, "w3").contains("RejectEvent('w3'"));
        assertEquals(0, server.loginCount());
    }

    @Test
    public void loginFieldsAreMd5OfTheLowerCaseNameOrEmailAndOfThePassword() throws Exception {
        startApp();
        // An e-mail login through the engine: Style "@" + md5(lower(email))
        AtomicReference<String> answer = new AtomicReference<>();
        // An e-mail login through the engine. The callback stores either the answer or "failure
        // ..." text, and waitFor polls until one of them is set.
        MobileFrameEngine.getInstance().login(app, "Demo@Example.com", "demo123", callback(answer));
        waitFor("the login answer", () -> answer.get() != null);
        assertEquals(1, new JSONObject(answer.get()).getInt("Status"));
        assertEquals(1, server.loginCount());
        assertEquals("101", pref("Login_AuthenticationID"));
        assertEquals(md5("demo123"), pref("LoginPassword")); // the password is kept only as its hash

        Map<String, String> fields = loginFields("Demo@Example.com", "demo123");
        assertEquals("@" + md5("demo@example.com"), fields.get("Style"));
        assertEquals(md5("demo123"), fields.get("Theme"));
        // A "$suffix" is left out of the hash and marked by a trailing "$"
        assertEquals(md5("demo") + "$", loginFields("DEMO$Store7", "Pa$$").get("Style"));
        // The password's own "$" signs are not split off: Theme is md5("Pa$$") as a whole.
        assertEquals(md5("Pa$$"), loginFields("DEMO$Store7", "Pa$$").get("Theme"));
        // A name with neither "@" nor "$" gives the bare MD5 of its lower-case form, with no mark
        // added.
        assertEquals(md5("demo"), loginFields("Demo", "x").get("Style"));
    }

    @Test
    public void anExpiredSessionLogsInAgainAndTheRequestIsSentAgain() throws Exception {
        MobileFrameWebViewActivity page = startApp();
        loginDemo();
        // Expiring every session on the server makes the next API call meet an expired session.
        server.expireSessions();
        bridge(page).SubmitAPIRequest("{\"EventId\":\"x1\",\"Url\":\"api/Echo?n=1\",\"Method\":\"GET\"}");
        String js = event(page, "x1");

        // A successful answer comes as a template literal, so body() takes the text between the
        // backticks.
        assertTrue(js, js.startsWith("javascript:EC_App.EventCenter.ResolveEvent('x1', `"));
        assertEquals("1", new JSONObject(body(js)).getJSONObject("Query").getString("n"));
        // One login comes from loginDemo and one from the re-login, and the GET appears twice in
        // the request log, so the request was sent once more after the new login.
        assertEquals(2, server.loginCount());
        assertEquals(2, server.requestLog().stream().filter(r -> r.equals("GET /api/Echo?n=1")).count());
        // After the retry, the stored session id is the server's new live session.
        assertEquals(server.liveSessions().keySet().iterator().next(), pref("EncompassSessionID"));
    }

    @Test
    public void expiryInTheBodyLogsInAgainAndARefusedReLoginLogsOut() throws Exception {
        MobileFrameWebViewActivity page = startApp();
        AtomicInteger logOuts = delegate();
        loginDemo();

        server.expireSessions();
        bridge(page).SubmitAPIRequest("{\"EventId\":\"b1\",\"Url\":\"api/Echo?expired=errors\",\"Method\":\"GET\"}");
        // The echoed query shows that the retried request kept its parameters; the login count
        // rises by one for each expiry.
        assertEquals("errors", new JSONObject(body(event(page, "b1"))).getJSONObject("Query").getString("expired"));
        assertEquals(2, server.loginCount());

        Thread.sleep(1100); // a re-login within a second counts for the next expiry too
        server.expireSessions();
        bridge(page).SubmitAPIRequest("{\"EventId\":\"b2\",\"Url\":\"api/Echo?expired=code\",\"Method\":\"GET\"}");
        assertEquals("code", new JSONObject(body(event(page, "b2"))).getJSONObject("Query").getString("expired"));
        assertEquals(3, server.loginCount());

        // The server no longer takes the stored password: logged out, and the caller fails
        Thread.sleep(1100);
        // Changing the password in the server's users.json makes the stored hash stop matching, so
        // the automatic re-login is refused.
        Path users = serverData.resolve("users.json");
        Files.writeString(users, Files.readString(users).replace("demo123", "changed"));
        server.expireSessions();
        bridge(page).SubmitAPIRequest("{\"EventId\":\"b3\",\"Url\":\"api/Echo?n=3\",\"Method\":\"GET\"}");
        // A refused re-login is not counted by the server; the page's request is rejected, the
        // delegate is told to log out, and both the session id and the stored password hash are
        // blanked.
        assertTrue(event(page, "b3").startsWith("javascript:EC_App.EventCenter.RejectEvent('b3'"));
        assertEquals(3, server.loginCount());
        assertTrue(logOuts.get() > 0);
        assertTrue(pref("EncompassSessionID").isEmpty());
        assertTrue(pref("LoginPassword").isEmpty());
    }

    @Test
    public void aRefusedReLoginWithNoPageOpenStillLogsOut() throws Exception {
        AtomicInteger logOuts = delegate();
        // No page is started here; with eChat off, the renewal below runs from the engine alone.
        MobileFrameEngine.getInstance().getConfig().setEnableEChat(false);
        loginDemo();
        Path users = serverData.resolve("users.json");
        Files.writeString(users, Files.readString(users).replace("demo123", "changed"));
        server.expireSessions();
        // A one-element array lets the anonymous callback set a flag that the waitFor lambda can
        // read.
        boolean[] failed = new boolean[1];
        MobileFrameEngine.getInstance().updateSession(new MobileFrameNetCallBack() {
            public void onSuccess(int state, String data) { }
            public void onFailure(int reason, String msg) { failed[0] = true; }
        });
        waitFor("the failure", () -> failed[0]);
        // Exactly one logOut call reaches the delegate, even with no page open.
        assertEquals(1, logOuts.get());
        assertTrue(pref("EncompassSessionID").isEmpty());
    }

    @Test
    public void logoutDeletesTheDeviceTokenBlanksTheSessionClearsCookiesAndTellsTheHost() throws Exception {
        MobileFrameWebViewActivity page = startApp();
        AtomicInteger logOuts = delegate();
        loginDemo();
        // Logout is sent only once the global static has been loaded with an EChatServerUrl.
        waitFor("the global static", () -> {
            MobileFrameGlobalStatic gs = MobileFrameOfflineResourcesManager.getInstance().getLocalGlobalModal();
            return gs != null && gs.EChatServerUrl != null;
        });
        // A device token is stored so that the logout has one to delete; the wait below sees it in
        // the server's list of deleted tokens.
        MobileFrameShareManager.setString(app, "DeviceToken", "token-42");
        assertTrue(CookieManager.getInstance().getCookie(host + "/api/Echo").contains("MobileFrameSession="));

        bridge(page).Logout("{\"EventId\":\"l1\"}");
        waitFor("the device token to be deleted", () -> server.deletedDeviceTokens().contains("token-42"));
        assertEquals(1, logOuts.get());
        assertTrue(pref("EncompassSessionID").isEmpty());
        assertTrue(pref("Login_AuthenticationID").isEmpty());
        assertTrue(pref("LoginUserName").isEmpty());
        // The native cookie for the host becomes empty, and the WebView cookie store either has
        // nothing for the URL or no MobileFrameSession.
        assertEquals("", MobileFrameSyncCookieManager.getCookieValue(app, "127.0.0.1"));
        String webCookies = CookieManager.getInstance().getCookie(host + "/api/Echo");
        assertTrue(webCookies == null || !webCookies.contains("MobileFrameSession"));
        assertFalse(MobileFrameOfflineResourcesManager.getInstance().userLoggedOn());

        // the next user gets a cache database of their own
        MobileFrameEngine.getInstance().login(app, "uploader", "up123", null);
        // The second user gets authentication id 102, and its cache database file is named after
        // that id.
        waitFor("the second login", () -> pref("Login_AuthenticationID").equals("102"));
        assertTrue(app.getDatabasePath("102_UserCache.db").exists());
        assertEquals("uploader", MobileFrameOfflineResourcesManager.getInstance().getCurrentUserInfo().UserName);
    }

    // ---- helpers ----

    /** The value handed to ResolveEvent/RejectEvent. */
    private static String arg(String js) {
        // For "javascript:EC_App.EventCenter.ResolveEvent('e1', {...})" this takes the text after
        // the first "', " up to the last ')', which is "{...}".
        return js.substring(js.indexOf("', ") + 3, js.lastIndexOf(')'));
    }

    /** The body of a template literal answer. */
    private static String body(String js) {
        // The text between the first and the last backtick; escaped backticks inside stay in the
        // result.
        return js.substring(js.indexOf('`') + 1, js.lastIndexOf('`'));
    }

    private String pref(String key) {
        // A missing key reads as "", so the isEmpty checks pass both for keys never set and for
        // keys that were blanked.
        return MobileFrameShareManager.getString(app, key, "");
    }

    private Map<String, String> loginFields(String user, String password) throws Exception {
        MobileFrameShareManager.setString(app, "LoginUserName", user);
        // The password is stored as its MD5, the same form the login keeps, so the auto-login
        // parameters are built from the hash.
        MobileFrameShareManager.setString(app, "LoginPassword", md5(password)); // as the login keeps it
        MobileFrameHttpParams params = MobileFrameEngine.getInstance().getAutoLoginParams(app);
        // The auto-login posts to the server's MobileFrame/Login path; only its post fields are
        // returned.
        assertEquals(host + "/MobileFrame/Login", params.path);
        return params.postParams;
    }

    private AtomicInteger delegate() {
        AtomicInteger logOuts = new AtomicInteger();
        // Replaces the engine's delegate; host custom functions are ignored and only logOut calls
        // are counted.
        MobileFrameEngine.getInstance().setEngineDelegateListener(new MobileFrameEngineDelegateListener() {
            @Override
            public void callCustomNativeFunction(String nativeFunction, Map<String, Object> data, CallCustomNativeFunctionListener listener) {
            }

            @Override
            public void logOut() {
                logOuts.incrementAndGet();
            }
        });
        return logOuts;
    }

    private static MobileFrameNetCallBack callback(AtomicReference<String> answer) {
        return new MobileFrameNetCallBack() {
            @Override
            public void onSuccess(int state, String data) {
                answer.set(data);
            }

            @Override
            public void onFailure(int reason, String msg) {
                // Failures are prefixed, so waitFor also ends on a failure, and the JSON parse
                // that follows then fails with the message in view.
                answer.set("failure " + msg);
            }
        };
    }

    private static String md5(String text) throws Exception {
        byte[] d = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        // A signum of 1 makes the digest a positive number, and %032x pads it to 32 hex digits, so
        // a digest that starts with byte 0x0a still begins with "0a".
        return String.format("%032x", new BigInteger(1, d));
    }
}
