/*
 * Outcome of a request as passed to callbacks: the HTTP status, body text and headers, plus an
 * error code where -1 means success. For failures, getDescription picks a localized text from two
 * parallel tables, chosen by the app language.
 */
package com.evdavex.stable.request;

import com.evdavex.stable.context.LocaleStrings;

import java.util.Map;

/**
 * 对请求的响应数据进行封装
 */
public class RequestResult {
    /**
     * The index is the error code, so both arrays must keep the same nine entries in the same
     * order.
     */
    public static final String[] chineseMessages = {"未知错误", "网络错误", "连接错误", "数据解析错误",
            "服务端错误", "请求超时", "验证失败", "请求已取消", "不安全的数据"};
    public static final String[] englishMessages = {"unknown error", "network error", "connection error", "data parse error",
            "server error", "timeout error", "auth fail", "request canceled", "data unsafe"};

    private int errorCode = -1;
    private String message;

    public String data;
    public long startTime;
    public String url;
    public final int statusCode;
    public Map<String, String> headers;

    public RequestResult(int statusCode) {
        this.statusCode = statusCode;
    }

    public RequestResult setErrorCode(int errorCode) {
        this.errorCode = errorCode;
        return this;
    }

    public String getDescription() {
        if (isSuccess()) return "success";
        return getErrorText();
    }

    public String getMessage() {
        return message;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public boolean isSuccess() {
        return errorCode == -1;
    }

    @Override
    public String toString() {
        // A successful result prints only the raw body.
        if (isSuccess()) return data;
        return "data: " + data + ", " + getDescription();
    }

    public RequestResult setMessage(String message) {
        this.message = message;
        return this;
    }

    private final String getErrorText() {
        String[] messages = LocaleStrings.getLanguage().startsWith("zh") ? chineseMessages : englishMessages;
        // Codes outside 0 to 8 map to index 0; for example, code 5 gives "timeout error" in
        // English and code 12 gives "unknown error".
        return errorCode < 0 || errorCode > 8 ? messages[0] : messages[errorCode];
    }

    public String charset;
}
