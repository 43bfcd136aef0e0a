package com.evdavex.stable.exception;

import com.evdavex.stable.network.RequestError;

/**
 * The response held content that safe mode refuses (error code 8).
 */
public class ContentError extends RequestError {
    private static final long serialVersionUID = 1L;

    public ContentError(String message) {
        super(message);
        setErrorCode(8);
    }
}
