package obnorix;

import java.util.EventObject;

/**
 * Identifies a certificate either by issuer RDN plus serial number or by subject key ID. Both byte
 * arrays start null until the raiser sets them.
 */
public class SAMLSPServerEncryptedEvent extends EventObject {
  /**
   * Server-assigned connection ID.
   */
  public long connectionID = 0;

  /**
   * Session token (can be empty).
   */
  public String sessionID = null;

  /**
   * Unique request ID.
   */
  public String requestID = null;

  /**
   * Specifies the Distinguished Name of a certificate&apos;s Issuer.
   */
  public String issuerRDN = null;

  /**
   * Specifies a binary array representing the certificate&apos;s unique serial number.
   */
  public byte[] serialNumber = null;

  /**
   * Specifies a unique subject key identifier.
   */
  public byte[] subjectKeyID = null;

  /**
   * Whether or not a credential is required.
   */
  public boolean needCredential = false;

  /**
   * Skip flag.
   */
  public boolean skipThis = false;

  public SAMLSPServerEncryptedEvent(Object source) {
    super(source);
  }
}
