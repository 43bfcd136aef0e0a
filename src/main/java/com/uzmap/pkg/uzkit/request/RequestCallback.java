package com.uzmap.pkg.uzkit.request;

import com.evdavex.stable.request.EventData;
import com.evdavex.stable.request.RequestResult;

/**
 * Callback of the engine's HTTP client: the result, and the progress of requests that report it.
 * Both run on the request's worker thread.
 */
public abstract class RequestCallback implements com.evdavex.stable.request.RequestCallback {

    public abstract void onFinish(HttpResult result);

    /**
     * @param current bytes received so far
     * @param percent 0 to 100, 0 while the size is unknown
     */
    public void onProgress(long current, double percent) {
    }

    @Override
    public final void onRequestFinish(RequestResult result) {
        onFinish(HttpResult.of(result));
    }

    @Override
    public final void onProgressChanged(long progress, double percent) {
        onProgress(progress, percent);
    }

    @Override
    public void onReceiveEventOpen() {
    }

    @Override
    public void onReceiveEventCreate() {
    }

    @Override
    public void onReceiveEventData(EventData event) {
    }

    @Override
    public void onReceiveEventError(int http, int code, String error) {
    }

    @Override
    public void onReceiveEventClose() {
    }
}
