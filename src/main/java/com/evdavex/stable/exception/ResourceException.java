package com.evdavex.stable.exception;

/**
 * A resource can't be read the way it was asked for.
 */
public class ResourceException extends RuntimeException {

	private static final long serialVersionUID = -6177460447651021208L;

	public ResourceException(String message) {
		super(message);
	}
}
