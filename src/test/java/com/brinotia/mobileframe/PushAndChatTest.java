/*
 * Robolectric tests of the eChat push path, from the Firebase messaging service and the route
 * activity to the web page and the server. They check the saved token, the notifications shown,
 * the dashboard a tap opens, and the unread count handed to the page. The shared application and
 * notification manager back the shown helper, which finds an active notification by tag. The count
 * helper counts the server's logged requests. The message and messageBundle helpers build FCM
 * bundles in the key layout that RemoteMessage reads. The callback helper turns asynchronous
 * success or failure into a number that a waitFor condition can poll.
 */
package com.brinotia.mobileframe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.service.notification.StatusBarNotification;
import android.webkit.WebView;

import com.brinotia.mobileframe.chat.MobileFrameChatLogic;
import com.brinotia.mobileframe.engine.MobileFrameEngine;
import com.brinotia.mobileframe.listeners.MobileFrameNetCallBack;
import com.brinotia.mobileframe.preferences.MobileFrameShareManager;
import com.brinotia.mobileframe.services.MobileFrameFirebaseMessagingService;
import com.brinotia.mobileframe.webview.activity.MobileFrameRouteActivity;
import com.brinotia.mobileframe.webview.activity.MobileFrameWebViewActivity;
import com.brinotia.mobileframe.webview.jsNative.MobileFrameJsNative;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


