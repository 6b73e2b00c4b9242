/*
 * Action name strings the chat code uses for adding and deleting device tokens, unread counts and
 * session checks.
 */
package com.brinotia.mobileframe.chat.interfaces;

public interface MobileFrameChatAction {

    String ACTION_ADDDEVICETOKEN = "AddDeviceToken";

    String ACTION_DELETEDEVICETOKEN = "DeleteDeviceToken";

    String ACTION_GETUNREADCOUNT = "GetUnreadMessageGroups2010";

    String ACTION_VERIFYSESSION = "VerifySession";
}
