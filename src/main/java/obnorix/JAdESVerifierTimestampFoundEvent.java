package obnorix;

import java.util.EventObject;

/*
 * JAdESVerifierTimestampFoundEvent record.
 *
 * Occurs whenever JAdESVerifier encounters a timestamp in the processed document.
 */
public class JAdESVerifierTimestampFoundEvent extends java.util.EventObject {

  /**
   * 
   * The 0-based ordinal number of the timestamp within the incoming data.
   */
  public int index = 0;
  /**
   * 
   * The distinguished name of the certificate that has signed the timestamp.
   */
  public String entityLabel = null;
  /**
   * 
   * The higher-order CA that has issued the signing certificate.
   */
  public String issuerRDN = null;
  /**
   * 
   * The serial number of the signing certificate.
   */
  public byte[] serialNumber = null;
  /**
   * 
   * The ID of the key that has been used in the timestamping operation.
   */
  public byte[] subjectKeyID = null;
  /**
   * 
   * Indicates if the signer's certificate is included in the timestamp.
   */
  public boolean certFound = false;
  /**
   * 
   * Indicates if the timestamp should be validated.
   */
  public boolean validateTimestamp = false;
  /**
   * 
   * Indicates whether the validation chain should be built for this certificate
   */
  public boolean validateChain = false;

  /**
   * Fields start at zero, null or false, so validateTimestamp and validateChain read false until
   * assigned. A null source makes EventObject throw IllegalArgumentException.
   */
  public JAdESVerifierTimestampFoundEvent(Object source) {
    super(source);
  }
}
