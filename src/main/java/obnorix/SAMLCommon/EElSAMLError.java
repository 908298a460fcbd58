/*
 * Declares an exception subtype of EObnoRixError with no fields or behaviour of its own. Its
 * constructors mirror the parent's parameter lists one for one, so callers choose an overload
 * exactly as they would for EObnoRixError. A static initializer calls the empty helper once, when
 * the class is first initialized.
 */
package obnorix.SAMLCommon;

import obnorix.Base.EObnoRixError;

public class EElSAMLError extends EObnoRixError 
{
  static {
    fpc_init_typed_consts_helper();
  }

  /**
   * Runs the parent's no-argument constructor implicitly. All other constructors pass their
   * arguments unchanged to the matching EObnoRixError constructor.
   */
  public EElSAMLError() {
  }

  /**
   * Subcode comes second here but third in the (int code, String message, int subcode) family
   * below. Swapping the int and String positions therefore quietly picks the other overload
   * instead of failing to compile.
   */
  public EElSAMLError(int code, int subcode, String message) {
    super(code, subcode, message);
  }

  public EElSAMLError(int code, int subcode, String message, int ExceptionCode) {
    super(code, subcode, message, ExceptionCode);
  }

  public EElSAMLError(int code, int subcode, String message, int ExceptionCode, int ErrorSourceID) {
    super(code, subcode, message, ExceptionCode, ErrorSourceID);
  }

  public EElSAMLError(int code, int subcode, String message, int ExceptionCode, String ErrorParam) {
    super(code, subcode, message, ExceptionCode, ErrorParam);
  }

  public EElSAMLError(int code, int subcode, String message, String ErrorParam) {
    super(code, subcode, message, ErrorParam);
  }

  public EElSAMLError(int code, int subcode, String message, String EndpointAddress, String ErrorParam) {
    super(code, subcode, message, EndpointAddress, ErrorParam);
  }

  public EElSAMLError(int code, String message) {
    super(code, message);
  }

  public EElSAMLError(int code, String message, int subcode) {
    super(code, message, subcode);
  }

  public EElSAMLError(int code, String message, int subcode, int ExceptionCode) {
    super(code, message, subcode, ExceptionCode);
  }

  public EElSAMLError(int code, String message, int subcode, int ExceptionCode, int ErrorSourceID) {
    super(code, message, subcode, ExceptionCode, ErrorSourceID);
  }

  public EElSAMLError(int code, String message, int subcode, int ExceptionCode, int ErrorSourceID, int EndpointID) {
    super(code, message, subcode, ExceptionCode, ErrorSourceID, EndpointID);
  }

  public EElSAMLError(int code, String message, int subcode, String EndpointAddress) {
    super(code, message, subcode, EndpointAddress);
  }

  public EElSAMLError(int code, String message, Exception ex) {
    super(code, message, ex);
  }

  public EElSAMLError(int code, String message, String EndpointAddress) {
    super(code, message, EndpointAddress);
  }

  public EElSAMLError(int code, String message, String EndpointAddress, int EndpointPort) {
    super(code, message, EndpointAddress, EndpointPort);
  }

  public EElSAMLError(int code, String message, String EndpointAddress, int EndpointPort, int EndpointID) {
    super(code, message, EndpointAddress, EndpointPort, EndpointID);
  }

  public EElSAMLError(int code, String message, String EndpointAddress, String ErrorParam) {
    super(code, message, EndpointAddress, ErrorParam);
  }

  /**
   * A literal true or false selects this overload. A boxed Boolean also reaches it through
   * unboxing, and a null Boolean then throws NullPointerException before the parent constructor
   * runs.
   */
  public EElSAMLError(int code, String message, boolean systemError) {
    super(code, message, systemError);
  }

  public EElSAMLError(String message) {
    super(message);
  }

  /**
   * A call of the form (message, null) does not compile, because Throwable and Object[] both
   * accept the null and neither is more specific, so a caller must cast it.
   */
  public EElSAMLError(String message, Throwable cause) {
    super(message, cause);
  }

  public EElSAMLError(String message, Object[] args) {
    super(message, args);
  }

  public EElSAMLError(Throwable cause) {
    super(cause);
  }

  /**
   * The body is empty, so the static initializer's call changes nothing.
   */
  public static void fpc_init_typed_consts_helper() {
    /* Empty method body */
  }
}
