package com.evdavex.stable.error;

/**
 * Checked exception carrying an integer code alongside the usual message or cause.
 */
public class CodedException extends Exception{

	  private static final long serialVersionUID = 3731842424390998726L;

	  private final int code;

	  /**
	   * Leaves the detail message and cause null; only the code is set.
	   */
	  public CodedException( int code ) {
	     this.code = code;
	  }

	  public int getCode() {
	    return code;
	  }

	  /**
	   * <p>Constructs a new exception with the specified detail message.</p>
	   * 
	   * @param code a code for this exception
	   *
	   * @param msg the detail message
	   * @see Throwable#getMessage
	   */
	  public CodedException( int code, String msg ) {
	    super( msg );
	    this.code = code;
	  }

	  /**
	   * <p>Constructs a new exception with the specified cause.</p>
	   * 
	   * @param code a code for this exception.
	   * 
	   * @param cause a {@link Throwable} that caused this exception to be thrown.
	   *
	   * @see Throwable#getCause()
	   */
	  public CodedException( int code, Throwable cause ) {
	    super( cause );
	    this.code = code;
	  }
}
