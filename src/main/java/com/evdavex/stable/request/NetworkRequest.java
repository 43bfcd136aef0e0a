/*
 * Base for requests whose result is the raw ErrorInfo response, which it fans out to a list of
 * RequestCallback objects. Progress from the transport becomes a percentage rounded to two places.
 * Successful responses are checked for unsafe content and then reported as a RequestResult through
 * performFinish. Errors either fall back to a cached entry or are reported with an error code and
 * message. Both paths then pass the response to the typed listener and to ResponseDelivery. The
 * request registers itself as its own error listener and asks for delivery in its thread.
 */
package com.evdavex.stable.request;

import com.evdavex.stable.exception.ContentError;
import com.evdavex.stable.network.CacheEntryHolder;
import com.evdavex.stable.network.ErrorInfo;
import com.evdavex.stable.network.Logger;
import com.evdavex.stable.network.RequestError;
import com.evdavex.stable.network.Response;
import com.evdavex.stable.network.ResponseDelivery;
import com.evdavex.stable.toolbox.ResponseParser;
import com.evdavex.stable.security.UnsafeContentChecker;
import com.evdavex.stable.util.CallbackList;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/**
 * 网络请求的基类，负责分发进度、结果和事件回调
 */
public abstract class NetworkRequest extends BaseRequest<ErrorInfo> implements Response.ErrorListener {
    /**
     * setMinGapTime falls back to this value when it is given anything below 1.
     */
    public static final int MIN_PROGRESS_TIME = 300;

    /**
     * All three default to false; needReport gates progress callbacks in deliverProgress, and the
     * other two are only exposed through getters here.
     */
    private boolean needErrorInfo, needEscape, needReport;
    private int minGapTime = MIN_PROGRESS_TIME;
    protected CallbackList<RequestCallback> callbacks;

    public NetworkRequest(int method, String url) {
        super(method, url);
        callbacks = new CallbackList<>();
        setErrorListener(this);
        initDefault();
    }

    private void initDefault() {
        setDeliverInThread(true);
    }

