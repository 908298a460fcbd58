/*
 * Defines an error type built on EElDNSClientError. Every overload except the no-argument one
 * passes its arguments unchanged to the parent overload with the same parameters. The parameter
 * lists match EObnoRixError's constructors, covering codes, subcodes, int and String tags, causes
 * and the useStdMessage flag. The no-argument form supplies a fixed code and message, so the
 * condition can be raised with nothing to fill in.
 */
package obnorix.Base;

public class ElDNSActiveClientError extends EElDNSClientError {

  public ElDNSActiveClientError(String msg) {
    super(msg);
  }

  public ElDNSActiveClientError(String msg, Object[] variables) {
    super(msg, variables);
  }
  
  public ElDNSActiveClientError() {
    // Unlike the other overloads, this one does not forward to the parent's no-argument form. It
    // calls the (int, String) overload with a literal code and text, so callers cannot vary them.
    super(42835, "Cannot change a property value on an active DNS client");
  }  

  /**
   * Code, subcode and message are forwarded as passed; any formatting or storing happens in
   * EElDNSClientError.
   */
  public ElDNSActiveClientError(int code, int subcode, String message) {
    super(code, subcode, message);
  }

  public ElDNSActiveClientError(int code, int subcode, String message,
                            int tag1) {
    super(code, subcode, message, tag1);
  }

  public ElDNSActiveClientError(int code, int subcode, String message,
                            int tag1, int tag2) {
    super(code, subcode, message, tag1, tag2);
  }

  public ElDNSActiveClientError(int code, int subcode, String message,
                            int tag1, String tag2) {
    super(code, subcode, message, tag1, tag2);
  }

  public ElDNSActiveClientError(int code, int subcode, String message,
                            String tag1) {
    super(code, subcode, message, tag1);
  }

  public ElDNSActiveClientError(int code, int subcode, String message,
                            String tag1, String tag2) {
    super(code, subcode, message, tag1, tag2);
  }

  public ElDNSActiveClientError(int code, String message) {
    super(code, message);
  }

  public ElDNSActiveClientError(int code, String message, int tag1) {
    super(code, message, tag1);
  }

  public ElDNSActiveClientError(int code, String message, int tag1, int tag2) {
    super(code, message, tag1, tag2);
  }

  public ElDNSActiveClientError(int code, String message, int tag1,
                           int tag2, int tag3) {
    super(code, message, tag1, tag2, tag3);
  }

  public ElDNSActiveClientError(int code, String message, int tag1,
                           int tag2, int tag3, int tag4) {
    super(code, message, tag1, tag2, tag3, tag4);
  }

  public ElDNSActiveClientError(int code, String message, int tag1,
                           String tag2) {
    super(code, message, tag1, tag2);
  }

  public ElDNSActiveClientError(int code, String message, String tag1) {
    super(code, message, tag1);
  }

  public ElDNSActiveClientError(int code, String message, String tag1,
                           String tag2) {
    super(code, message, tag1, tag2);
  }

  /**
   * msg and innerException go straight to the parent's (String, Throwable) overload.
   */
  public ElDNSActiveClientError(String msg, Throwable innerException) {
    super(msg, innerException);
  }

  public ElDNSActiveClientError(Throwable innerException) {
    super(innerException);
  }

  /**
   * The Exception-typed argument selects the parent's (int, String, Exception) overload rather
   * than the Throwable one.
   */
  public ElDNSActiveClientError(int code, String message,
                          Exception innerException) {
    super(code, message, innerException);
  }

  /**
   * The useStdMessage flag is passed through untouched, and the parent decides what it changes.
   */
  public ElDNSActiveClientError(int code, String message,
                                          boolean useStdMessage) {
    super(code, message, useStdMessage);
  }

  public ElDNSActiveClientError(int code, String message, String tag1,
                           int tag2) {
    super(code, message, tag1, tag2);
  }

  public ElDNSActiveClientError(int code, String message, String tag1,
                           int tag2, int tag3) {
    super(code, message, tag1, tag2, tag3);
  }

  // Static initializers

  static {
    fpc_init_typed_consts_helper();

  }

  // Initializes typed constants

  public static void fpc_init_typed_consts_helper() {
  }

}
