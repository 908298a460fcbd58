package obnorix.Base;

import app.crypto.support.Copyable;

/**
 * Holds one key reference, which is null on a new instance.
 */
final class CryptoProvBuiltInPKIVars1137 extends Copyable {
  public TElBuiltInGOST341094CryptoKey key;
  public CryptoProvBuiltInPKIVars1137() {}
}
