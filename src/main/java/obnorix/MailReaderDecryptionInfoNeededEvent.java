package obnorix;

import java.util.EventObject;

/**
 * This event is fired when information needed to decrypt the message
 *           is requested.
 */
@SuppressWarnings("serial")
public class MailReaderDecryptionInfoNeededEvent extends EventObject {
  /** RDN of the certificate Issuer. */
  public String issuerRDN = null;

  /** Serial number of the certificate. */
  public byte[] serialNumber = null;

  /** Public key ID of the certificate. */
  public byte[] subjectKeyID = null;

  /**
   * serialNumber and subjectKeyID are the same arrays MailReader received. They are not copied.
   */
  public MailReaderDecryptionInfoNeededEvent(Object source) {
    super(source);
  }

}
