/*
 * Receives Firebase Cloud Messaging callbacks for the app. A new registration token is saved under
 * the "DeviceToken" preference key. A data message that has a value of "eChat" is parsed from its
 * "Data" JSON into a MobileFrameNotificationInfo. If that object has both a group ID and a group
 * type, it either clears an existing chat notification (command 15) or is rebroadcast inside the
 * app as action "ReceiveFirebaseMessage". The platform calls onCreate before it delivers messages,
 * so the notification manager built there is ready when onMessageReceived needs it.
 */
package com.brinotia.mobileframe.services;

import android.content.Intent;
import android.text.TextUtils;

import com.brinotia.mobileframe.chat.MobileFrameChatNotificationManager;
import com.brinotia.mobileframe.models.MobileFrameNotificationInfo;
import com.brinotia.mobileframe.preferences.MobileFrameShareManager;
import com.brinotia.mobileframe.utils.MobileFrameGsonUtil;
import com.brinotia.mobileframe.utils.MobileFrameLogUtil;
import com.brinotia.mobileframe.utils.MobileFrameStringUtils;
import com.brinotia.mobileframe.webview.activity.MobileFrameRouteActivity;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

/**
 * Class:            MobileFrameFirebaseMessagingService
 * <p>
 * Description:      Receive FirebaseMessage
 * 1.Handles eChat RemoteMessages and forwards them as a broadcast
 * 2.Store Token
 * <p>
 */

public class MobileFrameFirebaseMessagingService extends FirebaseMessagingService {
    //Logcat tag.
    private static final String TAG = "VoiceFirebaseMessagingService";
    /**
     * Built once in onCreate around an intent that targets MobileFrameRouteActivity;
     * onMessageReceived uses it only to clear a notification by message ID.
     */
    private MobileFrameChatNotificationManager mNotificationManager;

    @Override
    public void onCreate() {
        super.onCreate();
        mNotificationManager = new MobileFrameChatNotificationManager(this, new Intent(this, MobileFrameRouteActivity.class));
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        // Overwrites any earlier value, so the preference holds only the most recent token
        // Firebase reported.
        MobileFrameShareManager.setString(this, "DeviceToken", token);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        MobileFrameLogUtil.w(TAG, "onMessageReceived()");

        MobileFrameLogUtil.w(TAG, "Bundle data: " + remoteMessage.getData());
        MobileFrameLogUtil.w(TAG, "From: " + remoteMessage.getFrom());

        // A message whose data map is empty is logged above and then ignored.
        if (remoteMessage.getData().size() > 0) {
            Map<String, String> map = remoteMessage.getData();
            // containsValue searches every value in the map rather than one key, so any entry
            // whose value is exactly "eChat" marks the message as chat.
            if (map.containsValue("eChat")) {//echat message
                try {
                    // If "Data" is missing or cannot be parsed, the exception from here or from
                    // the next line lands in the catch below, and nothing is cleared or broadcast.
                    MobileFrameNotificationInfo notificationInfo = (MobileFrameNotificationInfo) MobileFrameGsonUtil.jsonToBean(map.get("Data"), MobileFrameNotificationInfo.class);
                    // Both group ID and group type must be non-empty; otherwise the message is
                    // silently skipped.
                    if (!TextUtils.isEmpty(notificationInfo.getGroupID()) && !TextUtils.isEmpty(notificationInfo.getGroupType())) {
                        String messageGroupID = notificationInfo.getGroupID();
                        String messageID = notificationInfo.getMessageID();
                        String taskID = notificationInfo.getTaskID();
                        String taskSourceID = notificationInfo.getTaskSourceEncompassID();

                        // Group type 4 groups by task instead of the payload's group ID: task
                        // source "S1" and task "T9" give the group ID "S1_T9".
                        if (MobileFrameStringUtils.parseInt(notificationInfo.getGroupType()) == 4) {
                            messageGroupID = taskSourceID + "_" + taskID;
                        }
                        String title = null;
                        RemoteMessage.Notification notification = remoteMessage.getNotification();
                        if (notification != null) {
                            title = notification.getTitle();
                        }
                        // Uses "Encompass" when the message has no notification block or its title
                        // is empty.
                        title = MobileFrameStringUtils.isEmpty(title) ? "Encompass" : title;

                        //Command 15: remove the notification of this message.
                        if (notificationInfo.getCommand() == 15) {
                            //Clean up the specified notification.
                            mNotificationManager.clearDesignatedNotification(notificationInfo.getMessageID());
                        } else {
                            // The unread count is always 1 per message, and the body is null when
                            // the message carried only data.
                            notification(messageGroupID, notificationInfo.getGroupType(), notification == null ? null : notification.getBody(), messageID, 1, title);
                        }
                    }
                } catch (Exception e) {
                    // Failures only print a stack trace; the message is dropped without a
                    // broadcast.
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Method:           notification
     * <p>
     * Description:      Send broadcast notification
     * <p>
     */
    private void notification(String messageGroupID, String messageGroupType, String message, String messageID, int unreadCount, String title) {
        Intent intent = new Intent();
        intent.putExtra("MessageGroupID", messageGroupID);
        intent.putExtra("MessageGroupType", messageGroupType);
        intent.putExtra("Message", message);
        intent.putExtra("MessageID", messageID);
        intent.putExtra("Title", title);
        intent.putExtra("UnreadCount", unreadCount);
        intent.setAction("ReceiveFirebaseMessage");
        // setPackage limits delivery to receivers in this app's own package.
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }

}
