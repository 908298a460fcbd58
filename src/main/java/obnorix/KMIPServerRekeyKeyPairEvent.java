/*
 * Holds the fields of a key-pair rekey event: connection ID, old private key ID, offset, group,
 * new private and public key IDs, and operation status. Numbers start at zero and strings at null.
 */
package obnorix;

import java.util.EventObject;

public class KMIPServerRekeyKeyPairEvent extends EventObject {
  public long connectionId;
  public String oldPrivateKeyId;
  public int offset;
  public String group;
  public String newPrivateKeyId;
  public String newPublicKeyId;
  public int operationStatus;

  public KMIPServerRekeyKeyPairEvent(Object source) {
    super(source);
    connectionId = 0L;
    oldPrivateKeyId = null;
    offset = 0;
    group = null;
    newPrivateKeyId = null;
    newPublicKeyId = null;
    operationStatus = 0;
  }
}
