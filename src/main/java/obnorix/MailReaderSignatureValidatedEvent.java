package obnorix;

import java.util.EventObject;

/**
 *
 * <p>
 * Event data passed when a signature has been validated.
 * </p>
 */
public class MailReaderSignatureValidatedEvent extends EventObject {
  /**
  * <p>Holds an issuer RDN string to search for the certificate.</p>
  */
  public String issuerRDN;

  /**
  * <p>Holds a serial number to search for the certificate.</p>
  */
  public byte[] serialNumber;

  /**
  * <p>Holds certificate subject key identifier to search for the certificate.</p>
  */
  public byte[] subjectKeyID;

  /**
  * <p>Result of the signature validation.</p>
  */
  public int validationResult;

  /**
   * Constructor
   *
   * Initializes all local members
   */
  public MailReaderSignatureValidatedEvent(Object source) {
    // Search fields start null; validationResult starts at 0, the same number as
    // MailSecurityInfo.svtValid.
    super(source);
    issuerRDN = null;
    serialNumber = null;
    subjectKeyID = null;
    validationResult = 0;
  }
}
