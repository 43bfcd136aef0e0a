package com.uzmap.pkg.uzkit.fineHttp;

import org.json.JSONObject;

/**
 * Response handed to a RequestListener: the body text, or the error with its code (the error
 * codes of RequestResult), with the status and headers either way.
 */
public class Response {
    public int statusCode;
    public int errorCode = -1;
    public String content;
    public String error;
    public JSONObject headers;

    public boolean success() {
        return errorCode == -1;
    }
}
