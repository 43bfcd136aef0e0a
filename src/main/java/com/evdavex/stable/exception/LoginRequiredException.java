/*
 * Cloud service exception tagged with error code 6, built either from a network ErrorInfo or from
 * a plain message.
 */
package com.evdavex.stable.exception;

import android.content.Intent;

import com.evdavex.stable.error.CloudServiceException;
import com.evdavex.stable.network.ErrorInfo;

/**
 * Signals that the user needs to (re)enter credentials.
 */
public class LoginRequiredException extends CloudServiceException {
	private static final long serialVersionUID = 3209225894087981655L;
	private Intent intent;

	public LoginRequiredException(ErrorInfo eobj) {
		super(eobj);
		setErrorCode(6);
	}

	/**
	 * A non-null intent swaps the superclass message for the fixed credentials text.
	 */
	@Override
	public String getMessage() {
		if(intent!=null) 
			return "User needs to (re)enter credentials."; 
		return super.getMessage();
	}

	public LoginRequiredException(String message) {
		super(message);
		setErrorCode(6);
	}
}
