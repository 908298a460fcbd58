/*
 * Copyable holder for a single TElBuiltInGOST341094CryptoKey reference.
 */
package obnorix.Base;

import app.crypto.support.Copyable;

final class CryptoProvBuiltInPKIGOST341094SetKeyPropVars extends Copyable {
  public TElBuiltInGOST341094CryptoKey key;
  public CryptoProvBuiltInPKIGOST341094SetKeyPropVars() {}
}
