package obnorix.Base;

/**
 * A charset conversion error: an illegal character met while encoding or decoding.
 */
public class EPlConvError extends EObnoRixError {
  public EPlConvError(String message) {
    super(message);
  }

  public EPlConvError(String message, Throwable cause) {
    super(message, cause);
  }

  public EPlConvError(Throwable cause) {
    super(cause);
  }

  /**
   * charset must be non-null; encodeError picks the encoding or decoding wording around its
   * description.
   */
  public EPlConvError(boolean encodeError, IPlCharset charset, String reason) {
    super(encodeError ? SBStrUtils.format("%s ecoding error: %s", new Object[]{charset.getDescription(), reason}) :
        SBStrUtils.format("%s decoding error: %s", new Object[]{charset.getDescription(), reason}));
  }

  public EPlConvError() {
  }

  // Static initializers

  static {
    fpc_init_typed_consts_helper();

  }

  // Initializes typed constants

  public static void fpc_init_typed_consts_helper() {
  }

}
