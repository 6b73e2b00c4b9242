/*
 * Callback pair for a native function's outcome: a response string, or an error string.
 */
package com.brinotia.mobileframe.listeners;

public interface CallCustomNativeFunctionListener {
    void resolve(String response);
    void reject(String error);
}
