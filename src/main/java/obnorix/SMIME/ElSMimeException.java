/*
 * Exception type for S/MIME errors that adds no fields or logic. Every constructor hands its
 * arguments, unchanged and in the same order, to the matching ElMimePartHandlerException
 * constructor, so code that catches the parent type also catches this one. What code, subCode,
 * errorPos and the extra strings mean, and how the message is built from them, is settled entirely
 * by the parent.
 */
package obnorix.SMIME;

import obnorix.MIME.ElMimePartHandlerException;

public class ElSMimeException extends ElMimePartHandlerException
{
  public ElSMimeException(int code, String message)
  {
    super(code, message);
  }

  public ElSMimeException(int code, String message, int errorPos)
  {
    super(code, message, errorPos);
  }

  public ElSMimeException(int code, String message, int errorPos, int errorCode1)
  {
    super(code, message, errorPos, errorCode1);
  }

  public ElSMimeException(int code, String message, int errorPos,
                          int errorCode1, int errorCode2)
  {
    super(code, message, errorPos, errorCode1, errorCode2);
  }

  public ElSMimeException(int code, String message, int errorPos,
                          int errorCode1, int errorCode2, int errorCode3)
  {
    super(code, message, errorPos, errorCode1, errorCode2, errorCode3);
  }

  public ElSMimeException(int code, String message, int errorPos, String provider)
  {
    super(code, message, errorPos, provider);
  }

  /**
   * Passing a bare null as the third argument does not compile, because both this Exception form
   * and the String form below match; cast the null to pick one.
   */
  public ElSMimeException(int code, String message, Exception cause)
  {
    super(code, message, cause);
  }

  public ElSMimeException(int code, String message, String versionPos)
  {
    super(code, message, versionPos);
  }

  public ElSMimeException(int code, String message, String errMessage,
                          int errorPos)
  {
    super(code, message, errMessage, errorPos);
  }

  public ElSMimeException(int code, String message, String errMessage,
                          int errorPos, int errorCode1)
  {
    super(code, message, errMessage, errorPos, errorCode1);
  }

  public ElSMimeException(int code, String message, String versionPos,
                          String extraMessage)
  {
    super(code, message, versionPos, extraMessage);
  }

  public ElSMimeException(int code, String message, boolean extra)
  {
    super(code, message, extra);
  }

  /**
   * Here the second int is subCode and the message comes third, unlike the (int, String, int)
   * form, where the int after the message is errorPos.
   */
  public ElSMimeException(int code, int subCode, String message)
  {
    super(code, subCode, message);
  }

  public ElSMimeException(int code, int subCode, String message, int errorPos)
  {
    super(code, subCode, message, errorPos);
  }

  public ElSMimeException(int code, int subCode, String message, int errorPos,
                          int errorCode1)
  {
    super(code, subCode, message, errorPos, errorCode1);
  }

  public ElSMimeException(int code, int subCode, String message, int errorPos,
                          String extraMessage)
  {
    super(code, subCode, message, errorPos, extraMessage);
  }

  public ElSMimeException(int code, int subCode, String message, String extraMessage)
  {
    super(code, subCode, message, extraMessage);
  }

  public ElSMimeException(int code, int subCode, String message,
                          String extraMessage, String additionalExtraMessage)
  {
    super(code, subCode, message, extraMessage, additionalExtraMessage);
  }

  public ElSMimeException(String message)
  {
    super(message);
  }

  public ElSMimeException(String message, Throwable cause)
  {
    super(message, cause);
  }

  /**
   * A bare null second argument is ambiguous between this form and the Throwable form, so it must
   * be cast.
   */
  public ElSMimeException(String message, Object[] cause)
  {
    super(message, cause);
  }

  public ElSMimeException(Throwable cause)
  {
    super(cause);
  }

  public ElSMimeException()
  {
    super();
  }

  public static void fpc_init_typed_consts_helper()
  {
  }

  /**
   * Runs once when the class is loaded and calls a helper whose body is empty, so loading has no
   * side effect.
   */
  static
  {
    fpc_init_typed_consts_helper();
  }
}
