package obnorix;

import java.util.EventObject;

/**
 *
 * <p>
 * Event data passed when a signature is found in a mail message.
 * </p>
 */
public class MailReaderSignatureFoundEvent extends EventObject {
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
  * <p>Set this parameter to True if the certificate matching the specified search criteria is found.</p>
  */
  public boolean certFound;

  /**
  * <p>Set this parameter to True to validate the signature.</p>
  */
  public boolean validateSignature;

  /**
  * <p>Set this parameter to True to validate the certificate trust chain.</p>
  */
  public boolean validateChain;

  /**
   * Constructor
   *
   * Initializes all local members
   */
  public MailReaderSignatureFoundEvent(Object source) {
    // Every output a listener can set starts false, so a listener that changes nothing leaves
    // certFound, validateSignature and validateChain all off.
    super(source);
    // The three search fields start null rather than empty.
    issuerRDN = null;
    serialNumber = null;
    subjectKeyID = null;
    certFound = false;
    validateSignature = false;
    validateChain = false;
  }
}
