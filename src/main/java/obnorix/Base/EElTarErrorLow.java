package obnorix.Base;

import obnorix.ZIP.EElTarError;

/**
 * Raised by the library as a kind of EElTarError; constructors mirror EObnoRixError's.
 */
public class EElTarErrorLow extends EElTarError {

  public EElTarErrorLow(String msg) {
    super(msg);
  }

  public EElTarErrorLow(String msg, Object[] variables) {
    super(msg, variables);
  }

  public EElTarErrorLow() {
    super();
  }

  /**
   * The subcode is returned by getSupplErrorCode; constructors without a subcode argument leave it
   * 0.
   */
  public EElTarErrorLow(int code, int subcode, String message) {
    super(code, subcode, message);
  }

  public EElTarErrorLow(int code, int subcode, String message,
                            int tag1) {
    super(code, subcode, message, tag1);
  }

  public EElTarErrorLow(int code, int subcode, String message,
                            int tag1, int tag2) {
    super(code, subcode, message, tag1, tag2);
  }

  public EElTarErrorLow(int code, int subcode, String message,
                            int tag1, String tag2) {
    super(code, subcode, message, tag1, tag2);
  }

  public EElTarErrorLow(int code, int subcode, String message,
                            String tag1) {
    super(code, subcode, message, tag1);
  }

  public EElTarErrorLow(int code, int subcode, String message,
                          String tag1, String tag2) {
    super(code, subcode, message, tag1, tag2);
  }

  /**
   * The message is stored as is; no format substitution happens on this path.
   */
  public EElTarErrorLow(int code, String message) {
    super(code, message);
  }

  public EElTarErrorLow(int code, String message, int tag1) {
    super(code, message, tag1);
  }

  /**
   * tag1 and tag2 are boxed and fill the first two format placeholders in order.
   */
  public EElTarErrorLow(int code, String message, int tag1, int tag2) {
    super(code, message, tag1, tag2);
  }

  public EElTarErrorLow(int code, String message, int tag1,
                           int tag2, int tag3) {
    super(code, message, tag1, tag2, tag3);
  }

  public EElTarErrorLow(int code, String message, int tag1,
                           int tag2, int tag3, int tag4) {
    super(code, message, tag1, tag2, tag3, tag4);
  }

  public EElTarErrorLow(int code, String message, int tag1,
                           String tag2) {
    super(code, message, tag1, tag2);
  }

  public EElTarErrorLow(int code, String message, String tag1) {
    super(code, message, tag1);
  }

  public EElTarErrorLow(int code, String message, String tag1,
                           String tag2) {
    super(code, message, tag1, tag2);
  }

  /**
   * Sets the Java cause only; both error codes stay 0.
   */
  public EElTarErrorLow(String msg, Throwable innerException) {
    super(msg, innerException);
  }

  public EElTarErrorLow(Throwable innerException) {
    super(innerException);
  }

  public EElTarErrorLow(int code, String message,
                          Exception innerException) {
    super(code, message, innerException);
  }

  /**
   * The appended text is " (error code is N)", with N the decimal code.
   */
  public EElTarErrorLow(int code, String message,
                                          boolean useStdMessage) {
    super(code, message, useStdMessage);
  }

  public EElTarErrorLow(int code, String message, String tag1,
                           int tag2) {
    super(code, message, tag1, tag2);
  }

  /**
   * The String tag comes first among the format arguments, then the two ints.
   */
  public EElTarErrorLow(int code, String message, String tag1,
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
