package com.evdavex.stable.toolbox;

import com.evdavex.stable.exception.TimeoutError;
import com.evdavex.stable.network.CacheEntryHolder;
import com.evdavex.stable.network.ErrorInfo;
import com.evdavex.stable.network.Logger;
import com.evdavex.stable.network.Request2;
import com.evdavex.stable.network.RequestError;
import com.evdavex.stable.network.Storage;
import com.evdavex.stable.request.HttpResponse;
import com.evdavex.stable.request.StreamResponseBody;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

/**
 * Sends a request over HttpURLConnection and returns the status, headers and a stream of the body.
 * Cookies go to and come from the cookie store, keyed by URL.
 */
public class HttpStack {

    public interface UrlFilter {
        String rewriteUrl(String url);
    }

    private final UrlFilter urlFilter;
    private final Storage cookieStore;
    private String userAgent;

    public HttpStack(UrlFilter urlFilter, Storage cookieStore) {
        this.urlFilter = urlFilter;
        this.cookieStore = cookieStore;
    }

    void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }

    private static final String[] METHODS = {"GET", "POST", "PUT", "DELETE", "HEAD", "OPTIONS", "TRACE", "PATCH"};

    /**
     * Connects and sends; the caller reads the body stream of the answer and closes it.
     */
    public HttpResponse performRequest(Request2<?> request, Map<String, String> additionalHeaders) throws IOException, RequestError {
        String url = request.getUrl();
        if (urlFilter != null) {
            String rewritten = urlFilter.rewriteUrl(url);
            if (rewritten == null) {
                throw new IOException("URL blocked by rewriter: " + url);
            }
            url = rewritten;
        }
        Map<String, String> headers = new HashMap<>();
        try {
            headers.putAll(request.getHeaders());
        } catch (Exception e) {
            throw e instanceof RequestError ? (RequestError) e : new RequestError(6, e.getMessage());
        }
        headers.putAll(additionalHeaders);

        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(request.getTimeoutMs());
        connection.setReadTimeout(request.getRetryPolicy().getReadTimeout());
        connection.setUseCaches(false);
        connection.setDoInput(true);
        if (connection instanceof HttpsURLConnection) {
            SSLSocketFactory factory = request.getSslSocketFactory();
            if (factory != null) {
                ((HttpsURLConnection) connection).setSSLSocketFactory(factory);
            }
        }
        if (userAgent != null && userAgent.length() > 0 && !headers.containsKey("User-Agent")) {
            connection.setRequestProperty("User-Agent", userAgent);
        }
        if (cookieStore != null && !headers.containsKey("Cookie")) {
            String cookie = cookieStore.get(url);
            if (cookie != null && cookie.length() > 0) {
                connection.setRequestProperty("Cookie", cookie);
            }
        }
        for (Map.Entry<String, String> header : headers.entrySet()) {
            connection.setRequestProperty(header.getKey(), header.getValue());
        }
        int method = request.getMethod();
        connection.setRequestMethod(method >= 0 && method < METHODS.length ? METHODS[method] : "GET");
        if (method == Request2.Method.POST || method == Request2.Method.PUT || method == Request2.Method.PATCH) {
            byte[] body = request.getBody();
            if (body != null) {
                connection.setDoOutput(true);
                if (!headers.containsKey("Content-Type")) {
                    connection.setRequestProperty("Content-Type", request.getBodyContentType());
                }
                connection.setFixedLengthStreamingMode(body.length);
                OutputStream out = connection.getOutputStream();
                for (int off = 0; off < body.length; off += 8192) {
                    out.write(body, off, Math.min(8192, body.length - off));
                    request.reportUpload(Math.min(off + 8192, body.length), body.length);
                }
                out.close();
            }
        }

        int code = connection.getResponseCode();
        if (code == -1) {
            throw new IOException("Could not retrieve response code from HttpUrlConnection.");
        }
        HttpResponse response = new HttpResponse(code, connection.getResponseMessage());
        for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
            if (header.getKey() == null) {
                continue;
            }
            List<String> values = header.getValue();
            if ("Set-Cookie".equalsIgnoreCase(header.getKey())) {
                if (cookieStore != null) {
                    for (String value : values) {
                        cookieStore.put(url, value);
                    }
                }
            }
            response.putHeader(header.getKey(), values.isEmpty() ? "" : values.get(0));
        }
        if (method != Request2.Method.HEAD && !(code >= 100 && code < 200) && code != 204 && code != 304) {
            StreamResponseBody body = new StreamResponseBody();
            InputStream in;
            try {
                in = connection.getInputStream();
            } catch (IOException e) {
                in = connection.getErrorStream();
            }
            body.setStream(in);
            body.setContentLength(connection.getContentLength());
            body.setContentType(connection.getContentType());
            body.setContentEncoding(connection.getContentEncoding());
            response.setBody(body);
        }
        return response;
    }

    /**
     * Runs the request until it succeeds or its retry policy gives up. A 304 answer is served from
     * the request's cache entry; 301/302 follow the Location; timeouts, auth failures and server
     * errors are retried by the policy.
     */
    public ErrorInfo execute(Request2<?> request) throws RequestError {
        long start = System.currentTimeMillis();
        while (true) {
            HttpResponse response = null;
            byte[] data = null;
            try {
                Map<String, String> extra = new HashMap<>();
                CacheEntryHolder.CacheEntry entry = request.getCacheEntry();
                if (entry != null) {
                    if (entry.etag != null) {
                        extra.put("If-None-Match", entry.etag);
                    }
                    if (entry.lastModified > 0) {
                        extra.put("If-Modified-Since", ResponseParser.formatDate(entry.lastModified));
                    }
                }
                response = performRequest(request, extra);
                int status = response.getStatusCode();
                Map<String, String> headers = response.getHeaders();
                if (status == 304) {
                    long time = System.currentTimeMillis() - start;
                    if (entry == null) {
                        return new ErrorInfo(304, null, headers, true, time);
                    }
                    Map<String, String> merged = new HashMap<>(entry.responseHeaders);
                    merged.putAll(headers);
                    return new ErrorInfo(304, entry.data, merged, true, time);
                }
                if (response.getBody() != null) {
                    data = request.readBody(response);
                    close(response);
                } else {
                    data = new byte[0];
                }
                if (request.isCanceled()) {
                    throw new RequestError(7, "request canceled");
                }
                long time = System.currentTimeMillis() - start;
                if (status >= 200 && status < 300) {
                    return new ErrorInfo(status, data, headers, false, time);
                }
                ErrorInfo errorResponse = new ErrorInfo(status, data, headers, false, time);
                RequestError error = new RequestError(errorResponse);
                error.setNetworkTimeMs(time);
                if (status == 301 || status == 302) {
                    String location = headers.get("Location");
                    if (location == null) {
                        location = headers.get("location");
                    }
                    if (location == null) {
                        error.setErrorCode(4);
                        throw error;
                    }
                    request.setRedirectUrl(new URL(new URL(request.getUrl()), location).toString());
                    request.getRetryPolicy().retry(error);
                    continue;
                }
                if (status == 401 || status == 403) {
                    error.setErrorCode(6);
                    attemptRetry(request, error);
                } else if (status >= 500) {
                    error.setErrorCode(4);
                    attemptRetry(request, error);
                } else {
                    error.setErrorCode(4);
                    throw error;
                }
            } catch (SocketTimeoutException e) {
                attemptRetry(request, new TimeoutError());
            } catch (MalformedURLException e) {
                throw new RequestError(0, "Bad URL " + request.getUrl());
            } catch (ConnectException | UnknownHostException e) {
                RequestError error = new RequestError(2, e.toString());
                error.setNetworkTimeMs(System.currentTimeMillis() - start);
                throw error;
            } catch (IOException e) {
                if (request.isCanceled()) {
                    throw new RequestError(7, "request canceled");
                }
                RequestError error = new RequestError(1, e.toString());
                error.setNetworkTimeMs(System.currentTimeMillis() - start);
                throw error;
            } finally {
                if (data == null) {
                    close(response);
                }
            }
        }
    }

    private static void close(HttpResponse response) {
        try {
            if (response != null && response.getBody() != null) {
                response.getBody().consumeContent();
            }
        } catch (Exception ignored) {
        }
    }

    private static void attemptRetry(Request2<?> request, RequestError error) throws RequestError {
        Logger.debug("retry " + request.getUrl(), error);
        request.getRetryPolicy().retry(error);
    }
}
