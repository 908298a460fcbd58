package obnorix.SOAPClient;

import obnorix.XMLSecurity.EElXMLSOAPError;

/**
 * This exception class is raised by the SOAP Client classes when a parameter
 * value cannot be interpreted.
 */
public class EElXMLSOAPParameterError extends EElXMLSOAPError {

  /**
   * Creates a new instance of the exception class.
   */
  public EElXMLSOAPParameterError() {
    // Every constructor only forwards to the EElXMLSOAPError constructor with the same argument
    // types. This class adds no state, so a handler for EElXMLSOAPError also catches it.
    super();
  }

  /**
   * Creates a new instance of the exception class.
   */
  public EElXMLSOAPParameterError(int code, int ident, String arg2) {
    super(code, ident, arg2);
  }

  /**
   * Creates a new instance of the exception class.
   */
  public EElXMLSOAPParameterError(int code, int ident, String arg1, int arg2) {
    super(code, ident, arg1, arg2);
  }

  /**
   * Creates a new instance of the exception class.
   */
  public EElXMLSOAPParameterError(int code, int ident, String arg1, int arg2,
      int arg3) {
    super(code, ident, arg1, arg2, arg3);
  }

  /**
   * Creates a new instance of the exception class.
   */
  public EElXMLSOAPParameterError(int code, int ident, String arg1, int arg2,
      String arg3) {
    super(code, ident, arg1, arg2, arg3);
  }

  /**
   * Creates a new instance of the exception class.
   */
  public EElXMLSOAPParameterError(int code, int ident, String arg1, String arg2) {
    super(code, ident, arg1, arg2);
  }

  /**
   * Creates a new instance of the exception class.
   */
  public EElXMLSOAPParameterError(int code, int ident, String arg1, String arg2,
      String arg3) {
    super(code, ident, arg1, arg2, arg3);
  }

  /**
   * Creates a new instance of the exception class.
   */
  public EElXMLSOAPParameterError(int code, String message) {
    super(code, message);
  }

  /**
   * Creates a new instance of the exception class.
   */
  public EElXMLSOAPParameterError(int code, String message, int subCode) {
    super(code, message, subCode);
  }

  /**
   * Creates a new instance of the exception class.
   */
  public EElXMLSOAPParameterError(int code, String message, int subCode,
      int faultCode) {
    super(code, message, subCode, faultCode);
  }

  /**
   * Creates a new instance of the exception class.
   */
  public EElXMLSOAPParameterError(int code, String message, int subCode,
      int faultCode, int httpResponseCode) {
    super(code, message, subCode, faultCode, httpResponseCode);
  }

  /**
   * Creates a new instance of the exception class.
   */
  public EElXMLSOAPParameterError(int code, String message, int subCode,
      int httpResponseCode, int serverFault, int serverFault2) {
    // Arguments are forwarded by position. Here the fourth int is named httpResponseCode, while
    // the five-int overload above names its fifth int that way. The superclass overload decides
    // what each position means.
    super(code, message, subCode, httpResponseCode, serverFault,
      serverFault2);
  }

  /**
   * Creates a new instance of the exception class.
   */
  public EElXMLSOAPParameterError(int code, String message, int arg1,
      String arg2) {
    super(code, message, arg1, arg2);
  }

  /**
   * Creates a new instance of the exception class.
   */
  public EElXMLSOAPParameterError(int code, String message, Exception cause) {
    // This overload takes an Exception cause; the single- and two-argument overloads below accept
    // any Throwable.
    super(code, message, cause);
  }

  /**
   * Creates a new instance of the exception class.
   */
  public EElXMLSOAPParameterError(int code, String message, String message2) {
    super(code, message, message2);
  }

  /**
   * Creates a new instance of the exception class.
   */
  public EElXMLSOAPParameterError(int code, String message, String message2,
      int subCode) {
    super(code, message, message2, subCode);
  }

  /**
   * Creates a new instance of the exception class.
   */
  public EElXMLSOAPParameterError(int code, String message, String message2,
      int subCode, int faultCode) {
    super(code, message, message2, subCode, faultCode);
  }

  /**
   * Creates a new instance of the exception class.
   */
  public EElXMLSOAPParameterError(int code, String message, String message2,
      String message3) {
    super(code, message, message2, message3);
  }

  /**
   * Creates a new instance of the exception class.
   */
  public EElXMLSOAPParameterError(String message) {
    super(message);
  }

  /**
   * Creates a new instance of the exception class.
   */
  public EElXMLSOAPParameterError(String message, Object[] arg) {
    super(message, arg);
  }

  /**
   * Creates a new instance of the exception class.
   */
  public EElXMLSOAPParameterError(int code, String message, boolean Recreate) {
    super(code, message, Recreate);
  }

  /**
   * Creates a new instance of the exception class.
   */
  public EElXMLSOAPParameterError(Throwable cause) {
    super(cause);
  }

  /**
   * Creates a new instance of the exception class.
   */
  public EElXMLSOAPParameterError(String message, Throwable cause) {
    super(message, cause);
  }

  static {
    // Runs the typed-constant helper when the class loads. The helper below is empty, so loading
    // has no further effect.
    fpc_init_typed_consts_helper();
  }

  public static void fpc_init_typed_consts_helper() {
  }

}
