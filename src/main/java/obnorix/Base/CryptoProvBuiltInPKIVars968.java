package obnorix.Base;

import app.crypto.support.Copyable;

/**
 * Holds one key reference, which is null until assigned.
 */
final class CryptoProvBuiltInPKIVars968 extends Copyable {
  public TElBuiltInElgamalCryptoKey key;
  public CryptoProvBuiltInPKIVars968() {}
}
