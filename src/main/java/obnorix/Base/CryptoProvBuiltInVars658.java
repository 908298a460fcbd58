/*
 * Copyable holder for a single TElBuiltInCryptoKeyContainerFile reference.
 */
package obnorix.Base;

import app.crypto.support.Copyable;

final class CryptoProvBuiltInVars658 extends Copyable {
  public TElBuiltInCryptoKeyContainerFile keyContainerFile;
  public CryptoProvBuiltInVars658() {}
}
