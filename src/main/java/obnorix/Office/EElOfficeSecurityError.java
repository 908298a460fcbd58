package obnorix.Office;

import obnorix.Base.SBStrUtils;

/**
 * Raised by the Office classes (security errors); adds no state, so a handler for EElOfficeError also catches it.
 */
public class EElOfficeSecurityError
  extends EElOfficeError
{
  /**
   * Runs once, when the class is first initialized; the helper it calls has an empty body.
   */
  static
  {
    fpc_init_typed_consts_helper();
  }

  public EElOfficeSecurityError()
  {
  }

  public EElOfficeSecurityError(String AMessage)
  {
    super(AMessage);
  }

  public EElOfficeSecurityError(String AMessage, Throwable cause)
  {
    super(AMessage, cause);
  }

  /**
   * A literal null here is ambiguous with the String constructor and does not compile; cast it to
   * the intended type.
   */
  public EElOfficeSecurityError(Throwable cause)
  {
    super(cause);
  }

  public EElOfficeSecurityError(int code, String message)
  {
    super(code, message);
  }

  public EElOfficeSecurityError(int code, String message, Exception innerException)
  {
    super(code, message, innerException);
  }

  /**
   * Overloads are chosen by static type: EElOfficeSecurityError(5, "m", 2) takes 2 as ret, while
   * EElOfficeSecurityError(5, 2, "m") takes 2 as subcode.
   */
  public EElOfficeSecurityError(int code, String message, int ret)
  {
    super(code, message, ret);
  }

  /**
   * A literal null for args is ambiguous with the Throwable overload and does not compile; cast
   * it.
   */
  public EElOfficeSecurityError(String message, Object[] args)
  {
    super(message, args);
  }

  /**
   * filler is forwarded unchanged; nothing in this class reads it.
   */
  public EElOfficeSecurityError(int nativeCode, String nativeMessage, boolean filler)
  {
    super(nativeCode, nativeMessage, filler);
  }

  public EElOfficeSecurityError(int code, String message, int ret, int runtimeMessageParameter)
  {
    super(code, message, ret, runtimeMessageParameter);
  }

  public EElOfficeSecurityError(int code, String message, int ret, String runtimeMessageParameter)
  {
    super(code, message, ret, runtimeMessageParameter);
  }

  public EElOfficeSecurityError(int code, String message, int ret, int type, int runtimeMessageParameter)
  {
    super(code, message, ret, type, runtimeMessageParameter);
  }

  public EElOfficeSecurityError(int code, String message, int ret, int type, int runtimeMessageParameter1, int runtimeMessageParameter2)
  {
    super(code, message, ret, type, runtimeMessageParameter1, runtimeMessageParameter2);
  }

  public EElOfficeSecurityError(int code, String message, String runtimeMessageParameter)
  {
    super(code, message, runtimeMessageParameter);
  }

  public EElOfficeSecurityError(int code, String message, String runtimeMessageParameter, int runtimeMessageParameter2)
  {
    super(code, message, runtimeMessageParameter, runtimeMessageParameter2);
  }

  public EElOfficeSecurityError(int code, String message, String runtimeMessageParameter, int runtimeMessageParameter1, int runtimeMessageParameter2)
  {
    super(code, message, runtimeMessageParameter, runtimeMessageParameter1, runtimeMessageParameter2);
  }

  public EElOfficeSecurityError(int code, String message, String runtimeMessageParameter, String runtimeMessageParameter2)
  {
    super(code, message, runtimeMessageParameter, runtimeMessageParameter2);
  }

  /**
   * message is a format pattern for SBStrUtils.format, filled from args.
   */
  public EElOfficeSecurityError(int code, String message, Object[] args)
  {
    super(code, SBStrUtils.format(message, args));
  }

  public EElOfficeSecurityError(int code, int subcode, String message)
  {
    super(code, subcode, message);
  }

  public EElOfficeSecurityError(int code, int subcode, String message, int runtimeMessageParameter)
  {
    super(code, subcode, message, runtimeMessageParameter);
  }

  public EElOfficeSecurityError(int code, int subcode, String message, String runtimeMessageParameter)
  {
    super(code, subcode, message, runtimeMessageParameter);
  }

  public EElOfficeSecurityError(int code, int subcode, String message, int runtimeMessageParameter1, int runtimeMessageParameter2)
  {
    super(code, subcode, message, runtimeMessageParameter1, runtimeMessageParameter2);
  }

  public EElOfficeSecurityError(int code, int subcode, String message, int runtimeMessageParameter1, String runtimeMessageParameter2)
  {
    super(code, subcode, message, runtimeMessageParameter1, runtimeMessageParameter2);
  }

  public EElOfficeSecurityError(int code, int subcode, String message, String runtimeMessageParameter1, String runtimeMessageParameter2)
  {
    super(code, subcode, message, runtimeMessageParameter1, runtimeMessageParameter2);
  }

  public static void fpc_init_typed_consts_helper()
  {
  }
}
