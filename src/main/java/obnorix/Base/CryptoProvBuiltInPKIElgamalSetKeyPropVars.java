/*
 * Copyable holder for a single TElBuiltInElgamalCryptoKey reference.
 */
package obnorix.Base;

import app.crypto.support.Copyable;

final class CryptoProvBuiltInPKIElgamalSetKeyPropVars extends Copyable {
  public TElBuiltInElgamalCryptoKey key;
  public CryptoProvBuiltInPKIElgamalSetKeyPropVars() {}
}
