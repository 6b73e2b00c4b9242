/*
 * Key names for the type and data fields of a chat notification.
 */
package com.brinotia.mobileframe.chat.interfaces;

public interface MobileFrameChatNotificationKey {

    String ChatNotificationKey_Type = "Type";

    String ChatNotificationKey_Data = "Data";

}
