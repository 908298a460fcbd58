/*
 * Defines an unchecked exception that carries an error code, a supplementary code and an optional
 * inner exception, beside the standard message and cause. Each constructor builds the message in
 * one of three ways. It takes the text as given, passes the text and tags to SBStrUtils.format, or
 * lets withErrorCode append the code. Constructors set only the fields their arguments supply, and
 * the rest stay at 0 or null. The getters read the fields back, and getMessage returns the
 * RuntimeException message unchanged.
 */
package obnorix.Base;

// Base exception class
public class EObnoRixError extends RuntimeException {

  /**
   * Set by every constructor that takes an int code; it is 0 otherwise.
   */
  protected int FErrorCode;

  /**
   * Set only by overloads that take a subcode after the code; it stays 0 for all others.
   */
  protected int FSupplErrorCode;

  /**
   * Filled only by the (int, String, Exception) constructor. It is separate from the Throwable
   * cause, which the (String, Throwable) and (Throwable) constructors set.
   */
  protected Exception FInnerException;


  public EObnoRixError(String msg) {
    super(msg);
  }

  public EObnoRixError(String msg, Object[] variables) {
    // msg is a template for SBStrUtils.format with variables, and no codes are set.
    super(SBStrUtils.format(msg, variables));
  }

  public EObnoRixError() {
    super();
  }

  public EObnoRixError(int code, int subcode, String message) {
    super(message);
    FErrorCode = code;
    FSupplErrorCode = subcode;
  }

  public EObnoRixError(int code, String message) {
    super(message);
    FErrorCode = code;
  }

  /**
   * innerException becomes the RuntimeException cause, while FInnerException stays null.
   */
  public EObnoRixError(String msg, Throwable innerException) {
    super(msg, innerException);
  }

  public EObnoRixError(Throwable innerException) {
    super(innerException);
  }

  public EObnoRixError(int code, int subcode, String message,
                              int tag1, int tag2) {
    // Each int tag is boxed to Integer so that mixed tag types fit one Object[] for formatting,
    // e.g. tags 2 and 5 become {2, 5}.
    super(SBStrUtils.format(message,
       new Object[]{Integer.valueOf(tag1), Integer.valueOf(tag2)}));
    FErrorCode = code;
    FSupplErrorCode = subcode;
  }

  public EObnoRixError(int code, int subcode, String message,
                              int tag1) {
    super(SBStrUtils.format(message,
       new Object[]{Integer.valueOf(tag1)}));
    FErrorCode = code;
    FSupplErrorCode = subcode;
  }

  public EObnoRixError(int code, String message, int tag1) {
    super(SBStrUtils.format(message,
      new Object[]{Integer.valueOf(tag1)}));
    FErrorCode = code;
  }

  public EObnoRixError(int code, String message, int tag1, int tag2) {
    super(SBStrUtils.format(message,
      new Object[]{Integer.valueOf(tag1), Integer.valueOf(tag2)}));
    FErrorCode = code;
  }

  public EObnoRixError(int code, String message,
                        int tag1, int tag2, int tag3) {
    super(SBStrUtils.format(message,
      new Object[]{Integer.valueOf(tag1), Integer.valueOf(tag2), Integer.valueOf(tag3)}));
    FErrorCode = code;
  }

  public EObnoRixError(int code, String message,
                        int tag1, int tag2, int tag3, int tag4) {
    super(SBStrUtils.format(message,
      new Object[]{Integer.valueOf(tag1), Integer.valueOf(tag2), Integer.valueOf(tag3), Integer.valueOf(tag4)}));
    FErrorCode = code;
  }

  public EObnoRixError(int code, int subcode, String message,
                              int tag1, String tag2) {
    super(SBStrUtils.format(message,
       new Object[]{Integer.valueOf(tag1), tag2}));
    FErrorCode = code;
    FSupplErrorCode = subcode;
  }

  public EObnoRixError(int code, String message,
                        int tag1, String tag2) {
    super(SBStrUtils.format(message,
      new Object[]{Integer.valueOf(tag1), tag2}));
    FErrorCode = code;
  }

  public EObnoRixError(int code, int subcode, String message,
                              String tag1) {
    super(SBStrUtils.format(message, new Object[]{tag1}));
    FErrorCode = code;
    FSupplErrorCode = subcode;
  }

  public EObnoRixError(int code, String message, String tag1) {
    super(SBStrUtils.format(message, new Object[]{tag1}));
    FErrorCode = code;
  }

  public EObnoRixError(int code, int subcode, String message,
                              String tag1, String tag2) {
    super(SBStrUtils.format(message, new Object[]{tag1, tag2}));
    FErrorCode = code;
    FSupplErrorCode = subcode;
  }

  public EObnoRixError(int code, String message, String tag1,
      String tag2) {
    super(SBStrUtils.format(message, new Object[]{tag1, tag2}));
    FErrorCode = code;
  }

  public EObnoRixError(int code, String message, Exception innerException) {
    // The message is not formatted, and innerException is kept in FInnerException rather than
    // passed to RuntimeException as the cause.
    super(message);
    FErrorCode = code;
    FInnerException = innerException;
  }

  public EObnoRixError(int code, String message, boolean useStdMessage) {
    // withErrorCode runs inside the super call and must be static, because instance members cannot
    // be used in the arguments of an explicit constructor invocation.
    super(withErrorCode(message, code, useStdMessage));
    FErrorCode = code;
  }

  public EObnoRixError(int code, String message, String tag1,
                              int tag2) {
    super(SBStrUtils.format(message, new Object[]{tag1, Integer.valueOf(tag2)}));
    FErrorCode = code;
  }

  public EObnoRixError(int code, String message, String tag1,
                              int tag2, int tag3) {
    // tag2 and tag3 are autoboxed to Integer here, which gives the same array that explicit
    // Integer.valueOf calls would.
    super(SBStrUtils.format(message, new Object[]{tag1, tag2, tag3}));
    FErrorCode = code;
  }

  public int getErrorCode() {
    return FErrorCode;
  }

  public int getSupplErrorCode() {
    return FSupplErrorCode;
  }

  public Exception getInnerException() {
    return FInnerException;
  }

  @Override
  public String getMessage() {
    return super.getMessage();
  }

  // Appends " (error code is N)" to the message when requested
  private static String withErrorCode(String message, int code, boolean useStdMessage) {
    String _result = "";
    if (useStdMessage) {
      // For example, message "Open failed" with code 7 gives "Open failed (error code is 7)". A
      // null message gives "null (error code is 7)" through string concatenation.
      _result = message + " (error code is " + String.valueOf(code) + ")";
    } else {
      // With useStdMessage false the message passes through unchanged, null included.
      _result = message;
    }
    return _result;
  }

  // Static initializers

  static {
    fpc_init_typed_consts_helper();

  }

  // Initializes typed constants

  public static void fpc_init_typed_consts_helper() {
  }

}
