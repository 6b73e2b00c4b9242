package com.brinotia.mobileframe.chat;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Looper;

import com.brinotia.mobileframe.base.ActivityManager;
import com.brinotia.mobileframe.base.BaseApplication;
import com.brinotia.mobileframe.chat.interfaces.MobileFrameChatAction;
import com.brinotia.mobileframe.core.MobileFrameOfflineResourcesManager;
import com.brinotia.mobileframe.engine.MobileFrameEngine;
import com.brinotia.mobileframe.listeners.MobileFrameNetCallBack;
import com.brinotia.mobileframe.models.MobileFrameHttpParams;
import com.brinotia.mobileframe.net.MobileFrameHttpMethod;
import com.brinotia.mobileframe.net.MobileFrameNetworkManager;
import com.brinotia.mobileframe.preferences.MobileFrameShareManager;
import com.brinotia.mobileframe.store.model.MobileFrameGlobalStatic;
import com.brinotia.mobileframe.utils.MobileFrameLogUtil;
import com.brinotia.mobileframe.utils.MobileFrameStringUtils;
import com.brinotia.mobileframe.webview.activity.MobileFrameRouteActivity;
import com.brinotia.mobileframe.webview.activity.MobileFrameWebViewActivity;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * eChat session logic: verifies the chat session, registers or removes this device's push token,
 * hands the unread count to the open page, and turns received pushes into notifications.
 */
public class MobileFrameChatLogic {

    private static final String TAG = "MobileFrameChatLogic";
    private static final String PLATFORM = "Android";
    // How long a synchronous VerifySession waits for its answer.
    private static final long SYNC_TIMEOUT_SECONDS = 10;

    private static MobileFrameChatLogic sInstance;
    private final MobileFrameChatNotificationManager mNotificationManager;

