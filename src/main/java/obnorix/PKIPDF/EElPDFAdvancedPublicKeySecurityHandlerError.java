/*
 * Declares an exception subtype of EElPDFPublicKeySecurityHandlerError that adds no state of its
 * own. Every constructor hands its arguments, unchanged and in order, to the parent constructor
 * with the same parameter list, so code that catches the parent type also catches this one. The
 * no-argument constructor relies on the parent's no-argument constructor running implicitly. A
 * static initializer calls the empty helper once, when the class is first initialized.
 */
package obnorix.PKIPDF;

import obnorix.PDF.EElPDFPublicKeySecurityHandlerError;

public class EElPDFAdvancedPublicKeySecurityHandlerError extends EElPDFPublicKeySecurityHandlerError 
{
  static {
    fpc_init_typed_consts_helper();
  }

  public EElPDFAdvancedPublicKeySecurityHandlerError() {
  }

  /**
   * Two overload families differ only in argument order. Here subcode follows code, while the
   * overloads from (int code, String message, int subcode) onward take it after the message. So a
   * call such as (5, 2, "x") lands here and (5, "x", 2) lands there.
   */
  public EElPDFAdvancedPublicKeySecurityHandlerError(int code, int subcode, String message) {
    super(code, subcode, message);
  }

  public EElPDFAdvancedPublicKeySecurityHandlerError(int code, int subcode, String message, int ExceptionCode) {
    super(code, subcode, message, ExceptionCode);
  }

  public EElPDFAdvancedPublicKeySecurityHandlerError(int code, int subcode, String message, int ExceptionCode, int ErrorSourceID) {
    super(code, subcode, message, ExceptionCode, ErrorSourceID);
  }

  /**
   * Has the same number of arguments as the ErrorSourceID overload above, so the static type of
   * the last argument, int or String, decides which parent constructor gets the call.
   */
  public EElPDFAdvancedPublicKeySecurityHandlerError(int code, int subcode, String message, int ExceptionCode, String ErrorParam) {
    super(code, subcode, message, ExceptionCode, ErrorParam);
  }

  public EElPDFAdvancedPublicKeySecurityHandlerError(int code, int subcode, String message, String ErrorParam) {
    super(code, subcode, message, ErrorParam);
  }

  public EElPDFAdvancedPublicKeySecurityHandlerError(int code, int subcode, String message, String EndpointAddress, String ErrorParam) {
    super(code, subcode, message, EndpointAddress, ErrorParam);
  }

  public EElPDFAdvancedPublicKeySecurityHandlerError(int code, String message) {
    super(code, message);
  }

  public EElPDFAdvancedPublicKeySecurityHandlerError(int code, String message, int subcode) {
    super(code, message, subcode);
  }

  public EElPDFAdvancedPublicKeySecurityHandlerError(int code, String message, int subcode, int ExceptionCode) {
    super(code, message, subcode, ExceptionCode);
  }

  public EElPDFAdvancedPublicKeySecurityHandlerError(int code, String message, int subcode, int ExceptionCode, int ErrorSourceID) {
    super(code, message, subcode, ExceptionCode, ErrorSourceID);
  }

  public EElPDFAdvancedPublicKeySecurityHandlerError(int code, String message, int subcode, int ExceptionCode, int ErrorSourceID, int EndpointID) {
    super(code, message, subcode, ExceptionCode, ErrorSourceID, EndpointID);
  }

  public EElPDFAdvancedPublicKeySecurityHandlerError(int code, String message, int subcode, String EndpointAddress) {
    super(code, message, subcode, EndpointAddress);
  }

  /**
   * A call of the form (code, message, null) does not compile, because this overload and the (int,
   * String, String) one both accept the null and neither is more specific.
   */
  public EElPDFAdvancedPublicKeySecurityHandlerError(int code, String message, Exception ex) {
    super(code, message, ex);
  }

  public EElPDFAdvancedPublicKeySecurityHandlerError(int code, String message, String EndpointAddress) {
    super(code, message, EndpointAddress);
  }

  public EElPDFAdvancedPublicKeySecurityHandlerError(int code, String message, String EndpointAddress, int EndpointPort) {
    super(code, message, EndpointAddress, EndpointPort);
  }

  public EElPDFAdvancedPublicKeySecurityHandlerError(int code, String message, String EndpointAddress, int EndpointPort, int EndpointID) {
    super(code, message, EndpointAddress, EndpointPort, EndpointID);
  }

  public EElPDFAdvancedPublicKeySecurityHandlerError(int code, String message, String EndpointAddress, String ErrorParam) {
    super(code, message, EndpointAddress, ErrorParam);
  }

  public EElPDFAdvancedPublicKeySecurityHandlerError(int code, String message, boolean systemError) {
    super(code, message, systemError);
  }

  public EElPDFAdvancedPublicKeySecurityHandlerError(String message) {
    super(message);
  }

  public EElPDFAdvancedPublicKeySecurityHandlerError(String message, Throwable cause) {
    super(message, cause);
  }

  public EElPDFAdvancedPublicKeySecurityHandlerError(String message, Object[] args) {
    super(message, args);
  }

  /**
   * A bare null argument is ambiguous between this overload and the String one, so a caller must
   * cast it to choose.
   */
  public EElPDFAdvancedPublicKeySecurityHandlerError(Throwable cause) {
    super(cause);
  }

  /**
   * The body is empty, so the call from the static initializer changes nothing.
   */
  public static void fpc_init_typed_consts_helper() {
    /* Empty method body */
  }
}
