package obnorix;

import java.util.EventObject;

/**
 * Fired in case of an error.
 */
@SuppressWarnings("serial")
public class MailReaderErrorEvent extends EventObject {
  /** Error code. */
  public int errorCode = 0;

  /** Error message. */
  public String description = null;

  /**
   * After a handler failure, errorCode comes from the wrapping OperationException.
   */
  public MailReaderErrorEvent(Object source) {
    super(source);
  }

}
