/*
 * Copyable holder for a single key container file protection info reference.
 */
package obnorix.Base;

import app.crypto.support.Copyable;

final class CryptoProvBuiltInVars365 extends Copyable {
  public TElBuiltInCryptoKeyContainerFileProtectionInfo protectionInfo;
  public CryptoProvBuiltInVars365() {}
}