@RunWith(RobolectricTestRunner.class)
public class PushAndChatTest extends MobileFrameTestBase {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Every test reads notifications through this one manager, so shown and the length checks see
     * what the service posted.
     */
    private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    // A tray notification's extras start the app into the eChat dashboard; the token is saved;
    // an eChat message becomes a notification whose tap opens the dashboard once; Command 15 clears.
    @Test
    public void eChatPushBecomesNotificationThatOpensTheChatDashboard() {
        // These extras have the same Type and Data shape as the push messages built below, so they
        // stand for a tapped tray notification.
        Intent tray = new Intent(app, MobileFrameRouteActivity.class);
        tray.putExtra("Type", "eChat");
        tray.putExtra("Data", "{\"GroupID\":\"G1\",\"GroupType\":\"1\"}");
        Activity route = Robolectric.buildActivity(MobileFrameRouteActivity.class, tray).setup().get();
        // The entry page and, over it, the eChat page are started together (last started comes first).
        Intent chat = waitForStarted(route);
        // The dashboard ID travels as a string extra, while getDashboardId on the opened page
        // gives an int, as at the next check against 100.
        assertEquals("300", chat.getStringExtra(MobileFrameWebViewActivity.IntentParams_DashboardID));
        MobileFrameWebViewActivity page = openPage(shadowOf(route).getNextStartedActivity());
        assertEquals(100, page.getDashboardId());
        // The user closes the eChat page.
        Robolectric.buildActivity(MobileFrameWebViewActivity.class, chat).setup().pause().stop().destroy();

        MobileFrameFirebaseMessagingService service = Robolectric.buildService(MobileFrameFirebaseMessagingService.class).create().get();
        // The token handed to onNewToken is stored under the DeviceToken key, which the next line
        // reads back.
        service.onNewToken("token-1");
        assertEquals("token-1", MobileFrameShareManager.getString(app, "DeviceToken"));
        service.onMessageReceived(message("Alice", "Hello there", "{\"GroupID\":\"G1\",\"GroupType\":\"1\",\"MessageID\":\"M1\"}"));
        // The notification is awaited rather than read at once, so it may be posted after
        // onMessageReceived returns; its tag is the message's GroupID, here G1.
        waitFor("the notification", () -> shown("G1") != null);
        Notification shown = shown("G1").getNotification();
        assertEquals("Alice", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Hello there", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // The saved intent inside the PendingIntent is what a tap would start; it targets the
        // route activity again.
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(MobileFrameRouteActivity.class.getName(), tap.getComponent().getClassName());
        // The same tap intent is used twice: the first start opens dashboard 300, and the second
        // starts nothing. A notification's tap therefore opens the dashboard only once.
        Robolectric.buildActivity(MobileFrameRouteActivity.class, tap).setup();
        assertEquals("300", shadowOf(page).getNextStartedActivity().getStringExtra(MobileFrameWebViewActivity.IntentParams_DashboardID));
        Robolectric.buildActivity(MobileFrameRouteActivity.class, tap).setup();
        assertNull("opened twice", shadowOf(page).getNextStartedActivity());

        // A Command 15 message with no title or body takes down the notification whose tag matches
        // its GroupID, instead of showing a new one.
        service.onMessageReceived(message(null, null, "{\"GroupID\":\"G1\",\"GroupType\":\"1\",\"MessageID\":\"M1\",\"Command\":15}"));
        waitFor("the notification to go", () -> shown("G1") == null);
    }

    // Rules: title fallback, GroupType 4 keyed by task, and the messages that are dropped.
    @Test
    public void messageFiltersAndKeys() {
        MobileFrameFirebaseMessagingService service = Robolectric.buildService(MobileFrameFirebaseMessagingService.class).create().get();
        // With GroupType 4 the tag is TaskSourceEncompassID, an underscore and TaskID, so S1 and
        // T9 give S1_T9 and not the GroupID G4. A missing title falls back to Encompass.
        service.onMessageReceived(message(null, "Task note", "{\"GroupID\":\"G4\",\"GroupType\":\"4\",\"TaskSourceEncompassID\":\"S1\",\"TaskID\":\"T9\",\"MessageID\":\"M4\"}"));
        waitFor("the task notification", () -> shown("S1_T9") != null);
        assertEquals("Encompass", shown("S1_T9").getNotification().extras.getString(Notification.EXTRA_TITLE));

        // These three messages are dropped: one without GroupType, one without GroupID, and one
        // whose Type is not eChat.
        service.onMessageReceived(message("No type", "x", "{\"GroupID\":\"G5\",\"MessageID\":\"M5\"}"));
        service.onMessageReceived(message("No group", "x", "{\"GroupType\":\"1\",\"MessageID\":\"M6\"}"));
        Bundle notChat = messageBundle("Other", "x", "{\"GroupID\":\"G7\",\"GroupType\":\"1\"}");
        notChat.putString("Type", "Order");
        service.onMessageReceived(new RemoteMessage(notChat));
        // The condition is true at once, so this only gives queued work a turn before the count,
        // letting any post from the dropped messages show up.
        waitFor("the looper", () -> true);
        // One notification means only S1_T9 is active, and none of the three dropped messages
        // added one.
        assertEquals(1, notifications.getActiveNotifications().length);

        // A data message without a notification part is shown too.
        Bundle dataOnly = messageBundle(null, null, "{\"GroupID\":\"G8\",\"GroupType\":\"1\",\"MessageID\":\"M8\"}");
        // Without gcm.n.e, RemoteMessage treats the bundle as a data-only message with no
        // notification part, yet a notification tagged G8 must still appear.
        dataOnly.remove("gcm.n.e");
        service.onMessageReceived(new RemoteMessage(dataOnly));
        waitFor("the data message's notification", () -> shown("G8") != null);
    }

    // Login verifies the chat session, registers the token and hands the unread count to the
    // page, again after each message; logout deletes the token.
    @Test
    public void eChatSessionRegistersTheTokenAndHandsTheUnreadCountToThePage() {
        MobileFrameWebViewActivity page = startApp();
        WebView webView = webViewOf(page);
        MobileFrameFirebaseMessagingService service = Robolectric.buildService(MobileFrameFirebaseMessagingService.class).create().get();
        service.onNewToken("token-9");
        server.setUnreadCount(5);
        // The page's bridge object is fetched under the name the activity registered it with, so
        // Login runs as a call from the web page would.
        MobileFrameJsNative js = (MobileFrameJsNative) shadowOf(webView).getJavascriptInterface("injectedObject");
        js.Login("{\"EventId\":\"l1\",\"Username\":\"demo\",\"Password\":\"demo123\"}");
        // The unread count reaches the page as evaluated JavaScript; only the last evaluation is
        // checked, so the wait ends once 5 is the newest call.
        waitFor("unread 5", () -> "EC_App.UpdateUnreadCount(5);".equals(shadowOf(webView).getLastEvaluatedJavascript()));
        waitFor("the token", () -> server.deviceTokens().contains("token-9"));

        server.setUnreadCount(7);
        // A new chat message fetches the count again, so the server's 7 replaces 5 on the page.
        service.onMessageReceived(message("Bob", "Hi", "{\"GroupID\":\"G2\",\"GroupType\":\"1\",\"MessageID\":\"M2\"}"));
        waitFor("unread 7", () -> "EC_App.UpdateUnreadCount(7);".equals(shadowOf(webView).getLastEvaluatedJavascript()));

        // The next start of a logged-in user verifies again.
        server.forgetChatVerifications();
        int[] verified = new int[1];
        MobileFrameChatLogic.getInstance().startEChat(callback(verified));
        waitFor("startEChat", () -> verified[0] == 1);
        waitFor("the token again", () -> count("POST /eChat/AddDeviceToken") == 2);

        // Logout must both delete the token on the server and remove it from the registered list.
        MobileFrameEngine.getInstance().logoutAction();
        waitFor("the token deleted", () -> server.deletedDeviceTokens().contains("token-9") && !server.deviceTokens().contains("token-9"));
    }

    // Rule: an ErrorCode 1001 answer verifies the chat session again and repeats the request.
    @Test
    public void errorCode1001VerifiesAgainAndRepeats() throws Exception {
        MobileFrameWebViewActivity page = startApp();
        WebView webView = webViewOf(page);
        int[] loggedIn = new int[1];
        MobileFrameEngine.getInstance().login(app, "demo", "demo123", callback(loggedIn));
        waitFor("login", () -> loggedIn[0] == 1);
        waitFor("the first count", () -> "EC_App.UpdateUnreadCount(0);".equals(shadowOf(webView).getLastEvaluatedJavascript()));
        // The number of verifications after login is the baseline, so exactly one more is expected
        // below.
        int verifications = count("POST /eChat/VerifySession");

        // After the server forgets the session, getUnreadCount gets ErrorCode 1001. It then
        // verifies once, repeats the request and hands 3 to the page.
        server.forgetChatVerifications();
        server.setUnreadCount(3);
        MobileFrameChatLogic.getInstance().getUnreadCount();
        waitFor("unread 3", () -> "EC_App.UpdateUnreadCount(3);".equals(shadowOf(webView).getLastEvaluatedJavascript()));
        assertEquals(verifications + 1, count("POST /eChat/VerifySession"));

        // a server that keeps answering 1001: verified and repeated once, then rejected
        bridge(page).SubmitAPIRequest("{\"EventId\":\"c1\",\"Url\":\"api/Echo?errorCode=1001\",\"Method\":\"GET\"}");
        assertEquals("javascript:EC_App.EventCenter.RejectEvent('c1', `Error 1001`)", event(page, "c1"));
        assertEquals(2, count("GET /api/Echo?errorCode=1001"));
    }

    /**
     * Returns the first active notification whose tag equals the given one, or null. Calling
     * equals on the argument keeps notifications without a tag from throwing.
     */
    private StatusBarNotification shown(String tag) {
        for (StatusBarNotification n : notifications.getActiveNotifications()) {
            if (tag.equals(n.getTag())) return n;
        }
        return null;
    }

    /**
     * Matches by prefix, so a method and path count every logged request that starts with them,
     * whatever follows.
     */
    private int count(String request) {
        return (int) server.requestLog().stream().filter(r -> r.startsWith(request)).count();
    }

    /**
     * Each success adds one, and a failure sets -1000, so a wait for exactly 1 cannot be met by a
     * success that comes after a failure.
     */
    private static MobileFrameNetCallBack callback(int[] successes) {
        return new MobileFrameNetCallBack() {
            @Override
            public void onSuccess(int state, String data) {
                successes[0]++;
            }

            @Override
            public void onFailure(int reason, String msg) {
                successes[0] = -1000;
            }
        };
    }

    private static RemoteMessage message(String title, String body, String data) {
        return new RemoteMessage(messageBundle(title, body, data));
    }

    /**
     * gcm.n.e set to 1 marks the bundle as carrying a notification part, and gcm.n.title and
     * gcm.n.body fill it in; title and body are left out when null. Type and Data are the data
     * payload the service filters on.
     */
    private static Bundle messageBundle(String title, String body, String data) {
        Bundle b = new Bundle();
        b.putString("gcm.n.e", "1");
        if (title != null) b.putString("gcm.n.title", title);
        if (body != null) b.putString("gcm.n.body", body);
        b.putString("Type", "eChat");
        b.putString("Data", data);
        return b;
    }
}
