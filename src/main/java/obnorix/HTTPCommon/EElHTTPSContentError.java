/*
 * Declares an HTTPS content error whose constructors only pass their arguments on to
 * EElHTTPSError. It can be caught as EElHTTPSError, but not as its sibling
 * EElHTTPSCompressionError.
 */
package obnorix.HTTPCommon;

public class EElHTTPSContentError  extends EElHTTPSError
{
  
  public static  void fpc_init_typed_consts_helper(){
  }

  static{
    // The helper called here is empty, so class loading has no further effect.
    fpc_init_typed_consts_helper();
  }
  /**
   * No explicit super call, so the no-argument EElHTTPSError constructor sets up the state.
   */
  public  EElHTTPSContentError()
  {
    
  }

  public  EElHTTPSContentError(Throwable t)
  {
    super(t);
  }

  /**
   * Takes origin before message. The (int, String, int) family below takes them the other way
   * round, and the compiler chooses between the two by argument types alone.
   */
  public  EElHTTPSContentError(int messageID, int origin, String message)
  {
    super(messageID, origin, message);
  }

  public  EElHTTPSContentError(int messageID, int origin, String message, int param1)
  {
    super(messageID, origin, message, param1);
  }

  public  EElHTTPSContentError(int messageID, int origin, String message, int param1, int param2)
  {
    super(messageID, origin, message, param1, param2);
  }

  public  EElHTTPSContentError(int messageID, int origin, String message, int param1, String param2)
  {
    super(messageID, origin, message, param1, param2);
  }

  public  EElHTTPSContentError(int messageID, int origin, String message, String param1)
  {
    super(messageID, origin, message, param1);
  }

  public  EElHTTPSContentError(int messageID, int origin, String message, String param1, String param2)
  {
    super(messageID, origin, message, param1, param2);
  }

  public  EElHTTPSContentError(int messageID,String paramName )
  {
    super(messageID,paramName );
  }

  public  EElHTTPSContentError(int messageID, String message, int origin)
  {
    super(messageID, message, origin);
  }

  public  EElHTTPSContentError(int messageID, String message, int origin, int param1)
  {
    super(messageID, message, origin, param1);
  }

  public  EElHTTPSContentError(int messageID, String message, int origin, int param1, int param2)
  {
    super(messageID, message, origin, param1, param2);
  }

  public  EElHTTPSContentError(int messageID, String message, int origin, int param1, int param2, int param3)
  {
    super(messageID, message, origin, param1, param2, param3);
  }

  public  EElHTTPSContentError(int messageID, String message, int origin, String param1)
  {
    super(messageID, message, origin, param1);
  }

  /**
   * A bare null as origin matches both this Exception form and the String form below, which is a
   * compile error; a cast picks one.
   */
  public  EElHTTPSContentError(int messageID, String message, Exception origin)
  {
    super(messageID, message, origin);
  }

  public  EElHTTPSContentError(int messageID, String message, String origin)
  {
    super(messageID, message, origin);
  }

  public  EElHTTPSContentError(int messageID, String message, String origin, int param1)
  {
    super(messageID, message, origin, param1);
  }

  public  EElHTTPSContentError(int messageID, String message, String origin, int param1, int param2)
  {
    super(messageID, message, origin, param1, param2);
  }

  public  EElHTTPSContentError(int messageID, String message, String origin, String param)
  {
    super(messageID, message, origin, param);
  }

  /**
   * eim goes to EElHTTPSError unchanged, and this class adds no handling of its own.
   */
  public  EElHTTPSContentError(int messageID, String message, boolean eim)
  {
    super(messageID, message, eim);
  }

  /**
   * Calling with a single null is ambiguous with the Throwable constructor and needs a cast.
   */
  public  EElHTTPSContentError(String paramName)
  {
    super(paramName);
  }

  public  EElHTTPSContentError(String paramName, Throwable fillInTrace)
  {
    super(paramName , fillInTrace);
  }

  /**
   * A null second argument fits both this Object[] form and the Throwable form, so it will not
   * compile without a cast.
   */
  public  EElHTTPSContentError(String paramName, Object[] paramValues)
  {
    super(paramName , paramValues);
  }

}
