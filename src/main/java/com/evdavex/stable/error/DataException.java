package com.evdavex.stable.error;

/**
 * Checked exception whose code is always 1009, with an extra limit value attached.
 */
public class DataException extends CodedException {

  private static final long serialVersionUID = 6908339749836826785L;

  private final int limit;

  public DataException( int limit ) {
    super(1009 );
    this.limit = limit;
  }

  /**
   * Get the limit associated with this {@link DataException}.
   * 
   * @return Returns the limit.
   */
  public int getLimit() {
    return limit;
  }

  /**
   * <p>Constructs a new exception with the specified detail message.</p>
   * 
   * @param msg the detail message
   *
   * @param limit the limit associated with this exception
   * @see Throwable#getMessage
   */
  public DataException( String msg,int limit ) {
    super( 1009, msg );
    this.limit = limit;
  }

  /**
   * With no limit given, the limit is Integer.MAX_VALUE.
   */
  public DataException(String msg) {
    this(msg,Integer.MAX_VALUE);
  }

}
