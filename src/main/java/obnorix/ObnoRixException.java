package obnorix;

import app.signing.OperationException;

/**
 * Implements an exception that may be thrown by the methods inside ObnoRix component
 */
public class ObnoRixException extends Exception {

  private int code;

  public ObnoRixException(OperationException oe) {
    // The message and code come from the outermost OperationException, while the cause skips past
    // every nested OperationException.
    super(oe.getMessage(),findRootCause(oe));
    code = oe.getCode();
  }

  private static Throwable findRootCause(Throwable throwable) {
    // This returns the first non-OperationException in the cause chain, or null if there is none.
    // For example, an OperationException wrapping an IOException gives that IOException.
    while (throwable != null) {
      if (throwable instanceof OperationException) {
        throwable = throwable.getCause();
      }
      else break;
    }
    return throwable;
  }

  /**
   * Provides access to the exception code.
   * @return the exception code.
   */
  public int getCode() {
    return code;
  }


}
