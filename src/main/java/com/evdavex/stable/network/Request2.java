package com.evdavex.stable.network;

import com.evdavex.stable.exception.LoginRequiredException;
import com.evdavex.stable.request.HttpResponse;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.Map;

import javax.net.ssl.SSLSocketFactory;

/**
 * One HTTP request of the request queue: what to send, how to retry, whether to cache, and how to
 * parse and deliver the response.
 */
public abstract class Request2<T> implements Comparable<Request2<T>> {

    public enum Priority {
        LOW, NORMAL, HIGH, IMMEDIATE
    }

    public interface Method {
        int GET = 0;
        int POST = 1;
        int PUT = 2;
        int DELETE = 3;
        int HEAD = 4;
        int OPTIONS = 5;
        int TRACE = 6;
        int PATCH = 7;
    }

    private final int method;
    private final String originUrl;
    private String url;
    private Response.ErrorListener errorListener;
    private DefaultRetryPolicy retryPolicy = new DefaultRetryPolicy();
    private CacheEntryHolder.CacheEntry cacheEntry;
    private RequestQueue requestQueue;
    private Object tag;
    private String charset;
    private int sequence;
    private boolean shouldCache = true;
    private boolean deliverInThread;
    private boolean connectioned;
    private boolean responseSafeMode;
    private volatile boolean canceled;
    private boolean finished;

    public Request2(int method, String url, Response.ErrorListener listener) {
        this.method = method;
        this.url = url;
        this.originUrl = url;
        this.errorListener = listener;
    }

    public int getMethod() {
        return method;
    }

    public String getUrl() {
        return url;
    }

    /**
     * The URL the request was made with, before any redirect.
     */
    public String getOriginUrl() {
        return originUrl;
    }

    public void setRedirectUrl(String redirectUrl) {
        url = redirectUrl;
    }

    public void setErrorListener(Response.ErrorListener listener) {
        errorListener = listener;
    }

    public void setRetryPolicy(DefaultRetryPolicy policy) {
        retryPolicy = policy;
    }

    public DefaultRetryPolicy getRetryPolicy() {
        return retryPolicy;
    }

    public int getTimeoutMs() {
        return retryPolicy.getCurrentTimeout();
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public Object getTag() {
        return tag;
    }

    /**
     * Delivers on the worker thread that ran the request instead of the main thread.
     */
    public void setDeliverInThread(boolean inThread) {
        deliverInThread = inThread;
    }

    public boolean isDeliverInThread() {
        return deliverInThread;
    }

    public boolean isConnectioned() {
        return connectioned;
    }

    public void setConnectioned() {
        connectioned = true;
    }

    public void setShouldCache(boolean shouldCache) {
        this.shouldCache = shouldCache;
    }

    public boolean shouldCache() {
        return shouldCache;
    }

    void setCacheEntry(CacheEntryHolder.CacheEntry entry) {
        cacheEntry = entry;
    }

    /**
     * The cached entry found for this request, kept while the network refreshes it.
     */
    public CacheEntryHolder.CacheEntry getCacheEntry() {
        return cacheEntry;
    }

    public void setCharset(String charset) {
        this.charset = charset;
    }

    /**
     * Charset of the body text; null means the one the response names.
     */
    public String getCharset() {
        return charset;
    }

    public void setResponseSafeMode(boolean safeMode) {
        responseSafeMode = safeMode;
    }

    public boolean inResponseSafeMode() {
        return responseSafeMode;
    }

    public String getCacheKey() {
        return getUrl();
    }

    public Priority getPriority() {
        return Priority.NORMAL;
    }

    public boolean containsHeader(String key) {
        return false;
    }

    public Map<String, String> getHeaders() throws LoginRequiredException {
        return Collections.emptyMap();
    }

    /**
     * Factory for https connections; null takes the platform's.
     */
    public SSLSocketFactory getSslSocketFactory() {
        return null;
    }

    public String getBodyContentType() {
        return "application/x-www-form-urlencoded; charset=UTF-8";
    }

    /**
     * Body of POST, PUT and PATCH requests; null sends none.
     */
    public byte[] getBody() throws RequestError {
        return null;
    }

    /**
     * Smallest gap in ms between two progress reports.
     */
    public int getMinGapTime() {
        return 0;
    }

    /**
     * Reads the response body. The default keeps it in memory; a download overrides this to write
     * a file, reporting progress as it goes.
     */
    public byte[] readBody(HttpResponse response) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        copyBody(response, out, 0);
        return out.toByteArray();
    }

    /**
     * Copies the body to out, reporting progress (with offset bytes already there) no more often
     * than getMinGapTime allows, and the last chunk always.
     */
    protected final void copyBody(HttpResponse response, OutputStream out, long offset) throws IOException {
        InputStream in = response.getBody().getInputStream();
        if (in == null) {
            return;
        }
        long length = response.getBody().getContentLength();
        long total = length > 0 ? length + offset : -1;
        byte[] buf = new byte[8192];
        long read = offset, last = 0;
        int n;
        while ((n = in.read(buf)) != -1) {
            if (canceled) {
                throw new IOException("canceled");
            }
            out.write(buf, 0, n);
            read += n;
            long now = System.currentTimeMillis();
            if (now - last >= getMinGapTime() || read == total) {
                last = now;
                deliverProgress(read, total);
            }
        }
    }

    public void cancel() {
        canceled = true;
    }

    public boolean isCanceled() {
        return canceled;
    }

    protected void deliverProgress(long current, long total) {
    }

    /**
     * Progress of sending the body; reported only by requests that send files.
     */
    public void reportUpload(long sent, long total) {
    }

    protected abstract Response<T> parseNetworkResponse(ErrorInfo response);

    protected abstract void deliverResponse(T response);

    public void deliverError(RequestError error) {
        if (errorListener != null) {
            errorListener.onErrorResponse(error);
        }
    }

    void setRequestQueue(RequestQueue queue, int sequence) {
        this.requestQueue = queue;
        this.sequence = sequence;
    }

    /**
     * Marks the request done and takes it off its queue; later calls do nothing.
     */
    void finish() {
        synchronized (this) {
            if (finished) {
                return;
            }
            finished = true;
        }
        if (requestQueue != null) {
            requestQueue.finish(this);
        }
    }

    @Override
    public int compareTo(Request2<T> other) {
        Priority left = getPriority();
        Priority right = other.getPriority();
        return left == right ? sequence - other.sequence : right.ordinal() - left.ordinal();
    }

    @Override
    public String toString() {
        return (canceled ? "[X] " : "[ ] ") + getUrl() + " " + getPriority() + " " + sequence;
    }
}
