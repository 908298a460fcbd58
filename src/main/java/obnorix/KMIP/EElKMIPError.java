/*
 * A KMIP error type that adds no state or behaviour of its own; each constructor matches a
 * superclass constructor signature, and a static initializer calls a helper once at class
 * initialization.
 */
package obnorix.KMIP;

import obnorix.Base.EObnoRixError;

/**
 * Every constructor forwards its arguments unchanged to EObnoRixError.
 */
public class EElKMIPError extends EObnoRixError
{
  
  /**
   * Calls the superclass no-argument constructor implicitly.
   */
  public EElKMIPError() {
  }
  
  public EElKMIPError(String message) {
    super(message);
  }
  
  public EElKMIPError(Throwable cause) {
    super(cause);
  }
  
  public EElKMIPError(String message, Throwable cause) {
    super(message, cause);
  }
  
  /**
   * Chosen over the (String, Throwable) form only when the second argument has static type
   * Object[]; passing a bare null literal makes the call ambiguous and fails to compile.
   */
  public EElKMIPError(String message, Object[] args) {
    super(message, args);
  }
  
  public EElKMIPError(int errClass, String message) {
    super(errClass, message);
  }
  
  /**
   * Overloads here differ only by argument order: (errClass, message, code) reaches this
   * constructor, while (errClass, code, message) reaches a different one further down, so swapping
   * the int and the String changes which superclass constructor receives the values.
   */
  public EElKMIPError(int errClass, String message, int code) {
    super(errClass, message, code);
  }
  
  public EElKMIPError(int errClass, String message, int code, int offset) {
    super(errClass, message, code, offset);
  }
  
  public EElKMIPError(int errClass, String message, int code, int detail, int offset) {
    super(errClass, message, code, detail, offset);
  }
  
  public EElKMIPError(int errClass, String message, int code, int detail, int offset, int extra) {
    super(errClass, message, code, detail, offset, extra);
  }
  
  public EElKMIPError(int errClass, String message, boolean isWarning) {
    super(errClass, message, isWarning);
  }
  
  public EElKMIPError(int errClass, String message, Exception inner) {
    super(errClass, message, inner);
  }
  
  public EElKMIPError(int errClass, String message, int code, String negativeString) {
    super(errClass, message, code, negativeString);
  }
  
  public EElKMIPError(int errClass, String message, String negativeString) {
    super(errClass, message, negativeString);
  }
  
  public EElKMIPError(int errClass, String message, String negativeString, int code) {
    super(errClass, message, negativeString, code);
  }
  
  public EElKMIPError(int errClass, String message, String negativeString, int detail, int offset) {
    super(errClass, message, negativeString, detail, offset);
  }
  
  public EElKMIPError(int errClass, String message, String negativeString, String arg) {
    super(errClass, message, negativeString, arg);
  }
  
  public EElKMIPError(int errClass, int code, String message) {
    super(errClass, code, message);
  }
  
  public EElKMIPError(int errClass, int code, String message, int offset) {
    super(errClass, code, message, offset);
  }
  
  public EElKMIPError(int errClass, int code, String message, int detail, int offset) {
    super(errClass, code, message, detail, offset);
  }
  
  public EElKMIPError(int errClass, int code, String message, int offset, String arg) {
    super(errClass, code, message, offset, arg);
  }
  
  public EElKMIPError(int errClass, int code, String message, String warningMsg) {
    super(errClass, code, message, warningMsg);
  }
  
  public EElKMIPError(int errClass, int code, String message, String negativeString, String arg) {
    super(errClass, code, message, negativeString, arg);
  }
  
  static
  {
    // Runs once, when the class is initialized and before any instance exists; the helper below
    // has an empty body.
    fpc_init_typed_consts_helper();
  }
  public static void fpc_init_typed_consts_helper()
  {
  }
}
