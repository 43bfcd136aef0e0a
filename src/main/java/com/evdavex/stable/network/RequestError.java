package com.evdavex.stable.network;

/**
 * Failure of a request, with the error code that request.RequestResult describes: 0 unknown,
 * 1 network, 2 connection, 3 data parse, 4 server, 5 timeout, 6 auth, 7 canceled, 8 unsafe data.
 */
public class RequestError extends Exception {
    private static final long serialVersionUID = 1L;

    public final ErrorInfo networkResponse;
    private long networkTimeMs;
    private int errorCode;

    public RequestError() {
        networkResponse = null;
    }

    public RequestError(String message) {
        super(message);
        networkResponse = null;
    }

    public RequestError(Throwable cause) {
        super(cause);
        networkResponse = null;
    }

    public RequestError(ErrorInfo response) {
        networkResponse = response;
    }

    public RequestError(int errorCode, String message) {
        super(message);
        networkResponse = null;
        this.errorCode = errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    /**
     * The message, else the cause's message, else the status code of the response.
     */
    public String getErrorMessage() {
        String msg = getMessage();
        if (msg == null && getCause() != null) {
            msg = getCause().toString();
        }
        if (msg == null && networkResponse != null) {
            msg = "HTTP " + networkResponse.statusCode;
        }
        return msg;
    }

    public ErrorInfo getResponse() {
        return networkResponse;
    }

    public void setNetworkTimeMs(long networkTimeMs) {
        this.networkTimeMs = networkTimeMs;
    }

    public long getNetworkTimeMs() {
        return networkTimeMs;
    }
}
