package obnorix.PGP;

/**
 * Raised by key and keyring operations; constructors mirror EObnoRixError's.
 */
public class EElPGPKeyException extends EElPGPException {

  public EElPGPKeyException(String msg) {
    super(msg);
  }

  public EElPGPKeyException(String msg, Object[] variables) {
    super(msg, variables);
  }

  public EElPGPKeyException() {
    super();
  }

  /**
   * The subcode is returned by getSupplErrorCode; constructors without a subcode argument leave it
   * 0.
   */
  public EElPGPKeyException(int code, int subcode, String message) {
    super(code, subcode, message);
  }

  public EElPGPKeyException(int code, int subcode, String message,
                            int tag1) {
    super(code, subcode, message, tag1);
  }

  public EElPGPKeyException(int code, int subcode, String message,
                            int tag1, int tag2) {
    super(code, subcode, message, tag1, tag2);
  }

  public EElPGPKeyException(int code, int subcode, String message,
                            int tag1, String tag2) {
    super(code, subcode, message, tag1, tag2);
  }

  public EElPGPKeyException(int code, int subcode, String message,
                            String tag1) {
    super(code, subcode, message, tag1);
  }

  public EElPGPKeyException(int code, int subcode, String message,
                          String tag1, String tag2) {
    super(code, subcode, message, tag1, tag2);
  }

  /**
   * The message is stored as is; no format substitution happens on this path.
   */
  public EElPGPKeyException(int code, String message) {
    super(code, message);
  }

  public EElPGPKeyException(int code, String message, int tag1) {
    super(code, message, tag1);
  }

  /**
   * tag1 and tag2 are boxed and fill the first two format placeholders in order.
   */
  public EElPGPKeyException(int code, String message, int tag1, int tag2) {
    super(code, message, tag1, tag2);
  }

  public EElPGPKeyException(int code, String message, int tag1,
                           int tag2, int tag3) {
    super(code, message, tag1, tag2, tag3);
  }

  public EElPGPKeyException(int code, String message, int tag1,
                           int tag2, int tag3, int tag4) {
    super(code, message, tag1, tag2, tag3, tag4);
  }

  public EElPGPKeyException(int code, String message, int tag1,
                           String tag2) {
    super(code, message, tag1, tag2);
  }

  public EElPGPKeyException(int code, String message, String tag1) {
    super(code, message, tag1);
  }

  public EElPGPKeyException(int code, String message, String tag1,
                           String tag2) {
    super(code, message, tag1, tag2);
  }

  /**
   * Sets the Java cause only; both error codes stay 0.
   */
  public EElPGPKeyException(String msg, Throwable innerException) {
    super(msg, innerException);
  }

  public EElPGPKeyException(Throwable innerException) {
    super(innerException);
  }

  public EElPGPKeyException(int code, String message,
                          Exception innerException) {
    super(code, message, innerException);
  }

  /**
   * The appended text is " (error code is N)", with N the decimal code.
   */
  public EElPGPKeyException(int code, String message,
                                          boolean useStdMessage) {
    super(code, message, useStdMessage);
  }

  public EElPGPKeyException(int code, String message, String tag1,
                           int tag2) {
    super(code, message, tag1, tag2);
  }

  /**
   * The String tag comes first among the format arguments, then the two ints.
   */
  public EElPGPKeyException(int code, String message, String tag1,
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
