/*
 * Wraps either an underlying Throwable or a network ErrorInfo as a cloud service exception,
 * tagging both forms with error code 1.
 */
package com.evdavex.stable.exception;

import com.evdavex.stable.error.CloudServiceException;
import com.evdavex.stable.network.ErrorInfo;

public class ServiceException extends CloudServiceException {
	
	private static final long serialVersionUID = 945961054856611967L;

	public ServiceException(Throwable e) {
		super(e);
		setErrorCode(1);
	}

	public ServiceException(ErrorInfo errInfo) {
		super(errInfo);
		setErrorCode(1);
	}

}
