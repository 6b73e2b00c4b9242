/*
 * Notification value that marks a notification as belonging to eChat.
 */
package com.brinotia.mobileframe.chat.interfaces;

public interface MobileFrameNotificationValue {
    String NotificationValue_eChat = "eChat";
}
