/*
 * Host-side hooks: run a named native function with a data map and answer through the listener, or
 * log out.
 */
package com.brinotia.mobileframe.listeners;

import java.util.Map;

public interface MobileFrameEngineDelegateListener {

    void callCustomNativeFunction(String nativeFunction,  Map<String,Object> data,  CallCustomNativeFunctionListener listener);

    void logOut();

}
