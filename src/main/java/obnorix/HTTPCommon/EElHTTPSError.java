/*
 * Gives EElHTTPSCompressionError and EElHTTPSContentError a common parent, so a single catch of
 * this type handles both. The class declares no fields or behaviour of its own beyond the
 * constructors.
 */
package obnorix.HTTPCommon;

import obnorix.Base.EObnoRixError;

/**
 * Common base of the HTTPS errors shown here. Every constructor only forwards to
 * EObnoRixError with the same argument order.
 */
public class EElHTTPSError  extends EObnoRixError
{
  
  public static  void fpc_init_typed_consts_helper(){
  }

  static{
    // Calls a helper whose body is empty, so static initialisation does nothing else.
    fpc_init_typed_consts_helper();
  }
  /**
   * Leaves every field to the EObnoRixError no-argument constructor.
   */
  public  EElHTTPSError()
  {
    
  }

  /**
   * t is handed to EObnoRixError as is, and what is kept from it is decided there.
   */
  public  EElHTTPSError(Throwable t)
  {
    super(t);
  }

  /**
   * Origin comes before message here, while the overloads from (int, String, int) on put message
   * first. A mixed-up argument order still compiles whenever the types happen to fit the other
   * overload.
   */
  public  EElHTTPSError(int messageID, int origin, String message)
  {
    super(messageID, origin, message);
  }

  public  EElHTTPSError(int messageID, int origin, String message, int param1)
  {
    super(messageID, origin, message, param1);
  }

  public  EElHTTPSError(int messageID, int origin, String message, int param1, int param2)
  {
    super(messageID, origin, message, param1, param2);
  }

  public  EElHTTPSError(int messageID, int origin, String message, int param1, String param2)
  {
    super(messageID, origin, message, param1, param2);
  }

  public  EElHTTPSError(int messageID, int origin, String message, String param1)
  {
    super(messageID, origin, message, param1);
  }

  public  EElHTTPSError(int messageID, int origin, String message, String param1, String param2)
  {
    super(messageID, origin, message, param1, param2);
  }

  public  EElHTTPSError(int messageID,String paramName )
  {
    super(messageID,paramName );
  }

  public  EElHTTPSError(int messageID, String message, int origin)
  {
    super(messageID, message, origin);
  }

  public  EElHTTPSError(int messageID, String message, int origin, int param1)
  {
    super(messageID, message, origin, param1);
  }

  public  EElHTTPSError(int messageID, String message, int origin, int param1, int param2)
  {
    super(messageID, message, origin, param1, param2);
  }

  public  EElHTTPSError(int messageID, String message, int origin, int param1, int param2, int param3)
  {
    super(messageID, message, origin, param1, param2, param3);
  }

  public  EElHTTPSError(int messageID, String message, int origin, String param1)
  {
    super(messageID, message, origin, param1);
  }

  /**
   * Passing a bare null as origin is ambiguous between this Exception form and the String form
   * that follows, so callers must cast it.
   */
  public  EElHTTPSError(int messageID, String message, Exception origin)
  {
    super(messageID, message, origin);
  }

  public  EElHTTPSError(int messageID, String message, String origin)
  {
    super(messageID, message, origin);
  }

  public  EElHTTPSError(int messageID, String message, String origin, int param1)
  {
    super(messageID, message, origin, param1);
  }

  public  EElHTTPSError(int messageID, String message, String origin, int param1, int param2)
  {
    super(messageID, message, origin, param1, param2);
  }

  public  EElHTTPSError(int messageID, String message, String origin, String param)
  {
    super(messageID, message, origin, param);
  }

  public  EElHTTPSError(int messageID, String message, boolean eim)
  {
    super(messageID, message, eim);
  }

  /**
   * A single null argument matches both this and the Throwable constructor, so it needs a cast to
   * compile.
   */
  public  EElHTTPSError(String paramName)
  {
    super(paramName);
  }

  public  EElHTTPSError(String paramName, Throwable fillInTrace)
  {
    super(paramName , fillInTrace);
  }

  /**
   * A null second argument makes this Object[] form and the Throwable form equally applicable,
   * which is a compile error without a cast.
   */
  public  EElHTTPSError(String paramName, Object[] paramValues)
  {
    super(paramName , paramValues);
  }

}
