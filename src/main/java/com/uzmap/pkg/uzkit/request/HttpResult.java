package com.uzmap.pkg.uzkit.request;

import com.evdavex.stable.request.RequestResult;

/**
 * Result of the engine's HTTP client: status, body text (the saved path for a download), headers
 * and, on failure, the error type of RequestResult.
 */
public class HttpResult extends RequestResult {
    public String contentType;

    public HttpResult(int statusCode) {
        super(statusCode);
    }

    static HttpResult of(RequestResult r) {
        if (r instanceof HttpResult) {
            return (HttpResult) r;
        }
        HttpResult result = new HttpResult(r.statusCode);
        result.data = r.data;
        result.headers = r.headers;
        result.url = r.url;
        result.startTime = r.startTime;
        result.charset = r.charset;
        result.setErrorCode(r.getErrorCode()).setMessage(r.getMessage());
        if (r.headers != null) {
            for (java.util.Map.Entry<String, String> header : r.headers.entrySet()) {
                if ("Content-Type".equalsIgnoreCase(header.getKey())) {
                    result.contentType = header.getValue();
                }
            }
        }
        return result;
    }

    public boolean success() {
        return isSuccess();
    }

    public String getDes() {
        return getDescription();
    }

    public int getErrorType() {
        return getErrorCode();
    }
}