    private final BroadcastReceiver messageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            MobileFrameLogUtil.w(TAG, "Receive eChat message : " + intent.getStringExtra("MessageID"));
            mNotificationManager.showNotification(
                    intent.getStringExtra("MessageGroupID"),
                    intent.getStringExtra("MessageGroupType"),
                    intent.getStringExtra("Message"),
                    intent.getStringExtra("MessageID"),
                    intent.getIntExtra("UnreadCount", 1),
                    intent.getStringExtra("Title"));
            // Only a logged-in user has a chat session to ask.
            if (MobileFrameOfflineResourcesManager.getInstance().userLoggedOn()) {
                getUnreadCount();
            }
        }
    };

    /**
     * Listens for the ReceiveFirebaseMessage broadcast of the messaging service (inside the app only).
     */
    private MobileFrameChatLogic() {
        BaseApplication app = BaseApplication.getInstance();
        mNotificationManager = new MobileFrameChatNotificationManager(app, new Intent(app, MobileFrameRouteActivity.class));
        IntentFilter filter = new IntentFilter(MobileFrameEngine.ACTION_RECEIVE_MESSAGE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            app.registerReceiver(messageReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            app.registerReceiver(messageReceiver, filter);
        }
    }

    public static synchronized MobileFrameChatLogic getInstance() {
        if (sInstance == null) {
            sInstance = new MobileFrameChatLogic();
        }
        return sInstance;
    }

    /**
     * Starts the chat session of the logged-in user; without a user the callback fails at once.
     */
    public void startEChat(MobileFrameNetCallBack callBack) {
        if (MobileFrameOfflineResourcesManager.getInstance().userLoggedOn()) {
            VerifySession(false, callBack);
        } else {
            MobileFrameLogUtil.w(TAG, "startEChat : no user logged on");
            if (callBack != null) {
                callBack.onFailure(-1, "User not logged on");
            }
        }
    }

    /**
     * Posts VerifySession with the saved login. Asynchronous: on success the device token is
     * added and the unread count fetched. isSync: the calling (background) thread waits until the
     * answer's callback has run on the main thread, or 10 s.
     */
    public void VerifySession(boolean isSync, MobileFrameNetCallBack callBack) {
        BaseApplication app = BaseApplication.getInstance();
        Map<String, String> params = new HashMap<>();
        params.put("AuthenticationID", MobileFrameShareManager.getString(app, "Login_AuthenticationID"));
        params.put("UserID", MobileFrameShareManager.getString(app, "Login_UserID"));
        params.put("EncompassSessionID", MobileFrameShareManager.getString(app, "EncompassSessionID"));
        params.put("Platform", PLATFORM);

        final CountDownLatch latch = isSync ? new CountDownLatch(1) : null;
        MobileFrameNetCallBack verifyCallBack = new MobileFrameNetCallBack() {
            @Override
            public void onSuccess(int state, String data) {
                try {
                    MobileFrameLogUtil.w(TAG, "VerifySession Success");
                    if (!isSync) {
                        addDeviceToken();
                        getUnreadCount();
                    }
                    if (callBack != null) {
                        callBack.onSuccess(state, data);
                    }
                } finally {
                    if (latch != null) {
                        latch.countDown();
                    }
                }
            }

            @Override
            public void onFailure(int reason, String msg) {
                try {
                    MobileFrameLogUtil.w(TAG, "VerifySession Failed : " + reason + " " + msg);
                    if (callBack != null) {
                        callBack.onFailure(reason, msg);
                    }
                } finally {
                    if (latch != null) {
                        latch.countDown();
                    }
                }
            }
        };
        if (!requestEChat(MobileFrameChatAction.ACTION_VERIFYSESSION, params, verifyCallBack)) {
            return;
        }
        if (latch != null) {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                // The answer is delivered on the main thread: waiting here would only stall it.
                MobileFrameLogUtil.w(TAG, "VerifySession sync called on the main thread, not waiting");
                return;
            }
            try {
                if (!latch.await(SYNC_TIMEOUT_SECONDS, TimeUnit.SECONDS)) {
                    MobileFrameLogUtil.w(TAG, "VerifySession sync timed out");
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /**
     * Registers the push token saved by the messaging service with the chat server.
     */
    public void addDeviceToken() {
        postDeviceToken(MobileFrameChatAction.ACTION_ADDDEVICETOKEN);
    }

    /**
     * Removes this device's push token from the chat server (logout), so no more pushes come.
     */
    public void deleteDeviceToken() {
        postDeviceToken(MobileFrameChatAction.ACTION_DELETEDEVICETOKEN);
    }

    private void postDeviceToken(String action) {
        String deviceToken = MobileFrameShareManager.getString(BaseApplication.getInstance(), "DeviceToken");
        if (MobileFrameStringUtils.isEmpty(deviceToken)) {
            MobileFrameLogUtil.w(TAG, action + " : no DeviceToken");
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("DeviceToken", deviceToken);
        params.put("Platform", PLATFORM);
        requestEChat(action, params, new MobileFrameNetCallBack() {
            @Override
            public void onSuccess(int state, String data) {
                MobileFrameLogUtil.w(TAG, action + " Success");
            }

            @Override
            public void onFailure(int reason, String msg) {
                MobileFrameLogUtil.w(TAG, action + " Failed : " + reason + " " + msg);
            }
        });
    }

    /**
     * Asks for the unread count and hands it to the page on top, when that is a WebView page.
     */
    public void getUnreadCount() {
        Map<String, String> params = new HashMap<>();
        params.put("Platform", PLATFORM);
        requestEChat(MobileFrameChatAction.ACTION_GETUNREADCOUNT, params, new MobileFrameNetCallBack() {
            @Override
            public void onSuccess(int state, String data) {
                String count;
                try {
                    count = String.valueOf(MobileFrameStringUtils.parseInt(new JSONObject(data).optString("Data")));
                } catch (Exception e) {
                    MobileFrameLogUtil.w(TAG, "GetUnreadCount bad answer : " + data);
                    return;
                }
                MobileFrameLogUtil.w(TAG, "GetUnreadCount : " + count);
                Activity topActivity = ActivityManager.getInstance().getTopActivity();
                if (topActivity instanceof MobileFrameWebViewActivity) {
                    ((MobileFrameWebViewActivity) topActivity).updateUnreadCount(count);
                }
            }

            @Override
            public void onFailure(int reason, String msg) {
                MobileFrameLogUtil.w(TAG, "GetUnreadCount Failed : " + reason + " " + msg);
            }
        });
    }

    /**
     * POSTs the action to {EChatServerUrl}/{action} as a form. Returns false, after failing the
     * callback, when there is no global static or no chat server URL yet.
     */
    private boolean requestEChat(String action, Map<String, String> params, MobileFrameNetCallBack callBack) {
        String serverUrl = getEChatServerUrl();
        if (MobileFrameStringUtils.isEmpty(serverUrl)) {
            MobileFrameLogUtil.w(TAG, action + " : no eChat server url");
            if (callBack != null) {
                callBack.onFailure(-1, "eChat server url is empty");
            }
            return false;
        }
        MobileFrameHttpParams httpParams = new MobileFrameHttpParams();
        httpParams.method = MobileFrameHttpMethod.POST;
        httpParams.path = serverUrl + "/" + action;
        httpParams.postParams = params;
        httpParams.callback = callBack;
        MobileFrameNetworkManager.getInstance().requestWithParam(httpParams);
        return true;
    }

    private String getEChatServerUrl() {
        MobileFrameGlobalStatic globalStatic = MobileFrameOfflineResourcesManager.getInstance().getLocalGlobalModal();
        return globalStatic == null ? null : globalStatic.EChatServerUrl;
    }
}
