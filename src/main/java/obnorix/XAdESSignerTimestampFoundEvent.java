package obnorix;

import java.util.EventObject;

/**
 * certFound, validateTimestamp and validateChain start false, even though their notes speak of
 * setting False to skip work. So what a handler reads depends on what is assigned before the event
 * fires.
 */
public class XAdESSignerTimestampFoundEvent extends EventObject {
  public XAdESSignerTimestampFoundEvent(Object source) {
    super(source);
  }
  /**
   * Index of the certificate in the timestamp certificate collection.
   */
  public int index = 0;
  /**
   * Short identifier of the timestamp.
   */
  public String entityLabel = null;
  /**
   * Issuer&apos;s RDN.
   */
  public String issuerRDN = null;
  /**
   * Serial number of the timestamp&apos;s signer certificate.
   */
  public byte[] serialNumber = null;
  /**
   * Subject Key ID of the timestamp&apos;s signer certificate.
   */
  public byte[] subjectKeyID = null;
  /**
   * Set this parameter to True if the signer certificate found and assigned.
   */
  public boolean certFound = false;
  /**
   * Set this parameter to False to prevent timestamp from validation.
   */
  public boolean validateTimestamp = false;
  /**
   * Set this parameter to False to prevent certificate chain validation.
   */
  public boolean validateChain = false;
}
