/*
 * Holds a parsed HTTP response: the status code and message, a header map keyed by exact header
 * names, and an optional entity body set after construction. The map is created in the constructor
 * and getHeaders returns it directly, so putHeader and callers share one mutable map.
 */
package com.evdavex.stable.request;

import com.evdavex.stable.entity.AbstractEntity;

import java.util.HashMap;
import java.util.Map;

/**
 * HTTP响应的状态、响应头和实体
 */
public class HttpResponse {

    private AbstractEntity body;
    // 状态码
    private int statusCode;
    //提供与状态码说明的描述
    private String statusMessage;
    private Map<String, String> headers;

    /**
     * @param statusCode    状态码
     * @param statusMessage 提供与状态码说明的描述
     */
    public HttpResponse(int statusCode, String statusMessage) {
        headers = new HashMap<String, String>();

        setStatusCode(statusCode);
        setStatusMessage(statusMessage);
    }

    public void setBody(AbstractEntity body) {
        this.body = body;
    }

    public String getContentDisposition() {
        // Lookups are case-sensitive HashMap gets, so a header stored as "content-disposition" or
        // "content-type" is not found here or in getContentType.
        return headers != null ? headers.get("Content-Disposition") : null;
    }

    public String getContentType() {
        return headers != null ? headers.get("Content-Type") : null;
    }

    public AbstractEntity getBody() {
        return body;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public void putHeader(String key, String value) {
        headers.put(key, value);
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public void setStatusMessage(String statusMessage) {
        this.statusMessage = statusMessage;
    }
}
