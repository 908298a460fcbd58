/*
 * Declares a compression-specific HTTPS error. Each constructor passes its arguments unchanged to
 * EElHTTPSError, so a handler for EElHTTPSError also catches this type, while EElHTTPSContentError
 * is a sibling that a handler for this one does not catch.
 */
package obnorix.HTTPCommon;

public class EElHTTPSCompressionError  extends EElHTTPSError
{
  
  public static  void fpc_init_typed_consts_helper(){
  }

  static{
    // fpc_init_typed_consts_helper has an empty body, so loading the class runs nothing else here.
    fpc_init_typed_consts_helper();
  }
  /**
   * The empty body leaves every field to the no-argument EElHTTPSError constructor.
   */
  public  EElHTTPSCompressionError()
  {
    
  }

  public  EElHTTPSCompressionError(Throwable t)
  {
    super(t);
  }

  /**
   * Here the origin int comes before the message. The overloads from (int, String, int) on take
   * the message first, so swapping an int and a String argument picks a different overload instead
   * of failing to compile.
   */
  public  EElHTTPSCompressionError(int messageID, int origin, String message)
  {
    super(messageID, origin, message);
  }

  public  EElHTTPSCompressionError(int messageID, int origin, String message, int param1)
  {
    super(messageID, origin, message, param1);
  }

  public  EElHTTPSCompressionError(int messageID, int origin, String message, int param1, int param2)
  {
    super(messageID, origin, message, param1, param2);
  }

  public  EElHTTPSCompressionError(int messageID, int origin, String message, int param1, String param2)
  {
    super(messageID, origin, message, param1, param2);
  }

  public  EElHTTPSCompressionError(int messageID, int origin, String message, String param1)
  {
    super(messageID, origin, message, param1);
  }

  public  EElHTTPSCompressionError(int messageID, int origin, String message, String param1, String param2)
  {
    super(messageID, origin, message, param1, param2);
  }

  public  EElHTTPSCompressionError(int messageID,String paramName )
  {
    super(messageID,paramName );
  }

  public  EElHTTPSCompressionError(int messageID, String message, int origin)
  {
    super(messageID, message, origin);
  }

  public  EElHTTPSCompressionError(int messageID, String message, int origin, int param1)
  {
    super(messageID, message, origin, param1);
  }

  public  EElHTTPSCompressionError(int messageID, String message, int origin, int param1, int param2)
  {
    super(messageID, message, origin, param1, param2);
  }

  public  EElHTTPSCompressionError(int messageID, String message, int origin, int param1, int param2, int param3)
  {
    super(messageID, message, origin, param1, param2, param3);
  }

  public  EElHTTPSCompressionError(int messageID, String message, int origin, String param1)
  {
    super(messageID, message, origin, param1);
  }

  /**
   * A bare null as the third argument does not compile, because this Exception overload and the
   * String overload below both fit and neither is more specific; cast the null to choose one.
   */
  public  EElHTTPSCompressionError(int messageID, String message, Exception origin)
  {
    super(messageID, message, origin);
  }

  public  EElHTTPSCompressionError(int messageID, String message, String origin)
  {
    super(messageID, message, origin);
  }

  public  EElHTTPSCompressionError(int messageID, String message, String origin, int param1)
  {
    super(messageID, message, origin, param1);
  }

  public  EElHTTPSCompressionError(int messageID, String message, String origin, int param1, int param2)
  {
    super(messageID, message, origin, param1, param2);
  }

  public  EElHTTPSCompressionError(int messageID, String message, String origin, String param)
  {
    super(messageID, message, origin, param);
  }

  public  EElHTTPSCompressionError(int messageID, String message, boolean eim)
  {
    super(messageID, message, eim);
  }

  /**
   * A lone null argument is ambiguous between this and the Throwable constructor, so it needs a
   * cast.
   */
  public  EElHTTPSCompressionError(String paramName)
  {
    super(paramName);
  }

  public  EElHTTPSCompressionError(String paramName, Throwable fillInTrace)
  {
    super(paramName , fillInTrace);
  }

  /**
   * With a null second argument, this overload and the Throwable one both apply and are unrelated,
   * so the call must cast the null.
   */
  public  EElHTTPSCompressionError(String paramName, Object[] paramValues)
  {
    super(paramName , paramValues);
  }

}
