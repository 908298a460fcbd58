/*
 * Describes a signature found in a message: numeric scope, signer, target id and type, issuer RDN,
 * serial number and subject key id as byte arrays, signature and digest methods, and certFound and
 * validate flags.
 */
package obnorix;

import java.util.EventObject;

public class SAMLIdPServerSignatureFoundEvent extends EventObject {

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
  public boolean certFound = false;
  public boolean validate = false;

  public SAMLIdPServerSignatureFoundEvent(Object source) {
    super(source);

  }

}
