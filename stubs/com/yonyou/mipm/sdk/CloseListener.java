/*
 * Stand-in for the MIPM monitoring SDK (outside code): told when the SDK's UI closes.
 */
package com.yonyou.mipm.sdk;

public interface CloseListener {
    void onClose(Object source);
}
