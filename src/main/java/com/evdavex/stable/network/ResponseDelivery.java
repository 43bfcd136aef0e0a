package com.evdavex.stable.network;

import android.os.Handler;
import android.os.Looper;

/**
 * Hands parsed responses and errors to their request, on the main thread unless the request asks
 * for its worker thread.
 */
public class ResponseDelivery {
    private static Handler mainHandler;

    private static synchronized Handler mainHandler() {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }

    static <T> void post(final Request2<T> request, final Response<T> response) {
        run(request, new Runnable() {
            @Override
            public void run() {
                if (request.isCanceled()) {
                    dispatch(request, null);
                    return;
                }
                if (response.isSuccess()) {
                    request.deliverResponse(response.result);
                } else {
                    request.deliverError(response.error);
                }
                dispatch(request, null);
            }
        });
    }

    private static void run(Request2<?> request, Runnable task) {
        if (request.isDeliverInThread()) {
            task.run();
        } else {
            mainHandler().post(task);
        }
    }

    /**
     * Called once a request has delivered its response (or error): the request is done and leaves
     * its queue.
     */
    public static void dispatch(Request2<?> request, ErrorInfo response) {
        Logger.debug("request done " + request.getUrl(), response);
        request.finish();
    }
}
