package com.evdavex.stable.request;

/**
 * Receiver of a NetworkRequest's progress, result and server-sent events.
 */
public interface RequestCallback {

    void onRequestFinish(RequestResult result);

    void onProgressChanged(long progress, double percent);

    void onReceiveEventOpen();

    void onReceiveEventCreate();

    void onReceiveEventData(EventData event);

    void onReceiveEventError(int http, int code, String error);

    void onReceiveEventClose();
}
