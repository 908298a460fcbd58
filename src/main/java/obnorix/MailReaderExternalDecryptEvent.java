package obnorix;

import java.util.EventObject;

/**
 * This event is fired when decryption is to be performed externally.
 *           The application returns the result in {@code data}.
 */
@SuppressWarnings("serial")
public class MailReaderExternalDecryptEvent extends EventObject {
  /** Identifier of the operation. */
  public String operationId = null;

  /** Algorithm to process. */
  public String algorithm = null;

  /** Algorithm parameters. */
  public String pars = null;

  /** Data to decrypt. */
  public String encryptedData = null;

  /** Decrypted data. */
  public String data = null;

  /**
   * data starts with the caller's value. Whatever it holds after the handler returns or throws is
   * passed back.
   */
  public MailReaderExternalDecryptEvent(Object source) {
    super(source);
  }

}
