package com.evdavex.stable.network;

import java.io.UnsupportedEncodingException;
import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;

/**
 * Raw response of the network: status, body bytes and headers (looked up without regard to case).
 */
public class ErrorInfo {
    public final int statusCode;
    public final byte[] data;
    public final Map<String, String> headers;
    public final boolean notModified;
    public final long networkTimeMs;

    public ErrorInfo(int statusCode, byte[] data, Map<String, String> headers, boolean notModified, long networkTimeMs) {
        this.statusCode = statusCode;
        this.data = data;
        TreeMap<String, String> map = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        if (headers != null) {
            map.putAll(headers);
        }
        this.headers = map;
        this.notModified = notModified;
        this.networkTimeMs = networkTimeMs;
    }

    public ErrorInfo(byte[] data) {
        this(200, data, Collections.<String, String>emptyMap(), false, 0);
    }

    /**
     * Decodes the body with the given charset, else the one of the Content-Type header, else UTF-8.
     */
    public String asString(String charset) {
        if (data == null) {
            return null;
        }
        if (charset == null) {
            charset = com.evdavex.stable.toolbox.ResponseParser.parseCharset(headers, "UTF-8");
        }
        try {
            return new String(data, charset);
        } catch (UnsupportedEncodingException e) {
            return new String(data);
        }
    }

    @Override
    public String toString() {
        return "ErrorInfo[" + statusCode + ", " + (data == null ? 0 : data.length) + " bytes]";
    }
}
