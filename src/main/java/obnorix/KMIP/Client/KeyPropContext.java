/*
 * Holds one public TElKMIPCryptoKey reference, named owner, in a Copyable object.
 */
package obnorix.KMIP.Client;

import app.crypto.support.Copyable;

final class KeyPropContext extends Copyable {
  public TElKMIPCryptoKey owner;
  
  public KeyPropContext() {
    super();
  }
}
