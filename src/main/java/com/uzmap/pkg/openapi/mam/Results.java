package com.uzmap.pkg.openapi.mam;

import java.util.Map;

/**
 * Answer of an update check: HTTP status, body (or the error text), headers and error type.
 */
public class Results {
    public final int statusCode;
    public String data;
    public Map<String, String> headers;
    private int errorType = -1;

    public Results(int statusCode) {
        this.statusCode = statusCode;
    }

    /**
     * -1 for success, else the error code of the request.
     */
    public void setErrorType(int errorType) {
        this.errorType = errorType;
    }

    public int getErrorType() {
        return errorType;
    }
}
