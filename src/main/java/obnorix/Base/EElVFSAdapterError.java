/*
 * Defines an error type that adds no fields or logic: one constructor exists for each
 * EObnoRixError constructor signature. The parent builds the message from the template and tags,
 * and stores the error code, the subcode and the inner exception. Any value a constructor is not
 * given stays at 0 or null. getErrorCode, getSupplErrorCode and getInnerException read the stored
 * values back from the parent.
 */
package obnorix.Base;

/**
 * Unchecked, since EObnoRixError extends RuntimeException; every constructor only forwards
 * to the parent with the same arguments.
 */
public class EElVFSAdapterError extends EObnoRixError {

  public EElVFSAdapterError(String msg) {
    super(msg);
  }

  /**
   * variables is handed to SBStrUtils.format together with msg, and only the resulting text is
   * kept; no code is set.
   */
  public EElVFSAdapterError(String msg, Object[] variables) {
    super(msg, variables);
  }

  public EElVFSAdapterError() {
    super();
  }

  /**
   * Both codes are stored and message is used as is, without a formatting step.
   */
  public EElVFSAdapterError(int code, int subcode, String message) {
    super(code, subcode, message);
  }

  /**
   * The int tag is boxed to Integer before formatting, e.g. tag1 = 7 becomes the one-element array
   * {7}.
   */
  public EElVFSAdapterError(int code, int subcode, String message,
                            int tag1) {
    super(code, subcode, message, tag1);
  }

  public EElVFSAdapterError(int code, int subcode, String message,
                            int tag1, int tag2) {
    super(code, subcode, message, tag1, tag2);
  }

  public EElVFSAdapterError(int code, int subcode, String message,
                            int tag1, String tag2) {
    super(code, subcode, message, tag1, tag2);
  }

  public EElVFSAdapterError(int code, int subcode, String message,
                            String tag1) {
    super(code, subcode, message, tag1);
  }

  public EElVFSAdapterError(int code, int subcode, String message,
                            String tag1, String tag2) {
    super(code, subcode, message, tag1, tag2);
  }

  /**
   * Without a subcode argument, getSupplErrorCode returns 0.
   */
  public EElVFSAdapterError(int code, String message) {
    super(code, message);
  }

  public EElVFSAdapterError(int code, String message, int tag1) {
    super(code, message, tag1);
  }

  public EElVFSAdapterError(int code, String message, int tag1, int tag2) {
    super(code, message, tag1, tag2);
  }

  public EElVFSAdapterError(int code, String message, int tag1,
                           int tag2, int tag3) {
    super(code, message, tag1, tag2, tag3);
  }

  public EElVFSAdapterError(int code, String message, int tag1,
                           int tag2, int tag3, int tag4) {
    super(code, message, tag1, tag2, tag3, tag4);
  }

  public EElVFSAdapterError(int code, String message, int tag1,
                           String tag2) {
    super(code, message, tag1, tag2);
  }

  public EElVFSAdapterError(int code, String message, String tag1) {
    super(code, message, tag1);
  }

  public EElVFSAdapterError(int code, String message, String tag1,
                           String tag2) {
    super(code, message, tag1, tag2);
  }

  /**
   * innerException becomes the standard Throwable cause, while getInnerException still returns
   * null for this overload.
   */
  public EElVFSAdapterError(String msg, Throwable innerException) {
    super(msg, innerException);
  }

  public EElVFSAdapterError(Throwable innerException) {
    super(innerException);
  }

  /**
   * Here the exception goes only into the parent's inner-exception field, not into the
   * RuntimeException cause, and the message is not formatted.
   */
  public EElVFSAdapterError(int code, String message,
                            Exception innerException) {
    super(code, message, innerException);
  }

  /**
   * With useStdMessage true the code is appended, so code 12 and message "Read failed" give "Read
   * failed (error code is 12)"; with false the message stays unchanged.
   */
  public EElVFSAdapterError(int code, String message,
                            boolean useStdMessage) {
    super(code, message, useStdMessage);
  }

  public EElVFSAdapterError(int code, String message, String tag1,
                           int tag2) {
    super(code, message, tag1, tag2);
  }

  public EElVFSAdapterError(int code, String message, String tag1,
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
