/*
 * Holds the same signature details as the found event, with an integer validationResult in place
 * of the certFound and validate flags; the byte arrays start null.
 */
package obnorix;

import java.util.EventObject;

public class SAMLIdPServerSignatureValidatedEvent extends EventObject {

  public long connectionID = 0;
  public String sessionID = null;
  public int scope = 0;
  public String signer = null;
  public String targetID = null;
  public String targetType = null;
  public String issuerRDN = null;
  public byte[] serialNumber = null;
  public byte[] subjectKeyID = null;
  public String sigMethod = null;
  public String digestMethod = null;
  public int validationResult = 0;

  public SAMLIdPServerSignatureValidatedEvent(Object source) {
    super(source);

  }

}
