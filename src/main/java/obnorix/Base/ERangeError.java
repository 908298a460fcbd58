package obnorix.Base;

/**
 * Checked and outside the EObnoRixError tree, so handlers for that type do not catch it.
 */
public class ERangeError extends Exception {
  public ERangeError(String message) {
    super(message);
  }

  public ERangeError(String message, Throwable cause) {
    super(message, cause);
  }

  public ERangeError(Throwable cause) {
    super(cause);
  }

  public ERangeError() {
  }

  // Static initializers

  static {
    fpc_init_typed_consts_helper();

  }

  // Initializes typed constants

  public static void fpc_init_typed_consts_helper() {
  }

}
