/*
 * Posts and clears eChat notifications. The constructor keeps the application context, a template
 * route intent and the system notification manager, and creates the channel. showNotification
 * copies the template, adds the eChat type and a JSON string of GroupID, GroupType and MessageID,
 * wraps it in a PendingIntent keyed by the group's hash, and posts it under the tag groupID with
 * one fixed id, so each group shows at most one notification. The message ID also goes into the
 * notification extras, where clearDesignatedNotification looks for it.
 */
package com.brinotia.mobileframe.chat;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.service.notification.StatusBarNotification;

import com.brinotia.mobileframe.chat.interfaces.MobileFrameChatNotificationKey;
import com.brinotia.mobileframe.chat.interfaces.MobileFrameNotificationValue;
import com.brinotia.mobileframe.utils.MobileFrameLogUtil;
import com.brinotia.mobileframe.utils.MobileFrameStringUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posts one eChat notification per message group (tag = group ID) whose tap opens the route
 * intent with the group in its extras, and removes notifications by message ID.
 */
public class MobileFrameChatNotificationManager {

    /**
     * On Android 8 and later every notification is built on this channel, which the constructor
     * creates.
     */
    private static final String CHANNEL_ID = "eChat";
    // Every chat notification has this id; the group ID tag tells them apart.
    private static final int NOTIFICATION_ID = 20230;
    /**
     * Written by showNotification, read by clearDesignatedNotification.
     */
    private static final String EXTRA_MESSAGE_ID = "MessageID";

    private final Context mContext;
    private final Intent mRouteIntent;
    private final NotificationManager mNotificationManager;

    public MobileFrameChatNotificationManager(Context context, Intent routeIntent) {
        // The application context, so no page is held by this object.
        this.mContext = context.getApplicationContext();
        // Used only as a template; each notification copies it so extras never pile up on the
        // shared intent.
        this.mRouteIntent = routeIntent;
        this.mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        createChannel();
    }

    private void createChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel that already exists changes nothing, so this runs safely on each
            // construction.
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, "eChat", NotificationManager.IMPORTANCE_HIGH);
            channel.setDescription("eChat messages");
            mNotificationManager.createNotificationChannel(channel);
        }
    }

    /**
     * A newer message of the same group replaces the group's notification.
     */
    public void showNotification(String messageGroupID, String messageGroupType, String message, String messageID, int unreadCount, String title) {
        // A null group becomes "", so all such messages share one tag, one request code and one
        // notification.
        String groupID = MobileFrameStringUtils.nullToEmpty(messageGroupID);

        Intent intent = new Intent(mRouteIntent);
        intent.putExtra(MobileFrameChatNotificationKey.ChatNotificationKey_Type, MobileFrameNotificationValue.NotificationValue_eChat);
        intent.putExtra(MobileFrameChatNotificationKey.ChatNotificationKey_Data, buildData(groupID, messageGroupType, messageID));
        // The intent is started from a notification, outside any page's task, so it needs a new
        // task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // One request code per group, so each group's tap carries its own extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(mContext, groupID.hashCode(), intent,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

        // Carries the message ID for clearDesignatedNotification to match.
        Bundle extras = new Bundle();
        extras.putString(EXTRA_MESSAGE_ID, messageID);

        // Before Android 8 there are no channels, so the builder takes none.
        Notification.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? new Notification.Builder(mContext, CHANNEL_ID)
                : new Notification.Builder(mContext);
        // Auto-cancel removes the notification when tapped; setNumber passes unreadCount to
        // launchers that show a count.
        builder.setSmallIcon(android.R.drawable.stat_notify_chat)
                .setContentTitle(title)
                .setContentText(message)
                .setStyle(new Notification.BigTextStyle().bigText(message))
                .setAutoCancel(true)
                .setWhen(System.currentTimeMillis())
                .setShowWhen(true)
                .setNumber(unreadCount)
                .setContentIntent(pendingIntent)
                .addExtras(extras);
        // Same tag and id replace the group's old notification; other groups keep their own.
        mNotificationManager.notify(groupID, NOTIFICATION_ID, builder.build());
    }

    /**
     * Cancels each shown notification whose extras carry this message ID.
     */
    public void clearDesignatedNotification(String messageID) {
        // A null or empty ID returns before any notification is scanned.
        if (MobileFrameStringUtils.isEmpty(messageID)) {
            return;
        }
        // Lists only this app's notifications that are showing now.
        for (StatusBarNotification sbn : mNotificationManager.getActiveNotifications()) {
            // Calling equals on messageID means a notification without the key reads null and
            // simply does not match.
            if (messageID.equals(sbn.getNotification().extras.getString(EXTRA_MESSAGE_ID))) {
                // Cancels by that notification's own tag and id, so other groups stay.
                mNotificationManager.cancel(sbn.getTag(), sbn.getId());
            }
        }
    }

    /**
     * Null type or message ID are stored as "", so the data always has all three keys.
     */
    private String buildData(String groupID, String groupType, String messageID) {
        JSONObject data = new JSONObject();
        try {
            data.put("GroupID", groupID);
            data.put("GroupType", MobileFrameStringUtils.nullToEmpty(groupType));
            data.put("MessageID", MobileFrameStringUtils.nullToEmpty(messageID));
        } catch (JSONException e) {
            // Plain string values should not raise this; if one does, it is logged and the keys
            // put so far are returned.
            MobileFrameLogUtil.w(e);
        }
        return data.toString();
    }
}
