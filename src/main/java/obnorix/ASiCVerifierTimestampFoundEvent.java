package obnorix;

import java.util.EventObject;

/**
 * a new timestamp has been found.
 * Fired for every timestamp found. This event can be used to filter out timestamps
 * that should not be included in the validation process.
 */

public class ASiCVerifierTimestampFoundEvent extends EventObject {

  /**
   * The sequence number of the timestamp token.
   */

  public int index = 0;

  /**
   * The entity label for a certificate within the timestamp token.
   */

  public String entityLabel = null;

  /**
   * The Issuer of the signing certificate.
   */

  public String issuerRDN = null;

  /**
   * The Serial Number of the certificate within the timestamp token.
   */

  public byte[] serialNumber = null;

  /**
   * The Subject Key ID if present in the certificate.
   */

  public byte[] subjectKeyID = null;

  /**
   * True if Certificate exists in the timestamp token, otherwise False.
   */

  public boolean certFound = false;

  /**
   * If set to True the timestamp will be validated, If set to False the timestamp will be excluded.
   */

  public boolean validateTimestamp = false;

  /**
   * If set to True the certificate chain will be validated, If set to False the certificate chain will be excluded.
   */

  public boolean validateChain = false;

  /**
   * EventObject rejects a null source. validateTimestamp and validateChain both start false, so a
   * handler that wants either check must set it explicitly.
   */
  public ASiCVerifierTimestampFoundEvent(Object source) {
    super(source);
  }
}
