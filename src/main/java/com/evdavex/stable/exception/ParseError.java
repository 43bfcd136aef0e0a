package com.evdavex.stable.exception;

import com.evdavex.stable.network.ErrorInfo;
import com.evdavex.stable.network.RequestError;

/**
 * The response could not be parsed (error code 3).
 */
public class ParseError extends RequestError {
    private static final long serialVersionUID = 1L;

    public ParseError(ErrorInfo response) {
        super(response);
        setErrorCode(3);
    }

    public ParseError(Throwable cause) {
        super(cause);
        setErrorCode(3);
    }
}
