/*
 * Defines an exception type that sits between EObnoRixError and its fatal subtype, so a single
 * catch of this class handles both. Its overloads let throw sites pass a message, a cause, an int
 * code with an optional subcode, and extra int or String values. The types and order of the
 * arguments select the overload at compile time.
 */
package obnorix.ZIP;

import obnorix.Base.EObnoRixError;

/**
 * Carries no state of its own; each constructor forwards its arguments unchanged to
 * EObnoRixError, and EElBZip2FatalError extends this class.
 */
public class EElBZip2Error
  extends EObnoRixError
{
  /**
   * Runs once at class initialization; its helper has an empty body, so the block has no effect.
   */
  static
  {
    fpc_init_typed_consts_helper();
  }

  /**
   * Implicitly calls the superclass no-argument constructor.
   */
  public EElBZip2Error()
  {
  }

  public EElBZip2Error(String AMessage)
  {
    super(AMessage);
  }

  public EElBZip2Error(String AMessage, Throwable cause)
  {
    super(AMessage, cause);
  }

  public EElBZip2Error(Throwable cause)
  {
    super(cause);
  }

  public EElBZip2Error(int code, String message)
  {
    super(code, message);
  }

  /**
   * A literal null as the third argument is ambiguous between this overload and the String one,
   * and does not compile.
   */
  public EElBZip2Error(int code, String message, Exception innerException)
  {
    super(code, message, innerException);
  }

  public EElBZip2Error(int code, String message, int ret)
  {
    super(code, message, ret);
  }

  /**
   * Takes a plain Object[], not varargs, so callers must build the array explicitly.
   */
  public EElBZip2Error(String message, Object[] args)
  {
    super(message, args);
  }

  public EElBZip2Error(int nativeCode, String nativeMessage, boolean filler)
  {
    super(nativeCode, nativeMessage, filler);
  }

  public EElBZip2Error(int code, String message, int ret, int runtimeMessageParameter)
  {
    super(code, message, ret, runtimeMessageParameter);
  }

  public EElBZip2Error(int code, String message, int ret, String runtimeMessageParameter)
  {
    super(code, message, ret, runtimeMessageParameter);
  }

  public EElBZip2Error(int code, String message, int ret, int type, int runtimeMessageParameter)
  {
    super(code, message, ret, type, runtimeMessageParameter);
  }

  public EElBZip2Error(int code, String message, int ret, int type, int runtimeMessageParameter1, int runtimeMessageParameter2)
  {
    super(code, message, ret, type, runtimeMessageParameter1, runtimeMessageParameter2);
  }

  public EElBZip2Error(int code, String message, String runtimeMessageParameter)
  {
    super(code, message, runtimeMessageParameter);
  }

  public EElBZip2Error(int code, String message, String runtimeMessageParameter, int runtimeMessageParameter2)
  {
    super(code, message, runtimeMessageParameter, runtimeMessageParameter2);
  }

  public EElBZip2Error(int code, String message, String runtimeMessageParameter, int runtimeMessageParameter1, int runtimeMessageParameter2)
  {
    super(code, message, runtimeMessageParameter, runtimeMessageParameter1, runtimeMessageParameter2);
  }

  public EElBZip2Error(int code, String message, String runtimeMessageParameter, String runtimeMessageParameter2)
  {
    super(code, message, runtimeMessageParameter, runtimeMessageParameter2);
  }

  /**
   * The order of the arguments decides the match: (5, 2, "m") binds here, while (5, "m", 2) binds
   * to the code, message, ret overload.
   */
  public EElBZip2Error(int code, int subcode, String message)
  {
    super(code, subcode, message);
  }

  public EElBZip2Error(int code, int subcode, String message, int runtimeMessageParameter)
  {
    super(code, subcode, message, runtimeMessageParameter);
  }

  public EElBZip2Error(int code, int subcode, String message, String runtimeMessageParameter)
  {
    super(code, subcode, message, runtimeMessageParameter);
  }

  public EElBZip2Error(int code, int subcode, String message, int runtimeMessageParameter1, int runtimeMessageParameter2)
  {
    super(code, subcode, message, runtimeMessageParameter1, runtimeMessageParameter2);
  }

  public EElBZip2Error(int code, int subcode, String message, int runtimeMessageParameter1, String runtimeMessageParameter2)
  {
    super(code, subcode, message, runtimeMessageParameter1, runtimeMessageParameter2);
  }

  public EElBZip2Error(int code, int subcode, String message, String runtimeMessageParameter1, String runtimeMessageParameter2)
  {
    super(code, subcode, message, runtimeMessageParameter1, runtimeMessageParameter2);
  }

  /**
   * EElBZip2FatalError declares its own static method of this name, which hides this one, so each
   * class's static block calls its own copy.
   */
  public static void fpc_init_typed_consts_helper()
  {
  }
}
