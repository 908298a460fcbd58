/*
 * Defines the error type for WebSocket failures. Every constructor forwards its arguments in the
 * same order to EObnoRixError, and the class declares no fields or behaviour of its own.
 */
package obnorix.HTTPCommon;

import obnorix.Base.EObnoRixError;

/**
 * Extends EObnoRixError directly, not EElHTTPSError, so a handler for EElHTTPSError does
 * not catch WebSocket errors.
 */
public class EElWebSocketException  extends EObnoRixError
{
  
  public static  void fpc_init_typed_consts_helper(){
  }

  static{
    // The helper has an empty body, so nothing else runs when the class loads.
    fpc_init_typed_consts_helper();
  }
  /**
   * The empty body leaves all state to the no-argument EObnoRixError constructor.
   */
  public  EElWebSocketException()
  {
    
  }

  /**
   * t goes to EObnoRixError unchanged.
   */
  public  EElWebSocketException(Throwable t)
  {
    super(t);
  }

  /**
   * Origin precedes message here. The (int, String, int) overloads take message first, and
   * overload resolution goes by argument types, so a swapped pair may silently reach the other
   * form.
   */
  public  EElWebSocketException(int messageID, int origin, String message)
  {
    super(messageID, origin, message);
  }

  public  EElWebSocketException(int messageID, int origin, String message, int param1)
  {
    super(messageID, origin, message, param1);
  }

  public  EElWebSocketException(int messageID, int origin, String message, int param1, int param2)
  {
    super(messageID, origin, message, param1, param2);
  }

  public  EElWebSocketException(int messageID, int origin, String message, int param1, String param2)
  {
    super(messageID, origin, message, param1, param2);
  }

  public  EElWebSocketException(int messageID, int origin, String message, String param1)
  {
    super(messageID, origin, message, param1);
  }

  public  EElWebSocketException(int messageID, int origin, String message, String param1, String param2)
  {
    super(messageID, origin, message, param1, param2);
  }

  public  EElWebSocketException(int messageID,String paramName )
  {
    super(messageID,paramName );
  }

  public  EElWebSocketException(int messageID, String message, int origin)
  {
    super(messageID, message, origin);
  }

  public  EElWebSocketException(int messageID, String message, int origin, int param1)
  {
    super(messageID, message, origin, param1);
  }

  public  EElWebSocketException(int messageID, String message, int origin, int param1, int param2)
  {
    super(messageID, message, origin, param1, param2);
  }

  public  EElWebSocketException(int messageID, String message, int origin, int param1, int param2, int param3)
  {
    super(messageID, message, origin, param1, param2, param3);
  }

  public  EElWebSocketException(int messageID, String message, int origin, String param1)
  {
    super(messageID, message, origin, param1);
  }

  /**
   * A bare null third argument fits both this Exception overload and the String overload below, so
   * it does not compile until the null is cast.
   */
  public  EElWebSocketException(int messageID, String message, Exception origin)
  {
    super(messageID, message, origin);
  }

  public  EElWebSocketException(int messageID, String message, String origin)
  {
    super(messageID, message, origin);
  }

  public  EElWebSocketException(int messageID, String message, String origin, int param1)
  {
    super(messageID, message, origin, param1);
  }

  public  EElWebSocketException(int messageID, String message, String origin, int param1, int param2)
  {
    super(messageID, message, origin, param1, param2);
  }

  public  EElWebSocketException(int messageID, String message, String origin, String param)
  {
    super(messageID, message, origin, param);
  }

  public  EElWebSocketException(int messageID, String message, boolean eim)
  {
    super(messageID, message, eim);
  }

  /**
   * A lone null is ambiguous between this and the Throwable constructor and must be cast.
   */
  public  EElWebSocketException(String paramName)
  {
    super(paramName);
  }

  public  EElWebSocketException(String paramName, Throwable fillInTrace)
  {
    super(paramName , fillInTrace);
  }

  /**
   * With a null second argument, this Object[] form and the Throwable form are both applicable and
   * neither is more specific, so a cast is required.
   */
  public  EElWebSocketException(String paramName, Object[] paramValues)
  {
    super(paramName , paramValues);
  }

}
