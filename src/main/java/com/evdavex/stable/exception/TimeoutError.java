package com.evdavex.stable.exception;

import com.evdavex.stable.network.RequestError;

/**
 * The connection or the read timed out (error code 5).
 */
public class TimeoutError extends RequestError {
    private static final long serialVersionUID = 1L;

    public TimeoutError() {
        setErrorCode(5);
    }
}
