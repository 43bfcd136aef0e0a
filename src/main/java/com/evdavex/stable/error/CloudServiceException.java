package com.evdavex.stable.error;

import com.evdavex.stable.network.ErrorInfo;
import com.evdavex.stable.network.RequestError;

/**
 * A failure of the cloud service: a coded request error (see network.RequestError).
 */
public class CloudServiceException extends RequestError {
	private static final long serialVersionUID = -2313620744913312512L;

	public CloudServiceException() {
	}

	public CloudServiceException(String message) {
		super(message);
	}

	public CloudServiceException(Throwable cause) {
		super(cause);
	}

	public CloudServiceException(ErrorInfo response) {
		super(response);
	}
}
