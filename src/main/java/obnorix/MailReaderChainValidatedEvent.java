package obnorix;

import java.util.EventObject;

/**
 * This event is fired when the chain of a signing certificate of a
 *           message is validated.
 */
@SuppressWarnings("serial")
public class MailReaderChainValidatedEvent extends EventObject {
  /** Subject of the signer's certificate. */
  public String subjectRDN = null;

  /** Chain validation result. */
  public int validationResult = 0;

  /** Details of the chain validation. */
  public int validationDetails = 0;

  /**
   * MailReader creates this with itself as source. Fields stay null or 0 until it fills them.
   */
  public MailReaderChainValidatedEvent(Object source) {
    super(source);
  }

}
