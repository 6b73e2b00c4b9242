/*
 * Network result callback: a state value with a data string, or a reason with a message.
 */
package com.brinotia.mobileframe.listeners;

public interface MobileFrameNetCallBack {
    void onSuccess(int state, String data);

    void onFailure(int reason, String msg);
}
