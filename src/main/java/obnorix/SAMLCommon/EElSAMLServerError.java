/*
 * Declares an exception subtype of EElTCPServerError that adds no state. Every constructor passes
 * its arguments unchanged and in order to the parent constructor with the same parameter list, and
 * the no-argument one relies on the parent's running implicitly. Catching EElTCPServerError
 * therefore also catches this type. A static initializer calls the empty helper once, when the
 * class is first initialized.
 */
package obnorix.SAMLCommon;

import obnorix.Base.EElTCPServerError;

public class EElSAMLServerError extends EElTCPServerError 
{
  static {
    fpc_init_typed_consts_helper();
  }

  public EElSAMLServerError() {
  }

  public EElSAMLServerError(int code, int subcode, String message) {
    super(code, subcode, message);
  }

  public EElSAMLServerError(int code, int subcode, String message, int ExceptionCode) {
    super(code, subcode, message, ExceptionCode);
  }

  public EElSAMLServerError(int code, int subcode, String message, int ExceptionCode, int ErrorSourceID) {
    super(code, subcode, message, ExceptionCode, ErrorSourceID);
  }

  public EElSAMLServerError(int code, int subcode, String message, int ExceptionCode, String ErrorParam) {
    super(code, subcode, message, ExceptionCode, ErrorParam);
  }

  public EElSAMLServerError(int code, int subcode, String message, String ErrorParam) {
    super(code, subcode, message, ErrorParam);
  }

  public EElSAMLServerError(int code, int subcode, String message, String EndpointAddress, String ErrorParam) {
    super(code, subcode, message, EndpointAddress, ErrorParam);
  }

  public EElSAMLServerError(int code, String message) {
    super(code, message);
  }

  /**
   * Takes subcode after the message, unlike (code, subcode, message) above. Swapping the int and
   * String positions switches overloads rather than failing to compile.
   */
  public EElSAMLServerError(int code, String message, int subcode) {
    super(code, message, subcode);
  }

  public EElSAMLServerError(int code, String message, int subcode, int ExceptionCode) {
    super(code, message, subcode, ExceptionCode);
  }

  public EElSAMLServerError(int code, String message, int subcode, int ExceptionCode, int ErrorSourceID) {
    super(code, message, subcode, ExceptionCode, ErrorSourceID);
  }

  public EElSAMLServerError(int code, String message, int subcode, int ExceptionCode, int ErrorSourceID, int EndpointID) {
    super(code, message, subcode, ExceptionCode, ErrorSourceID, EndpointID);
  }

  public EElSAMLServerError(int code, String message, int subcode, String EndpointAddress) {
    super(code, message, subcode, EndpointAddress);
  }

  /**
   * A Throwable that is not an Exception, such as an Error, does not fit here. The (String,
   * Throwable) overload accepts one, but it takes no code.
   */
  public EElSAMLServerError(int code, String message, Exception ex) {
    super(code, message, ex);
  }

  public EElSAMLServerError(int code, String message, String EndpointAddress) {
    super(code, message, EndpointAddress);
  }

  public EElSAMLServerError(int code, String message, String EndpointAddress, int EndpointPort) {
    super(code, message, EndpointAddress, EndpointPort);
  }

  public EElSAMLServerError(int code, String message, String EndpointAddress, int EndpointPort, int EndpointID) {
    super(code, message, EndpointAddress, EndpointPort, EndpointID);
  }

  public EElSAMLServerError(int code, String message, String EndpointAddress, String ErrorParam) {
    super(code, message, EndpointAddress, ErrorParam);
  }

  public EElSAMLServerError(int code, String message, boolean systemError) {
    super(code, message, systemError);
  }

  /**
   * A bare null matches both this overload and the Throwable one, so it does not compile unless it
   * is cast.
   */
  public EElSAMLServerError(String message) {
    super(message);
  }

  public EElSAMLServerError(String message, Throwable cause) {
    super(message, cause);
  }

  public EElSAMLServerError(String message, Object[] args) {
    super(message, args);
  }

  public EElSAMLServerError(Throwable cause) {
    super(cause);
  }

  public static void fpc_init_typed_consts_helper() {
    /* Empty method body */
  }
}
