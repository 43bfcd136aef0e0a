/*
 * Retry policy holding second-based overrides for the connect and read timeouts, and treating 301
 * and 302 responses as final instead of retrying them. The no-arg form ignores the parent's
 * timeout and uses 30 s until setTimeout is called, while the three-argument form falls back to
 * the parent's current timeout.
 */
package com.evdavex.stable.request;

import com.evdavex.stable.network.DefaultRetryPolicy;
import com.evdavex.stable.network.Logger;
import com.evdavex.stable.network.RequestError;

/**
 * 请求的超时时间
 */
public class RetryPolicy extends DefaultRetryPolicy {
    private int timeoutMillis;
    private int readTimeoutMillis = -1;
    private boolean useBaseTimeout;

    public RetryPolicy() {
    }

    public RetryPolicy(int initialTimeoutMs, int maxNumRetries, float backoffMultiplier) {
        super(initialTimeoutMs, maxNumRetries, backoffMultiplier);
        this.useBaseTimeout = true;
    }

    /**
     * 遇到301、302重定向响应时直接返回
     */
    @Override
    public final void retry(RequestError error) throws RequestError {
        if (error != null && error.networkResponse != null) {
            int code = error.networkResponse.statusCode;
            if (code == 301
                    || code == 302) {
                Logger.debug("onRedirectResponse", error);
                // Returning without throwing skips super.retry for a redirect.
                return;
            }
        }
        super.retry(error);
    }

    public final void setTimeout(int timeout) {
        // The argument is in seconds. For example, 15 becomes 15000 ms. A value of 0 or less falls
        // back to the constructor's timeout, or else 30 s, in getCurrentTimeout.
        this.timeoutMillis = timeout * 1000;
    }

    @Override
    public int getCurrentTimeout() {
        if (this.timeoutMillis <= 0 && this.useBaseTimeout) {
            return super.getCurrentTimeout();
        }
        return this.timeoutMillis > 0 ? this.timeoutMillis : 30 * 1000;
    }

    public final void setReadTimeout(int readTimeout) {
        // Converts seconds to milliseconds. A negative argument makes getReadTimeout fall back to
        // the connect timeout, while 0 yields 0 ms.
        this.readTimeoutMillis = readTimeout * 1000;
    }

    @Override
    public int getReadTimeout() {
        return this.readTimeoutMillis >= 0 ? this.readTimeoutMillis : getCurrentTimeout();
    }
}
