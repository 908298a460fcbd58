/*
 * Narrows EElBZip2Error into a subtype with the same set of constructors, each passing its
 * arguments unchanged to the matching EElBZip2Error constructor. A catch for EElBZip2Error or
 * EObnoRixError also receives this type. A handler that treats it apart must therefore place its
 * catch clause before theirs, or Java rejects the later clause as unreachable.
 */
package obnorix.ZIP;

public class EElBZip2FatalError
  extends EElBZip2Error
{
  /**
   * Initializing this class first initializes EElBZip2Error, so that class's static block runs
   * before this one; both call empty helpers.
   */
  static
  {
    fpc_init_typed_consts_helper();
  }

  /**
   * Implicitly calls the EElBZip2Error no-argument constructor.
   */
  public EElBZip2FatalError()
  {
  }

  public EElBZip2FatalError(String AMessage)
  {
    super(AMessage);
  }

  public EElBZip2FatalError(String AMessage, Throwable cause)
  {
    super(AMessage, cause);
  }

  public EElBZip2FatalError(Throwable cause)
  {
    super(cause);
  }

  public EElBZip2FatalError(int code, String message)
  {
    super(code, message);
  }

  /**
   * A literal null as the third argument fits both this overload and the String one, so such a
   * call does not compile.
   */
  public EElBZip2FatalError(int code, String message, Exception innerException)
  {
    super(code, message, innerException);
  }

  public EElBZip2FatalError(int code, String message, int ret)
  {
    super(code, message, ret);
  }

  /**
   * The array parameter is not varargs, so callers pass an Object[] they build themselves.
   */
  public EElBZip2FatalError(String message, Object[] args)
  {
    super(message, args);
  }

  public EElBZip2FatalError(int nativeCode, String nativeMessage, boolean filler)
  {
    super(nativeCode, nativeMessage, filler);
  }

  public EElBZip2FatalError(int code, String message, int ret, int runtimeMessageParameter)
  {
    super(code, message, ret, runtimeMessageParameter);
  }

  public EElBZip2FatalError(int code, String message, int ret, String runtimeMessageParameter)
  {
    super(code, message, ret, runtimeMessageParameter);
  }

  public EElBZip2FatalError(int code, String message, int ret, int type, int runtimeMessageParameter)
  {
    super(code, message, ret, type, runtimeMessageParameter);
  }

  public EElBZip2FatalError(int code, String message, int ret, int type, int runtimeMessageParameter1, int runtimeMessageParameter2)
  {
    super(code, message, ret, type, runtimeMessageParameter1, runtimeMessageParameter2);
  }

  public EElBZip2FatalError(int code, String message, String runtimeMessageParameter)
  {
    super(code, message, runtimeMessageParameter);
  }

  public EElBZip2FatalError(int code, String message, String runtimeMessageParameter, int runtimeMessageParameter2)
  {
    super(code, message, runtimeMessageParameter, runtimeMessageParameter2);
  }

  public EElBZip2FatalError(int code, String message, String runtimeMessageParameter, int runtimeMessageParameter1, int runtimeMessageParameter2)
  {
    super(code, message, runtimeMessageParameter, runtimeMessageParameter1, runtimeMessageParameter2);
  }

  public EElBZip2FatalError(int code, String message, String runtimeMessageParameter, String runtimeMessageParameter2)
  {
    super(code, message, runtimeMessageParameter, runtimeMessageParameter2);
  }

  public EElBZip2FatalError(int code, int subcode, String message)
  {
    super(code, subcode, message);
  }

  public EElBZip2FatalError(int code, int subcode, String message, int runtimeMessageParameter)
  {
    super(code, subcode, message, runtimeMessageParameter);
  }

  public EElBZip2FatalError(int code, int subcode, String message, String runtimeMessageParameter)
  {
    super(code, subcode, message, runtimeMessageParameter);
  }

  /**
   * The type of the fifth argument, int or String, decides between this overload and the next; the
   * fourth argument is an int in both.
   */
  public EElBZip2FatalError(int code, int subcode, String message, int runtimeMessageParameter1, int runtimeMessageParameter2)
  {
    super(code, subcode, message, runtimeMessageParameter1, runtimeMessageParameter2);
  }

  public EElBZip2FatalError(int code, int subcode, String message, int runtimeMessageParameter1, String runtimeMessageParameter2)
  {
    super(code, subcode, message, runtimeMessageParameter1, runtimeMessageParameter2);
  }

  public EElBZip2FatalError(int code, int subcode, String message, String runtimeMessageParameter1, String runtimeMessageParameter2)
  {
    super(code, subcode, message, runtimeMessageParameter1, runtimeMessageParameter2);
  }

  /**
   * Hides EElBZip2Error's static method of the same name, so the call in this class's static block
   * binds here.
   */
  public static void fpc_init_typed_consts_helper()
  {
  }
}
