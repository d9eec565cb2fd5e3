/*
 * Callback that receives an integer code paired with a string message.
 */
package com.telsarix.enginesdk.remotecheck;

public interface MessageCallback {
    void onMessage(int i, String str);
}
