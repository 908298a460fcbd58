package obnorix.ZIP;

/**
 * A ZIP error after which the archive can't be processed further; a kind of EElZipError.
 */
public class EElZipFatalError
  extends EElZipError
{
  /**
   * Runs once, when the class is first initialized; the helper it calls has an empty body.
   */
  static
  {
    fpc_init_typed_consts_helper();
  }

  public EElZipFatalError()
  {
  }

  public EElZipFatalError(String AMessage)
  {
    super(AMessage);
  }

  public EElZipFatalError(String AMessage, Throwable cause)
  {
    super(AMessage, cause);
  }

  /**
   * A literal null here is ambiguous with the String constructor and does not compile; cast it to
   * the intended type.
   */
  public EElZipFatalError(Throwable cause)
  {
    super(cause);
  }

  public EElZipFatalError(int code, String message)
  {
    super(code, message);
  }

  public EElZipFatalError(int code, String message, Exception innerException)
  {
    super(code, message, innerException);
  }

  /**
   * Overloads are chosen by static type: EElZipFatalError(5, "m", 2) takes 2 as ret, while
   * EElZipFatalError(5, 2, "m") takes 2 as subcode.
   */
  public EElZipFatalError(int code, String message, int ret)
  {
    super(code, message, ret);
  }

  /**
   * A literal null for args is ambiguous with the Throwable overload and does not compile; cast
   * it.
   */
  public EElZipFatalError(String message, Object[] args)
  {
    super(message, args);
  }

  /**
   * filler is forwarded unchanged; nothing in this class reads it.
   */
  public EElZipFatalError(int nativeCode, String nativeMessage, boolean filler)
  {
    super(nativeCode, nativeMessage, filler);
  }

  public EElZipFatalError(int code, String message, int ret, int runtimeMessageParameter)
  {
    super(code, message, ret, runtimeMessageParameter);
  }

  public EElZipFatalError(int code, String message, int ret, String runtimeMessageParameter)
  {
    super(code, message, ret, runtimeMessageParameter);
  }

  public EElZipFatalError(int code, String message, int ret, int type, int runtimeMessageParameter)
  {
    super(code, message, ret, type, runtimeMessageParameter);
  }

  public EElZipFatalError(int code, String message, int ret, int type, int runtimeMessageParameter1, int runtimeMessageParameter2)
  {
    super(code, message, ret, type, runtimeMessageParameter1, runtimeMessageParameter2);
  }

  public EElZipFatalError(int code, String message, String runtimeMessageParameter)
  {
    super(code, message, runtimeMessageParameter);
  }

  public EElZipFatalError(int code, String message, String runtimeMessageParameter, int runtimeMessageParameter2)
  {
    super(code, message, runtimeMessageParameter, runtimeMessageParameter2);
  }

  public EElZipFatalError(int code, String message, String runtimeMessageParameter, int runtimeMessageParameter1, int runtimeMessageParameter2)
  {
    super(code, message, runtimeMessageParameter, runtimeMessageParameter1, runtimeMessageParameter2);
  }

  public EElZipFatalError(int code, String message, String runtimeMessageParameter, String runtimeMessageParameter2)
  {
    super(code, message, runtimeMessageParameter, runtimeMessageParameter2);
  }

  public EElZipFatalError(int code, int subcode, String message)
  {
    super(code, subcode, message);
  }

  public EElZipFatalError(int code, int subcode, String message, int runtimeMessageParameter)
  {
    super(code, subcode, message, runtimeMessageParameter);
  }

  public EElZipFatalError(int code, int subcode, String message, String runtimeMessageParameter)
  {
    super(code, subcode, message, runtimeMessageParameter);
  }

  public EElZipFatalError(int code, int subcode, String message, int runtimeMessageParameter1, int runtimeMessageParameter2)
  {
    super(code, subcode, message, runtimeMessageParameter1, runtimeMessageParameter2);
  }

  public EElZipFatalError(int code, int subcode, String message, int runtimeMessageParameter1, String runtimeMessageParameter2)
  {
    super(code, subcode, message, runtimeMessageParameter1, runtimeMessageParameter2);
  }

  public EElZipFatalError(int code, int subcode, String message, String runtimeMessageParameter1, String runtimeMessageParameter2)
  {
    super(code, subcode, message, runtimeMessageParameter1, runtimeMessageParameter2);
  }

  public static void fpc_init_typed_consts_helper()
  {
  }
}
