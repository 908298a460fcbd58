package obnorix.ZIP;

/**
 * A tar error after which the archive can't be processed further; a kind of EElTarError.
 */
public class EElTarFatalError
  extends EElTarError
{
  /**
   * Runs once, when the class is first initialized; the helper it calls has an empty body.
   */
  static
  {
    fpc_init_typed_consts_helper();
  }

  public EElTarFatalError()
  {
  }

  public EElTarFatalError(String AMessage)
  {
    super(AMessage);
  }

  public EElTarFatalError(String AMessage, Throwable cause)
  {
    super(AMessage, cause);
  }

  /**
   * A literal null here is ambiguous with the String constructor and does not compile; cast it to
   * the intended type.
   */
  public EElTarFatalError(Throwable cause)
  {
    super(cause);
  }

  public EElTarFatalError(int code, String message)
  {
    super(code, message);
  }

  public EElTarFatalError(int code, String message, Exception innerException)
  {
    super(code, message, innerException);
  }

  /**
   * Overloads are chosen by static type: EElTarFatalError(5, "m", 2) takes 2 as ret, while
   * EElTarFatalError(5, 2, "m") takes 2 as subcode.
   */
  public EElTarFatalError(int code, String message, int ret)
  {
    super(code, message, ret);
  }

  /**
   * A literal null for args is ambiguous with the Throwable overload and does not compile; cast
   * it.
   */
  public EElTarFatalError(String message, Object[] args)
  {
    super(message, args);
  }

  /**
   * filler is forwarded unchanged; nothing in this class reads it.
   */
  public EElTarFatalError(int nativeCode, String nativeMessage, boolean filler)
  {
    super(nativeCode, nativeMessage, filler);
  }

  public EElTarFatalError(int code, String message, int ret, int runtimeMessageParameter)
  {
    super(code, message, ret, runtimeMessageParameter);
  }

  public EElTarFatalError(int code, String message, int ret, String runtimeMessageParameter)
  {
    super(code, message, ret, runtimeMessageParameter);
  }

  public EElTarFatalError(int code, String message, int ret, int type, int runtimeMessageParameter)
  {
    super(code, message, ret, type, runtimeMessageParameter);
  }

  public EElTarFatalError(int code, String message, int ret, int type, int runtimeMessageParameter1, int runtimeMessageParameter2)
  {
    super(code, message, ret, type, runtimeMessageParameter1, runtimeMessageParameter2);
  }

  public EElTarFatalError(int code, String message, String runtimeMessageParameter)
  {
    super(code, message, runtimeMessageParameter);
  }

  public EElTarFatalError(int code, String message, String runtimeMessageParameter, int runtimeMessageParameter2)
  {
    super(code, message, runtimeMessageParameter, runtimeMessageParameter2);
  }

  public EElTarFatalError(int code, String message, String runtimeMessageParameter, int runtimeMessageParameter1, int runtimeMessageParameter2)
  {
    super(code, message, runtimeMessageParameter, runtimeMessageParameter1, runtimeMessageParameter2);
  }

  public EElTarFatalError(int code, String message, String runtimeMessageParameter, String runtimeMessageParameter2)
  {
    super(code, message, runtimeMessageParameter, runtimeMessageParameter2);
  }

  public EElTarFatalError(int code, int subcode, String message)
  {
    super(code, subcode, message);
  }

  public EElTarFatalError(int code, int subcode, String message, int runtimeMessageParameter)
  {
    super(code, subcode, message, runtimeMessageParameter);
  }

  public EElTarFatalError(int code, int subcode, String message, String runtimeMessageParameter)
  {
    super(code, subcode, message, runtimeMessageParameter);
  }

  public EElTarFatalError(int code, int subcode, String message, int runtimeMessageParameter1, int runtimeMessageParameter2)
  {
    super(code, subcode, message, runtimeMessageParameter1, runtimeMessageParameter2);
  }

  public EElTarFatalError(int code, int subcode, String message, int runtimeMessageParameter1, String runtimeMessageParameter2)
  {
    super(code, subcode, message, runtimeMessageParameter1, runtimeMessageParameter2);
  }

  public EElTarFatalError(int code, int subcode, String message, String runtimeMessageParameter1, String runtimeMessageParameter2)
  {
    super(code, subcode, message, runtimeMessageParameter1, runtimeMessageParameter2);
  }

  public static void fpc_init_typed_consts_helper()
  {
  }
}
