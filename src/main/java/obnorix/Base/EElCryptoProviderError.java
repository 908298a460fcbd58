package obnorix.Base;

/**
 * Raised by the library; constructors mirror EObnoRixError's.
 */
public class EElCryptoProviderError extends EObnoRixError {

  public EElCryptoProviderError(String msg) {
    super(msg);
  }

  public EElCryptoProviderError(String msg, Object[] variables) {
    super(msg, variables);
  }

  public EElCryptoProviderError() {
    super();
  }

  /**
   * The subcode is returned by getSupplErrorCode; constructors without a subcode argument leave it
   * 0.
   */
  public EElCryptoProviderError(int code, int subcode, String message) {
    super(code, subcode, message);
  }

  public EElCryptoProviderError(int code, int subcode, String message,
                            int tag1) {
    super(code, subcode, message, tag1);
  }

  public EElCryptoProviderError(int code, int subcode, String message,
                            int tag1, int tag2) {
    super(code, subcode, message, tag1, tag2);
  }

  public EElCryptoProviderError(int code, int subcode, String message,
                            int tag1, String tag2) {
    super(code, subcode, message, tag1, tag2);
  }

  public EElCryptoProviderError(int code, int subcode, String message,
                            String tag1) {
    super(code, subcode, message, tag1);
  }

  public EElCryptoProviderError(int code, int subcode, String message,
                          String tag1, String tag2) {
    super(code, subcode, message, tag1, tag2);
  }

  /**
   * The message is stored as is; no format substitution happens on this path.
   */
  public EElCryptoProviderError(int code, String message) {
    super(code, message);
  }

  public EElCryptoProviderError(int code, String message, int tag1) {
    super(code, message, tag1);
  }

  /**
   * tag1 and tag2 are boxed and fill the first two format placeholders in order.
   */
  public EElCryptoProviderError(int code, String message, int tag1, int tag2) {
    super(code, message, tag1, tag2);
  }

  public EElCryptoProviderError(int code, String message, int tag1,
                           int tag2, int tag3) {
    super(code, message, tag1, tag2, tag3);
  }

  public EElCryptoProviderError(int code, String message, int tag1,
                           int tag2, int tag3, int tag4) {
    super(code, message, tag1, tag2, tag3, tag4);
  }

  public EElCryptoProviderError(int code, String message, int tag1,
                           String tag2) {
    super(code, message, tag1, tag2);
  }

  public EElCryptoProviderError(int code, String message, String tag1) {
    super(code, message, tag1);
  }

  public EElCryptoProviderError(int code, String message, String tag1,
                           String tag2) {
    super(code, message, tag1, tag2);
  }

  /**
   * Sets the Java cause only; both error codes stay 0.
   */
  public EElCryptoProviderError(String msg, Throwable innerException) {
    super(msg, innerException);
  }

  public EElCryptoProviderError(Throwable innerException) {
    super(innerException);
  }

  public EElCryptoProviderError(int code, String message,
                          Exception innerException) {
    super(code, message, innerException);
  }

  /**
   * The appended text is " (error code is N)", with N the decimal code.
   */
  public EElCryptoProviderError(int code, String message,
                                          boolean useStdMessage) {
    super(code, message, useStdMessage);
  }

  public EElCryptoProviderError(int code, String message, String tag1,
                           int tag2) {
    super(code, message, tag1, tag2);
  }

  /**
   * The String tag comes first among the format arguments, then the two ints.
   */
  public EElCryptoProviderError(int code, String message, String tag1,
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

  // kmip: message formatted from an argument array

  public EElCryptoProviderError(int code, String message, Object[] args) {
    super(SBStrUtils.format(message, args));
    FErrorCode = code;
  }

  public EElCryptoProviderError(int code, int subcode, String message, Object[] args) {
    super(SBStrUtils.format(message, args));
    FErrorCode = code;
    FSupplErrorCode = subcode;
  }

}
