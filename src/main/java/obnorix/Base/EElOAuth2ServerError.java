package obnorix.Base;

/**
 * Raised by the library as a kind of EElOAuth2Error; constructors mirror EObnoRixError's.
 */
public class EElOAuth2ServerError extends EElOAuth2Error {

  public EElOAuth2ServerError(String msg) {
    super(msg);
  }

  public EElOAuth2ServerError(String msg, Object[] variables) {
    super(msg, variables);
  }

  public EElOAuth2ServerError() {
    super();
  }

  /**
   * The subcode is returned by getSupplErrorCode; constructors without a subcode argument leave it
   * 0.
   */
  public EElOAuth2ServerError(int code, int subcode, String message) {
    super(code, subcode, message);
  }

  public EElOAuth2ServerError(int code, int subcode, String message,
                            int tag1) {
    super(code, subcode, message, tag1);
  }

  public EElOAuth2ServerError(int code, int subcode, String message,
                            int tag1, int tag2) {
    super(code, subcode, message, tag1, tag2);
  }

  public EElOAuth2ServerError(int code, int subcode, String message,
                            int tag1, String tag2) {
    super(code, subcode, message, tag1, tag2);
  }

  public EElOAuth2ServerError(int code, int subcode, String message,
                            String tag1) {
    super(code, subcode, message, tag1);
  }

  public EElOAuth2ServerError(int code, int subcode, String message,
                          String tag1, String tag2) {
    super(code, subcode, message, tag1, tag2);
  }

  /**
   * The message is stored as is; no format substitution happens on this path.
   */
  public EElOAuth2ServerError(int code, String message) {
    super(code, message);
  }

  public EElOAuth2ServerError(int code, String message, int tag1) {
    super(code, message, tag1);
  }

  /**
   * tag1 and tag2 are boxed and fill the first two format placeholders in order.
   */
  public EElOAuth2ServerError(int code, String message, int tag1, int tag2) {
    super(code, message, tag1, tag2);
  }

  public EElOAuth2ServerError(int code, String message, int tag1,
                           int tag2, int tag3) {
    super(code, message, tag1, tag2, tag3);
  }

  public EElOAuth2ServerError(int code, String message, int tag1,
                           int tag2, int tag3, int tag4) {
    super(code, message, tag1, tag2, tag3, tag4);
  }

  public EElOAuth2ServerError(int code, String message, int tag1,
                           String tag2) {
    super(code, message, tag1, tag2);
  }

  public EElOAuth2ServerError(int code, String message, String tag1) {
    super(code, message, tag1);
  }

  public EElOAuth2ServerError(int code, String message, String tag1,
                           String tag2) {
    super(code, message, tag1, tag2);
  }

  /**
   * Sets the Java cause only; both error codes stay 0.
   */
  public EElOAuth2ServerError(String msg, Throwable innerException) {
    super(msg, innerException);
  }

  public EElOAuth2ServerError(Throwable innerException) {
    super(innerException);
  }

  public EElOAuth2ServerError(int code, String message,
                          Exception innerException) {
    super(code, message, innerException);
  }

  /**
   * The appended text is " (error code is N)", with N the decimal code.
   */
  public EElOAuth2ServerError(int code, String message,
                                          boolean useStdMessage) {
    super(code, message, useStdMessage);
  }

  public EElOAuth2ServerError(int code, String message, String tag1,
                           int tag2) {
    super(code, message, tag1, tag2);
  }

  /**
   * The String tag comes first among the format arguments, then the two ints.
   */
  public EElOAuth2ServerError(int code, String message, String tag1,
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

  protected String FError = "";
  protected String FErrorDescription = "";
  protected String FErrorURI = "";
  protected String FState = "";

  /**
   * An error answer of the authorization server: its error code, description, URI and the state
   * of the request. The message is the description, or the code when there is none.
   */
  public EElOAuth2ServerError(String error, String errorDescription, String errorURI, String state) {
    super(SBStrUtils.stringIsEmpty(errorDescription) ? error : errorDescription);
    FError = error;
    FErrorDescription = errorDescription;
    FErrorURI = errorURI;
    FState = state;
  }

  public String getError() {
    return FError;
  }
}