    public void addCallback(RequestCallback callback) {
        // Callbacks already in the list are skipped, so each one is notified once per event.
        if (!callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    @Override
    public void cancel() {
        super.cancel();
    }

    @Override
    protected void deliverProgress(long currentProgress, long totalProgress) {
        // The first progress report marks the request as connected.
        if (!isConnectioned()) {
            setConnectioned();
        }
        if (needReport() && hasCallback()) {
            double lastProgress = 0d;
            // When the total is unknown (0 or less) the percentage stays 0.
            if (totalProgress > 0) {
                // Example: 512 of 2048 gives 25.0; 1023 of 1024 gives about 99.902, which rounds
                // to 99.90.
                final float progress = (float) currentProgress / totalProgress * 100;
                // 接近但未到100%的进度不上报
                if (progress > 99.99f && progress < 100f) {
                    return;
                }
                // new BigDecimal(float) takes the exact binary value of the float, which is then
                // rounded HALF_UP to two places.
                lastProgress = new BigDecimal(progress).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
            }

            performProgress(currentProgress, lastProgress);
        }
    }

    public final List<RequestCallback> getCallback() {
        return callbacks;
    }

    public int getMinGapTime() {
        return minGapTime;
    }

    public final boolean hasCallback() {
        return !callbacks.isEmpty();
    }

    public boolean needErrorInfo() {
        return needErrorInfo;
    }

    public boolean needEscape() {
        return needEscape;
    }

    public boolean needReport() {
        return needReport;
    }

    @Override
    public void onErrorResponse(RequestError error) {
        Logger.debug("onErrorResponse", error);
        // If a cached entry exists and the error is not a ContentError, it is delivered as a 304
        // marked as coming from cache, and the error callbacks are skipped.
        if (shouldCache() && !(error instanceof ContentError)) {
            CacheEntryHolder.CacheEntry entry = getCacheEntry();
            if (entry != null) {
                Logger.info("Request Error, Return will from Cache <<<< ");
                deliverResponse(new ErrorInfo(304, entry.data, entry.responseHeaders, true, error.getNetworkTimeMs()));
                return;
            }
        }
        if (hasCallback()) {
            int errorCode = error.getErrorCode();
            String message = error.getErrorMessage();

            // Without a network response the code stays 0, the data stays null and the headers
            // become an empty Hashtable, so callbacks never see null headers.
            int code = 0;
            String data = null;
            Map<String, String> headers = null;
            if (error.networkResponse != null) {
                ErrorInfo response = error.networkResponse;
                code = response.statusCode;
                data = response.asString(getCharset());
                headers = error.networkResponse.headers;
            }

            RequestResult event = new RequestResult(code);
            event.data = data;
            event.headers = headers == null ? new Hashtable<String, String>() : headers;
            event.setErrorCode(errorCode).setMessage(message);
            performFinish(event);
        }
        // Runs whether or not there are callbacks, so the typed listener and ResponseDelivery
        // still receive the error's response.
        performNetworkResponse(error.getResponse());
    }

    @Override
    protected Response<ErrorInfo> parseNetworkResponse(ErrorInfo response) {
        Logger.debug(" >>>>>> parseNetworkResponse", null);
        // Passes the raw response through unchanged, with its cache headers parsed by
        // ResponseParser.
        return Response.success(response, ResponseParser.parseCacheHeaders(response));
    }

    protected final void performEventChunked(EventData event) {
        for (RequestCallback callback : callbacks) {
            callback.onReceiveEventData(event);
        }
    }

    protected final void performEventClose() {
        for (RequestCallback callback : callbacks) {
            callback.onReceiveEventClose();
        }
    }

    protected final void performEventCreate() {
        for (RequestCallback callback : callbacks) {
            callback.onReceiveEventCreate();
        }
    }

    protected final void performEventError(int http, int code, String error) {
        for (RequestCallback callback : callbacks) {
            callback.onReceiveEventError(http, code, error);
        }
    }

    protected final void performEventOpen() {
        for (RequestCallback callback : callbacks) {
            callback.onReceiveEventOpen();
        }
    }

    protected final void performFinish(RequestResult result) {
        for (RequestCallback callback : callbacks) {
            callback.onRequestFinish(result);
        }
    }

    protected final void performNetworkResponse(ErrorInfo response) {
        performResponse(response);
        ResponseDelivery.dispatch(this, response);
    }

    protected final void performProgress(long progress, double percent) {
        for (RequestCallback callback : callbacks) {
            callback.onProgressChanged(progress, percent);
        }
    }

    public void setCallback(RequestCallback callback) {
        // Adds rather than replaces, so callbacks registered earlier stay in the list.
        addCallback(callback);
    }

    public void setMinGapTime(int minGapTime) {
        // Example: 0 or -5 becomes 300, while 500 stays 500.
        this.minGapTime = minGapTime < 1 ? MIN_PROGRESS_TIME : minGapTime;
    }

    public void setNeedErrorInfo(boolean needErrorInfo) {
        this.needErrorInfo = needErrorInfo;
    }

    public void setNeedEscape(boolean needEscape) {
        this.needEscape = needEscape;
    }

    public void setNeedReport(boolean needReport) {
        this.needReport = needReport;
    }

    /**
     * @param response 包含响应体数据的响应对象
     */
    @Override
    protected void deliverResponse(ErrorInfo response) {
        Logger.debug("deliverResponse", response);
        String data = response.asString(getCharset());
        // Unsafe content becomes a ContentError. onErrorResponse skips the cache fallback for that
        // type, so the error callbacks fire instead of a cached copy being delivered.
        if (inResponseSafeMode() && UnsafeContentChecker.isUnsafe(data)) {
            onErrorResponse(new ContentError("Received unsafe content!"));
            return;
        }
        if (hasCallback()) {
            RequestResult event = new RequestResult(response.statusCode);
            event.headers = response.headers;
            // The body is decoded once with the request charset and reused for the content check
            // and the result.
            event.data = data;
            performFinish(event);
        }
        performNetworkResponse(response);
    }

    public void addCallback(Collection<RequestCallback> list) {
        if (list != null) {
            for (RequestCallback callback : list) {
                // Uses the same duplicate check as the single-callback overload; a null collection
                // is ignored.
                if (!callbacks.contains(callback)) {
                    callbacks.add(callback);
                }
            }
        }
    }
}
