/*
 * Extends the networking layer's base request with a per-request header map, a timeout policy, an
 * optional client certificate and a typed success listener. Both constructors start with an empty
 * header map and a fresh RetryPolicy, so setTimeout and setReadTimeout work right after
 * construction. Replacing the policy through setRetryPolicy keeps the local reference and the
 * parent's in step. The header map is what getHeaders hands to the transport, and
 * getSslSocketFactory picks a socket factory on each call from the certificate fields.
 */
package com.evdavex.stable.request;

import com.evdavex.stable.exception.LoginRequiredException;
import com.evdavex.stable.exception.TimeoutError;
import com.evdavex.stable.network.HashUtil;
import com.evdavex.stable.network.Request2;
import com.evdavex.stable.network.RequestError;
import com.evdavex.stable.network.RequestQueueConfig;
import com.evdavex.stable.network.Response;
import com.evdavex.stable.ssl.SslSocketFactories;

import java.util.Map;

import javax.net.ssl.SSLSocketFactory;

public abstract class BaseRequest<T> extends Request2<T> {
    private RequestQueueConfig headers;
    private RetryPolicy timeoutPolicy;
    private String certificatePath, certificatePassword;
    private Response.ResponseListener<T> responseListener;

    public BaseRequest(int method, String url) {
        this(method, url, null);
    }

    public BaseRequest(int method, String url, Response.ErrorListener listener) {
        super(method, url, listener);
        headers = RequestQueueConfig.create();
        // Goes through the final setter so timeoutPolicy is non-null before any timeout setter can
        // run.
        setRetryPolicy(new RetryPolicy());
    }

    public static RequestError makeTimeoutError() {
        return new TimeoutError();
    }

    public void addHeader(String key, String value) {
        // Keys that HashUtil.isEmpty flags are dropped silently; the value itself is not checked.
        if (!HashUtil.isEmpty(key)) {
            headers.put(key, value);
        }
    }

    public void addHeader(Map<String, String> headers) {
        // A null map is ignored, and unlike the single-key overload the keys are not checked.
        if (headers != null) {
            this.headers.putAll(headers);
        }
    }

    @Override
    public final boolean containsHeader(String key) {
        return headers.hasKey(key);
    }

    @Override
    public final Map<String, String> getHeaders() throws LoginRequiredException {
        // Returns the field itself, not a copy, so changes made by a caller affect this request.
        return headers;
    }

    @Override
    public final SSLSocketFactory getSslSocketFactory() {
        // Both the path and the password must be set to use the client certificate; if only one is
        // set, the factory chosen from the request URL is used.
        if (HashUtil.isEmpty(certificatePath) || HashUtil.isEmpty(certificatePassword)) {
            return SslSocketFactories.create(getUrl());
        }
        return SslSocketFactories.create(certificatePath, certificatePassword);
    }

    /**
     * Does nothing when no listener has been set.
     */
    public final void performResponse(T t) {
        if (responseListener != null) {
            responseListener.onResponse(t);
        }
    }

    public final void removeHeader(String key) {
        if (!HashUtil.isEmpty(key)) {
            headers.remove(key);
        }
    }

    public void setCertificate(String certPath, String certPwd) {
        certificatePath = certPath;
        certificatePassword = certPwd;
    }

    public void setReadTimeout(int readTimeout) {
        timeoutPolicy.setReadTimeout(readTimeout);
    }

    public void setResponseListener(Response.ResponseListener<T> listener) {
        responseListener = listener;
    }

    public final void setRetryPolicy(RetryPolicy policy) {
        // Kept locally as well so the timeout setters can reach the RetryPolicy-specific methods.
        timeoutPolicy = policy;
        super.setRetryPolicy(policy);
    }

    /**
     * 超时时间，单位为秒
     */
    public void setTimeout(int timeout) {
        // Converted to milliseconds by RetryPolicy, for example 15 becomes 15000.
        timeoutPolicy.setTimeout(timeout);
    }
}
