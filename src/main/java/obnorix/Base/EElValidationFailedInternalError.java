/*
 * Defines an error type whose constructors each pass their arguments unchanged to the
 * EObnoRixError constructor with the same signature. That parent constructor builds the message
 * and records the numeric codes. All state lives in the parent: error code, supplementary code and
 * inner exception. Each of these stays at 0 or null unless the chosen constructor sets it.
 */
package obnorix.Base;

/**
 * It is unchecked through RuntimeException, so no throws clause is needed where it is raised.
 */
public class EElValidationFailedInternalError extends EObnoRixError {

  public EElValidationFailedInternalError(String msg) {
    super(msg);
  }

  /**
   * msg is treated as a template for SBStrUtils.format with variables, and neither code is set.
   */
  public EElValidationFailedInternalError(String msg, Object[] variables) {
    super(msg, variables);
  }

  public EElValidationFailedInternalError() {
    super();
  }

  /**
   * Sets the error code and the subcode, and keeps message verbatim.
   */
  public EElValidationFailedInternalError(int code, int subcode, String message) {
    super(code, subcode, message);
  }

  public EElValidationFailedInternalError(int code, int subcode, String message,
                            int tag1) {
    super(code, subcode, message, tag1);
  }

  public EElValidationFailedInternalError(int code, int subcode, String message,
                            int tag1, int tag2) {
    super(code, subcode, message, tag1, tag2);
  }

  public EElValidationFailedInternalError(int code, int subcode, String message,
                            int tag1, String tag2) {
    super(code, subcode, message, tag1, tag2);
  }

  /**
   * String tags go to the formatter unchanged, while int tags in other overloads are boxed to
   * Integer first.
   */
  public EElValidationFailedInternalError(int code, int subcode, String message,
                            String tag1) {
    super(code, subcode, message, tag1);
  }

  public EElValidationFailedInternalError(int code, int subcode, String message,
                          String tag1, String tag2) {
    super(code, subcode, message, tag1, tag2);
  }

  public EElValidationFailedInternalError(int code, String message) {
    super(code, message);
  }

  public EElValidationFailedInternalError(int code, String message, int tag1) {
    super(code, message, tag1);
  }

  public EElValidationFailedInternalError(int code, String message, int tag1, int tag2) {
    super(code, message, tag1, tag2);
  }

  public EElValidationFailedInternalError(int code, String message, int tag1,
                           int tag2, int tag3) {
    super(code, message, tag1, tag2, tag3);
  }

  /**
   * The four int tags are boxed and passed as a four-element array in the order tag1 to tag4.
   */
  public EElValidationFailedInternalError(int code, String message, int tag1,
                           int tag2, int tag3, int tag4) {
    super(code, message, tag1, tag2, tag3, tag4);
  }

  public EElValidationFailedInternalError(int code, String message, int tag1,
                           String tag2) {
    super(code, message, tag1, tag2);
  }

  public EElValidationFailedInternalError(int code, String message, String tag1) {
    super(code, message, tag1);
  }

  public EElValidationFailedInternalError(int code, String message, String tag1,
                           String tag2) {
    super(code, message, tag1, tag2);
  }

  /**
   * Keeps innerException as the Throwable cause; the parent's inner-exception field stays null and
   * no code is set.
   */
  public EElValidationFailedInternalError(String msg, Throwable innerException) {
    super(msg, innerException);
  }

  public EElValidationFailedInternalError(Throwable innerException) {
    super(innerException);
  }

  /**
   * Stores the exception only in the inner-exception field read by getInnerException; it is not
   * passed to RuntimeException as the cause.
   */
  public EElValidationFailedInternalError(int code, String message,
                          Exception innerException) {
    super(code, message, innerException);
  }

  /**
   * A true useStdMessage appends the code to the text, so code 3 and "Bad chain" give "Bad chain
   * (error code is 3)".
   */
  public EElValidationFailedInternalError(int code, String message,
                                          boolean useStdMessage) {
    super(code, message, useStdMessage);
  }

  public EElValidationFailedInternalError(int code, String message, String tag1,
                           int tag2) {
    super(code, message, tag1, tag2);
  }

  /**
   * Only the error code is recorded, and the tags go to the formatter as {tag1, tag2, tag3}.
   */
  public EElValidationFailedInternalError(int code, String message, String tag1,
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
