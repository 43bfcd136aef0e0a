package com.evdavex.stable.error;

/**
 * Runtime exception carrying an integer code; unlike CodedException it needs no throws clause and
 * has no message or cause constructors.
 */
public class CodedRuntimeException extends RuntimeException {

  private static final long serialVersionUID = 7906596804233893092L;

  private final int code;

  public CodedRuntimeException( int code ) {
	     this.code = code;
	  }

	  public int getCode() {
	    return code;
	  }

  /**
   * <p>Constructs a new runtime exception with <code>null</code> as its detail message.
   * The cause is not initialized, and may subsequently be initialized by a
   * call to {@link #initCause}.</p>
   */
  public CodedRuntimeException() {
    // Zero is the code reported when none is given.
    this.code = 0;
  }

}
