/*
 * Both constructors tag the exception with error code 4, with or without an ErrorInfo from the
 * network layer.
 */
package com.evdavex.stable.exception;

import com.evdavex.stable.error.CloudServiceException;
import com.evdavex.stable.network.ErrorInfo;

public class InvalidStateException extends CloudServiceException {

	private static final long serialVersionUID = 8537431003441942678L;

	public InvalidStateException(ErrorInfo eobj) {
		super(eobj);
		setErrorCode(4);
	}

	public InvalidStateException() {
		setErrorCode(4);
	}

}
